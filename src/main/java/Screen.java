import javax.microedition.lcdui.Image;

/**
 * One of the screens GameScreen switches between; key handlers return the next screen index.
 */
public interface Screen
{
    void setState(int state);

    void load();

    Image render();

    int onKeyPressed(int keyCode);

    int onKeyReleased(int keyCode);

    void unload();

    /**
     * Tests poll this after start-up before they press any key.
     */
    boolean isLoaded();
}
