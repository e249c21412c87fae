/*
 * Tests the Global Scorecard page against ScoreServer, reached through the JVM's HTTP proxy
 * properties. submit stores scores straight on the server. startFetch moves to menu item 3 and
 * presses STAR. The fetch thread's last step puts "Couldn't retrieve" into message[0], which
 * waitForFetch polls. The test covers rows from a working server, rows from a socket answered by
 * hand while the wait text shows, and no rows at all when nothing listens.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

public class ScorecardTest
{
    /** Starts the stand-in score server and points the game's HTTP proxy at it. */
    static ScoreServer startServer() throws Exception
    {
        // Port 0 lets the server take a free port, which getPort then reports.
        ScoreServer server = new ScoreServer(0);
        useProxyPort(server.getPort());
        return server;
    }

    static void useProxyPort(int port)
    {
        // With these set, both the game's requests and submit's go to the local port, whatever
        // host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void submit(String name, int score) throws Exception
    {
        InputStream in = new URL("http://www.scoreserver.example/backend/scoresubmission.asp?game=N_BasketBall&name="
            + name + "&score=" + score + "&series=N40_128_160&email=x@example.org&country=NZ").openStream();
        in.close();
    }

    /** Answers the game's waiting request with the given body, as a score server would. */
    static void answer(ServerSocket server, String body) throws Exception
    {
        try (Socket socket = server.accept())
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Reads header lines until the blank line that ends the request, then replies once and
            // closes the socket.
            while (!in.readLine().isEmpty())
            {
            }
            socket.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + body).getBytes("UTF-8"));
        }
    }

    /** Opens Global Scorecard from the main menu and starts the fetch with *. */
    static MenuScreen startFetch() throws Exception
    {
        MenuScreen menu = (MenuScreen) GameScreen.screens[1];
        int[] selected = (int[]) Phone.field(menu, "selected");
        while (selected[0] != 3)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(105, Phone.field(menu, "state"));
        // atOnce fails if STAR's handler is still running after five seconds, so the fetch must
        // not run on the key handler.
        Phone.atOnce(() -> Phone.press(Phone.STAR));
        assertEquals(20, Phone.field(menu, "state"));
        return menu;
    }

    /** Fetches Global Scorecard and waits until the fetch ends. */
    static MenuScreen fetchScorecard() throws Exception
    {
        MenuScreen menu = startFetch();
        waitForFetch(menu);
        return menu;
    }

    /** The fetch's thread sets the failure text last, whether or not rows came back. */
    static void waitForFetch(MenuScreen menu)
    {
        Phone.waitFor(() -> "Couldn't retrieve".equals(((String[]) Phone.field(menu, "message"))[0]));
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
        // The three submitted scores come back as 12, 9 and 7. The other seven ranks, sent as bare
        // "~~", become empty strings.
        assertArrayEquals(new String[] {"1 Di 12", "2 Ed 9", "3 Cy 7", "", "", "", "", "", "", ""},
            (String[]) Phone.field(menu, "scores"));
        for (int i = 0; i < 7; i++)
        {
            Phone.press(Phone.DOWN);
        }
        // Seven DOWN presses leave subIndex at 5, not 7.
        assertEquals(5, Phone.field(menu, "subIndex"));
        menu.render();
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(menu, "state"));
        server.stop();

        // This socket answers only when answer is called, so the fetch stays in progress and shows
        // the wait text in the meantime.
        ServerSocket slow = new ServerSocket(0);
        useProxyPort(slow.getLocalPort());
        startFetch();
        assertEquals("Please wait while ", ((String[]) Phone.field(menu, "message"))[0]);
        menu.render();
        answer(slow, "1 Di 12~~2 Ed 9~~");
        waitForFetch(menu);
        // A body with two rows gives a two-entry array, so the array length follows the reply and
        // not a fixed ten.
        assertArrayEquals(new String[] {"1 Di 12", "2 Ed 9"}, (String[]) Phone.field(menu, "scores"));
        for (int i = 0; i < 7; i++)
        {
            Phone.press(Phone.DOWN);
        }
        menu.render();
        Phone.press(Phone.FIRE);

        // With nothing listening on the proxy port, the fetch ends with an empty array and the
        // failure text.
        slow.close();
        fetchScorecard();
        assertEquals(0, ((String[]) Phone.field(menu, "scores")).length);
        assertEquals("Couldn't retrieve", ((String[]) Phone.field(menu, "message"))[0]);
        menu.render();
    }
}
