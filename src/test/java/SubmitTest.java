/*
 * Submits scores through the form opened by STAR at the score prompt, which is prefilled from the
 * WaterPolo_N40 player fields. A blank name brings up an Alert and stores nothing. A valid entry
 * returns to the canvas, updates the local table and the player's details, and adds a server row.
 * A later form keeps three fields, and Cancel sends nothing. Against a server that is slow to
 * answer, OK returns at once and the local score changes only after the reply.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SubmitTest
{
    static void choose(ScoreSubmitForm form, String command)
    {
        // Reads the form's private Command by field name and hands it to commandAction, as if the
        // user had chosen it.
        form.commandAction((Command) Phone.field(form, command), form);
    }

    static TextField field(ScoreSubmitForm form, int index)
    {
        return (TextField) form.get(index);
    }

    @Test
    public void submitFormSendsTheScore() throws Exception
    {
        Phone.toMenu();
        WaterPolo_N40 midlet = Phone.midlet;
        ScoreServer server = ScorecardTest.startServer();
        Display display = Display.getDisplay(midlet);
        WaterPolo_N40.playerName = "Bo";
        WaterPolo_N40.playerEmail = "bo@example.org";
        WaterPolo_N40.playerCountry = "NZ";

        TopScoreTest.toScorePrompt(4);
        Phone.press(Phone.STAR);
        ScoreSubmitForm form = GameScreen.scoreForm;
        Phone.waitFor(() -> display.getCurrent() == form);
        assertEquals("Bo", field(form, 0).getString());
        assertEquals("bo@example.org", field(form, 1).getString());
        assertEquals("NZ", field(form, 2).getString());

        field(form, 0).setString("");
        choose(form, "okCommand");
        Phone.waitFor(() -> display.getCurrent() instanceof Alert);
        MenuScreen menu = ScorecardTest.fetchScorecard();
        // The blank-name submission reached no server row, so rank 1 is still empty.
        assertEquals("", ((String[]) Phone.field(menu, "scores"))[0]);
        Phone.press(Phone.FIRE);

        field(form, 0).setString("Bo & Li");
        field(form, 1).setString("li@example.org");
        field(form, 2).setString("FJ");
        choose(form, "okCommand");
        Phone.waitFor(() -> display.getCurrent() == midlet.canvas);
        // After OK, scores[0] becomes 4, names[0] takes the name typed in, and playerEmail takes
        // the new email.
        Phone.waitFor(() -> WaterPolo_N40.scores[0] == 4);
        assertEquals("Bo & Li", WaterPolo_N40.names[0]);
        assertEquals("li@example.org", WaterPolo_N40.playerEmail);
        ScorecardTest.fetchScorecard();
        // The row reads Bo_&_Li: spaces became underscores, and & reached the server inside the
        // name.
        assertEquals("1 Bo_&_Li 4", ((String[]) Phone.field(menu, "scores"))[0]);
        Phone.press(Phone.FIRE);

        TopScoreTest.toScorePrompt(6);
        Phone.press(Phone.STAR);
        ScoreSubmitForm again = GameScreen.scoreForm;
        Phone.waitFor(() -> display.getCurrent() == again);
        // The new form still has three items and shows the last name used.
        assertEquals(3, again.size());
        assertEquals("Bo & Li", field(again, 0).getString());
        choose(again, "cancelCommand");
        Phone.waitFor(() -> display.getCurrent() == midlet.canvas);
        ScorecardTest.fetchScorecard();
        // Cancel sent nothing, so rank 2 stays empty.
        assertEquals("", ((String[]) Phone.field(menu, "scores"))[1]);
        Phone.press(Phone.FIRE);
        server.stop();

        ServerSocket slow = new ServerSocket(0);
        ScorecardTest.useProxyPort(slow.getLocalPort());
        TopScoreTest.toScorePrompt(7);
        Phone.press(Phone.STAR);
        ScoreSubmitForm last = GameScreen.scoreForm;
        Phone.waitFor(() -> display.getCurrent() == last);
        // OK must return within five seconds even though the server is silent. While the request
        // waits, the form grows to five items, and scores[0] stays 4 until "OK" arrives, then
        // becomes 7.
        Phone.atOnce(() -> choose(last, "okCommand"));
        Phone.waitFor(() -> last.size() == 5);
        assertEquals(4, WaterPolo_N40.scores[0]);
        ScorecardTest.answer(slow, "OK");
        Phone.waitFor(() -> WaterPolo_N40.scores[0] == 7);
        Phone.waitFor(() -> display.getCurrent() == midlet.canvas);
    }
}
