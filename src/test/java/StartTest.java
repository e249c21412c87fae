/*
 * Starts the MIDlet and waits for its canvas and the intro screen. A FIRE at once keeps
 * screenIndex 0, while a FIRE after 2500 ms switches to screen 1, which then loads.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void introThenMainMenu()
    {
        WaterPolo_N40 midlet = Phone.start();
        Phone.waitFor(() -> javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() == midlet.canvas);
        Phone.waitFor(() -> GameScreen.screens[0].isLoaded());
        Phone.press(Phone.FIRE);
        assertEquals(0, GameScreen.screenIndex);
        Phone.sleep(2500);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScreen.screenIndex);
        Phone.waitFor(() -> GameScreen.screens[1].isLoaded());
    }
}
