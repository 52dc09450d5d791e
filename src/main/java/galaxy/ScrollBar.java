/*
 * Draws a scrollbar with an arrow at each end, an outlined track and a thumb tiled from an image,
 * and keeps a scroll position in the same units as the view and total sizes. Images and sizes are
 * statics shared by all instances and loaded once from Theme. setBounds must come before setRange,
 * because setRange derives the thumb length from trackLength; setPosition clamps the position and
 * maps it onto the thumb offset. Orientation 2 lays the bar out vertically along y, any other
 * value horizontally along x.
 */
package galaxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Scrollbar, provides panned view of vast items in a given window area
 */
public final class ScrollBar {

    /**
     * Shared by every instance; loadImages fills them and staticSuperCleaningRoutine clears them.
     */
    private static Image arrowUpImage;
    private static Image arrowDownImage;
    private static Image thumbImage;
    private static int thumbColor;
    private static int thumbWidth;
    // scroll position
    private int position;
    // scrolling range
    private int range;
    private int x;
    private int y;
    // lenght of scroller
    private int size;
    /**
     * Step at which thumb tiles are drawn; setRange may lower it to trackLength, and being static
     * that change affects every scrollbar.
     */
    private static int thumbHeight;
    private static int arrowHeight;
    private static int minThumbLength;
    /**
     * Thumb start: a y coordinate when vertical, an x coordinate when horizontal.
     */
    private int thumbY;
    private int trackTop;
    /**
     * Pixels the thumb can move, track length minus thumb length.
     */
    private int trackTravel;
    private int thumbLength;
    private int trackLength;
    /**
     * Placeholder sizes until setRange is called; scrollBy divides by viewSize.
     */
    private int viewSize = 300;
    private int totalSize = 500;
    private boolean enabled;
    // 2 is vertical
    private int orientation;

    static {
        CalraRel.classLoaded("galaxy.r");
    }

    /**
     * Vertical scroll bar is used
     */
    public ScrollBar() {
        this(2);
    }

    /**
     * Images load on the first construction only; later instances reuse them.
     */
    public ScrollBar(int orientation) {
        this.orientation = orientation;
        loadImages(false);
    }

    public static void loadImages(boolean force) {
        // Loads only when nothing is loaded yet or force is set; staticSuperCleaningRoutine nulls
        // thumbImage, so the next construction reloads.
        if (thumbImage == null || force) {
            thumbImage = Theme.getSpriteImage(Theme.scrollThumbIndex);
            arrowUpImage = Theme.getSpriteImage(Theme.panelIndex);
            arrowDownImage = Theme.getSpriteImage(Theme.scrollbarIndex);
            thumbColor = Theme.colorFace;
            thumbWidth = thumbImage.getWidth();
            thumbHeight = thumbImage.getHeight();
            arrowHeight = arrowUpImage.getHeight();
            minThumbLength = 15;
        }
    }

    public final void setBounds(int x, int y, int length) {
        // position of scroller
        this.x = x;
        this.y = y;
        this.size = length;
        // trackLength of space where contentHeight is scrolled
        trackLength = size - 2 * (arrowHeight + 1);
        if (orientation == 2) {
            trackTop = this.y + // top
                    arrowHeight + 1; // arrow
        } else {
            trackTop = this.x + // top
                    arrowHeight + 1; // arrow
        }
        // initalizing start position
        thumbY = trackTop;
    }

    // view and total are supposed to be in the same currency
    public final void setRange(int view, int total) {
        this.viewSize = view;
        this.totalSize = total;
        // Example: view 300 and total 500 give range 200.
        this.range = this.totalSize - this.viewSize;
        // When content fits, the bar is disabled, paint draws nothing and scrollBy returns 0.
        if (range <= 0) {
            enabled = false;
            position = 0;
            return;
        }
        enabled = true;
        // Thumb length is proportional to the visible share: 82 * 300 / 500 = 49, at least 15, at
        // most trackLength, leaving travel 33.
        this.thumbLength = this.trackLength * this.viewSize / this.totalSize;
        if (this.thumbLength < minThumbLength) {
            this.thumbLength = minThumbLength;
        }

        // limits to the track length
        if (this.thumbHeight > this.trackLength) {
            this.thumbHeight = this.trackLength;
        }
        if (this.thumbLength > this.trackLength) {
            this.thumbLength = this.trackLength;
        }
        this.trackTravel = this.trackLength - this.thumbLength;
        // Re-clamps the stored position to the new range and places the thumb.
        setPosition(position);
    }

