/*
 * Drives the menu through Phone as a user would. It checks the about alert and the high-score form
 * with its reset confirmation. It checks the settings list, which persists in record store BOOLS,
 * and exit. It also checks the trick list with its help alert and its demo. The record-store tests
 * restart the MIDlet, so the values it reads at start-up can be seen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.GameHost;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {

    /**
     * Fails unless the high-score form is shown, then returns the text of its first item.
     */
    private static String highScoreShown() {
        Form form = (Form) Phone.current();
        assertEquals(Flowboarding.getText(21), form.getTitle());
        return ((StringItem) form.get(0)).getText();
    }

    @Test
    public void aboutShowsTheTextAndVersion() throws Exception {
        Phone.startAtMenu();
        Phone.choose(0);
        Alert about = (Alert) Phone.current();
        assertEquals(Flowboarding.getText(0), about.getTitle());
        // The about text is followed by a newline and the version string.
        assertEquals(Flowboarding.getText(66) + "\n2.7", about.getString());
    }

    @Test
    public void highScoreShowsTheStoredScoreAndResetsItOnYesOnly() throws Exception {
        Phone.startAtMenu();
        // The record is written between two starts, so the start that follows reads it.
        RecordStore store = RecordStore.openRecordStore("BYTES", true);
        // Read little-endian, as RunTest's best() does: 0x2C + 0x01 * 256 = 300.
        store.addRecord(new byte[] {0x2C, 0x01}, 0, 2);
        store.closeRecordStore();

        Phone.startAtMenu();
        Phone.choose(21);
        assertEquals(Flowboarding.getText(43) + " 300", highScoreShown());

        // Command 50 opens a confirmation form; command 36 declines, so the score and the record
        // are kept.
        Phone.command(50);
        assertEquals(Flowboarding.getText(7), ((StringItem) ((Form) Phone.current()).get(0)).getText());
        Phone.command(36);
        assertEquals(Flowboarding.getText(43) + " 300", highScoreShown());
        assertArrayEquals(new byte[] {0x2C, 0x01}, Phone.record("BYTES"));

        // Confirming with 68 writes two zero bytes and shows a score of 0.
        Phone.command(50);
        Phone.command(68);
        assertEquals(Flowboarding.getText(43) + " 0", highScoreShown());
        assertArrayEquals(new byte[] {0, 0}, Phone.record("BYTES"));

        // Command 8 goes back to the menu.
        Phone.command(8);
        assertEquals(Flowboarding.getText(15), Phone.current().getTitle());
    }

    @Test
    public void settingsAreStoredInvertedAndReadOnTheNextStart() throws Exception {
        Phone.startAtMenu();
        Phone.choose(40);
        List settings = (List) Phone.current();
        assertEquals(Flowboarding.getText(59), settings.getString(0));
        // No store yet: every flag starts on.
        assertTrue(settings.isSelected(0));
        // The flag is stored inverted: unchecking item 0 and leaving with command 8 writes 1.
        settings.setSelectedIndex(0, false);
        Phone.command(8);
        assertEquals(1, Phone.record("BOOLS")[0]);

        // The next start reads BOOLS, so the flag and the list box both come back off.
        Phone.startAtMenu();
        assertFalse(Flowboarding.settings[0]);
        Phone.choose(40);
        assertFalse(((List) Phone.current()).isSelected(0));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Flowboarding midlet = Phone.startAtMenu();
        Phone.choose(44);
        // Exit destroys the MIDlet, so the host drops its context.
        assertTrue(Phone.ended(midlet));
    }

    @Test
    public void trickListHelpAndDemo() throws Exception {
        Phone.startAtMenu();
        Phone.choose(26);
        assertEquals(Flowboarding.getText(61), Phone.current().getTitle());
        // The trick list has its own item reading text 26, which opens the help alert.
        Phone.choose(26);
        Alert help = (Alert) Phone.current();
        assertEquals(Flowboarding.getText(26), help.getTitle());
        assertEquals(Flowboarding.getText(20), help.getString());
        Phone.dismiss();

        // Board row 4: up, then right.
        Phone.choose(31);
        // Final so the condition below can read it; it is the trick the demo plays.
        final Track trick = GameHost.midlet.currentTrack;
        assertEquals(31, trick.data[5]);
        // Row 4 starts with up, so right first is not taken.
        Phone.tap(-4);
        assertEquals("a piece out of order is not taken", 0, Phone.field("phase"));
        // Up then right is the right order; the wait lasts until the sprite moves past frame 0.
        Phone.tap(-1);
        Phone.tap(-4);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return trick.sprite.getFrame() > 0;
            }
        });

        // Releasing -7 leaves the demo for the trick list.
        Phone.release(-7);
        assertEquals(Flowboarding.getText(61), Phone.current().getTitle());

        // Board row 5 shows its frames through its table, whose first entry is frame 0.
        Phone.choose(17);
        assertEquals(0, GameHost.midlet.currentTrack.sprite.getFrame());
        Phone.release(-7);
        // Command 8 leaves the trick list for the menu.
        Phone.command(8);
        assertEquals(Flowboarding.getText(15), Phone.current().getTitle());
    }
}
