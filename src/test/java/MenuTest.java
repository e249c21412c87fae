/*
 * Walks the main menu with key presses and reads its private fields to check cursor wrapping, the
 * page opened by item 1 and its sub-cursor, the about page, and the last item, which makes a
 * different MIDlet current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
{
    @Test
    public void mainMenuPages()
    {
        MenuScreen menu = Phone.toMenu();
        int[] selected = (int[]) Phone.field(menu, "selected");
        Phone.press(Phone.UP);
        // UP from the first item wraps round to index 5.
        assertEquals(5, selected[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Two DOWN presses from 5 go 5→0→1.
        assertEquals(1, selected[0]);

        Phone.press(Phone.FIRE);
        assertEquals(102, Phone.field(menu, "state"));
        assertEquals(0, Phone.field(menu, "subIndex"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Two DOWN presses from subIndex 0 leave it at 1, not 2.
        assertEquals(1, Phone.field(menu, "subIndex"));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(menu, "state"));

        // About is the fifth item
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(106, Phone.field(menu, "state"));
        Phone.sleep(300);
        Phone.press(Phone.FIRE);
        // FIRE on the about page, state 106, returns to state 0.
        assertEquals(0, Phone.field(menu, "state"));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Item 5 is reached here, and firing it makes another MIDlet current while screenIndex
        // stays 1.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertEquals(1, GameScreen.screenIndex);
    }
}
