import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator with no window and presses its keys, with the default
 * device's key codes.
 */
final class Phone
{
    /**
     * Codes of MicroEmulator's default device; STAR and POUND are the characters '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    static WaterPolo_N40 midlet;

    static WaterPolo_N40 start()
    {
        // The system class loader lets the tests read the same static fields the MIDlet uses.
        Headless.main(new String[] {"--usesystemclassloader", "WaterPolo_N40"});
        midlet = (WaterPolo_N40) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Starts the MIDlet and goes past the intro to the main menu. */
    static MenuScreen toMenu()
    {
        start();
        waitFor(() -> GameScreen.screens[0].isLoaded());
        // The intro ignores FIRE at first, so 2.5 s pass before the key that opens the menu.
        sleep(2500);
        press(FIRE);
        return (MenuScreen) GameScreen.screens[1];
    }

    /** Presses and releases a key once the screen is idle, and waits for any switch to end. */
    static void press(int keyCode)
    {
        hold(keyCode);
        release(keyCode);
    }

    static void hold(int keyCode)
    {
        // Waiting on both sides keeps the key out of a screen switch and lets the switch it starts
        // finish.
        waitFor(() -> !GameScreen.transitioning);
        midlet.canvas.keyPressed(keyCode);
        waitFor(() -> !GameScreen.transitioning);
    }

    static void release(int keyCode)
    {
        midlet.canvas.keyReleased(keyCode);
        waitFor(() -> !GameScreen.transitioning);
    }

    /** Runs a key or command handler, and fails if it is still busy after five seconds. */
    static void atOnce(Runnable handler) throws InterruptedException
    {
        Thread thread = new Thread(handler);
        thread.start();
        thread.join(5000);
        if (thread.isAlive())
        {
            throw new AssertionError("the handler blocked");
        }
    }

    static void waitFor(BooleanSupplier condition)
    {
        // Conditions are polled every 20 ms for up to 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // An interrupted wait fails the test rather than ending early.
            throw new AssertionError(e);
        }
    }

    /** Reads a screen's private field, such as the menu's state. */
    static Object field(Object owner, String name)
    {
        try
        {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
