/*
 * Reveals an image over 17 paint calls by drawing it through clip rectangles that depend on the
 * chosen effect and on phase, which counts down from 16 to 0. Callers set the image, call
 * randomizeEffect to pick one of fifteen effects and reset phase, then call paintTransition once
 * per frame while getStatus returns 1. Each paint ends with step, which lowers phase by one, and
 * the paint made at phase 0 clears the image. Many effects size their clip areas by 16 - phase, so
 * they show nothing at phase 16 and the most at phase 0.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Implements transitional effects, where an image is slowly revealed
final public class TransitionEffect {

    /**
     * Counts the paints still to come before the one that clears the image; 16 after
     * randomizeEffect.
     */
    private int phase;
    private Random random = new Random();
    private Image image;
    private int effect;
    private Vector tiles;

    public final int getStatus() {
        // 2 means no image and phase 0, as before the first setImage or after a finished run; 1
        // means an image is still being revealed; 0 means the image was cleared while phase was
        // above 0.
        return image == null ? (phase == 0 ? 2 : 0) : 1;
    }

    public final void paintTransition(Graphics g) {
        switch (effect) {
            case 0: {
                // Two strips grow in from the left and right edges, each up to half the width;
                // with width 128 at phase 8 each is 128 * 8 >> 5 = 32 pixels.
                int w = (image.getWidth() * (16 - phase)) >> 5;
                g.setClip(0, 0, w, image.getHeight());
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(image.getWidth() - w, 0, w, image.getHeight());
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 1: {
                // A centred strip grows to full width, e.g. 64 pixels spanning 32 to 96 at width
                // 128, phase 8.
                int w = (image.getWidth() * (16 - phase)) >> 4;
                g.setClip((image.getWidth() >> 1) - (w >> 1), 0, w, image.getHeight());
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 2: {
                // Top and bottom strips, the vertical form of effect 0; the next case is the
                // vertical form of effect 1.
                int h = (image.getHeight() * (16 - phase)) >> 5;
                g.setClip(0, 0, image.getWidth(), h);
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, image.getHeight() - h, image.getWidth(), h);
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 3: {
                int h = (image.getHeight() * (16 - phase)) >> 4;
                g.setClip(0, (image.getHeight() >> 1) - (h >> 1), image.getWidth(), h);
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 4: {
                // The vertical and horizontal bands of the cross both take their thickness from
                // the width.
                int k = (image.getWidth() * (16 - phase)) >> 4;
                g.setClip((image.getWidth() >> 1) - (k >> 1), 0, k, image.getHeight());
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, (image.getHeight() >> 1) - (k >> 1), image.getWidth(), k);
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 5: {
                // Four corner rectangles grow inward, each reaching half the width and half the
                // height at phase 0.
                int w = (image.getWidth() * (16 - phase)) >> 5;
                int h = (image.getHeight() * (16 - phase)) >> 5;
                g.setClip(0, 0, w, h);
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, image.getHeight() - h, w, h);
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(image.getWidth() - w, 0, w, h);
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(image.getWidth() - w, image.getHeight() - h, w, h);
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 6: {
                // Four bands grow upward from the lines at quarter heights. The 16 cells have
                // their right edges on the quarter-width lines and take width from 16 - phase but
                // height from phase, so they are empty at phase 16 and at phase 0 and largest in
                // between, e.g. W/4 by H/4 at phase 8.
                int w = (image.getWidth() * (16 - phase)) >> 5;
                int h = (image.getHeight() * (16 - phase)) >> 5;
                int h2 = (image.getHeight() * phase) >> 5;
                for (int i = 1; i < 5; i++) {
                    g.setClip(0, (image.getHeight() * i >> 2) - h, image.getWidth(), h);
                    g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                for (int i = 0; i < 16; i++) {
                    g.setClip((image.getWidth() * ((i >> 2) + 1) >> 2) - w, (i & 3) * (image.getHeight() >> 2), w, h2);
                    g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                step();
                return;
            }
            case 7: {
                // The 16 rectangles start at the corners of a 4 by 4 grid and grow to W/4 by H/4
                // at phase 0 (16 * W >> 6), filling each grid cell.
                int w = (image.getWidth() * (16 - phase)) >> 6;
                int h = (image.getHeight() * (16 - phase)) >> 6;
                for (int i = 0; i < 16; i++) {
                    g.setClip(image.getWidth() * (i >> 2) >> 2, image.getHeight() * (i & 3) >> 2, w, h);
                    g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                step();
                return;
            }
            case 8: {
                // A 45-degree band of one-pixel columns, each H/8 tall with its top at v + j,
                // moves up by H/8 per phase; with height 160, phase 16 puts v at 160 so nothing is
                // drawn, phase 8 starts the band at the top-left corner, and at phase 0 only
                // columns past 140 remain.
                int v = (phase - 8) * (image.getHeight() >> 3);
                if (phase >= 8) {
                    // The breaks stop the scan once the slices fall below the image, or, in the
                    // descending loop, lie entirely above it.
                    for (int j = 0; j <= image.getWidth(); j++) {
                        if (v + j >= image.getHeight()) {
                            break;
                        }
                        g.setClip(j, v + j, 1, image.getHeight() >> 3);
                        g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    for (int j = image.getWidth(); j >= 0; j--) {
                        if (v + j <= -(image.getHeight() >> 3)) {
                            break;
                        }
                        g.setClip(j, v + j, 1, image.getHeight() >> 3);
                        g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                    }
                }
                step();
                return;
            }
            case 9: {
                // The strip sizes shift by 5 before multiplying, so for height 160 the top and
                // bottom strips grow by 5 rows per phase to 80 each at phase 0; heights not
                // divisible by 32 round down first.
                g.setClip(0, 0, image.getWidth(), (image.getHeight() >> 5) * (16 - phase));
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, image.getHeight() - (image.getHeight() >> 5) * (16 - phase), image.getWidth(), (image.getHeight() >> 5) * (16 - phase));
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, (image.getWidth() >> 5) * (16 - phase), image.getHeight());
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(image.getWidth() - (image.getWidth() >> 5) * (16 - phase), 0, (image.getWidth() >> 5) * (16 - phase), image.getHeight());
                g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 10: {
                g.setClip(0, 0, image.getWidth(), image.getHeight() >> 1);
                // The top half slides in from the right: its left edge is at W - (16 - phase) * W
                // / 16, which is W at phase 16 and 0 at phase 0; the bottom half, anchored by its
                // right edge at (16 - phase) * W / 16, slides in from the left.
                g.drawImage(image, (image.getWidth() - ((16 - phase) * image.getWidth() >> 4)), 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, (image.getHeight() >> 1), image.getWidth(), image.getHeight() >> 1);
                g.drawImage(image, ((16 - phase) * image.getWidth()) >> 4, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 11: {
                g.setClip(0, 0, image.getWidth(), image.getHeight() / 3);
                g.drawImage(image, (image.getWidth() - ((16 - phase) * image.getWidth() >> 4)), 0,Graphics.LEFT | Graphics.TOP);
                // The middle band takes the remainder, e.g. height 160 gives bands of 53, 54 and
                // 53 rows, and slides opposite to the outer two.
                g.setClip(0, (image.getHeight() / 3), image.getWidth(), image.getHeight() - (image.getHeight() / 3) * 2);
                g.drawImage(image, ((16 - phase) * image.getWidth() >> 4), 0, Graphics.TOP | Graphics.RIGHT);
                g.setClip(0, image.getHeight() - (image.getHeight() / 3), image.getWidth(), image.getHeight() / 3);
                g.drawImage(image, (image.getWidth() - ((16 - phase) * image.getWidth() >> 4)), 0, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 12: {
                // Each cell is a sixteenth of the image in each direction; a cell value's high
                // four bits select the column and the low four the row, e.g. 37 is column 2, row
                // 5.
                int realWidth = image.getWidth() >> 4;
                int realHeight = image.getHeight() >> 4;
                // 16 random tiles out of the 16x16 grid
                int[] order = new int[16];
                // A fresh set of 16 distinct cells is drawn on every paint, chosen independently
                // of earlier paints.
                GameUtils.shuffle(order, 256);

                for (int i = 0; i < order.length; i++) {
                    g.setClip((order[i] >> 4) * realWidth, (order[i] & 15) * realHeight, realWidth, realHeight);
                    g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                step();
                return;
            }
            case 13: {
                // Eight stripes grow upward from the lines at eighths of the height, each reaching
                // H/8 at phase 0; height 160 at phase 8 gives 10-row stripes.
                int h = (image.getHeight() * (16 -  phase)) >> 7;
                for (int i = 1; i < 9; i++) {
                    g.setClip(0, (image.getHeight() * i >> 3) - h, image.getWidth(), h);
                    g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                step();
                return;
            }
            case 14: {
                // The vertical form of effect 13; its break reaches the same step call that the
                // other effects make before returning.
                int w = (image.getWidth() * (16 - phase)) >> 7;
                for (int i = 1; i < 9; i++) {
                    g.setClip((image.getWidth() * i >> 3) - w, 0, w, image.getHeight());
                    g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                break;
            }
            default:
                return;
        }
        step();
    }

    public final void randomizeEffect() {
        // Clearing the sign bit keeps the remainder in 0 to 14; resetting phase to 16 is what
        // starts a new 17-paint run.
        effect = (random.nextInt() & 0x7FFFFFFF) % 15;
        phase = 16;
    }

    public final void setImage(Image newImage) {
        image = newImage;
    }

    private void step() {
        // The paint at phase 0 is the last: it drops the image, so getStatus turns to 2 and a
        // further paintTransition would throw NullPointerException on image.
        if (phase > 0) {
            phase--;
        } else {
            tiles = null;
            image = null;
        }
    }
}
