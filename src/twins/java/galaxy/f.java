/*
 * Static helpers for parsing delimited numbers and strings, trimming and replacing text,
 * formatting a time of day, picking random numbers, and drawing tiled images, dashed lines and
 * outlined rectangles. The only shared state is one Random and the digits string. Both are created
 * in the static initializer, rebuilt by staticClinitSuperClone and set to null by
 * staticSuperCleaningRoutine, so randomBelow and randomBetween need a rebuild after cleaning. The
 * string helpers differ in how they treat null and empty input: most return null, and some return
 * "" or the input unchanged.
 */
package galaxy;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class f {

    private static Random random;
    public static String digits;

    static {
        CalraRel.classLoaded("galaxy.f");
        random = new Random();
        new f();
        digits = "0123456789";
    }

    /**
     * A "0x" prefix and then a "#" prefix are both stripped, so "#FF" gives 255 and "0x#1A" gives
     * 26. Unparsable text gives -1, which is also what "-1" itself gives.
     */
    public static int parseHex(String s) {
        if (s.startsWith("0x")) {
            s = s.substring(2);
        }
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        int result = -1;
        try {
            result = Integer.parseInt(s, 16);
        } catch (NumberFormatException ex) {
        }
        return result;
    }

    /**
     * Each search starts one past the previous match, so every occurrence is counted once; an
     * empty string gives 0.
     */
    public static int countChar(String s, char c) {
        int count = 0;
        int index = -1;
        while ((index = s.indexOf(c, index + 1)) >= 0) {
            count++;
        }
        return count;
    }

    /**
     * For example, "3,4,5" with ',' gives {3,4,5}. An empty field, as in "1,,2", reaches parseInt
     * as "" and throws NumberFormatException.
     */
    public static int[] splitInts(String s, char c) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        if (len == 0) {
            return null;
        }
        int parts = countChar(s, c) + 1;
        int[] result = new int[parts];
        int start = 0;
        for (int i = 0; i < parts; i++) {
            int end = s.indexOf(c, start);
            if (end < 0) {
                end = s.length();
            }
            result[i] = Integer.parseInt(s.substring(start, end));
            start = end + 1;
        }
        return result;
    }

    // Always splits on ';' and ',', whatever delimiters are passed
    public static int[][] parsePairs(String s, char outerDelim, char innerDelim) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        if (len == 0) {
            return null;
        }
        int rows = countChar(s, ';') + 1;
        int[][] result = new int[rows][2];
        int start = 0;
        for (int i = 0; i < rows; i++) {
            // Every row must contain a comma; without one, substring(0, -1) throws. For example,
            // "1,2;3,4" gives {{1,2},{3,4}}.
            int end = s.indexOf(59, start);
            if (end < 0) {
                end = s.length();
            }
            String token = s.substring(start, end);
            int commaPos = token.indexOf(44);
            result[i][0] = Integer.parseInt(token.substring(0, commaPos));
            result[i][1] = Integer.parseInt(token.substring(commaPos + 1));
            start = end + 1;
        }
        return result;
    }

    /**
     * Produces 24-hour "HH:MM" in the default calendar's time zone, for example 9:05 becomes
     * "09:05"; suffix is always empty.
     */
    public static String formatTime(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(millis));
        String minutes = "";
        String hours = "";
        String suffix = "";
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        if (h < 10) {
            hours = "0";
        }
        if (m < 10) {
            minutes = "0";
        }
        minutes = minutes + m;
        hours = hours + h;
        return "" + hours + ":" + minutes + suffix;
    }

    /**
     * A width or height of 0 or less defaults to the image size. An align of 1 makes y the bottom
     * edge and an align of 2 makes x the right edge. Clipping to the target rectangle trims the
     * last row and column of tiles.
     */
    public static void tileImage(Graphics g, Image img, int x, int y, int width, int height, int align) {
        if (img == null) {
            return;
        }
        int iw = img.getWidth();
        int ih = img.getHeight();
        if (width <= 0) {
            width = iw;
        }
        if (height <= 0) {
            height = ih;
        }
        if (align == 1) {
            y -= height;
        }
        if (align == 2) {
            x -= width;
        }
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedW = g.getClipWidth();
        int savedH = g.getClipHeight();
        g.setClip(x, y, width, height);
        int py = y;
        while (py < y + height) {
            int px = x;
            while (px < x + width) {
                g.drawImage(img, px, py, 0);
                px += iw;
            }
            py += ih;
        }
        g.setClip(savedX, savedY, savedW, savedH);
    }

    /**
     * Expects an int length followed by that many chars, and returns null on IOException; a
     * negative length throws from the array allocation, which is not caught here.
     */
    public static String readString(DataInputStream stream) {
        try {
            int len = stream.readInt();
            char[] chars = new char[len];
            for (int i = 0; i < len; i++) {
                chars[i] = stream.readChar();
            }
            return new String(chars);
        } catch (IOException ex) {
            return null;
        }
    }

    public static void fillBorderedRect(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        // The outline is drawn in borderColor at w-1 by h-1, so it lies inside the filled w by h area.
        g.setColor(borderColor);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Uses square-and-multiply, and an exp of 0 or less returns 1. For example, 3^5: e=5 gives
     * result 3 and b 9; e=2 gives b 81; e=1 gives result 243. Overflow wraps silently.
     */
    public static int power(int base, int exp) {
        int result = 1;
        int b = base;
        int e = exp;
        while (e > 0) {
            if (e % 2 == 1) {
                result *= b;
            }
            e /= 2;
            b *= b;
        }
        return result;
    }

    public static String[] splitBySpace(String s) {
        return splitImpl(s, ' ', false);
    }

    public static String[] splitByChar(String s, char c) {
        return splitImpl(s, c, false);
    }

    /**
     * Empty fields are kept, so "a,,b" gives {"a","","b"}; with no delimiter, the array holds s
     * itself.
     */
    private static String[] splitImpl(String s, char c, boolean keepEmpty) {
        if (s == null) {
            return null;
        }
        int firstIndex = s.indexOf(c);
        if (firstIndex < 0) {
            return new String[]{s};
        }
        int parts = countChar(s, c) + 1;
        String[] result = new String[parts];
        int start = 0;
        for (int i = 0; i < parts; i++) {
            int end = s.indexOf(c, start);
            if (end < 0) {
                end = s.length();
            }
            result[i] = s.substring(start, end);
            start = end + 1;
        }
        return result;
    }

    /**
     * Runs of spaces collapse, and the last-character check flushes the final word, so " ab  c"
     * gives {"ab","c"}. The method returns null, not an empty array, when there are no words.
     */
    public static String[] splitWords(String s) {
        Vector words = new Vector();
        int len = s.length();
        StringBuffer current = new StringBuffer();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c == 32) {
                if (current.length() > 0) {
                    words.addElement(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
            if (i == len - 1 && current.length() > 0) {
                words.addElement(current.toString());
            }
        }
        if (words.isEmpty()) {
            return null;
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    /**
     * The count step and the split step both skip a whole delimiter each time; for example, "a--b"
     * with "--" gives {"a","b"}.
     */
    public static String[] splitByString(String s, String delimiter) {
        if (s == null) {
            return null;
        }
        int firstPos = s.indexOf(delimiter);
        if (firstPos < 0) {
            return new String[]{s};
        }
        int occurrences = 0;
        int index = -delimiter.length();
        while ((index = s.indexOf(delimiter, index + delimiter.length())) >= 0) {
            occurrences++;
        }
        int count = occurrences + 1;
        String[] result = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = s.indexOf(delimiter, start);
            if (end < 0) {
                end = s.length();
            }
            result[i] = s.substring(start, end);
            start = end + delimiter.length();
        }
        return result;
    }

    /**
     * Returns 0 for any failure, including null or non-numeric text.
     */
    public static int parseIntSafe(String s) {
        int result = 0;
        try {
            result = Integer.parseInt(s);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * An interrupt ends the sleep early and is swallowed.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            return;
        }
    }

    // Dashes of 2 pixels separated by gaps of 3 pixels
    public static void drawDashedHLine(Graphics g, int x, int y, int width) {
        int xPos = x;
        int phase = 0;
        while (xPos < x + width) {
            phase = phase % 2;
            int step;
            if (phase == 0) {
                int dashEnd = xPos + 2;
                if (dashEnd > x + width) {
                    dashEnd = x + width;
                }
                step = dashEnd - xPos;
                g.drawLine(xPos, y, xPos + step, y);
            } else {
                step = 3;
            }
            xPos += step;
            phase++;
        }
        if (phase % 2 == 0) {
            g.drawLine(x + width - 3, y, x + width, y);
        }
    }

    /**
     * Vertical twin of drawDashedHLine, with the same dash, gap and closing-stroke rule.
     */
    private static void drawDashedVLine(Graphics g, int x, int y, int height) {
        int yPos = y;
        int phase = 0;
        while (yPos < y + height) {
            phase = phase % 2;
            int step;
            if (phase == 0) {
                int dashEnd = yPos + 2;
                if (dashEnd > y + height) {
                    dashEnd = y + height;
                }
                step = dashEnd - yPos;
                g.drawLine(x, yPos, x, yPos + step);
            } else {
                step = 3;
            }
            yPos += step;
            phase++;
        }
        if (phase % 2 == 0) {
            g.drawLine(x, y + height - 3, x, y + height);
        }
    }

    public static void drawDashedRect(Graphics g, int x, int y, int w, int h) {
        // The right and bottom edges sit at x+w and y+h, so each edge runs from x to x+w or from y
        // to y+h inclusive.
        drawDashedHLine(g, x, y, w);
        drawDashedHLine(g, x, y + h, w);
        drawDashedVLine(g, x, y, h);
        drawDashedVLine(g, x + w, y, h);
    }

    /**
     * Strips leading spaces, carriage returns, newlines and tabs; all-whitespace input gives "".
     */
    public static String trimLeft(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() == 0) {
            return s;
        }
        int len = s.length();
        int start = 0;
        while (start < len) {
            char c = s.charAt(start);
            if (" \r\n\t".indexOf(c) < 0) {
                break;
            }
            start++;
        }
        if (start >= len) {
            return "";
        }
        return s.substring(start);
    }

    /**
     * The same as trimLeft, working from the end.
     */
    public static String trimRight(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() == 0) {
            return s;
        }
        int len = s.length();
        int end = len - 1;
        while (end >= 0) {
            char c = s.charAt(end);
            if (" \r\n\t".indexOf(c) < 0) {
                break;
            }
            end--;
        }
        if (end < 0) {
            return "";
        }
        return s.substring(0, end + 1);
    }

    /**
     * Appends 26 consecutive characters starting at code offset; for example, an offset of 97
     * appends a through z.
     */
    public static String appendChars(String base, long offset) {
        String result = base;
        for (int i = 0; i < 26; i++) {
            result = result + (char) (int) (i + offset);
        }
        return result;
    }

    public static boolean contains(int value, int[] arr) {
        return containsFrom(value, arr, 0, -1);
    }

    /**
     * Scans from startFrom, clamped to 0, to the end of the array; a null array gives false.
     */
    public static boolean containsFrom(int value, int[] arr, int startFrom, int count) {
        if (arr == null) {
            return false;
        }
        int start = startFrom;
        if (start < 0) {
            start = 0;
        }
        int len = arr.length;
        for (int i = start; i < len; i++) {
            if (arr[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static StringBuffer appendRepeated(StringBuffer buf, char c, int count) {
        for (int i = 0; i < count; i++) {
            buf.append(c);
        }
        return buf;
    }

    /**
     * For n of 0 or less, returns 0.
     */
    public static int randomBelow(int n) {
        if (n <= 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % n;
    }

    /**
     * The result ranges from min inclusive to max exclusive, so (5, 8) gives 5, 6 or 7; a negative
     * min gives 0 and max ≤ min gives min.
     */
    public static int randomBetween(int min, int max) {
        if (min < 0) {
            return 0;
        }
        if (max <= min) {
            return min;
        }
        return min + Math.abs(random.nextInt()) % (max - min);
    }

    /**
     * A null on either side gives false, and differing lengths end the check before any lowercase
     * copies are made.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return false;
        }
        if (s1.length() != s2.length()) {
            return false;
        }
        if (s1.toLowerCase().equals(s2.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Scans left to right and jumps past each match, so matches never overlap; for example,
     * "a<b>c" with "<b>" becomes "a", the replacement, then "c".
     */
    public static String replaceAll(String s, String target, String replacement) {
        if (s == null) {
            return null;
        }
        if (s.length() == 0) {
            return "";
        }
        int srcLen = s.length();
        int tgtLen = target.length();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < srcLen; i++) {
            if (i <= srcLen - tgtLen && s.substring(i, i + tgtLen).equals(target)) {
                result.append(replacement);
                i += tgtLen - 1;
            } else {
                result.append(s.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Returns null if the image cannot be read.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = CalraRel.createImage(name, "galaxy.f");
        } catch (IOException ex) {
        }
        return img;
    }

    public static int getFreeMemoryKb() {
        // freeMemory is cast to int before dividing by 1024.
        return (int) Runtime.getRuntime().freeMemory() / 1024;
    }

    public static void drawImageAnchored(Graphics g, Image img, int x, int y, int anchor, int flags) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), anchor, x, y, 0);
    }

    public static void drawImageTransformed(Graphics g, Image img, int x, int y, int transform) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x, y, transform);
    }

    /**
     * Repeats the static initializer, so the state can be rebuilt after
     * staticSuperCleaningRoutine.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.f");
        random = new Random();
        new f();
        digits = "0123456789";
    }

    public static void staticSuperCleaningRoutine() {
        random = null;
        digits = null;
    }
}
