/*
 * Draws text with bitmap glyphs loaded from a resource. isAllowed first reads a header (glyph
 * count, line height, space width, letter spacing, baseline, strip count), then for each image
 * strip a string of characters, one width per character, a y offset and encoded image bytes.
 * Glyphs are numbered in file order and found through their position in TextWrapper.alphabet, so
 * drawString, charWidth and stringWidth need the font loaded first. The static drawX, charIndex
 * and imageIndex are scratch values shared by every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.Utils;
import calrarel.CalraRel;

public final class BitmapFont2 extends TextWrapper {

	private int[] glyphWidths;
	private int[] glyphImageIndices;
	/**
	 * Left edge of each glyph inside its strip image, found by summing the widths of the earlier
	 * glyphs in that strip.
	 */
	private int[] glyphXOffsets;
	private Image[] glyphImages;
	/**
	 * Indexed by strip, not by glyph: vertical offset and image height of each strip.
	 */
	private int[] glyphYOffsets;
	private int[] glyphHeights;
	private int glyphCount;
	private int spaceWidth;
	private int lineHeight;
	private int baseline;
	private int charSpacing = 0;
	private static int drawX = 0;
	private static int charIndex = 0;
	private static int imageIndex = 0;

	static {
		CalraRel.classLoaded("ca");
	}

	public final void isAllowed(String path) {
		InputStream in = CalraRel.getResourceAsStream(this.getClass(), path, "ca");
		DataInputStream dis = new DataInputStream(in);
		try {
			String tail = "";
			int entries = -1;
			int readerPos = 0;
			int segBase = 0;
			int segCount = 0;
			int segWidth = 0;
			do {
				// The first pass reads the header and sizes the arrays; each later pass reads one
				// strip until all strips are read.
				if (entries < 0) {
					entries = dis.readInt();
					this.glyphWidths = new int[entries];
					this.glyphXOffsets = new int[entries];
					this.glyphImageIndices = new int[entries];
					this.lineHeight = dis.readByte();
					this.spaceWidth = dis.readByte();
					this.charSpacing = dis.readByte();
					this.baseline = dis.readByte();
					this.glyphCount = dis.readByte();
					this.glyphImages = new Image[this.glyphCount];
					this.glyphYOffsets = new int[this.glyphCount];
					this.glyphHeights = new int[this.glyphCount];
				} else {
					int glyphPos = 0;
					String segChars = Utils.readString(dis);
					segCount = segChars.length();
					segWidth = 0;
					while (glyphPos < segCount) {
						this.glyphWidths[readerPos] = dis.readByte();
						this.glyphXOffsets[readerPos] = segWidth;
						this.glyphImageIndices[readerPos] = segBase;
						segWidth += this.glyphWidths[readerPos];
						if (segBase == 5) {
							tail = "".concat(String.valueOf(tail)).concat(String.valueOf(this.glyphWidths[readerPos])).concat(",");
						}
						++readerPos;
						++glyphPos;
					}
					this.glyphYOffsets[segBase] = dis.readByte();
					int dataLen = dis.readInt();
					byte[] buf = new byte[dataLen];
					dis.readFully(buf, 0, dataLen);
					this.glyphImages[segBase] = Image.createImage(buf, 0, dataLen);
					this.glyphHeights[segBase] = this.glyphImages[segBase].getHeight();
					++segBase;
				}
			} while (segBase < this.glyphCount);
			// Runs only when every strip was read; a read error skips it, but the streams are
			// still closed below.
			TextWrapper.loadFont(this.glyphCount);
		}
		catch (Exception ex) {
			// empty catch block
		}
		try {
			dis.close();
			in.close();
		}
		catch (IOException ex) {
			// empty catch block
		}
	}

	/**
	 * Does nothing: glyph sizes come from the loaded images.
	 */
	public final void setFontSize(int size) {
	}

	public final int drawString(String text, int x, int y, int anchor, Graphics g) {
		String str = text;
		Graphics gfx = g;
		BitmapFont2 font = this;
		if (str == null) {
			return 0;
		}
		int length = str.length();
		if (length == 0) {
			return 0;
		}
		// Anchor 1 centres horizontally, 2 centres vertically, 3 aligns right, 4 centres both
		// ways, 5 aligns the bottom and 6 aligns bottom-right; any other value draws from the
		// top-left.
		switch (anchor) {
			case 1: {
				x -= font.stringWidth(str) / 2;
				break;
			}
			case 2: {
				y -= font.lineHeight / 2;
				break;
			}
			case 3: {
				x -= font.stringWidth(str);
				break;
			}
			case 4: {
				x -= font.stringWidth(str) / 2;
				y -= font.lineHeight / 2;
				break;
			}
			case 5: {
				y -= font.lineHeight;
				break;
			}
			case 6: {
				x -= font.stringWidth(str);
				y -= font.lineHeight;
			}
		}
		drawX = x;
		for (int i = 0; i < length; ++i) {
			charIndex = TextWrapper.alphabet.indexOf(str.charAt(i));
			// Characters not in the alphabet draw nothing and advance by the space width.
			if (charIndex >= 0) {
				imageIndex = font.glyphImageIndices[charIndex];
				gfx.drawRegion(font.glyphImages[imageIndex], font.glyphXOffsets[charIndex], 0, font.glyphWidths[charIndex], font.glyphHeights[imageIndex], 0, drawX, y + font.baseline + font.glyphYOffsets[imageIndex], 0);
				drawX += font.glyphWidths[charIndex];
			} else {
				drawX += font.spaceWidth;
			}
			drawX += font.charSpacing;
		}
		// Total advance, letter spacing after the last character included, so it equals
		// stringWidth of the same text.
		return drawX - x;
	}

	public final int charWidth(char c) {
		charIndex = TextWrapper.alphabet.indexOf(c);
		if (charIndex != -1) {
			return this.glyphWidths[charIndex] + this.charSpacing;
		}
		return this.spaceWidth + this.charSpacing;
	}

	/**
	 * Sums each character's width plus letter spacing; with widths 5 and 6 and spacing 1, "ab"
	 * gives 6 + 7 = 13.
	 */
	public final int stringWidth(String text) {
		if (text == null) {
			return 0;
		}
		int length = text.length();
		if (length == 0) {
			return 0;
		}
		int width = 0;
		int i = 0;
		while (i < length) {
			width += this.charWidth(text.charAt(i)) + 0;
			++i;
		}
		return width;
	}

	public final int getHeight() {
		return this.lineHeight;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ca");
	}

	/**
	 * Clears the shared scratch values used while drawing and measuring.
	 */
	public static void staticSuperCleaningRoutine() {
		drawX = 0;
		charIndex = 0;
		imageIndex = 0;
	}
}
