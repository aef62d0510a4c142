/*
 * Canvas whose own thread runs one of two loops, chosen by the NEEDS_TICKS bit of mode. With the
 * bit set it forwards keys to the app and ticks and repaints until app.running is cleared; without
 * it, it waits up to timeout milliseconds or until a key release, then passes the mode plus the
 * TIMEOUT bit to app.handleCommand. The thread starts in the constructor after running and ticking
 * are set.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements Runnable {

    private Flowboarding app;
    private int timeout;
    private int mode;
    private long lastFrameTime;

    public GameScreen(Flowboarding a, int timeout, int mode) {
        app = a;
        this.timeout = timeout;
        this.mode = mode;
        a.running = true;
        a.ticking = true;
        new Thread(this).start();
    }

    public void paint(Graphics g) {
        app.paint(g);
    }

    public void keyPressed(int key) {
        if ((mode & GameScreen.NEEDS_TICKS) != 0) {
            app.keyPressed(key);
        }
    }

    public void keyRepeated(int key) {
    }

    /**
     * In a timed screen a release sets mode to 12 before waking the thread, so handleCommand
     * receives 12 | TIMEOUT instead of the original mode.
     */
    public void keyReleased(int key) {
        if ((mode & GameScreen.NEEDS_TICKS) != 0) {
            app.keyReleased(key);
        } else {
            mode = 12;
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    public void run() {
        if ((mode & GameScreen.NEEDS_TICKS) != 0) {
            // The loop ends only when app.running is cleared; clearing app.ticking pauses ticks
            // without ending the loop.
            while (app.running) {
                if (app.ticking) //don't tick unless we're supposed to.
                {
                    app.tick();
                    repaint();
                    serviceRepaints();
                }
                // lastFrameTime is 0 on the first pass, so there is no sleep; later, if tick and
                // paint took 30 ms, the thread sleeps 70 ms.
                long delay = System.currentTimeMillis() - lastFrameTime;
                if (delay < GameScreen.MINIMUM_MILLIS_PER_FRAME) {
                    try {
                        Thread.sleep(MINIMUM_MILLIS_PER_FRAME - delay);
                    } //slow down if needed.
                    catch (Exception sigh) {
                    }
                }
                lastFrameTime = System.currentTimeMillis();
            }
        } else {
            //this is a timed screen
            synchronized (this) {
                try {
                    // A timeout of 0 waits until keyReleased calls notifyAll.
                    this.wait(timeout);
                } catch (Exception idc) {
                }
            }
            app.handleCommand(
                    mode | GameScreen.TIMEOUT, //returns the screen's original function, but always says that it's a timeout.
                    false);
        }
    }

    public void hideNotify() {
        app.pauseApp();
    }

    public void showNotify() {
        app.startApp();
    }
    private static final int NEEDS_TICKS = 0x1000;
    private static final int TIMEOUT = 0x0400;
    private static final int MINIMUM_MILLIS_PER_FRAME = 100;
}
