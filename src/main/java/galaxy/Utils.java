/*
 * Stateless static helpers for a MIDP application: string splitting, parsing and trimming, random
 * numbers, time formatting, and drawing routines that tile images and draw dashed or outlined
 * boxes on a Graphics context. The splitters share countChar to size their result arrays before
 * cutting the string. The only shared state is the static random generator and digits string, set
 * in the static block, cleared by staticSuperCleaningRoutine and set again by
 * staticClinitSuperClone. After cleaning, randomBelow and randomRange throw NullPointerException
 * until staticClinitSuperClone runs again.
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

/**
 * Misc. utilities.
 */
public final class Utils {
    /** the random number generator */
    private static Random random;

    /** a string that contains all possible digits */
    public static String digits;

    static {
        CalraRel.classLoaded("galaxy.t");
        random = new Random();
        new Utils();
        digits = "0123456789";
    }

    /**
     * Counts how many occurrences of a certain character is present
     * inside the given string.
     */
    public static int countChar(String aString, char aChar) {
        // Each search starts one past the previous hit, so every occurrence is counted once; for
        // example, countChar("a;b;c", ';') finds 1 and then 3 and returns 2.
        int pos = -1;
        int count = 0;
        while ((pos = aString.indexOf(aChar, pos + 1)) >= 0) {
            count++;
        }
        return count;
    }

    /**
     * One leading "0x" is stripped, and then one leading "#"; for example, "#FF8000" parses as
     * 0xFF8000 = 16744448. Any text that fails to parse returns -1, which matches what the input
     * "-1" parses to.
     */
    public static int parseHex(String s) {
        if (s.startsWith("0x")) {
            s = s.substring(2);
        }
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        int radix = 16;
        int value = -1;
        try {
            value = Integer.parseInt(s, radix);
        } catch (NumberFormatException nfe) {
        }
        return value;
    }

    /**
     * Splits a string into a series of integers.
     */
    public static int[] splitToInts(String s, char separator) {
        if (s == null) {
            return null;
        }
        int length = s.length();
        if (length == 0) {
            return null;
        }
        // One more piece than separators; an empty piece such as the middle of "1,,2" makes
        // Integer.parseInt throw NumberFormatException, which is not caught here.
        int count = 1 + countChar(s, separator);
        int[] list = new int[count];
        int startPos = 0;
        for (int i = 0; i < count; i++) {
            int endPos = s.indexOf(separator, startPos);
            // The last piece has no separator after it, so it runs to the end of the string.
            if (endPos < 0) {
                endPos = s.length();
            }
            String sub = s.substring(startPos, endPos);
            list[i] = Integer.parseInt(sub);
            startPos = endPos + 1;
        }
        return list;
    }

    /**
     * Parses "x,y;x,y;..." pairs; the separators used are always ';' and ','.
     */
    public static int[][] parsePairs(String s, char pairSeparator, char itemSeparator) {
        if (s == null) {
            return null;
        }
        int length = s.length();
        if (length == 0) {
            return null;
        }
        // Pairs are cut at ';' and each pair at ','; for example, "1,2;3,4" gives {{1,2},{3,4}}. A
        // pair with no comma makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int count = 1 + countChar(s, ';');
        int[][] list = new int[count][2];
        int startPos = 0;
        for (int i = 0; i < count; i++) {
            int endPos = s.indexOf(';', startPos);
            if (endPos < 0) {
                endPos = s.length();
            }
            String sub = s.substring(startPos, endPos);
            int comma = sub.indexOf(',');
            String sub1 = sub.substring(0, comma);
            String sub2 = sub.substring(comma + 1);
            list[i][0] = Integer.parseInt(sub1);
            list[i][1] = Integer.parseInt(sub2);
            startPos = endPos + 1;
        }
        return list;
    }

