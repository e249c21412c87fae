/*
 * toScorePrompt ends a fresh match with a chosen score and reaches menu state 21, where POUND
 * skips submission. The test saves 3, 5 and 0 and checks order and names. It then clears the
 * statics and builds a new MIDlet to show that the table and player details come back from
 * storage.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TopScoreTest
{
    /** Ends a match with the given score and brings up the score prompt. */
    static MenuScreen toScorePrompt(int score)
    {
        MatchTest.startGame();
        MatchScreen.score = score;
        // Setting stopped ends the match without playing it out.
        GameLoop.stopped = true;
        Phone.press(Phone.FIRE);
        // The first FIRE leaves the finished match and the second opens the prompt, state 21.
        Phone.press(Phone.FIRE);
        MenuScreen menu = (MenuScreen) GameScreen.screens[1];
        assertEquals(21, Phone.field(menu, "state"));
        return menu;
    }

    @Test
    public void savedScoresShowBestFirstAndComeBack()
    {
        MenuScreen menu = Phone.toMenu();
        WaterPolo_N40.playerName = "Ann";
        WaterPolo_N40.playerEmail = "ann@example.org";
        toScorePrompt(3);
        Phone.press(Phone.POUND);
        toScorePrompt(5);
        Phone.press(Phone.POUND);
        toScorePrompt(0);
        Phone.press(Phone.POUND);
        assertEquals(0, Phone.field(menu, "state"));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(104, Phone.field(menu, "state"));
        assertArrayEquals(new int[] {5, 3, 0, 0, 0}, WaterPolo_N40.scores);
        assertEquals("Ann", WaterPolo_N40.names[0]);
        assertEquals("Ann", WaterPolo_N40.names[1]);
        // The third slot keeps the name A rather than Ann, so the score of 0 did not enter the
        // table.
        assertEquals("A", WaterPolo_N40.names[2]);

        WaterPolo_N40.scores = new int[5];
        WaterPolo_N40.names = new String[] {"", "", "", "", ""};
        WaterPolo_N40.playerName = "";
        WaterPolo_N40.playerEmail = "";
        // Building a new MIDlet reloads the scores, names, player name and email, overwriting the
        // values cleared above.
        new WaterPolo_N40();
        assertArrayEquals(new int[] {5, 3, 0, 0, 0}, WaterPolo_N40.scores);
        assertArrayEquals(new String[] {"Ann", "Ann", "A", "B", "C"}, WaterPolo_N40.names);
        assertEquals("Ann", WaterPolo_N40.playerName);
        assertEquals("ann@example.org", WaterPolo_N40.playerEmail);
    }
}
