/*
 * Draws a scroll bar with an arrow image at each end, an outlined track, and a tiled thumb; it is
 * vertical when orientation is 2 and horizontal otherwise. The skin images and their measurements
 * are static, so they are shared by all instances and loaded once unless forced. The calls must
 * come in order: setBounds fixes the track geometry, setRange uses that track to size the thumb
 * and work out range and trackTravel, and then moveTo, scrollBy and paint use those values. The
 * position is always clamped to the range 0 to range and mapped linearly onto the thumb's pixel
 * offset.
 */
package galaxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class d {

    /**
     * The scroll offset, in the same units as total and visible; moveTo clamps it to the range 0
     * to range.
     */
    private int position;
    /**
     * visible minus total, as set by setRange; the bar is enabled only when this is positive.
     */
    private int range;
    private int x;
    private int y;
    private int length;
    private static Image arrowImage;
    private static Image arrowEndImage;
    private static Image thumbImage;
    private static int color;
    private static int thumbWidth;
    private static int thumbTile;
    private static int arrowSize;
    private static int minThumb;
    /**
     * Pixel coordinate of the thumb's start along the bar's axis.
     */
    private int thumbPos;
    private int trackStart;
    /**
     * The number of pixels the thumb can move, which is trackLength minus thumbLength.
     */
    private int trackTravel;
    private int thumbLength;
    private int trackLength;
    /**
     * These defaults stay in force until setRange is called, and scrollBy divides by total.
     */
    private int total = 300;
    private int visible = 500;
    private boolean enabled;
    // 2 = vertical, anything else = horizontal
    private int orientation;

    static {
        CalraRel.classLoaded("galaxy.d");
    }

    public d() {
        this(2);
    }

    public d(int orientation) {
        this.orientation = orientation;
        loadImages(false);
    }

    /**
     * The measurements come from the images: thumbWidth is the thumb's cross size, thumbTile is
     * the step used when tiling the thumb, and arrowSize is the arrow height.
     */
    public static void loadImages(boolean force) {
        if (thumbImage == null || force) {
            thumbImage = SkinManager.getSpriteImage(SkinManager.scrollThumb);
            arrowImage = SkinManager.getSpriteImage(SkinManager.scrollArrow);
            arrowEndImage = SkinManager.getSpriteImage(SkinManager.scrollArrowEnd);
            color = SkinManager.colorAccent;
            thumbWidth = thumbImage.getWidth();
            thumbTile = thumbImage.getHeight();
            arrowSize = arrowImage.getHeight();
            minThumb = 15;
        }
    }

    public final void setBounds(int x, int y, int length) {
        this.x = x;
        this.y = y;
        this.length = length;
        // The track excludes each arrow and a 1-pixel gap on both sides; for example, a length of
        // 100 with an arrowSize of 8 gives trackLength 82, starting 9 pixels in.
        trackLength = this.length - 2 * (arrowSize + 1);
        if (orientation == 2) {
            trackStart = y + arrowSize + 1;
        } else {
            trackStart = this.x + arrowSize + 1;
        }
        // This puts the thumb back at the start of the track while position keeps its old value,
        // until the next moveTo.
        thumbPos = trackStart;
    }

    public final void setRange(int total, int visible) {
        this.total = total;
        this.visible = visible;
        range = this.visible - this.total;
        if (range <= 0) {
            enabled = false;
            return;
        }
        enabled = true;
        // For example, total 100, visible 300 and trackLength 82 give range 200, thumbLength 27
        // after integer division, and trackTravel 55.
        thumbLength = (trackLength * this.total / this.visible);
        if (thumbLength < minThumb) {
            thumbLength = minThumb;
        }
        // thumbTile is static, so this cap also affects every other instance drawn afterwards.
        if (thumbTile > trackLength) {
            thumbTile = trackLength;
        }
        if (thumbLength > trackLength) {
            thumbLength = trackLength;
        }
        trackTravel = trackLength - thumbLength;
    }

    private int moveTo(int pos) {
        position = pos;
        if (position < 0) {
            position = 0;
        }
        if (position > range) {
            position = range;
        }
        if (range != 0) {
            // For example, position 100 with range 200 and trackTravel 55 puts the thumb 27 pixels
            // past trackStart.
            thumbPos = trackStart + trackTravel * position / range;
        }
        return position;
    }

    public final int scrollBy(int amount, boolean scrollByWheel) {
        if (!enabled) return 0;
        // The step is scaled by visible/total; for example, amount 10 with visible 300 and total
        // 100 moves by 30. The method returns 1 only if the clamped position actually changed.
        int delta = amount * visible / total;
        int oldPos = position;
        moveTo(position + delta);
        return (position != oldPos) ? 1 : 0;
    }

    public final int getNegativePosition() {
        return -position;
    }

    public final void setPosition(int pos) {
        moveTo(pos);
    }

    /**
     * The caller's clip is saved first and restored at the end, because the thumb loop narrows the
     * clip so that the last tile is cut off at the thumb's end.
     */
    public final void paint(Graphics g) {
        if (!enabled) return;
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedH = g.getClipHeight();
        int savedW = g.getClipWidth();
        if (orientation == 2) {
            g.drawImage(arrowImage, x - 1, y, 0);
            g.drawImage(arrowEndImage, x - 1, y + length - arrowSize + 1, 0);
            g.setColor(color);
            g.drawRect(x, trackStart, thumbWidth - 1, trackLength);
            g.setClip(x, thumbPos, thumbWidth, thumbLength + 1);
            int ty = thumbPos;
            // Tiles are drawn every thumbTile pixels until the thumb length is covered.
            while (ty < thumbPos + thumbLength) {
                g.drawImage(thumbImage, x, ty, 0);
                ty += thumbTile;
            }
        } else {
            // The horizontal branch draws the arrow image at both ends and the thumb tiles through
            // f.drawImageAnchored, not through drawImage.
            f.drawImageAnchored(g, arrowImage, x, y - 2, 6, 0);
            f.drawImageAnchored(g, arrowImage, x + length - arrowSize + 1, y - 1, 5, 0);
            g.setColor(color);
            g.drawRect(trackStart, y, trackLength, thumbWidth - 1);
            g.setClip(thumbPos, y, thumbLength + 1, thumbWidth);
            int tx = thumbPos;
            while (tx < thumbPos + thumbLength) {
                f.drawImageAnchored(g, thumbImage, tx, y, 5, 0);
                tx += thumbTile;
            }
        }
        g.setClip(savedX, savedY, savedW, savedH);
    }

    /**
     * The distance still left to scroll before reaching range.
     */
    public final int getRemaining() {
        return range - position;
    }

    public final int getPosition() {
        return position;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.d");
    }

    /**
     * Because thumbImage is nulled, the next loadImages(false) reloads every image and
     * measurement.
     */
    public static void staticSuperCleaningRoutine() {
        arrowImage = null;
        arrowEndImage = null;
        thumbImage = null;
        color = 0;
        thumbWidth = 0;
        thumbTile = 0;
        arrowSize = 0;
        minThumb = 0;
    }
}
