package unnamed;

/**
 * The countdown of a timed run: while the run lasts and the game ticks, it takes the elapsed
 * milliseconds off the clock. It ends with the run or once the clock is below 0.
 */
public class TimerThread extends Thread {

    private static final int PERIOD_MILLIS = 100;

    private Flowboarding game;

    public TimerThread(Flowboarding game) {
        this.game = game;
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (game.running) {
            try {
                // An interrupt is ignored; the time taken off comes from the clock, so a short
                // sleep only removes the time that really passed.
                Thread.sleep(PERIOD_MILLIS);
            } catch (InterruptedException e) {
            }
            long now = System.currentTimeMillis();
            // A paused game (ticking false) keeps its time.
            if (game.ticking && Flowboarding.subtractTime(game, now - last) < 0) {
                return;
            }
            // last moves on while paused too, so a pause is never taken off later.
            last = now;
        }
    }
}
