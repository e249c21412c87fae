/*
 * Plays a whole match through the emulated phone and checks what each step leaves in the static
 * fields of GameScreen, GameLoop and MatchScreen, so every step relies on the one before it.
 * startGame moves the main menu cursor to item 0, fires, and waits until play can take input. kick
 * retries fresh kicks until one scores. The test covers the clock, movement, unit switching, goals
 * for both sides, the four quarter ends, and a new match starting from zero.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class MatchTest
{
    /**
     * Static so that PauseTest and TopScoreTest can reuse startGame and then read the running
     * loop.
     */
    static MatchScreen screen;
    static GameLoop loop;

    /** Starts a match from the main menu and waits until its clock runs. */
    static void startGame()
    {
        // This is the menu's own array, so its first element changes as UP is pressed, and the
        // loop ends once it reads 0.
        int[] selected = (int[]) Phone.field(GameScreen.screens[1], "selected");
        while (selected[0] != 0)
        {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        // Firing on item 0 is expected to switch to screen index 2, the match.
        assertEquals(2, GameScreen.screenIndex);
        screen = (MatchScreen) GameScreen.screens[2];
        loop = screen.gameLoop;
        waitForPlay();
    }

    static void waitForPlay()
    {
        // Input reaches play only when no round end and no goal is pending and countdown holds -1.
        Phone.waitFor(() -> !GameLoop.roundOver && !GameLoop.goalScored && GameLoop.countdown == -1);
    }

    /** Lets the shooter take the settled ball and kick it at the goal its side aims at. */
    static void kick(Actor shooter)
    {
        BallHandler ball = loop.match.getController();
        // One kick can miss, so each try starts again from a reset ball that has settled.
        while (!GameLoop.goalScored)
        {
            ball.reset();
            // catchBall below is expected to succeed only after the timer has run down to 0.
            while (ball.getTimer() != 0)
            {
                ball.update(3);
            }
            shooter.x = ball.getBallX();
            shooter.y = ball.getBallY();
            assertTrue(ball.catchBall(shooter));
            ball.kick(4, 3);
            // Releasing the holder lets update move the ball on its own, as RulesTest also does.
            ball.clearHolder();
            // A try gets at most ten updates before a fresh one starts.
            for (int i = 0; i < 10 && !GameLoop.goalScored; i++)
            {
                ball.update(3);
            }
        }
        // Waits for the goal state to clear so the next step happens in open play.
        Phone.waitFor(() -> !GameLoop.goalScored);
    }

    @Test
    public void playAWholeMatch()
    {
        // A fixed seed makes GameUtils' random choices the same on every run.
        GameUtils.random = new Random(7);
        Phone.toMenu();
        startGame();
        long clock = loop.timeLeft;
        Phone.sleep(300);
        // The clock must fall within 300 ms, which shows the match timer is running.
        assertTrue(loop.timeLeft < clock);

        Actor unit = loop.match.current;
        int x = unit.x;
        Phone.hold(Phone.RIGHT);
        Phone.sleep(400);
        Phone.release(Phone.RIGHT);
        assertTrue(unit.x > x);
        x = unit.x;
        Phone.sleep(300);
        // After RIGHT is released x must stay put, so movement stops with the key.
        assertEquals(x, unit.x);

        // '1' and '3' step through the units in opposite directions, so one of each lands back on
        // the same unit.
        Phone.press('1');
        assertNotSame(unit, loop.match.current);
        Phone.press('3');
        assertSame(unit, loop.match.current);

        // POUND stops the clock, as PauseTest checks, so the goals below are scored while time
        // stands still. The later POUND starts it again.
        Phone.press(Phone.POUND);
        Actor rival = null;
        // The last unit whose side is not side A becomes the rival shooter.
        for (Actor a : loop.match.getAllUnits())
        {
            if (a.side != loop.match.getSideA())
            {
                rival = a;
            }
        }
        kick(rival);
        assertEquals(1, GameLoop.rivalScore);
        // At 0–1 MatchScreen.score stays 0. After the two own goals below, at 2–1, it reads 1.
        assertEquals(0, MatchScreen.score);
        kick(unit);
        assertEquals(1, GameLoop.score);
        kick(unit);
        assertEquals(2, GameLoop.score);
        assertEquals(1, MatchScreen.score);
        Phone.press(Phone.POUND);

        for (int quarter = 1; quarter <= 4; quarter++)
        {
            waitForPlay();
            // Forcing timeLeft to 1 ends each quarter almost at once. The wait exits when the
            // quarter count catches up or the match stops.
            loop.timeLeft = 1;
            final int played = quarter;
            Phone.waitFor(() -> loop.quarter == played || GameLoop.stopped);
        }
        assertTrue(GameLoop.stopped);
        // The match is stopped with quarter still at 3, so the fourth time-out ends the match
        // instead of advancing the count.
        assertEquals(3, loop.quarter);
        Phone.press(Phone.FIRE);
        // Leaving the finished match lands on menu state 2, and MatchScreen.score still holds 1
        // there.
        assertEquals(1, GameScreen.screenIndex);
        MenuScreen menu = (MenuScreen) GameScreen.screens[1];
        assertEquals(2, Phone.field(menu, "state"));
        assertEquals(1, MatchScreen.score);

        Phone.press(Phone.FIRE);
        Phone.press(Phone.POUND);
        // FIRE and then POUND bring state 2 back to the main menu, state 0.
        assertEquals(0, Phone.field(menu, "state"));
        startGame();
        assertEquals(0, MatchScreen.score);
        // A new match starts with both score counters back at zero.
        assertEquals(0, GameLoop.score);
    }
}
