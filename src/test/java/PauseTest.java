/*
 * Checks both ways to halt a match. STAR opens the pause menu (screen 1, state 1, paused set), and
 * FIRE there resumes play. POUND stops and restarts the clock without leaving the match. The pause
 * menu's second item quits to the main menu and sets stopped.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest
{
    /**
     * With running true, timeLeft must fall within 300 ms; with false, it must not fall at all.
     */
    static void assertClock(boolean running)
    {
        long clock = MatchTest.loop.timeLeft;
        Phone.sleep(300);
        assertEquals(running, MatchTest.loop.timeLeft < clock);
    }

    @Test
    public void pauseMenuAndPauseKey()
    {
        MenuScreen menu = Phone.toMenu();
        MatchTest.startGame();

        Phone.press(Phone.STAR);
        assertEquals(1, GameScreen.screenIndex);
        assertEquals(1, Phone.field(menu, "state"));
        assertTrue(GameLoop.paused);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameScreen.screenIndex);
        assertClock(true);

        Phone.press(Phone.POUND);
        assertEquals(2, GameScreen.screenIndex);
        assertClock(false);
        Phone.press(Phone.POUND);
        assertClock(true);

        Phone.press(Phone.STAR);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScreen.screenIndex);
        assertEquals(0, Phone.field(menu, "state"));
        assertTrue(GameLoop.stopped);
    }
}
