/*
 * Draws one fixed line of text, with the BitmapFont when given or the small system font otherwise,
 * and runs a blink countdown that startBlink arms.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBanner {

    private String text;
    private int blinkTimer;

    public MessageBanner(String msg) {
        this.text = msg;
    }

    /**
     * Text is always centred at x = 64 with anchor TOP | HCENTER; the x and align arguments are
     * ignored.
     */
    public final void draw(Graphics g, BitmapFont font, int x, int y, int align) {
        if (font != null) {
            font.drawString(g, this.text, 64, y, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(this.text, 64, y, Graphics.TOP | Graphics.HCENTER);
        }
        // Each draw moves blinkTimer one step toward zero, so a blink lasts four draws.
        if (this.blinkTimer > 0) {
            --this.blinkTimer;
        } else if (this.blinkTimer < 0) {
            ++this.blinkTimer;
        }
    }

    public final void startBlink(boolean flag, int index) {
        // A blink already running is not restarted; flag picks a positive or a negative count.
        if (this.blinkTimer == 0) {
            if (flag) {
                this.blinkTimer = 4;
            } else {
                this.blinkTimer = -4;
            }
        }
    }
}
