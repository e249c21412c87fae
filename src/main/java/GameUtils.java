import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A static class that provides utility functions for various other tasks
final public class GameUtils {

    public static Random random = new Random();

    //Fills the array with distinct random values from 0 to 255 (max is not used)
    public static void shuffle(int[] values, int max) {
        // The pool holds 0 to 255, so values may have at most 256 entries; a longer array empties
        // the pool, and the modulo by zero then throws ArithmeticException.
        Vector filledValues = new Vector();
        for (int i = 0; i < 256; i++) {
            filledValues.addElement(new Integer(i));
        }
        shuffleInto(values, filledValues);
    }

    //Fills the array with random elements taken (and removed) from the vector
    public static Vector shuffleInto(int[] values, Vector filledValues) {
        int k = 0;
        for (int i = 0; i < values.length; i++) {
            // Clearing the sign bit keeps the index non-negative; removing the chosen element
            // afterwards keeps the picked values distinct, and the vector returned holds whatever
            // was not picked.
            k = (random.nextInt() & 0x7FFFFFFF) % filledValues.size();
            values[i] = ((Integer) filledValues.elementAt(k)).intValue();
            filledValues.removeElementAt(k);
        }
        return filledValues;
    }

    //Fetch multiple strings from the server, split by the token
    public static String[] fetchStrings(String addresses, String token) {
        HttpConnection connection = null;
        InputStream inStream = null;
        Vector strings = new Vector();
        System.out.println(addresses);
        StringBuffer s = new StringBuffer();
        try {
            connection = (HttpConnection) Connector.open(addresses);
            inStream = connection.openInputStream();
            int g = -1;
            while ((g = inStream.read()) != -1) {
                s.append((char) g);
                // The token is tested after every byte, e.g. "a;b;c" with token ";" yields "a",
                // "b" and, from the tail kept below, "c"; two tokens in a row yield an empty
                // string.
                if (s.toString().endsWith(token)) {
                    s.delete(s.length() - token.length(), s.length());
                    strings.addElement(s);
                    s = new StringBuffer();
                }
            }
            if (s.length() != 0) {
                strings.addElement(s);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // If opening failed, the stream or connection is null and its close throws, which
            // these catches absorb.
            try {
                inStream.close();
            } catch (Exception e3) {
            }
            try {
                connection.close();
                System.gc();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        String[] array = new String[strings.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = decodeUnicode(((StringBuffer) strings.elementAt(i)).toString());
        }
        return array;
    }

    //Percent-encodes text as UTF-8 for a URL query value
    public static String urlEncode(String text) {
        StringBuffer s = new StringBuffer();
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps the signed byte to 0..255 before the test, so UTF-8 bytes above 127 are
            // escaped instead of being read as negative values.
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                s.append((char) c);
            } else {
                // Adding 0x100 forces three hex digits, so dropping the first leaves a zero-padded
                // pair, e.g. byte 0x0A gives "10a", then "0A"; a space becomes %20.
                s.append('%').append(Integer.toHexString(0x100 + c).substring(1).toUpperCase());
            }
        }
        return s.toString();
    }

    //Draws one half of an image (segment 0 top, 1 bottom, 2 left, 3 right, else whole) at x 64 and the given y
    public static void drawAligned(Graphics g, int x, int y, int anchor, int seg, Image img) {
        int segX = 0;
        int segWidth = img.getWidth();
        int segY = 0;
        int segHeight = img.getHeight();
        switch (seg) {
            case 0: {
                // The top half takes one row more than half, e.g. height 10 gives rows 0 to 5,
                // while the bottom half starts at row 5, so the two halves share a row.
                segHeight = (img.getHeight() >> 1) + 1;
                break;
            }
            case 1: {
                segY = img.getHeight() >> 1;
                segHeight -= segY;
                break;
            }
            case 2: {
                segWidth = (img.getWidth() >> 1) + 1;
                break;
            }
            case 3: {
                segX = img.getWidth() >> 1;
                segWidth -= segX;
                break;
            }
            default:
                break;
        }
        int offsetX = 0;
        int offsetY = 0;
        // The anchor is resolved against the segment's size, not the whole image's.
        if ((anchor & Graphics.RIGHT) != 0) {
            offsetX = -segWidth;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            offsetX = -(segWidth >> 1);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            offsetY = -segHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            offsetY = -(segHeight >> 1);
        }
        // The caller's clip is saved and restored so the segment clip does not affect later
        // drawing.
        int[] clip = new int[4];
        clip[0] = g.getClipX();
        clip[1] = g.getClipY();
        clip[2] = g.getClipWidth();
        clip[3] = g.getClipHeight();
        g.setClip(offsetX + 64, y + offsetY, segWidth, segHeight);
        // Shifting the image by -segX and -segY puts the chosen segment's corner at the clip
        // origin.
        g.drawImage(img, 64 - segX + offsetX, y - segY + offsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static String decodeUnicode(String uniCode) {
        StringBuffer buff = new StringBuffer();
        int startIndex = -2;
        int endIndex = 0;
        endIndex = uniCode.indexOf("\\u", startIndex);
        while (startIndex != endIndex) {
            if (endIndex == -1) {
                buff.append(uniCode);
                break;
            }
            if (startIndex < 0) {
                startIndex = 0;
            }
            // An escape at position 0 would make the first piece end where it starts, so the
            // search moves past it; with no later escape, endIndex 0 gives an empty first piece,
            // and the next pass runs to the end.
            if (endIndex == 0) {
                endIndex = uniCode.indexOf("\\u", startIndex + 2);
            }
            if (endIndex == -1) {
                endIndex = 0;
            }
            String tempStrs = uniCode.substring(startIndex, endIndex);
            if (tempStrs.indexOf("\\u") >= 0) {
                String unicodeString = tempStrs.substring(2, 6);
                String remainderString = tempStrs.substring(6, tempStrs.length());
                buff.append((char) Integer.parseInt(unicodeString, 16));
                buff.append(remainderString);
            } else {
                buff.append(tempStrs);
            }
            startIndex = endIndex;
            endIndex = uniCode.indexOf("\\u", startIndex + 2);
            // With no further escape the last piece runs to the end of the string; the loop stops
            // once startIndex reaches that end.
            if (endIndex == -1) {
                endIndex = uniCode.length();
            }
        }
        return buff.toString();
    }

    // Draws a shaded band 128 pixels wide starting at x
    public static void drawShading(Graphics g, int x, int y, int width, int height, int red, int green, int blue) {
        int endX = x + 128;
        int beginY = 108;
        // Columns are limited so that, with a non-positive translation, only those landing on
        // screen x 0 to 127 are drawn.
        for (int i = (x > -g.getTranslateX() ? x : Math.abs(g.getTranslateX())); i < ((endX < 128 - g.getTranslateX()) ? endX : 128 - g.getTranslateX()); i++) {
            // Since i - x stays below 128, the shade drop 2 * (i - x) / 128 is 0 for the first 64
            // columns and 1 after, e.g. i - x = 100 gives (227, 222, 218).
            g.setColor(228 - 2 * (i - x) / 128, 223 - 2 * (i - x) / 128, 219 - 2 * (i - x) / 128);
            g.drawLine(i, beginY, i, 320);
        }
    }

    //Loads an image
    public static Image loadImage(String image) {
        Image img;
        try {
            img = Image.createImage(image);
        } catch (IOException ie) {
            // A missing or unreadable image is reported by its path and yields null, which callers
            // must check.
            System.out.println(image);
            return null;
        }
        return img;
    }
}
