/*
 * Draws one image frame at an anchor point stored in the inherited x and y. With the default
 * HCENTER | BOTTOM alignment, that anchor is the bottom centre of the sprite. The edge getters
 * derive the box from the anchor and the frame size, and report zero size while no frame is set.
 * Frames come from an Icon, an Image or a path looked up in ImageCache2, and nextFrame swaps in
 * the frame's alternate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class SpriteView extends Rect {
    private Icon frame;
    private int alignment = Graphics.HCENTER | Graphics.BOTTOM;
    private int offsetY;

    static {
        CalraRel.classLoaded("by");
    }

    public SpriteView(Icon icon) {
        this.frame = icon;
    }

    public SpriteView(Image image, int alignment) {
        this.frame = new Icon(image);
        this.frame.setType(alignment);
    }

    public SpriteView(String path, boolean isFrame) {
        if (isFrame) {
            this.frame = ImageCache2.requestImage(path);
        } else {
            // Reuses a cached holder when there is one and builds a new Icon from the path only
            // when the lookup returns null.
            this.frame = ImageCache2.getImageHolder(path, true, false);
            if (this.frame == null) {
                this.frame = new Icon(path);
            }
        }
    }

    public final void nextFrame() {
        if (this.frame == null) return;
        this.frame = this.frame.loadAlternate();
    }

    public final void setFrame(Icon frame) {
        this.frame = frame;
    }

    public final Icon getFrame() {
        return this.frame;
    }

    public final boolean isLoaded() {
        // No frame counts as not loaded; otherwise the frame decides whether it can be drawn yet.
        return this.frame != null ? this.frame.isRenderable() : false;
    }

    public final void paint(Graphics g, int x, int y) {
        this.paintFrame(g, x, y, -1);
    }

    public final void paintFrame(Graphics g, int x, int y, int alignOverride) {
        if (this.frame == null) return;

        // A negative alignOverride keeps the stored alignment; offsetY shifts only the drawn
        // image, not the getY or getBottom results.
        int align = alignOverride >= 0 ? alignOverride : this.alignment;
        this.frame.draw(g, x + this.x, y + this.y + this.offsetY, align);
    }

    public final int getX() {
        // Width 20 at x 50 gives a left edge of 40, and getRight gives 60; with odd widths, the
        // integer halving drops a pixel.
        return this.x - this.getWidth2() / 2;
    }

    public final int getRight() {
        return this.x + this.getWidth2() / 2;
    }

    public final int getY() {
        return this.y - this.getHeight();
    }

    public final int getBottom() {
        return this.y;
    }

    public final int getWidth2() {
        return this.frame == null ? 0 : this.frame.getWidth();
    }

    public final int getHeight() {
        return this.frame == null ? 0 : this.frame.getHeight();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final void setOffsetY(int offset) {
        this.offsetY = offset;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final String getSourceName() {
        return this.frame == null ? null : this.frame.getPath();
    }

    public final int getFrameCount() {
        return this.frame != null ? this.frame.getType() : 0;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("by");
    }

    public static void staticSuperCleaningRoutine() {}
}
