/*
 * Mutable axis-aligned rectangle with a position and a size, plus static helpers for hit tests and
 * for drawing on a MIDP Graphics. Instance methods pass their fields to the static forms, so both
 * share one edge rule: the right and bottom edges count as inside. A point at x + width is
 * therefore contained, and rectangles that only touch intersect. The drawing helpers treat color
 * -1 as keeping the current Graphics color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class Rect {
	protected int x;
	protected int y;
	protected int width;
	protected int height;

	static {
		CalraRel.classLoaded("cw");
	}

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void move(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getRight() {
		return x + width;
	}

	public int getY() {
		return y;
	}

	public int getBottom() {
		return y + height;
	}

	public int getWidth2() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Example: (0, 0, 10, 10) and (10, 0, 5, 5) intersect, because 0 + 10 >= 10.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2,
									 int h2) {
		if (x1 + w1 >= x2 && y1 + h1 >= y2 && x1 <= x2 + w2 && y1 <= y2 + h2) {
			return true;
		}

		return false;
	}

	public static boolean contains(int x, int y, int width, int height, int px,
								   int py) {
		if (px >= x && py >= y && px <= x + width && py <= y + height) {
			return true;
		}

		return false;
	}

	public static void fillRect(Graphics g, int x, int y, int width,
								int height, int color) {
		if (color != -1) {
			g.setColor(color);
		}

		g.fillRect(x, y, width, height);
	}

	public static void fillRectOf(Graphics g, Rect rect, int color) {
		fillRect(g, rect.x, rect.y, rect.width, rect.height, color);
	}

	public static void drawFrame(Graphics g, int x, int y, int width,
								 int height, int color) {
		if (color != -1) {
			g.setColor(color);
		}

		// drawRect covers one pixel more than its width and height arguments, so subtracting 1
		// makes the frame span exactly width by height.
		g.drawRect(x, y, width - 1, height - 1);
	}

	public final boolean intersectsRect(Rect other) {
		return intersects(x, y, width, height, other.x, other.y, other.width, other.height);
	}

	public final boolean contains(int px, int py) {
		return contains(x, y, width, height, px, py);
	}

	public final void fill(Graphics g, int color) {
		fillRect(g, x, y, width, height, color);
	}

	// the color arguments are ignored; the box is always filled in a fixed gray
	public final void fillRoundedBox(Graphics g, int color, int borderColor,
									 int shadowColor) {
		int gray = 8947848;
		g.setColor(gray);
		g.fillRoundRect(x, y, width, height, 10, 10);
	}

	public final void drawBorder(Graphics g, int color) {
		drawFrame(g, x, y, width, height, color);
	}

	// dx and dy are ignored; the outline is always 2 pixels outside the rectangle
	public final void drawOutline(Graphics g, int dx, int dy, int color) {
		drawFrame(g, x - 2, y - 2, width + 4, height + 4, color);
	}

	public final void setClip(Graphics g) {
		g.setClip(x, y, width, height);
	}

	/**
	 * Grows this rectangle to the bounding box of both; for example, (0, 0, 10, 10) united with
	 * (5, 5, 10, 10) becomes (0, 0, 15, 15).
	 */
	public final void unite(Rect other) {
		int minX = Math.min(x, other.x);
		int minY = Math.min(y, other.y);
		int maxRight = Math.max(x + width, other.x + other.width);
		int maxBottom = Math.max(y + height, other.y + other.height);
		setSize(maxRight - minX, maxBottom - minY);
		setPosition(minX, minY);
	}

	/**
	 * Returns {dx, dy} that would move item, plus a fixed 5-pixel margin, inside bounds. The
	 * far-edge checks run last, so when item is wider than bounds the right edge decides. Example:
	 * item x 2 in bounds x 0 gives dx = 0 - (2 - 5) = 3.
	 */
	public static int[] computeShift(Rect item, Rect bounds, int margin) {
		int[] shift = new int[2];
		if (item.x - 5 < bounds.x) {
			shift[0] = bounds.x - (item.x - 5);
		}

		if (item.y - 5 < bounds.y) {
			shift[1] = bounds.y - (item.y - 5);
		}

		if (item.x + item.width + 5 > bounds.x + bounds.width) {
			shift[0] = bounds.x + bounds.width - (item.x + item.width + 5);
		}

		if (item.y + item.height + 5 > bounds.y + bounds.height) {
			shift[1] = bounds.y + bounds.height - (item.y + item.height + 5);
		}

		return shift;
	}

	/**
	 * topColor paints the bottom and right edges and bottomColor the left and top edges; the lines
	 * reach x + width and y + height, one pixel past the area fill covers.
	 */
	public static void drawBevel(Graphics g, Rect rect, int topColor, int bottomColor) {
		g.setColor(topColor);
		g.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height);
		g.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
		g.setColor(bottomColor);
		g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
		g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cw");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
