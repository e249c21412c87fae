/*
 * A TimerTask that asks the game screen to repaint on each run.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {

    private GameScreen canvas;

    public RepaintTask(GameScreen screen) {
        this.canvas = screen;
    }

    public final void run() {
        this.canvas.repaint();
    }
}
