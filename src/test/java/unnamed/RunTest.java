/*
 * Plays runs through the real MIDlet and checks the clock, pausing, and the host's pause and
 * resume. It also checks ramp launches, crashes, trick scoring, the score cap and saving the best
 * score. Most tests pause with key 0 first. This stops the timer's countdown and the game's own
 * ticks, so the test advances the run by calling tick() itself and reads private state through
 * Phone.field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class RunTest {

    /**
     * The values of the private field gameState, as read by state().
     */
    private static final int RIDING = 1;
    private static final int FLYING = 2;
    private static final int CRASHED = 3;
    private static final int ENDED = 4;

    /**
     * Set by startRun at the start of each test.
     */
    private Flowboarding game;

    /** Starts a run from the menu item that reads text item. */
    private GameScreen startRun(int item) throws Exception {
        game = Phone.startAtMenu();
        Phone.choose(item);
        return (GameScreen) Phone.current();
    }

    /** Pauses the run with key 0, so that the test runs the ticks. */
    private void pause() throws Exception {
        Thread.sleep(600);
        Phone.tap(Canvas.KEY_NUM0);
        // With ticking false the timer keeps the clock, so only the test's own tick() calls
        // advance the run.
        assertFalse(game.ticking);
        Thread.sleep(200);
    }

    private long clock() {
        // Subtracting 0 ms reads the milliseconds left on the clock without changing them.
        return Flowboarding.subtractTime(game, 0);
    }

    private int state() throws Exception {
        return Phone.field("gameState");
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            game.tick();
        }
    }

    /** Holds right, turning the board back one frame a tick. */
    private void turnBack(int frames) throws Exception {
        Phone.press(-4);
        // Each tick turns the board one frame while right is held.
        tick(frames);
        Phone.release(-4);
    }

    /** Holds up, with a push a tick, while the condition holds. */
    private void pushWhile(Phone.Condition condition) throws Exception {
        Phone.press(-1);
        // At most 40 pushes; the loop stops as soon as the condition fails.
        for (int i = 0; i < 40 && condition.holds(); i++) {
            // Pushes come at most every 200 ms.
            Thread.sleep(260);
            game.tick();
        }
        Phone.release(-1);
    }

    /** Ticks while the rider is in the air. */
    private void land() throws Exception {
        // At most 100 ticks, so a run that never lands cannot loop forever.
        for (int i = 0; i < 100 && state() == FLYING; i++) {
            game.tick();
        }
    }

    /** The best score in record store BYTES. */
    private int best() throws Exception {
        byte[] record = Phone.record("BYTES");
        // Little-endian 16 bits; the & 0xFF stops a byte of 0x80 or more from being sign-extended.
        // For example {0x2C, 0x01} gives 300; no store gives 0.
        return record == null ? 0 : (record[1] & 0xFF) << 8 | record[0] & 0xFF;
    }

    @Test
    public void newGameIsATimedRunThatSavesABetterScore() throws Exception {
        startRun(60);
        long start = clock();
        // A timed run starts near 90000 ms; the check allows up to 5 s to have passed already.
        assertTrue(start <= 90000 && start > 85000);
        Thread.sleep(400);
        assertTrue("the clock runs", clock() < start);

        int best = best();
        pause();
        // With the score at the best, the trick's 10 points make a new best; beginFlight puts the
        // rider in the air at once.
        game.score = best;
        game.beginFlight();
        // Right alone is a one-piece trick worth 10, whichever way the rider faces.
        Phone.tap(-4);
        land();
        assertEquals(best + 10, game.score);

        // Subtracting all but 200 ms leaves 200 on the clock; for example, 80000 minus 79800.
        Flowboarding.subtractTime(game, clock() - 200);
        final int better = best + 10;
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return state() == ENDED && best() == better;
            }
        });
        // Once the run has ended, up goes back to the menu.
        Phone.tap(-1);
        assertTrue(Phone.current() instanceof List);
        Phone.choose(21);
        assertEquals(Flowboarding.getText(43) + " " + (best + 10),
                ((StringItem) ((Form) Phone.current()).get(0)).getText());
    }

    @Test
    public void practiceHasNoClockAndSavesNothing() throws Exception {
        startRun(65);
        Thread.sleep(400);
        // After 400 ms the clock still reads its full 90000, so practice never counts down.
        assertEquals(90000, clock());

        int best = best();
        game.score = best + 5;
        // Key -7 opens the leave form and 68 ends the run; the record stays as it was, though the
        // score is above it.
        Phone.press(-7);
        Phone.command(68);
        assertTrue(Phone.current() instanceof List);
        assertEquals(best, best());
    }

    @Test
    public void keyZeroPausesAndTheLeaveFormReturnsOrEnds() throws Exception {
        GameScreen screen = startRun(60);
        pause();
        long paused = clock();
        Thread.sleep(400);
        // While paused the clock holds; a second tap of key 0 makes it run again.
        assertEquals(paused, clock());
        Phone.tap(Canvas.KEY_NUM0);
        Thread.sleep(400);
        assertTrue(clock() < paused);

        // The leave form also holds the clock; command 36 shows the same game screen again and the
        // clock runs on.
        Phone.press(-7);
        assertEquals(Flowboarding.getText(44), Phone.current().getTitle());
        long left = clock();
        Thread.sleep(400);
        assertEquals(left, clock());
        Phone.command(36);
        assertSame(screen, Phone.current());
        Thread.sleep(400);
        assertTrue(clock() < left);

        Phone.press(-7);
        int best = best();
        game.score = best + 7;
        // Ending a timed run from the leave form saves the higher score.
        Phone.command(68);
        assertTrue(Phone.current() instanceof List);
        assertEquals(best + 7, best());
    }

    @Test
    public void theHostsPauseStopsTheTicksAndItsResumeRestartsThem() throws Exception {
        startRun(60);
        Thread.sleep(300);
        MIDletAccess host = MIDletBridge.getMIDletAccess(game);
        // The host's pause stops both the clock and the tick counter; startApp makes them move
        // again.
        host.pauseApp();
        Thread.sleep(200);
        long clock = clock();
        int tick = Phone.field("tick");
        Thread.sleep(400);
        assertEquals(clock, clock());
        assertEquals(tick, Phone.field("tick"));

        host.startApp();
        Thread.sleep(400);
        assertTrue(clock() < clock);
        assertNotEquals(tick, Phone.field("tick"));
    }

    @Test
    public void aLaunchAngleAtTheTopOfARampStartsAJump() throws Exception {
        startRun(65);
        pause();
        // The starting spot is ground type 1, from which no launch is possible.
        assertEquals(1, game.groundType());
        assertFalse("the flat bottom never launches", game.canLaunch());

        // Face up the left ramp (frame 2) and push up it.
        turnBack(3);
        // Keeps pushing while positionY stays above 150.
        pushWhile(new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.field("positionY") > 150;
            }
        });
        assertFalse(game.canLaunch());

        // Turn to frame 14, a launching angle on the left ramp.
        turnBack(4);
        assertEquals(2, game.groundType());
        assertTrue(game.canLaunch());
        // Up to 20 ticks are allowed for the launch to happen.
        for (int i = 0; i < 20 && state() == RIDING; i++) {
            game.tick();
        }
        assertEquals(FLYING, state());

        int speed = Phone.field("speedY");
        assertTrue(speed >= 4 && speed < 8);
        Phone.tap(-4);
        land();
        // The score is the bonus of 10 plus the vertical speed; a speed of 5 gives 15.
        assertEquals("the bonus and its speed part", 10 + speed, game.score);
        assertEquals(RIDING, state());
    }

    @Test
    public void aWrongAngleAtTheTopCrashesAndAKeyRestartsAfterTheFall() throws Exception {
        startRun(65);
        pause();
        turnBack(3);
        // Reaching the top still facing frame 2 crashes the rider, which ends the loop.
        pushWhile(new Phone.Condition() {
            public boolean holds() throws Exception {
                return state() == RIDING;
            }
        });
        assertEquals(CRASHED, state());

        Phone.tap(-1);
        assertEquals("no restart while falling", CRASHED, state());
        // Thirty ticks let the fall finish; after that, up restarts the ride.
        tick(30);
        Phone.tap(-1);
        assertEquals(RIDING, state());
    }

    @Test
    public void aTrickChosenLateIsNotPlayedOutAndCrashes() throws Exception {
        startRun(65);
        pause();
        game.beginFlight();
        // Three ticks into the rise, less rise is left than the trick needs.
        tick(3);
        // Left alone: a 7-frame trick either way, too long for the rest of the rise.
        Phone.tap(-3);
        land();
        assertEquals(CRASHED, state());
        // A crash adds nothing to the score.
        assertEquals(0, game.score);
    }

    @Test
    public void theScoreStopsAt20000() throws Exception {
        startRun(65);
        pause();
        game.score = 19995;
        game.beginFlight();
        Phone.tap(-4);
        land();
        // 19995 + 10 would be 20005, but the score is capped at 20000.
        assertEquals(20000, game.score);
    }
}
