/*
 * A positioned wrapper around a NamedImage frame, with x as the horizontal centre and y as the
 * bottom edge, as both the default draw anchor and the edge getters assume. Size comes from the
 * frame. A null frame gives zero size, no drawing and a null name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Sprite extends Rect {
    private NamedImage frame;
    /**
     * 33 is Graphics.HCENTER | Graphics.BOTTOM, matching getLeft, getRight, getTop and getBottom.
     */
    private int anchor = 33;
    private int offsetY;

    public Sprite(NamedImage frame) {
        this.frame = frame;
    }

    public Sprite(Image image, int type) {
        this(new NamedImage(image));
        this.frame.setType(type);
    }

    /**
     * With fromCache the cache result is used as it is, possibly null; otherwise a cache miss
     * builds a new NamedImage from the name.
     */
    public Sprite(String name, boolean fromCache) {
        if (fromCache) {
            this.frame = ImageCache.getEntry(name);
        } else {
            NamedImage img = ImageCache.getEntry(name, true, false);
            if (img == null) {
                img = new NamedImage(name);
            }
            this.frame = img;
        }
    }

    public final void refresh() {
        if (this.frame == null) {
            return;
        }
        // Replaces the frame with whatever findByName returns, and isLoaded then checks that
        // frame.
        this.frame = this.frame.findByName();
    }

    public final void setFrame(NamedImage frame) {
        this.frame = frame;
    }

    public final NamedImage getFrame() {
        return this.frame;
    }

    public final boolean isLoaded() {
        return this.frame != null ? this.frame.isSelectable() : false;
    }

    public final void paint(Graphics g, int depth, int offset) {
        this.paintWithAlpha(g, depth, offset, -1);
    }

    /**
     * A negative alpha selects the stored anchor, which is how paint draws. offsetY moves only the
     * drawing, not the edges reported below.
     */
    public final void paintWithAlpha(Graphics g, int depth, int offset, int alpha) {
        if (this.frame == null) {
            return;
        }
        if (alpha < 0) {
            alpha = this.anchor;
        }
        this.frame.drawImage(g, depth + this.x, offset + this.y + this.offsetY, alpha);
    }

    public final int getLeft() {
        // Integer halves: width 5 at x 10 gives left 8 and right 12.
        return this.x - this.getWidth() / 2;
    }

    public final int getRight() {
        return this.x + this.getWidth() / 2;
    }

    public final int getTop() {
        return this.y - this.getHeight();
    }

    public final int getBottom() {
        return this.y;
    }

    public final int getWidth() {
        return this.frame == null ? 0 : this.frame.getImageWidth();
    }

    public final int getHeight() {
        return this.frame == null ? 0 : this.frame.getImageHeight();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final String getFrameName() {
        return this.frame == null ? null : this.frame.getName();
    }

    public final int getFrameIndex() {
        return this.frame != null ? this.frame.getType() : 0;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("at");
    }

    public static void staticSuperCleaningRoutine() {
    }

    static {
        CalraRel.classLoaded("at");
    }
}
