package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 *  Colored rectangle box.
 */
public final class ColorBox extends Node {

static {
	CalraRel.classLoaded("ch");
}

/** Default color for rectangle box. */
private static int defaultColor = 13290186;

private static int unitHeight;
private static int unitWidth;

/** Marks the box for <u>isActive</u>. */
private boolean active;

/** True if this box is painted with its color. */
private boolean colored;

public ColorBox (Screen parent) {
super(parent);
initUnits();
// A default box is two thirds of a font line high with zero width.
bounds.setSize(0,2* unitHeight /3);
active = true;
}

/**
 * @param width Box width, in character widths if <u>percentUnits</u> is true.
 * @param height Box height, in percent of the font height if <u>percentUnits</u> is true.
 * @param percentUnits If true, <u>width</u> and <u>height</u> will be treated as units..
 * */
public ColorBox (Screen parent, int width, int height, boolean percentUnits) {
super(parent);
initUnits();
if (!percentUnits) { bounds.setSize(width,height); }
else bounds.setSize(width * unitWidth, height * unitHeight /100);
// Only positive heights are active; the colored constructor never sets active.
if (height > 0) active = true;
}

public ColorBox (Screen parent, int width, int height, int el) {
super(parent);
bounds.setSize(width,height);
// -1 picks the default color.
if (el == -1) el = defaultColor;
color = el;
colored = true;
}

private static void initUnits () {
// Measured once and cached; zero means not yet measured, which the cleaning routine resets.
if (unitHeight == 0)   unitHeight = FontFactory.getSlotHeight(2);
if (unitWidth == 0)    unitWidth  = FontFactory.charWidthIn(' ', 2);
}

/** If node is a ColorBox marked active, returns true; otherwise, returns false. */
public static boolean isActive (Node node) { return (node instanceof ColorBox && ((ColorBox)node).active); }

public final void layout (int lanx, int lany, int lanw) {
bounds.setPosition(lanx,lany);
if (!colored) return; // the width is only limited for colored boxes
// A colored box is clipped to the width it is given.
int rw = Math.min(bounds.getWidth2(),lanw);
bounds.setWidth(rw);
}

public final void paint (Graphics g) {
if (!colored) return;
bounds.fill(g,color);
}

public static void staticClinitSuperClone () {
	CalraRel.classLoaded("ch");
	defaultColor = 13290186;
}

public static void staticSuperCleaningRoutine () {
	unitHeight = 0;
	unitWidth = 0;
	defaultColor = 0;
}

} // END