    /** Returns the given time, in a human readable form */
    public static String formatTime(long aTime) {
        // Uses the default time zone and a 24-hour clock, padding hours and minutes to two digits;
        // 9:05 gives "09:05".
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(aTime));
        String extra;
        String separator = "";
        String simplePrefix = "";
        extra = "";
        int hour24 = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (hour24 < 10) {
            simplePrefix = "0";
        }
        if (minute < 10) {
            separator = "0";
        }
        separator += minute;
        String hours = simplePrefix + hour24;
        return "" + hours + ":" + separator + extra;
    }

    public static void drawImageRegion(Graphics g, Image image, int dx, int dy, int anchor, int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), anchor, dx, dy, 0);
    }

    /** Draws the whole image mirrored */
    public static void drawImageAnchored(Graphics g, Image image, int dx, int dy, int anchor) {
        // 2 is the transform argument of drawRegion, and the anchor is passed as drawRegion's
        // anchor.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, dx, dy, anchor);
    }

    /** Returns a positive random number between 0 (included) and the given maximum value (not included) */
    public static int randomBelow(int max) {
        // A non-positive bound returns 0 instead of making % fail on zero.
        if (max <= 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % max;
    }

    /**
     * The result lies in [min, max); for example, (5, 8) yields 5, 6 or 7. A negative min returns
     * 0, and max <= min returns min.
     */
    public static int randomRange(int min, int max) {
        if (min < 0) {
            return 0;
        }
        if (max <= min) {
            return min;
        }
        return min + Math.abs(random.nextInt()) % (max - min);
    }

    /** Checks if two strings represent the very same text. */
    public static boolean isSameText(String text, String newText) {
        // A null on either side gives false, even when both are null.
        if (text == null || newText == null) {
            return false;
        }
        if (text.length() != newText.length()) {
            return false;
        }
        // Letter case is ignored: "Ok" and "OK" match.
        if (text.toLowerCase().equals(newText.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Scans left to right; after a match it appends newStr and skips past the match, so matches
     * never overlap and inserted text is not scanned again. For example, replace("aaa", "aa", "b")
     * gives "ba". A null text returns null.
     */
    public static String replace(String text, String oldStr, String newStr) {
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return "";
        }
        int len = text.length();
        int oldLen = oldStr.length();
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // The bound check stops substring from running past the end near the tail of the text.
            if (i <= len - oldLen && text.substring(i, i + oldLen).equals(oldStr)) {
                s.append(newStr);
                i += oldLen - 1;
            } else {
                s.append(text.charAt(i));
            }
        }
        return s.toString();
    }

    public static Image loadImage(String filename) {
        Image img = null;
        try {
            // An IOException from loading returns null; tileImage draws nothing for a null image.
            img = CalraRel.createImage(filename, "galaxy.t");
        } catch (IOException e) {
        }
        return img;
    }

    public static int freeMemoryKb() {
        return (int) Runtime.getRuntime().freeMemory() / 1024;
    }

    /**
     * Fills the box x, y, w, h with copies of img starting at its top-left corner, clipped to the
     * box. A w or h of zero or less takes the image's own size. trans 1 puts y at the bottom edge
     * and trans 2 puts x at the right edge.
     */
    public static void tileImage(Graphics g, Image img, int x, int y, int w, int h, int trans) {
        if (img == null) {
            return;
        }
        int img_w = img.getWidth();
        int img_h = img.getHeight();
        int ix;
        int iy;
        if (w <= 0) {
            w = img_w;
        }
        if (h <= 0) {
            h = img_h;
        }
        if (trans == 1) {
            y -= h;
        }
        if (trans == 2) {
            x -= w;
        }
        // The caller's clip is saved so that the clip set for tiling can be restored afterwards.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(x, y, w, h);
        for (iy = 0; iy < h; iy += img_h) {
            for (ix = 0; ix < w; ix += img_w) {
                g.drawImage(img, x + ix, y + iy, 0);
            }
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public static String readString(DataInputStream istream) {
        try {
            // Format is an int length followed by that many chars from readChar. Any IOException,
            // including end of stream partway through, returns null.
            int len = istream.readInt();
            char[] arr = new char[len];
            for (int i = 0; i < len; i++) {
                arr[i] = istream.readChar();
            }
            return new String(arr);
        } catch (IOException ioe) {
            return null;
        }
    }

    /** Fills the box and draws an outline in outlineColor around it */
    public static void drawFilledBox(Graphics g, int x, int y, int w, int h, int fillColor, int outlineColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(outlineColor);
        // drawRect covers width+1 by height+1 pixels, so the -1 keeps the outline on the edge
        // pixels of the filled area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /*
     * Computes the power (using fast exponentiation)
     */
    public static int power(int base, int exp) {
        // Squares the base and halves the exponent each step, multiplying the result in when the
        // low bit is set; 3^5 takes bits 1, 0, 1 and gives 3 * 81 = 243. Results outside int range
        // wrap. An exponent of zero or less returns 1.
        int result = 1;
        while (exp > 0) {
            if (exp % 2 == 1) {
                result *= base;
            }
            exp = exp / 2;
            base = base * base;
        }
        return result;
    }

    /**
     * A specialized version of splitByChar, for splitting by space.
     */
    public static String[] splitBySpace(String s) {
        return splitByCharImpl(s, ' ', false);
    }

    /**
     * Splits a string, using the given separator character.
     */
    public static String[] splitByChar(String s, char c) {
        return splitByCharImpl(s, c, false);
    }

    /**
     * Splits a string, using the given separator character.
     */
    private static String[] splitByCharImpl(String s, char c, boolean isSpace) {
        if (s == null) {
            return null;
        }
        // With no separator present, the result is a one-element array holding s.
        if (s.indexOf(c) < 0) { /// shortcut
            return new String[] { s };
        }
        // Adjacent or trailing separators give empty strings; for example, "a,,b" gives {"a", "",
        // "b"}.
        int size = countChar(s, c) + 1;
        String[] list = new String[size];
        int startPos = 0;
        for (int i = 0; i < size; i++) {
            int endPos = s.indexOf(c, startPos);
            if (endPos < 0) {
                endPos = s.length();
            }
            String sub = s.substring(startPos, endPos);
            list[i] = sub;
            startPos = endPos + 1;
        }
        return list;
    }

    /**
     * Splits only on ' ', dropping empty tokens, so "  a  b " gives {"a", "b"}; tabs stay inside
     * tokens. Returns null when there are no tokens, and throws NullPointerException for null
     * input.
     */
    public static String[] tokenize(String aString) {
        Vector v = new Vector();
        final int len = aString.length();
        char ch;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            ch = aString.charAt(i);
            if (ch == ' ') {
                if (buffer.length() > 0) {
                    v.addElement(buffer.toString());
                    buffer.setLength(0);
                }
            } else {
                buffer.append(ch);
            }
            // if is the last char, let's add the pending buffer, if any
            if (i == len - 1 && buffer.length() > 0) {
                v.addElement(buffer.toString());
            }
        }
        // copies the content in a new array
        if (v.isEmpty()) {
            return null;
        }
        String[] list = new String[v.size()];
        v.copyInto(list);
        return list;
    }

    /**
     * Splits a string, using the given separator.
     */
    public static String[] splitByString(String s, String separator) {
        // For example, "a::b" with "::" gives {"a", "b"}; each cut moves past the whole separator.
        if (s == null) {
            return null;
        }
        if (s.indexOf(separator) < 0) {
            return new String[] { s };
        }
        // counts the occurrences of the separator
        int pos = -1;
        int found = 0;
        while ((pos = s.indexOf(separator, pos + 1)) >= 0) {
            found++;
        }
        int count = found + 1;
        String[] list = new String[count];
        int startPos = 0;
        for (int i = 0; i < count; i++) {
            int endPos = s.indexOf(separator, startPos);
            if (endPos < 0) {
                endPos = s.length();
            }
            String sub = s.substring(startPos, endPos);
            list[i] = sub;
            startPos = endPos + separator.length();
        }
        return list;
    }

    /**
     * Null or unparsable text returns 0, the same as a real "0".
     */
    public static int parseIntSafe(String value) {
        int n = 0;
        try {
            n = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return n;
    }

    /**
     * An interruption ends the sleep early with no signal to the caller.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Draws 2-pixel dashes with 3-pixel gaps, clipping the last dash to the end.
     */
    public static void drawDashedHLine(Graphics g, int x1, int y1, int length) {
        int SIZE = 2;
        int STEP = 3;
        int pos = x1;
        int n = 0;
        for (pos = x1; pos < x1 + length; n++) {
            int delta;
            n = n % 2;
            if (n == 0) {
                delta = SIZE;
                if (pos + SIZE > x1 + length) {
                    delta = x1 + length - pos;
                }
                g.drawLine(pos, y1, pos + delta, y1);
            } else {
                delta = STEP;
            }
            pos += delta;
        }
        // When the loop ends on a gap, the final 3 pixels are drawn so the line ends in ink. For
        // example, with length 5 the pass draws 0..2, skips to 5, ends with n at 2, and then draws
        // 2..5.
        if (n % 2 == 0) {
            g.drawLine(x1 + length - STEP, y1, x1 + length, y1);
        }
    }

    private static void drawDashedVLine(Graphics g, int x1, int y1, int length) {
        int SIZE = 2;
        int STEP = 3;
        int pos = y1;
        int n = 0;
        for (pos = y1; pos < y1 + length; n++) {
            int delta;
            n = n % 2;
            if (n == 0) {
                delta = SIZE;
                if (pos + SIZE > y1 + length) {
                    delta = y1 + length - pos;
                }
                g.drawLine(x1, pos, x1, pos + delta);
            } else {
                delta = STEP;
            }
            pos += delta;
        }
        if (n % 2 == 0) {
            g.drawLine(x1, y1 + length - STEP, x1, y1 + length);
        }
    }

    /**
     * The bottom and right edges are drawn at y1+h and x1+w.
     */
    public static void drawDashedRect(Graphics g, int x1, int y1, int w, int h) {
        drawDashedHLine(g, x1, y1, w);
        drawDashedHLine(g, x1, y1 + h, w);
        drawDashedVLine(g, x1, y1, h);
        drawDashedVLine(g, x1 + w, y1, h);
    }

    public static String trimLeft(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() == 0) {
            return s;
        }
        int length = s.length();
        int i = 0;
        // Only space, CR, LF and tab count as whitespace; an all-whitespace string gives "".
        while (i < length && " \r\n\t".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        if (i >= length) {
            return "";
        }
        return s.substring(i);
    }

    public static String trimRight(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() == 0) {
            return s;
        }
        int length = s.length();
        int i = length - 1;
        while (i >= 0 && " \r\n\t".indexOf(s.charAt(i)) >= 0) {
            i--;
        }
        if (i < 0) {
            return "";
        }
        return s.substring(0, i + 1);
    }

    /**
     * Appends 26 consecutive characters starting at code start; a start of 65 appends "A" through
     * "Z".
     */
    public static String appendRange(String text, long start) {
        String s = text;
        for (int i = 0; i < 26; i++) {
            s += (char) (start + i);
        }
        return s;
    }

    /**
     * Checks wheter the given value is contained inside the supplied list.
     */
    public static boolean contains(int value, int[] list) {
        return containsFrom(value, list, 0, -1);
    }

    /**
     * Checks wheter the given value is contained inside the supplied list,
     * searching from beginOffset up to the end of the list.
     */
    public static boolean containsFrom(int value, int[] list, int beginOffset, int endOffset) {
        if (list == null) {
            return false;
        }
        // A negative start is clamped to 0; a start at or past the end finds nothing.
        if (beginOffset < 0) {
            beginOffset = 0;
        }
        int length = list.length;
        for (int i = beginOffset; i < length; i++) {
            if (list[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends to the same buffer and returns it for chaining; zero or negative times appends
     * nothing.
     */
    public static StringBuffer appendRepeated(StringBuffer s, char ch, int times) {
        for (int i = 0; i < times; i++) {
            s.append(ch);
        }
        return s;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.t");
        random = new Random();
        new Utils();
        digits = "0123456789";
    }

    public static void staticSuperCleaningRoutine() {
        random = null;
        digits = null;
    }
}
