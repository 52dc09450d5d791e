/*
 * A single-line text field, with an optional caption drawn above a white bevelled box and the text
 * clipped to what fits the box width. setText and setSize both re-run wrapText. wrapText takes the
 * text from the inherited startIndex and cuts it at the first character whose summed width passes
 * width - 5. When a caption exists, setPosition moves the box down by lineGap and setSize adds
 * lineGap to the height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import galaxy.SkinManager;

public final class TextItem2 extends Component2 {
	private Bounds box = new Bounds();
	private String caption = "";
	private String text = "";
	private String visibleText = "";
	private int lineGap;

	static {
		CalraRel.classLoaded("bc");
	}

	public TextItem2(KeyMapper mapper) {
		super(mapper);
		// The height from getFontHeight(3) plus one pixel; this is the vertical space the caption
		// takes.
		lineGap = 1 + FontLoader.getFontHeight(3);
	}

	public final void setCaption(String value) {
		caption = value;
	}

	public final void setText(String value) {
		text = value;
		visibleText = text;
		// maxLength is five below the text length, for example 12 characters give 7.
		maxLength = text.length() - 5;
		wrapText();
	}

	public final void wrapText() {
		if (text == null) {
			return;
		}
		if (text.length() == 0) {
			return;
		}
		int textWidth = 0;
		visibleText = text.substring(startIndex);
		int count = visibleText.length();
		int cutOff = -1;
		for (int i = 0; i < count; i++) {
			char c = visibleText.charAt(i);
			textWidth += FontLoader.charWidth(c, 3);
			// Example: width 100 allows 95 pixels. With 10-pixel characters, i = 9 brings the sum
			// to 100 > 95, so cutOff is 9 and nine characters remain.
			if (textWidth > width - 5) {
				// text overflow:
				cutOff = i;
				break;

			} else if (i == count - 1) {
				// text fits, no need to cut off:
				cutOff = count;
			}
		}
		// cutOff stays -1 only when visibleText is empty, and then nothing is cut.
		if (cutOff != -1) {
			visibleText = visibleText.substring(0, cutOff);
		}
	}

	public final void setPosition(int xPosition, int yPosition) {
		x = xPosition;
		y = yPosition;
		int boxY = y;
		if (caption.length() > 0) {
			boxY += lineGap;
		}

		box.setPosition(x, boxY);
	}

	public final void shiftPosition(int xOffset, int yOffset) {
		// xOffset is ignored; only the vertical shift is applied.
		setPosition(x, y + yOffset);
	}

	public final void setSize(int lineWidth, int lineHeight) {
		box.setSize(lineWidth, lineHeight);
		width = box.getWidth2();
		if (caption.length() == 0) {
			height = box.getHeight();
		} else {
			height = box.getHeight() + lineGap;
		}
		contentHeight = height;
		wrapText();
	}

	/**
	 * When pointerMoved is true, two extra frames are drawn 1 and 2 pixels outside the box. The
	 * method always returns 0.
	 */
	public final int paint(Graphics g, boolean pointerMoved) {
		FontLoader.drawText(g, caption, x, y, 0, 2);
		box.fill(g, 0xFFFFFF);
		Bounds.drawBevel(g, box, SkinManager.colorDark, SkinManager.colorHighlight);

		if (pointerMoved) {
			Bounds.drawFrame(g, box.getX() - 1, box.getY() - 1, box.getWidth2() + 2, box.getHeight() + 2, SkinManager.colorTransparent);
			Bounds.drawFrame(g, box.getX() - 2, box.getY() - 2, box.getWidth2() + 4, box.getHeight() + 4, SkinManager.colorTransparent);
		}
		FontLoader.drawText(g, visibleText, box.getX() + 3, box.getY(), 0, 3);

		return 0;
	}

	public final boolean contains(int xPosition, int yPosition) {
		return box.contains(xPosition, yPosition);
	}

	/**
	 * Sets the box to the item's full x, y, width and height, caption line included, unlike
	 * setPosition, which places the box below the caption.
	 */
	public final void updateBounds() {
		box.setBounds(x, y, width, height);
	}

	public final Bounds getBox() {
		return box;
	}

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bc");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
