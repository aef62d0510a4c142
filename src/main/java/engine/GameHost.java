package engine;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.Flowboarding;

/**
 * Glue between the MIDlet and the phone: the host creates the MIDlet, which registers itself
 * here, and its screens and its end go through here to the MIDlet's Display.
 */
public class GameHost {

    /**
     * Set by the MIDlet itself once the host creates it; until then it is null and every method
     * here throws.
     */
    public static Flowboarding midlet;

    public static final Loop loop = new Loop();

    public static void setCurrent(Displayable displayable) {
        // The MIDlet's Display is only reachable through the MIDlet instance, so a screen can be
        // shown only after the MIDlet has registered.
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    /**
     * Ends the MIDlet; the host then leaves it. The code is not passed on, MIDP has no exit code.
     */
    public static void shutdown(int code) {
        midlet.notifyDestroyed();
    }

    public static class Loop {

        /**
         * Runs the MIDlet's show(): on the first start it initialises and opens the first screen,
         * later it resumes a paused run.
         */
        public void resume() {
            midlet.show();
        }
    }
}
