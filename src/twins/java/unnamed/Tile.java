/*
 * A layout component that is either an invisible spacer or a filled colored rectangle. The spacer
 * constructors size the tile from font metrics that all tiles share; initDefaults computes these
 * once and caches them. The color constructor takes its size directly, and a color of -1 maps to
 * defaultColor. Only colored tiles paint, and only they clamp their width during layout. isSized
 * reports tiles whose height was set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class Tile extends Component {
	// default size:
	private static int unitSize;
	private static int charWidth;
	private boolean sized;
	private boolean colored;

	static {
		CalraRel.classLoaded("bb");
	}

	private static int defaultColor = 0xCACACA;

	public Tile(Screen2 screen) {
		super(screen);
		initDefaults();
		// The default height is two thirds of the font height with integer division, for example
		// 15 gives 10; the width is 0.
		bounds.setSize(0, unitSize * 2 / 3);
		sized = true;
	}

	public Tile(Screen2 screen, int width, int height, boolean inPercent) {
		super(screen);
		initDefaults();
		if (!inPercent) {
			bounds.setSize(width, height);
		} else {
			// In percent mode, the width counts space characters and the height is a percentage of
			// the font height. For example, width 4 and height 50 with a 5-pixel space and a
			// 16-pixel font give 20 by 8.
			bounds.setSize((width * charWidth), (height * unitSize) / 100);
		}
		// A height of zero or less leaves sized false, so isSized treats the tile as unsized.
		if (height > 0) {
			sized = true;
		}
	}

	/**
	 * Does not call initDefaults, so the shared metrics may still be 0 after this constructor.
	 */
	public Tile(Screen2 screen, int width, int height, int color) {
		super(screen);
		bounds.setSize(width, height);
		if (color == -1) {
			color = defaultColor;
		}
		backgroundColor = color;
		colored = true;
	}

	private static void initDefaults() {
		if (unitSize == 0) {
			unitSize = FontLoader.getFontHeight(2);
		}
		if (charWidth == 0) {
			charWidth = FontLoader.charWidth(' ', 2);
		}
	}

	public static boolean isSized(Component c) {
		if (c instanceof Tile) {
			Tile t = (Tile) c;
			if (t.sized) {
				return true;
			}
		}
		return false;
	}

	public final void layout(int xPosition, int yPosition, int availableWidth) {
		bounds.setPosition(xPosition, yPosition);
		if (!colored) {
			return;
		}
		// Width only shrinks here. For example, a 200-pixel tile with 150 available becomes 150.
		availableWidth = Math.min(bounds.getWidth2(), availableWidth);
		bounds.setWidth(availableWidth);
	}

	public final void paint(Graphics g) {
		if (!colored) {
			return;
		}
		bounds.fill(g, backgroundColor);
	}

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bb");
    defaultColor = 0xCACACA;
  }

  public static void staticSuperCleaningRoutine() {
    // Zeroing the metrics makes the next initDefaults compute them again; defaultColor stays 0
    // until staticClinitSuperClone restores it.
    unitSize = 0;
    charWidth = 0;
    defaultColor = 0;
  }
}
