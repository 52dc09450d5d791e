/*
 * Wraps an optional Image together with its source path, a load-state code (listed in the comment
 * on type), and visible and enabled flags. Width, height and drawing fall back to 0 or do nothing
 * while no image is set, so the icon can be laid out before its image arrives. The path-only
 * constructor registers the icon with ImageCache2, and setImage marks it as state 4. loadAlternate
 * asks ImageCache2 for a separate Icon for the same path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Icon {
	private Image i;
	private String path;
	/* 0 - not loaded
	 * 1 - placeholder - download
	 * 2 - download over
	 * 3 - corrupt 
	 * 4 - loaded
	 */
	private int type;
	private boolean visible = true;
	private boolean enabled = true;

	static {
		CalraRel.classLoaded("bf");
	}

	public Icon(String path) {
		this.path = path;
		// Hands this icon to ImageCache2 with the value 1; type is set to 4 only after this call
		// returns.
		ImageCache2.setPlaceholder(this, 1);
		type = 4;
	}

	public Icon(String path, int type) {
		this.path = path;
		this.type = type;
	}

	public Icon(String path, Image i, int type) {
		this.path = path;
		// Starts in the state given by the type argument.
		this.type = type;
		this.i = i;
	}

	public Icon(Image i) {
		this.i = i;
		type = 4;
	}

	public final void setVisible(boolean value) {
		visible = value;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setEnabled(boolean value) {
		enabled = value;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setImage(Image img) {
		this.i = img;
		type = 4;
	}

	public final Image getImage() {
		return i;
	}

	public final String getPath() {
		return path;
	}

	public final void setType(int value) {
		type = value;
	}

	public final int getType() {
		return type;
	}

	public final int getWidth() {
		if (i == null) {
			return 0;
		}
		return i.getWidth();
	}

	public final int getHeight() {
		if (i == null) {
			return 0;
		}
		return i.getHeight();
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		if (i != null) {
			g.drawImage(i, x, y, anchor);
		}
	}

	/**
	 * Returns null for icons built from a bare Image, because their path stays null.
	 */
	public final Icon loadAlternate() {
		if (path == null) {
			return null;
		}
		Icon iconImage = ImageCache2.requestImage(path);
		return iconImage;
	}

	/**
	 * Only state 3 is refused, so states 0 to 2 still count as renderable and simply draw nothing
	 * while the image is null.
	 */
	public final boolean isRenderable() {
		return type != 3;
	}

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bf");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