    // clamps position to the range
    private int setPosition(int pos) {
        position = pos;
        if (position < 0) {
            position = 0;
        }
        if (position > range) {
            position = range;
        }
        if (range != 0) {
            // Example: position 100 of range 200 with travel 33 puts the thumb 16 pixels down the
            // track (integer division).
            thumbY = trackTop + trackTravel * this.position / range;
        }
        return position;
    }

    /**
     * Moves scroller by giving offset
     * 
     * @param d
     *            offset
     * @param xy
     *            unused
     * @return 1 if the position changed, else 0
     */
    public final int scrollBy(int d, boolean xy) {
        if (!enabled)
            return 0;
        // The offset is scaled by total/view: d 30 with view 300 and total 500 moves 50 units;
        // negative d scrolls back.
        int mx = d * this.totalSize / viewSize;
        int pr = position;
        setPosition(position + mx);
        return (position != pr ? 1 : 0);
    }

    public final int getScrollOffset() {
        // Negated so callers can add it to content coordinates to shift content up as the position
        // grows.
        return -position;
    }

    public final void jumpTo(int pos) {
        // Clamped like every other move; nothing is returned.
        setPosition(pos);
    }

    /**
     * Paints scroller. Nothing is painted if disabled
     * 
     * @param g
     */
    public final void paint(Graphics g) {
        if (!enabled)
            return;
        // The clip is saved because the thumb is drawn under a clip narrowed to its own area, and
        // is restored at the end.
        int oldx = g.getClipX();
        int oldy = g.getClipY();
        int oldh = g.getClipHeight();
        int oldw = g.getClipWidth();

        int limitX;
        int limitY;
        if (orientation == 2) {
            g.drawImage(arrowUpImage, x - 1, y, 0);
            g
                    .drawImage(arrowDownImage, x - 1, y
                            + size - arrowHeight + 1,
                            0);
            g.setColor(thumbColor);
            // less white width to see trackLength
            g.drawRect(x, trackTop, thumbWidth - 1, trackLength);

            // drawing scroller trackLength
            g.setClip(x, thumbY, thumbWidth, thumbLength + 1);
            limitY = thumbY + thumbLength;
            for (int i = thumbY; i < limitY; i = i + thumbHeight) {
                g.drawImage(thumbImage, x, i, 0);
            }
        } else {
            // Both horizontal arrows come from arrowUpImage via Utils.drawImageRegion with
            // different transform arguments.
            Utils.drawImageRegion(g, arrowUpImage, x, y - 2, 6,
                    0);
            Utils.drawImageRegion(g, arrowUpImage, x + size - arrowHeight + 1, y - 1, 5,
                    0);

            g.setColor(thumbColor);
            // less white width to see trackLength
            g.drawRect(trackTop, y, trackLength, thumbWidth - 1);

            // drawing scroller trackLength
            g.setClip(thumbY, y, thumbLength + 1, thumbWidth);
            limitX = thumbY + thumbLength;
            for (int i = thumbY; i < limitX; i = i + thumbHeight) {
                Utils.drawImageRegion(g, thumbImage, i, y, 5, 0);
            }
        }
        g.setClip(oldx, oldy, oldw, oldh);
    }

    public final int getRemaining() {
        // Units still scrollable past the current position; 0 at the end or when disabled.
        return range - position;
    }

    public final int getPosition() {
        return position;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.r");
    }

    public static void staticSuperCleaningRoutine() {
        // Resets all shared images and sizes; minThumbLength is 0 until loadImages runs again.
        arrowUpImage = null;
        arrowDownImage = null;
        thumbImage = null;
        thumbColor = 0;
        thumbWidth = 0;
        thumbHeight = 0;
        arrowHeight = 0;
        minThumbLength = 0;
    }
}
