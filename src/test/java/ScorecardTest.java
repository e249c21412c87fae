import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;

public class ScorecardTest
{
    /** Starts the stand-in score server and points the game's HTTP proxy at it. */
    static ScoreServer startServer() throws Exception
    {
        ScoreServer server = new ScoreServer(0);
        useProxyPort(server.getPort());
        return server;
    }

    static void useProxyPort(int port)
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void submit(String name, int score) throws Exception
    {
        InputStream in = new URL("http://www.scoreserver.example/backend/scoresubmission.asp?game=N_BasketBall&name="
            + name + "&score=" + score + "&series=N40_128_160&email=x@example.org&country=NZ").openStream();
        in.close();
    }

    /** Opens Global Scorecard from the main menu and fetches it with *. */
    static MenuScreen fetchScorecard()
    {
        MenuScreen menu = (MenuScreen) GameScreen.screens[1];
        int[] selected = (int[]) Phone.field(menu, "selected");
        while (selected[0] != 3)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(105, Phone.field(menu, "state"));
        Phone.press(Phone.STAR);
        assertEquals(20, Phone.field(menu, "state"));
        return menu;
    }

    @Test
    public void scorecardRowsAndFailureText() throws Exception
    {
        Phone.toMenu();
        ScoreServer server = startServer();
        submit("Cy", 7);
        submit("Di", 12);
        submit("Ed", 9);
        MenuScreen menu = fetchScorecard();
        assertArrayEquals(new String[] {"1 Di 12", "2 Ed 9", "3 Cy 7", "", "", "", "", "", "", ""},
            (String[]) Phone.field(menu, "scores"));
        for (int i = 0; i < 7; i++)
        {
            Phone.press(Phone.DOWN);
        }
        assertEquals(5, Phone.field(menu, "subIndex"));
        menu.render();
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(menu, "state"));
        server.stop();

        ServerSocket closed = new ServerSocket(0);
        useProxyPort(closed.getLocalPort());
        closed.close();
        fetchScorecard();
        assertEquals(0, ((String[]) Phone.field(menu, "scores")).length);
        assertEquals("Couldn't retrieve", ((String[]) Phone.field(menu, "message"))[0]);
        menu.render();
    }
}
