/*
 * Holds an optional image together with a name, an int type code and visible and enabled flags.
 * Building from a name alone registers the object with ImageCache as a placeholder. findByName
 * later looks up the cache entry under that name. Size and draw calls tolerate a missing image by
 * returning 0 or drawing nothing, and only type 3 makes isSelectable false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NamedImage {

	private Image image;
	private String name;
	private int type;
	private boolean visible;
	private boolean enabled;

	{
		this.visible = true;
		this.enabled = true;
	}

	/**
	 * ImageCache.setPlaceholder receives this object before type is set to 4.
	 */
	public NamedImage(String name) {
		this.name = name;
		ImageCache.setPlaceholder(this, 1);
		this.type = 4;
	}

	public NamedImage(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * The type is always 1 here, whatever mode is passed.
	 */
	public NamedImage(String name, Image image, int mode) {
		this.name = name;
		this.type = 1;
		this.image = image;
	}

	public NamedImage(Image image) {
		this.image = image;
		this.type = 4;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean getVisible() {
		return this.visible;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean getEnabled() {
		return this.enabled;
	}

	/**
	 * Setting an image always resets the type to 4.
	 */
	public final void setImage(Image image) {
		this.image = image;
		this.type = 4;
	}

	public final Image getImage() {
		return this.image;
	}

	public final String getName() {
		return this.name;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getType() {
		return this.type;
	}

	public final int getImageWidth() {
		if (this.image == null) {
			return 0;
		}
		return this.image.getWidth();
	}

	public final int getImageHeight() {
		if (this.image == null) {
			return 0;
		}
		return this.image.getHeight();
	}

	public final void drawImage(Graphics g, int x, int y, int anchor) {
		if (this.image != null) {
			g.drawImage(this.image, x, y, anchor);
		}
	}

	/**
	 * Returns null without consulting the cache when there is no name, as with the image-only
	 * constructor.
	 */
	public final NamedImage findByName() {
		if (this.name == null) {
			return null;
		}
		return ImageCache.getEntry(this.name);
	}

	public final boolean isSelectable() {
		if (this.type != 3) {
			return true;
		}
		return false;
	}

	static { calrarel.CalraRel.classLoaded("aa"); }
	public static void staticClinitSuperClone(){calrarel.CalraRel.classLoaded("aa");}
	public static void staticSuperCleaningRoutine(){}
}
