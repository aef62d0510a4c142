/*
 * Checks the start-up sequence. Left alone, three separate splash screens show before the menu
 * list, which has seven items. A key release on the first splash skips straight to the menu with
 * no further splash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    /**
     * Polls until a List shows and collects every separate GameScreen it has seen.
     */
    private static java.util.List<Displayable> splashesUntilMenu() throws Exception {
        final java.util.List<Displayable> seen = new ArrayList<Displayable>();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                Displayable shown = Phone.current();
                // The contains check counts a splash that stays shown across several polls only
                // once.
                if (shown instanceof GameScreen && !seen.contains(shown)) {
                    seen.add(shown);
                }
                return shown instanceof List;
            }
        });
        return seen;
    }

    @Test
    public void theThreeSplashScreensLeadToTheMenu() throws Exception {
        Phone.start();
        assertEquals(3, splashesUntilMenu().size());
        List menu = (List) Phone.current();
        assertEquals(Flowboarding.getText(15), menu.getTitle());
        assertEquals(7, menu.size());
        assertEquals(Flowboarding.getText(60), menu.getString(0));
    }

    @Test
    public void aKeyReleaseOnASplashSkipsToTheMenu() throws Exception {
        Phone.start();
        Displayable first = Phone.current();
        Phone.release(-5);
        java.util.List<Displayable> seen = splashesUntilMenu();
        // The first splash was shown before the key; once it is removed, an empty list means no
        // other splash came.
        seen.remove(first);
        assertTrue(seen.isEmpty());
    }
}
