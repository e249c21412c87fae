/*
 * Loads a bitmap font from a resource that holds a line-height byte, then four-byte glyph records,
 * then an embedded PNG, and draws strings by clipping that one image to each glyph. The
 * constructor reads records until the PNG signature. When palettes are given, it builds one image
 * per palette by rewriting the PNG's palette chunk, and setFrame chooses which image is drawn.
 * drawString measures the text and shifts it by the anchor using the inherited Transforms helpers.
 * drawChars then draws each glyph and restores the caller's clip at the end.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont extends Transforms {

    /**
     * One image per palette, or a single image left as loaded when no palettes were given.
     */
    private Image[] frames;
    private final int lineHeight;
    /**
     * Indexed by character code; each entry is {x in the image, width, row}, where row times
     * lineHeight gives the glyph's y in the image. Characters without a record stay null.
     */
    private final int[][] glyphMetrics;
    private int[][] palettes;
    private int frame;

    private BitmapFont(String path, int[][] palettes) {
        try {
            int len;
            InputStream stream = this.getClass().getResourceAsStream(path);
            if (stream == null) {
                throw new IOException();
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                // The resource is read to its end, as available() and a single read call may each
                // give less than the whole.
                for (int b; (b = stream.read()) != -1; ) {
                    buffer.write(b);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            byte[] data = buffer.toByteArray();
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            this.lineHeight = data[0];
            this.glyphMetrics = new int[255][];
            // Each record is a character code followed by three unsigned bytes. The loop stops at
            // the first record starting with the PNG signature bytes 137, 80, 78, 71, which leaves
            // len at the PNG start.
            for (len = 1; (data[len] & 255) != 137 || (data[len + 1] & 255) != 80 || (data[len + 2] & 255) != 78
                    || (data[len + 3] & 255) != 71; len += 4) {
                this.glyphMetrics[data[len]] = new int[3];
                this.glyphMetrics[data[len]][0] = data[len + 1] & 255;
                this.glyphMetrics[data[len]][1] = data[len + 2] & 255;
                this.glyphMetrics[data[len]][2] = data[len + 3] & 255;
            }
            byte[] png = new byte[data.length - len];
            System.arraycopy(data, len, png, 0, data.length - len);
            // recolor edits png in place, so each later image starts from the bytes left by the
            // previous palette.
            if (palettes != null) {
                this.frames = new Image[palettes.length];
                this.palettes = palettes;
                for (int f = 0; f < this.frames.length; ++f) {
                    this.frames[f] = BitmapFont.recolor(png, palettes[f]);
                }
            } else {
                this.frames = new Image[1];
                this.frames[0] = Image.createImage(png, 0, png.length);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static BitmapFont load(String path, int[][] palettes) {
        return new BitmapFont(path, palettes);
    }

    // Writes the given palette into the PNG's PLTE chunk and recomputes its CRC.
    private static Image recolor(byte[] data, int[] palette) {
        rewrite : {
            try {
                int chunkStart = 0;
                int chunkLength = 0;
                for (int idx = 0; idx < data.length; ++idx) {
                    // Finds the first PLTE type bytes, and the chunk data starts right after them.
                    // If none turns up, reading past the array lands in the catch and the image is
                    // built unchanged.
                    if (data[idx] != 80 || data[idx + 1] != 76 || data[idx + 2] != 84 || data[idx + 3] != 69) continue;
                    chunkStart = idx + 4;
                    break;
                }
                // The four bytes before the type hold the big-endian chunk length; idx 3 reads the
                // most significant byte, at chunkStart minus 8.
                for (int idx = 3; idx >= 0; --idx) {
                    chunkLength |= (data[chunkStart - 5 - idx] & 255) << (idx << 3);
                }
                // The palette needs exactly one entry per three bytes of chunk data; otherwise the
                // image is built unchanged.
                if (chunkLength / 3 != palette.length) {
                    throw new IndexOutOfBoundsException();
                }
                int[] current = new int[palette.length];
                for (int idx = 0; idx < palette.length; ++idx) {
                    current[idx] = (data[chunkStart + idx * 3] & 255) << 16 | (data[chunkStart + idx * 3 + 1] & 255) << 8
                            | data[chunkStart + idx * 3 + 2] & 255;
                }
                // An image already in this palette skips both the rewrite and the CRC work.
                boolean same = true;
                for (int idx = 0; idx < palette.length; ++idx) {
                    same &= current[idx] == palette[idx];
                }
                if (same) break rewrite;
                for (int idx = 0; idx < palette.length; ++idx) {
                    data[chunkStart + idx * 3] = (byte)(palette[idx] >> 16);
                    data[chunkStart + idx * 3 + 1] = (byte)(palette[idx] >> 8);
                    data[chunkStart + idx * 3 + 2] = (byte)palette[idx];
                }
                // The CRC covers the type as well as the data, so the range moves back four bytes
                // to the type and grows by four.
                chunkLength += 4;
                chunkStart -= 4;
                int sum = -1;
                // The 256-entry table is built on first use and shared through Lookup.table by
                // later calls.
                if (Lookup.table == null) {
                    Lookup.table = new int[256];
                    for (int idx = 0; idx < 256; ++idx) {
                        int c = idx;
                        for (int bit = 0; bit < 8; ++bit) {
                            if ((c & 1) == 1) {
                                c = -306674912 ^ c >>> 1;
                                continue;
                            }
                            c >>>= 1;
                        }
                        Lookup.table[idx] = c;
                    }
                }
                // Table-driven CRC-32: start from all ones, fold in each byte, invert at the end,
                // then write the result big-endian right after the chunk data.
                for (int idx = chunkStart; idx < chunkLength + chunkStart; ++idx) {
                    sum = Lookup.table[(sum ^ data[idx]) & 255] ^ sum >>> 8;
                }
                sum = ~sum;
                data[chunkStart + chunkLength] = (byte)(sum >>> 24);
                data[chunkStart + chunkLength + 1] = (byte)(sum >> 16);
                data[chunkStart + chunkLength + 2] = (byte)(sum >> 8);
                data[chunkStart + chunkLength + 3] = (byte)sum;
            }
            catch (IndexOutOfBoundsException ignored) {
            }
        }
        return Image.createImage(data, 0, data.length);
    }

    public final void setFrame(int frame) {
        // Accepts 0 up to one less than the palette count; anything else throws.
        if (frame < this.palettes.length && frame >= 0) {
            this.frame = frame;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        checkAnchor(anchor);
        // Width is measured with a gap of 1, the same gap drawChars gets, so the anchor offset
        // matches what is drawn.
        this.drawChars(g, s, x + anchorOffsetX(this.measure(s, 1), anchor), y + anchorOffsetY(this.lineHeight, anchor), 1);
    }

    private void drawChars(Graphics g, String s, int x, int y, int gap) {
        int n;
        // The caller's clip is saved so each glyph can be clipped to its overlap with it, then
        // restored at the end.
        int[] previousClip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        int dx = 0;
        for (n = 0; n < s.length(); ++n) {
            try {
                int[] newClip;
                int clipX = previousClip[0];
                int clipY = previousClip[1];
                int clipW = previousClip[2];
                int clipH = previousClip[3];
                int glyphW = this.glyphMetrics[s.charAt(n) & Integer.MAX_VALUE][1];
                int newX = x + dx;
                newClip = new int[4];
                // Overlap of the caller's clip with the glyph cell: for a clip spanning 0 to 128
                // and a glyph at x 120 with width 10, the new clip spans 120 to 128, width 8.
                newClip[0] = clipX > newX ? clipX : newX;
                newClip[1] = clipY > y ? clipY : y;
                newClip[2] = (clipX + clipW < newX + glyphW ? clipX + clipW : newX + glyphW) - newClip[0];
                newClip[3] = (clipY + clipH < y + this.lineHeight ? clipY + clipH : y + this.lineHeight) - newClip[1];
                g.setClip(newClip[0], newClip[1], newClip[2], newClip[3]);
                // The whole font image is drawn shifted so the glyph's cell lands at the pen
                // position, and the clip hides the rest.
                g.drawImage(this.frames[this.frame], x + dx - this.glyphMetrics[s.charAt(n) & Integer.MAX_VALUE][0],
                        y - this.glyphMetrics[s.charAt(n) & Integer.MAX_VALUE][2] * this.lineHeight, Graphics.TOP | Graphics.LEFT);
                dx += this.glyphMetrics[s.charAt(n) & Integer.MAX_VALUE][1] + gap;
            }
            catch (NullPointerException e) {
                // A character without a record throws before any drawing; it is logged and skipped
                // without moving the pen.
                System.out.println("'" + s.charAt(n) + "'" + "(" + n + ")" + " cannot be found in the font.");
            }
        }
        g.setClip(previousClip[0], previousClip[1], previousClip[2], previousClip[3]);
    }

    private int measure(String s, int gap) {
        // Adds each width plus the gap and then removes the last gap; widths 4 and 5 with gap 1
        // give 10. Unknown characters add nothing.
        int width = 0;
        int n = 0;
        while (n < s.length()) {
            try {
                width += this.glyphMetrics[s.charAt(n) & Integer.MAX_VALUE][1] + gap;
            }
            catch (NullPointerException e) {
                System.out.println("'" + s.charAt(n) + "' cannot be found in the font.");
            }
            ++n;
        }
        return width - gap;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
