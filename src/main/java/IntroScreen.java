import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game intro screen
 *
 */
public final class IntroScreen implements Screen
{
    // Loading images
    private Image loadingImage;
    private Image introImage;
    // Number of frames of intro
    private int introFrames;
    // Indicates whether or not the screen was loaded
    private boolean loaded;


    /**
     * @see Screen#setState
     */
    public final void setState(int state)
    {
    }


    /**
     * @see Screen#load
     */
    public final void load()
    {
        // 21 frames give 20 progress-bar steps plus one frame at full width.
        introFrames = 21;
        try
        {
            // If either image fails to load, the screen is still marked loaded and drawing
            // proceeds with whatever loaded.
            loadingImage = Image.createImage("/graphics/loading.png");
            introImage = Image.createImage("/graphics/intro.png");
        }
        catch (IOException ignored)
        {
            ignored.printStackTrace();
        }
        loaded = true;
    }


    /**
     * @see Screen#render
     */
    public final Image render()
    {
        // A fresh off-screen buffer is created every frame so GameScreen can hand it to the
        // transition effect.
        Image buffer = Image.createImage(128, 128);
        Graphics g = buffer.getGraphics();
        if (introFrames > 0)
        {
            // The intro counts down one frame per render, so timing follows the repaint rate
            // rather than wall time.
            --introFrames;

            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 128);

            // Draw loading completion with image
            g.drawImage(loadingImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);

            // Draw loading completion with progress bar
            g.setColor(0, 0, 0);
            g.drawRect(13, 117, 101, 9);
            g.setColor(0xff0000);
            // Width grows 5 px per frame: 0 after the first frame, 100 at the last, filling the
            // 101 px outline inside its border.
            g.fillRect(14, 118, (20 - introFrames) * 5, 8);
        }
        else
        {
            // Draw the intro
            g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        return buffer;
    }


    /**
     * @see Screen#onKeyPressed
     */
    public final int onKeyPressed(int keyCode)
    {
        // Wait until the intro finished and fire has been pressed to continue
        return keyCode == Canvas.FIRE && introFrames == 0 ? 1 : 0;
    }


    /**
     * @see Screen#onKeyReleased
     */
    public final int onKeyReleased(int keyCode)
    {
        // Ignore release events
        return GameScreen.screenIndex;
    }


    /**
     * @see Screen#unload
     */
    public final void unload()
    {
        // Free images
        loadingImage = null;
        introImage = null;
        loaded = false;
    }


    /**
     * @see Screen#isLoaded
     */
    public final boolean isLoaded()
    {
        return loaded;
    }
}
