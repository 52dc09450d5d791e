/*
 * Draws text with a bitmap font loaded from a resource. Glyph images sit side by side on a few
 * sheet images, and the per-glyph width, sheet and x-offset arrays let drawString cut each
 * character out with drawRegion. A glyph's index is the character's position in the inherited
 * allowedChars string, so that string must list characters in the order isAllowed reads the
 * glyphs. isAllowed must run before any drawing or measuring, because the arrays are null until
 * then.
 */
package unnamed;

import galaxy.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class BitmapFont extends StringUtil {
    /**
     * Reads the font: a glyph count and five header bytes, then for each sheet its character
     * string, one width byte per character, a y-offset byte and a length-prefixed image. Any
     * exception stops loading and is dropped, leaving whatever was read so far, and the streams
     * are closed either way.
     */
    public final void isAllowed(String resource) {
        InputStream input = CalraRel.getResourceAsStream(this.getClass(), resource, "av");
        DataInputStream data = new DataInputStream(input);

        try {
            int glyph = 0;
            int glyphCount = data.readInt();
            this.glyphSheet = new int[glyphCount];
            this.glyphWidth = new int[glyphCount];
            this.glyphX = new int[glyphCount];
            // readByte is signed, so these metrics range from -128 to 127.
            this.lineHeight = data.readByte();
            this.spaceWidth = data.readByte();
            this.letterSpacing = data.readByte();
            this.baseline = data.readByte();
            this.sheetCount = data.readByte();
            this.sheets = new Image[this.sheetCount];
            this.sheetY = new int[this.sheetCount];
            this.sheetHeight = new int[this.sheetCount];
            String widthLog = "";

            for (int sheet = 0; sheet < this.sheetCount; ++sheet) {
                resource = Util.readString(data);
                int charCount = resource.length();
                int offsetX = 0;

                for (int index = 0; index < charCount; ++index) {
                    this.glyphWidth[glyph] = data.readByte();
                    // Glyphs on a sheet are packed left to right, so widths 4, 5 and 3 give x
                    // offsets 0, 4 and 9.
                    this.glyphX[glyph] = offsetX;
                    this.glyphSheet[glyph] = sheet;
                    offsetX += this.glyphWidth[glyph];
                    if (sheet == 5) {
                        widthLog = new StringBuffer().append(widthLog).append(this.glyphWidth[glyph]).append(",").toString();
                    }

                    ++glyph;
                }

                this.sheetY[sheet] = data.readByte();
                int size;
                byte[] imageBytes = new byte[size = data.readInt()];
                data.readFully(imageBytes, 0, size);
                this.sheets[sheet] = Image.createImage(imageBytes, 0, size);
                this.sheetHeight[sheet] = this.sheets[sheet].getHeight();
            }

            StringUtil.loadHyphenTable(this.sheetCount);
        } catch (Exception e) {
        }

        try {
            data.close();
            input.close();
        } catch (IOException e) {
        }

    }

    /**
     * Shifts the start point by the anchor, then draws glyph by glyph. Anchor 1 centres
     * horizontally, 2 centres vertically, 3 right-aligns, 4 centres both ways, 5 bottom-aligns and
     * 6 aligns right and bottom; other values keep top-left. Returns the advance width, including
     * the trailing letter spacing.
     */
    public final int drawString(String text, int x, int y, int anchor, Graphics g) {
        if (text == null) {
            return 0;
        } else {
            int length;
            if ((length = text.length()) == 0) {
                return 0;
            } else {
                switch (anchor) {
                    case 1:
                        x -= this.getStringWidth(text) / 2;
                        break;
                    case 2:
                        y -= this.lineHeight / 2;
                        break;
                    case 3:
                        x -= this.getStringWidth(text);
                        break;
                    case 4:
                        x -= this.getStringWidth(text) / 2;
                        y -= this.lineHeight / 2;
                        break;
                    case 5:
                        y -= this.lineHeight;
                        break;
                    case 6:
                        x -= this.getStringWidth(text);
                        y -= this.lineHeight;
                        break;
                    default:
                        break;
                }

                // penX is static scratch state shared by all instances.
                penX = x;

                for (int index = 0; index < length; ++index) {
                    if ((lastGlyph = allowedChars.indexOf(text.charAt(index))) >= 0) {
                        lastSheet = this.glyphSheet[lastGlyph];
                        // Each glyph is cut at its sheet x with the full sheet height, then drawn
                        // lowered by the baseline plus the sheet's own y offset.
                        g.drawRegion(this.sheets[lastSheet], this.glyphX[lastGlyph], 0, this.glyphWidth[lastGlyph], this.sheetHeight[lastSheet], 0, penX, y + this.baseline + this.sheetY[lastSheet], 0);
                        penX += this.glyphWidth[lastGlyph];
                    } else {
                        // characters without a glyph advance like a space
                        penX += this.spaceWidth;
                    }

                    penX += this.letterSpacing;
                }

                // For "ab" with widths 4 and 5 and spacing 1 this returns 11, the same value
                // getStringWidth gives.
                return penX - x;
            }
        }
    }

    /**
     * Unknown characters measure as spaceWidth, matching drawString's advance for them.
     */
    public final int getCharWidth(char ch) {
        return (lastGlyph = allowedChars.indexOf(ch)) != -1 ? this.glyphWidth[lastGlyph] + this.letterSpacing : this.spaceWidth + this.letterSpacing;
    }

    public final int getStringWidth(String text) {
        if (text == null) {
            return 0;
        } else {
            int length;
            if ((length = text.length()) == 0) {
                return 0;
            } else {
                int total = 0;

                for (int index = 0; index < length; ++index) {
                    total += this.getCharWidth(text.charAt(index));
                }

                return total;
            }
        }
    }

    public final int getFontHeight() { return this.lineHeight; }

    /**
     * Ignored, because glyph sizes are fixed by the loaded sheets.
     */
    public final void setFontSize(int size) {
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("av");
    }

    /**
     * Resets the shared static scratch values.
     */
    public static void staticSuperCleaningRoutine() {
        penX = 0;
        lastGlyph = 0;
        lastSheet = 0;
    }

    private int lineHeight;
    private int spaceWidth;

    static { CalraRel.classLoaded("av"); }

    private int letterSpacing = 0;
    private int sheetCount;
    private Image[] sheets;
    private int[] sheetY;
    private int[] sheetHeight;
    private int baseline;
    private int[] glyphWidth;
    private int[] glyphSheet;
    private int[] glyphX;
    private static int penX;
    private static int lastGlyph;
    private static int lastSheet;
}
