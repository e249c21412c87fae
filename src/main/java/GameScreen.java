import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game canvas
 *
 */
public final class GameScreen extends FullCanvas
{
    // MIDlet reference
    private WaterPolo_N40 midlet;
    // Transition effect
    private TransitionEffect transition = new TransitionEffect();
    public static boolean transitioning;
    // Active screen index
    public static int screenIndex;
    // List of in-game screens
    public static Screen[] screens;
    // SCORE Submission*******************
     public static ScoreSubmitForm scoreForm;
    /**
     * Default constructor
     *
     * @param midlet	Game MIDlet
     */
    public GameScreen(WaterPolo_N40 midlet)
    {
        this.midlet = midlet;

        // Periodically repaint the canvas while active to refresh animations
        Timer timer = new Timer();
        // Repaints every 100 ms after a 100 ms delay; screen animations and transitions advance
        // only through these repaints.
        timer.schedule(new RepaintTask(this), 100, 100);

        // SCORE Submission*******************
        
     scoreForm = new ScoreSubmitForm(midlet);

        // The first screen to be displayed is the intro one
        screenIndex = 0;
        // Slot 3 is never filled, so no onKeyPressed may return 3.
        screens = new Screen[4];
        screens[0] = new IntroScreen();
        screens[1] = new MenuScreen(midlet);
        screens[2] = new MatchScreen();
     
    }


    /**
     * @see Canvas#keyPressed
     */
    public final void keyPressed(int keyCode)
    {
        // Keys are dropped while a transition runs, so the screen index cannot change mid-effect.
        if (!transitioning)
        {
            int oldIndex = screenIndex;
            int action = getGameAction(keyCode);
            // Non-directional keys are passed as raw key codes and the five game actions as action
            // codes, so screens must accept both kinds of value.
            if (action != Canvas.FIRE && action != Canvas.UP &&
                action != Canvas.LEFT && action != Canvas.DOWN &&
                action != Canvas.RIGHT)
            {
                screenIndex = screens[screenIndex].onKeyPressed(keyCode);
            }
            else
            {
                screenIndex = screens[screenIndex].onKeyPressed(action);
            }

            // The old screen frees its resources; the new one is loaded lazily by paint before it
            // is first drawn.
            if (oldIndex != screenIndex)
            {
                screens[oldIndex].unload();
                transitioning = true;
                transition.randomizeEffect();
            }
            System.gc();
        }
    }


    /**
     * @see Canvas#keyReleased
     */
    public final void keyReleased(int keyCode)
    {
        if (!transitioning)
        {
            int oldIndex = screenIndex;
            // Only the match screen receives release events.
            if (screenIndex == 2)
            {
                int action = getGameAction(keyCode);
                if (action != Canvas.FIRE && action != Canvas.UP &&
                    action != Canvas.LEFT && action != Canvas.DOWN &&
                    action != Canvas.RIGHT)
                {
                    screenIndex = screens[screenIndex].onKeyReleased(keyCode);
                }
                else
                {
                    screenIndex = screens[screenIndex].onKeyReleased(action);
                }
            }

            if (oldIndex != screenIndex)
            {
                screens[oldIndex].unload();
                transitioning = true;
                transition.randomizeEffect();
            }
            System.gc();
        }
    }


    /**
     * @see Canvas#paint
     */
    public final void paint(Graphics g)
    {
        // Clip to the canvas
        g.setClip(0, 0, 128, 128);

        // Load the active screen if needed
        if (!screens[screenIndex].isLoaded())
        {
            screens[screenIndex].load();
        }

        // Draw a transition on top if needed
        if (transitioning)
        {
            // Status 0 captures one frame of the new screen to animate; on status 2 nothing is
            // drawn that frame, and normal rendering resumes on the next repaint.
            switch (transition.getStatus())
            {
                // Capture the active screen and start the transition
                case 0:
                    transition.setImage(screens[screenIndex].render());
                    transition.paintTransition(g);
                    break;

                // Continue the transition
                case 1:
                    transition.paintTransition(g);
                    break;

                // Once the transition finished, render the active screen
                case 2:
                    transitioning = false;
                    break;
            }
        }
        else
        {
            // Render the active screen
            g.drawImage(screens[screenIndex].render(), 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        System.gc();
    }
}
