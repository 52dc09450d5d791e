/*
 * Draws one focusable 75-by-75 rounded grid cell with a body icon and a head icon stacked above
 * it. The constructor stores the flags, then calls setGridPosition, which clamps or randomizes the
 * coordinates, picks both icons from ImageCache and works out the head offset that paint uses.
 * Focus changes only toggle the highlight frame, and open passes the name, coordinates and flags
 * to the game screen's message box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class GridCell extends Element implements Focusable{
	private String name;

	private int gridX;
	private int gridY;
	private boolean closing;
	private boolean ban;
	private boolean banned;
	private boolean highlighted;

	private NamedImage topIcon;
	private NamedImage bottomIcon;
	private int headOffset;
	private int bodyOffset;

	static { CalraRel.classLoaded("y"); }

	public GridCell(String name, int coordX, int coordY, boolean closing,
			boolean ban, boolean banned, FontSet fontSet) {
		super( fontSet);
		this.name = name;

		// Превращаем введенные координаты сетки в фактические значения.
		this.closing = closing;
		this.ban = ban;
		this.banned = banned;
		// This call comes after banned is stored, because setGridPosition reads banned to decide
		// whether a zero coordinate is kept.
		setGridPosition(coordX, coordY);
	}

	/**
	 * The width argument is ignored: the cell is always 75 by 75, placed 4 pixels below y.
	 */
	public final void layout(int x, int y, int width) {
		// Хитбоксом у клетки будет всё, что отрисовано
		bounds.setPosition(x, y + 4);
		bounds.setSize(75, 75);
	}

	@Override
	public final void highlight() { highlighted = true; }


	@Override
	public final void unhighlight() { highlighted = false; }

	@Override
	public final void open() { galaxy.GameScreen.instance.showMessageBox("browser_" + name, gridX, gridY, closing, ban, banned); }

	@Override
	public final String getName() { return name; }

	/**
	 * Joins the stored, already clamped coordinates with a colon, for example "3:7".
	 */
	@Override
	public final String getCoordinates() { return "" + gridX + ":" + gridY; }

	public final void paint(Graphics g) {
		// Drawing cell background
		bounds.fillRound(g, 10, 10, 0x888888);

		if (highlighted) { bounds.drawFrame(g, -2, -2, galaxy.SkinManager.colorTransparent); }

		// Drawing body and head icons
		int centerX = bounds.getX() + bounds.getWidth() / 2;
		int bottomembY = bounds.getBottom() - 5;
		// Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so each icon is centered on centerX
		// with its bottom edge at the given y.
		bottomIcon.drawImage(g, centerX, bottomembY, 33);
		int k = bottomembY - headOffset;
		topIcon.drawImage(g, centerX, k, 33);
	}

	public final void setGridPosition(int gridX, int gridY) {
		// Only a banned cell can keep a 0 coordinate; in any other cell a 0 becomes 1.
		if (!banned) {
			if (gridX == 0) { gridX = 1; }
			if (gridY == 0) { gridY = 1; }
		}

		int x = gridX;
		int y = gridY;
		// x and y are image indices. A 0 coordinate stays 0 in the fields but selects headSlot or
		// bodySlot, and values at or above the limit clamp to it (49 for X, 51 for Y).
		if (gridX < 0) {
			gridX = 1 + galaxy.Util.random(49);
			x = gridX;
		} else if (gridX == 0) {
			x = ImageCache.headSlot;
		} else if (gridX >= 49) {
			gridX = 49;
			x = 49;
		}

		if (gridY < 0) {
			gridY = 1 + galaxy.Util.random(51);
			y = gridY;
		} else if (gridY == 0) {
			y = ImageCache.bodySlot;
		} else if (gridY >= 51) {
			gridY = 51;
			y = 51;
		}

		this.gridX = gridX;
		this.gridY = gridY;

		int localX = gridX - 1;
		int localY = gridY - 1;

		topIcon = ImageCache.getHeadEntry(x);
		bottomIcon = ImageCache.getBodyEntry(y);

		// Высчитываем смещение головы так, чтобы у разных тел оно было
		// разным.
		if (gridY == 0) {
			// A zero Y lifts the head by the whole body image height; any other Y uses rightShifts
			// at index Y - 1.
			bodyOffset = bottomIcon.getImageHeight();
		} else if (localY >= 0) {
			bodyOffset = PlayerSprite.rightShifts[localY];
		}

		// Example: gridX 60 with gridY 3 clamps X to 49, so headOffset = rightShifts[2] +
		// leftShifts[48]. A zero X reuses bodyOffset unchanged.
		if (gridX == 0) {
			headOffset = bodyOffset;
		} else if (localX >= 0) {
			headOffset = bodyOffset + PlayerSprite.leftShifts[localX];
		}
	}

	public static void staticClinitSuperClone() { CalraRel.classLoaded("y"); }

	public static void staticSuperCleaningRoutine() {
	}
}
