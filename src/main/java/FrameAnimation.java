/*
 * Draws a composite sprite by painting each of several images at its own stored offset from a
 * shared origin. The constructor turns offsets given relative to a right, bottom or centre anchor
 * into top-left offsets once, so draw only adds them to the position. release drops the images and
 * offsets, after which draw must not be called, since frames is then null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Draws a sprite made of several images, each at its own offset
final public class FrameAnimation extends Transforms {

    private Image[] frames;
    private int[][] offsets;
    private int width = 0;
    private int height = 0;

    public FrameAnimation(Image[] frames, int[][] offsets, int width, int height, int anchor) {
        this.frames = frames;
        // With no offsets every image starts at the origin; a supplied array is rewritten in place
        // by the anchor conversion below, so the caller's array changes too.
        if (offsets != null) {
            this.offsets = offsets;
        } else {
            this.offsets = new int[frames.length][2];
        }
        if (anchor != (Graphics.LEFT | Graphics.TOP)) {
            int tranOffsetX = 0;
            int tranOffsetY = 0;
            for (int i = 0; i < frames.length; i++) {
                if ((anchor & Graphics.RIGHT) != 0) {
                    tranOffsetX = -frames[i].getWidth();
                    // Right anchor: the offset runs from the right edge to the image's right edge,
                    // e.g. width 40, offset 5 and an image 10 wide give 40 - 5 - 10 = 25.
                    this.offsets[i][0] = width - this.offsets[i][0] + tranOffsetX;
                } else if ((anchor & Graphics.HCENTER) != 0) {
                    tranOffsetX = -(frames[i].getWidth() >> 1);
                    // Centre anchor: width 40, offset 5 and an image 10 wide give 20 - 5 - 5 = 10.
                    this.offsets[i][0] = (width >> 1) - this.offsets[i][0] + tranOffsetX;
                }
                if ((anchor & Graphics.BOTTOM) != 0) {
                    tranOffsetY = -frames[i].getHeight();
                    this.offsets[i][1] = height - this.offsets[i][1] + tranOffsetY;
                } else if ((anchor & Graphics.VCENTER) != 0) {
                    tranOffsetY = -(frames[i].getHeight() >> 1);
                    this.offsets[i][1] = (height >> 1) - this.offsets[i][1] + tranOffsetY;
                }
            }
        }
        this.width = width;
        this.height = height;
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        checkAnchor(Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < frames.length; i++) {
            // A frame that fails prints its index, and the loop goes on with the next frame.
            try {
                g.drawImage(frames[i], x + offsets[i][0] + anchorOffsetX(width, Graphics.HCENTER | Graphics.VCENTER), y + offsets[i][1] + anchorOffsetY(height, Graphics.HCENTER | Graphics.VCENTER), Graphics.LEFT | Graphics.TOP);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println(i);
            }
        }
    }

    public final void release() {
        for (int i = 0; i < frames.length; i++) {
            frames[i] = null;
        }
        frames = null;
        offsets = null;
    }
}
