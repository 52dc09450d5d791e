/*
 * A single-line text input drawn as a captioned white box. setText stores the full string, and
 * truncateText derives visibleText, the part starting at scrollPos that fits the box width in font
 * slot 3. setSize and setPosition place the box below the caption, and paint draws the caption,
 * box, focus frame and visible text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Theme;
import calrarel.CalraRel;

/**
 * A simple text line editor.
 */
public final class TextField extends Dialog {

static {
	CalraRel.classLoaded("ci");
}

private String caption = "", text = "", visibleText = "";
private Rect box;

/** <u>caption</u> y-shift, if caption isn't empty. */
private int captionOffset;

public TextField (KeyState k) {
super(k);
box = new Rect();
captionOffset = 1 + FontFactory.getSlotHeight(3);
}

public final void setCaption (String p) { caption = p; }

public final String getText () { return text; }

public final void setText (String se) {
text = se;
visibleText = text;
// A 12-character text gives scrollMax 7.
scrollMax = text.length() -5 ;
truncateText ();
}

/** Cuts the visible text, starting at <u>scrollPos</u>, to the width of the field. */
public final void truncateText () {
if (text == null) return;
if (text.length() == 0) return;

int k = -1, fontWidth;
int w = 0;
// scrollPos must not be more than text.length(), or substring throws.
visibleText = text.substring(scrollPos);
int len = visibleText.length();
for (int z = 0; z < len; z++) {
	fontWidth = FontFactory.charWidthIn(visibleText.charAt(z), 3);
	w += fontWidth;
	// The first character that pushes the running width past width minus 5 becomes the cut point,
	// and if every character fits, k becomes len. For example, with width 40 and 6-pixel
	// characters, z=5 reaches 36, so 5 characters are kept.
	if (w > width -5) {
		k = z;
		break;
	} else if (z == len -1) { k = len; }
}
if (k != -1) visibleText = visibleText.substring(0, k);
}

public final void setPosition (int px, int py) {
left = px;
top = py;
int boxY = top;
// This is the same captionOffset that setSize adds to height, so the caption and box don't
// overlap.
if (caption.length() > 0) boxY += captionOffset;
box.setPosition(left, boxY);
}

public final void shiftY (int dx, int dy) { setPosition(left, top + dy); }

public final void setSize (int boxWidth, int boxHeight) {
box.setSize(boxWidth, boxHeight);
width = box.getWidth2();
if (caption.length() == 0) height = box.getHeight();
else height = box.getHeight() + captionOffset;
itemHeight = height;
// The width may have changed, so the visible part is cut again.
truncateText();
}

public final int paint (Graphics g, boolean focused) {
	FontFactory.drawSlotText(g, caption, left, top, 0, 2);
	box.fill(g, 0xFFFFFF);
	Rect.drawBevel(g, box, Theme.colorMid, Theme.colorLightGray);
	if (focused) {
		// Two frames, one and two pixels outside the box, mark focus.
		Rect.drawFrame(g, box.getX() -1, box.getY() -1, box.getWidth2() +2, box.getHeight() +2, Theme.colorFaceDefault);
		Rect.drawFrame(g, box.getX() -2, box.getY() -2, box.getWidth2() +4, box.getHeight() +4, Theme.colorFaceDefault);
	}
	FontFactory.drawSlotText(g, visibleText, box.getX() +3, box.getY(), 0, 3);
	return 0;
}

public final boolean contains (int px, int py) { return box.contains(px, py); }

public final void updateBox () { box.setBounds(left, top, width, height); }

public final Rect getBox () { return box; }

public static void staticClinitSuperClone () {
	CalraRel.classLoaded("ci");
}

public static void staticSuperCleaningRoutine () {}

} // END
