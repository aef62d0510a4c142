package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import engine.GameHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone for the tests: MicroEmulator runs the MIDlet without a window, and the tests work it
 * through the host's own paths, its key events, command dispatch and life cycle.
 */
final class Phone {

    interface Condition {
        boolean holds() throws Exception;
    }

    private Phone() {
    }

    /** Starts the MIDlet anew, as the host does; returns once its first screen shows. */
    static Flowboarding start() throws Exception {
        Flowboarding old = GameHost.midlet;
        if (old == null) {
            // The system class loader keeps the MIDlet in the tests' own classes, so
            // GameHost.midlet and the game's statics are the ones the tests read.
            Headless.main(new String[] {"--appclassloader", "system", "unnamed.Flowboarding"});
        } else {
            // Ends what the old instance still runs, then lets the host destroy it and start anew.
            old.running = false;
            if (!ended(old)) {
                // Destroyed only if still registered; a MIDlet that already exited is not
                // destroyed twice.
                MIDletBridge.getMIDletAccess(old).destroyApp(true);
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(new Condition() {
            public boolean holds() {
                return GameHost.midlet != null && current() instanceof GameScreen;
            }
        });
        return GameHost.midlet;
    }

    /** Starts the MIDlet and skips the splash screens with a key. */
    static Flowboarding startAtMenu() throws Exception {
        Flowboarding midlet = start();
        release(-5);
        waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof List;
            }
        });
        return midlet;
    }

    /** Whether the host has let the MIDlet go, as it does once the MIDlet is destroyed. */
    static boolean ended(Flowboarding midlet) {
        // MicroEmulator drops a MIDlet's context once it is destroyed.
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    static Displayable current() {
        return Display.getDisplay(GameHost.midlet).getCurrent();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(GameHost.midlet).getDisplayAccess();
    }

    /**
     * Returns once the host has handled every event sent so far, and the events that handling
     * them sent in turn, such as a new screen.
     */
    static void sync() throws InterruptedException {
        // Round one drains the events sent so far, round two those their handling sent; no round
        // once the MIDlet has ended.
        for (int round = 0; round < 2 && !ended(GameHost.midlet); round++) {
            final CountDownLatch handled = new CountDownLatch(1);
            Display.getDisplay(GameHost.midlet).callSerially(new Runnable() {
                public void run() {
                    handled.countDown();
                }
            });
            // A host that does not run the callback within 5 seconds fails the test.
            assertTrue("the host handles its events", handled.await(5, TimeUnit.SECONDS));
        }
    }

    static void press(int key) throws InterruptedException {
        access().keyPressed(key);
        sync();
    }

    static void release(int key) throws InterruptedException {
        access().keyReleased(key);
        sync();
    }

    static void tap(int key) throws InterruptedException {
        press(key);
        release(key);
    }

    /** Selects the item of the shown list that reads text textId. */
    static void choose(int textId) throws InterruptedException {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // Items are found by their text, so the tests follow the loaded language rather than
            // item positions.
            if (list.getString(i).equals(Flowboarding.getText(textId))) {
                list.setSelectedIndex(i, true);
                access().commandAction(List.SELECT_COMMAND, list);
                sync();
                return;
            }
        }
        fail("no item " + Flowboarding.getText(textId) + " on " + list.getTitle());
    }

    /** Runs the command of the shown screen that reads text textId. */
    static void command(int textId) throws Exception {
        Displayable shown = current();
        // getCommands is not public, so it is reached through reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object each : (Vector) commands.invoke(shown)) {
            Command command = (Command) each;
            if (command.getLabel().equals(Flowboarding.getText(textId))) {
                access().commandAction(command, shown);
                sync();
                return;
            }
        }
        fail("no command " + Flowboarding.getText(textId) + " on " + shown.getTitle());
    }

    /** Dismisses the shown alert, as its own command does. */
    static void dismiss() throws InterruptedException {
        access().commandAction(Alert.DISMISS_COMMAND, current());
        sync();
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 20 ms and fails the test after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Reads a private int or byte field of the game, such as its state or position. */
    static int field(String name) throws Exception {
        Field field = Flowboarding.class.getDeclaredField(name);
        field.setAccessible(true);
        // Number covers both int and byte fields.
        return ((Number) field.get(GameHost.midlet)).intValue();
    }

    /** Record 1 of a record store, or null when there is none. */
    static byte[] record(String store) throws Exception {
        try {
            RecordStore records = RecordStore.openRecordStore(store, false);
            // MIDP record IDs start at 1, so this is the first record added.
            byte[] record = records.getRecord(1);
            records.closeRecordStore();
            return record;
        } catch (Exception e) {
            return null;
        }
    }
}
