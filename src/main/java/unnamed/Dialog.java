/*
 * Base class for a bordered on-screen box with an optional title that scrolls like a marquee when
 * it is too wide, an optional arrow icon in the top-right corner, and a paged item area below.
 * Callers set bounds, font and text, then call show(). After that, updateScroll() is polled to
 * move scrollOffset, and wrapText() recomputes the visible slice that paint() draws. layout()
 * derives pageSize and itemHeight from the row height and scrollMax, centers the box on screen and
 * places the icon. setScrollPosition() keeps the scrollPos..scrollEnd window inside scrollMax. The
 * static padding, invalidId and arrowIcon are shared by all instances and are cleared by
 * staticSuperCleaningRoutine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GalaxyCanvas;
import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

public abstract class Dialog {
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    private boolean visible;
    private boolean enabled = true;
    protected String text;
    private String displayText;
    private int scrollOffset;
    /**
     * Shared by all instances; every constructor sets it to 3 and doublePadding to 6, the inset on
     * both sides together.
     */
    protected static int padding;
    private static int doublePadding;
    private int fontId;
    protected int colorIndex;
    private boolean selected = false;
    /**
     * Values 2 and 4 count as active, 3 and 4 as highlighted; hide() turns 2 back into 0.
     */
    protected int state;
    protected int itemHeight;
    /**
     * First visible item index; scrollEnd is the exclusive end, and setScrollPosition keeps both
     * within scrollMax.
     */
    public int scrollPos;
    public int scrollEnd;
    public int pageSize;
    public int scrollMax;
    private Dialog parent;
    protected KeyState screen;
    protected boolean focusable;
    /**
     * Time of the last marquee step; it is set two seconds into the future to hold the title still
     * at its start or end.
     */
    private long lastTick;
    private long scrollInterval = 250L;
    private boolean scrollForward;
    /**
     * True when the whole title fits, so paint centers it instead of left-aligning a slice.
     */
    private boolean wrapped;
    public static int invalidId;
    private boolean showBorder = true;
    public static Icon arrowIcon;
    private boolean showIcon = true;
    /**
     * Hit and draw area of the arrow icon: the icon size plus 2 pixels on each side, placed by
     * layoutIcon.
     */
    private Rect box = new Rect();
    /**
     * Extra left inset for ChatLog2 titles, set in setFont to the width of the string "23:00" plus
     * 5.
     */
    private int arrowOffset;
    private String tag;
    protected boolean dirty;
    protected int pointerState;
    private boolean interactive = true;

    static {
        CalraRel.classLoaded("cm");
        invalidId = -1;
    }

    public Dialog(KeyState keyState) {
        KeyState keys = keyState;
        Dialog dialog = this;
        this.screen = keys;
        padding = 3;
        doublePadding = 3 << 1;
        // The icon is shown only when GalaxyCanvas.cornerIconShown is set. The shared arrowIcon is loaded
        // once, and the large variant is used only on a large screen that isTallScreen().
        this.showIcon = GalaxyCanvas.cornerIconShown;
        if (this.showIcon && arrowIcon == null) {
            int slot;
            if (GalaxyCanvas.isLargeScreen() && GalaxyCanvas.isTallScreen()) {
                slot = ImageCache2.bagSlot;
            } else {
                slot = ImageCache2.tailSlot;
            }
            arrowIcon = ImageCache2.getImageHolder(slot, false, false);
        }
        // The box is sized whenever a shared icon already exists, even if this instance hides it.
        if (arrowIcon != null) {
            this.box.setSize(arrowIcon.getWidth() + 4, arrowIcon.getHeight() + 4);
        }
    }

    public final void hideIcon(boolean flag) {
        this.showIcon = false;
    }

    // Advances the title marquee; pauses two seconds at the start and end.
    public int updateScroll() {
        if (!this.visible || !this.enabled) {
            return -1;
        }
        // Steps at most once per scrollInterval (250 ms); a lastTick set in the future also lands
        // here, which makes the pauses work.
        if (System.currentTimeMillis() - this.lastTick < this.scrollInterval) {
            return 0;
        }
        this.lastTick = System.currentTimeMillis();
        Dialog dialog = this;
        // Three phases: while scrollForward is set, shift one character. At the end, hold two
        // seconds, then rewind to offset 0. At offset 0, call wrapText, which turns scrollForward
        // back on if the text is still too wide, and hold two seconds before scrolling again.
        if (dialog.scrollForward) {
            dialog.scrollOffset++;
            dialog.wrapText();
            return 0;
        } else if (dialog.scrollOffset > 0) {
            dialog.lastTick = System.currentTimeMillis() + 2000L;
            dialog.scrollOffset = 0;
            return 0;
        } else {
            dialog.wrapText();
            dialog.lastTick = System.currentTimeMillis() + 2000L;
            return 0;
        }
    }

    // Cuts the visible part of the title from the current scroll offset.
    private void wrapText() {
        if (!hasText()) {
            return;
        }
        // Available width is the box width minus 6 for the insets, less twice arrowOffset for
        // ChatLog2, or less the icon box width when the icon shows.
        int width = this.width - 6;
        if (this instanceof ChatLog2) {
            width = this.width - 6 - 2 * this.arrowOffset;
        } else if (this.showIcon) {
            width -= this.box.getWidth2();
        }
        if (FontFactory.stringWidthIn(this.text, this.fontId) <= width) {
            this.displayText = this.text;
            this.wrapped = true;
            return;
        }
        this.wrapped = false;
        int width2 = 0;
        // Keeps characters of the tail while the running width fits. For example, with width 50
        // and 8-pixel characters it keeps 6 (48 pixels) and cuts at the 7th (56).
        this.displayText = this.text.substring(this.scrollOffset);
        int length = this.displayText.length();
        int i = -1;
        this.scrollForward = true;
        for (int i2 = 0; i2 < length; i2++) {
            int charWidthIn = width2 + FontFactory.charWidthIn(this.displayText.charAt(i2), this.fontId);
            width2 = charWidthIn;
            if (charWidthIn > width) {
                i = i2;
                break;
            } else if (i2 == length - 1) {
                i = length;
                this.scrollForward = false;
            }
        }
        if (i != -1) {
            this.displayText = this.displayText.substring(0, i);
        }
    }

    private boolean hasText() {
        if (this.text == null) {
            return false;
        }
        if (this.text.length() == 0) {
            return false;
        }
        return true;
    }

    public final int getBorderWidth() {
        if (!this.showBorder) {
            return 0;
        }
        return Theme.getPanelHeight();
    }

    public final boolean isActive() {
        if (this.state == 2 || this.state == 4) {
            return true;
        }
        return false;
    }

    public final boolean isHighlighted() {
        if (this.state == 3 || this.state == 4) {
            return true;
        }
        return false;
    }

    public final boolean isFocusable() {
        return this.focusable;
    }

    public final void setParent(Dialog parent) {
        if (parent != this) {
            this.parent = parent;
        }
    }

    public final Dialog getParent() {
        return this.parent;
    }

    public int pollUpdate() {
        if (!this.visible || !this.enabled) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns -1 when hidden, disabled or outside the box, and 2 on the icon, which is checked
     * before the title strip. It returns 6 on the title strip (from top+padding, with height
     * getBorderWidth) when there is text, otherwise 0.
     */
    public int handlePointer(int i, int i2) {
        int i3 = i;
        int i4 = i2;
        if (!this.visible || !this.enabled) {
            return -1;
        }
        if (!containsPoint(i3, i4)) {
            return -1;
        }
        if (this.showIcon && this.box.contains(i3, i4)) {
            return 2;
        }
        if (!hasText() || !Rect.contains(this.left, this.top + padding, this.width, getBorderWidth(), i3, i4)) {
            return 0;
        }
        return 6;
    }

    /**
     * If the window would pass scrollMax, it wraps to 0 when z is true and otherwise pins to the
     * end. For example, scrollMax 10, pageSize 4 and i 8 gives 6..10, or 0..4 with wrap. A
     * negative start, which happens when scrollMax is less than pageSize, becomes 0.
     */
    public final void setScrollPosition(int i, boolean z) {
        this.scrollPos = i;
        if (this.scrollPos + this.pageSize > this.scrollMax) {
            if (z) {
                this.scrollPos = 0;
            } else {
                this.scrollPos = this.scrollMax - this.pageSize;
            }
        }
        if (this.scrollPos < 0) {
            this.scrollPos = 0;
        }
        this.scrollEnd = this.scrollPos + this.pageSize;
        if (this.scrollEnd > this.scrollMax) {
            this.scrollEnd = this.scrollMax;
        }
    }

    // Fills the array with values derived from the seed and returns a random number.
    public static int seedArray(int[] values, long seed) {
        int[] iArr = values;
        long j = seed;
        // The first entry mixes the seed twice with elapsedTotal, times the seed. Each later entry
        // is seed plus index plus the previous entry, times the seed, truncated to int. The
        // returned value comes from Utils.randomRange(10000, 1000000) and does not depend on the
        // array.
        iArr[0] = (int) ((j + j + ((long) GalaxyCanvas.elapsedTotal)) * j);
        for (int i = 1; i < iArr.length; i++) {
            iArr[i] = (int) ((j + i + iArr[i - 1]) * j);
        }
        return Utils.randomRange(10000, 1000000);
    }

    /**
     * Returns -1 when hidden, 0 after drawing only the box when the border is off, and 1 after the
     * full paint.
     */
    public int paint(Graphics graphics) {
        if (!this.visible) {
            return -1;
        }
        Theme.drawBox(graphics, this.left, this.top, this.width, this.itemHeight, invalidId);
        if (!this.showBorder) {
            return 0;
        }
        Theme.drawBackground(graphics, this.left + padding, this.top + padding, this.width - doublePadding, 0);
        if (this.text != null) {
            // A title that fits is centered at left + (width-6)/2. Otherwise the slice starts at
            // left+5, shifted by arrowOffset for ChatLog2 to match the width wrapText reserved.
            if (this.wrapped) {
                FontFactory.drawSlotText(graphics, this.displayText, this.left + (this.width - 6) / 2, this.top + 1, 1, this.fontId);
            } else {
                int i = this.left + 5;
                if (this instanceof ChatLog2) {
                    i = this.left + 5 + this.arrowOffset;
                }
                FontFactory.drawSlotText(graphics, this.displayText, i, this.top + 1, 0, this.fontId);
            }
        }
        if (this.showIcon) {
            arrowIcon.draw(graphics, this.box.getX() + 2, this.box.getY() + 2, 0);
        }
        return 1;
    }

    public void setFont(int fontId, int colorIndex) {
        this.fontId = fontId;
        this.colorIndex = colorIndex;
        this.arrowOffset = 5 + FontFactory.stringWidthIn("23:00", this.fontId);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Restarts the marquee at the first character and holds it for two seconds before the first
     * step.
     */
    public final void show() {
        this.visible = true;
        this.scrollOffset = 0;
        wrapText();
        this.lastTick = System.currentTimeMillis() + 2000;
    }

    public final void hide() {
        this.visible = false;
        if (this.state == 2) {
            this.state = 0;
        }
    }

    public void setText(String str) {
        // wrapText uses the current width and fontId, so set the size and font first; otherwise
        // the slice is recomputed on the next show().
        this.text = TextWrapper.normalizeText(str);
        this.displayText = this.text;
        this.scrollOffset = 0;
        wrapText();
    }

    public void setPosition(int i, int i2) {
        this.left = i;
        this.top = i2;
    }

    public void setSize(int i, int i2) {
        this.width = i;
        this.height = i2;
        // itemHeight starts equal to height; layout may shrink it to fit the rows that exist.
        this.itemHeight = this.height;
    }

    public void setBounds(int i, int i2, int i3, int i4) {
        setPosition(i, i2);
        setSize(i3, i4);
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getTop() {
        return this.top;
    }

    public final int getBottom() {
        return this.top + this.itemHeight;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final boolean containsPoint(int i, int i2) {
        return Rect.contains(this.left, this.top, this.width, this.itemHeight, i, i2);
    }

    /**
     * Returns the distance from i up to the box top, so it is negative when i lies above the top.
     */
    public final int getTopOffset(int i) {
        return this.top - i;
    }

    public final int getBottomOffset(int i) {
        int top2 = this.top;
        int height2 = this.height;
        int i2 = i;
        return top2 + height2 - i2;
    }

    public final boolean intersects(Rect rect) {
        int left2 = this.left;
        int top2 = this.top;
        int width2 = this.width;
        int itemHeight2 = this.itemHeight;
        Rect rect2 = rect;
        return Rect.intersects(left2, top2, width2, itemHeight2, rect2.getX(), rect2.getY(), rect2.getWidth2(), rect2.getHeight());
    }

    /**
     * Anchor 1 centers the box on the point, 2 uses its top-right, 3 its bottom-left and 4 its
     * bottom-right; any other value places the top-left corner at the point.
     */
    public final void alignTo(int i, int i2, int i3) {
        switch (i3) {
            case 1:
                this.left = i - (this.width / 2);
                this.top = i2 - (this.itemHeight / 2);
                return;
            case 2:
                this.left = i - this.width;
                this.top = i2;
                return;
            case 3:
                this.left = i;
                this.top = i2 - this.itemHeight;
                return;
            case 4:
                this.left = i - this.width;
                this.top = i2 - this.itemHeight;
                return;
            default:
                this.left = i;
                this.top = i2;
                return;
        }
    }

    public final void centerOnScreen() {
        alignTo(GalaxyCanvas.screenWidth / 2, GalaxyCanvas.screenHeight / 2, 1);
    }

    /**
     * i is the row height (0 becomes 16); i2 and i3 are fixed extras added to the border height.
     * For example, with height 200, i2+i3 of 20, border 20 and rows of 16, pageSize is 160/16 =
     * 10. With scrollMax 4, itemHeight becomes 4*16+40 = 104. scrollMax must be set before this
     * runs.
     */
    public final void layout(int i, int i2, int i3) {
        int i4 = i2 + i3 + getBorderWidth();
        if (i == 0) {
            i = 16;
        }
        this.pageSize = (this.height - i4) / i;
        this.itemHeight = (Math.min(this.pageSize, this.scrollMax) * i) + i4;
        centerOnScreen();
        layoutIcon();
    }

    protected final void layoutIcon() {
        // Right-aligns the icon box 3 pixels inside the right edge and 3 pixels below the top;
        // call again after the box moves.
        this.box.setPosition((this.left + this.width) - this.box.getWidth2() - 3, this.top + 3);
    }

    public int getExtraHeight() {
        return 0;
    }

    public final void hideBorder(boolean flag) {
        this.showBorder = false;
    }

    public final void setTag(String str) {
        this.tag = str;
    }

    public final boolean hasTag(String str) {
        return Utils.isSameText(str, this.tag);
    }

    /**
     * True for the dialog itself or any ancestor reached through the parent links.
     */
    public final boolean isDescendantOf(Dialog dialog) {
        if (this == dialog) {
            return true;
        }
        Dialog dialog2 = this.parent;
        while (dialog2 != null) {
            if (dialog2 == dialog) {
                return true;
            }
            dialog2 = dialog2.parent;
        }
        return false;
    }

    public final void disableInteraction(boolean flag) {
        this.interactive = false;
    }

    public final boolean isInteractive() {
        return this.interactive;
    }

    /**
     * Repeats the static initializer's work so the class can be set up again after
     * staticSuperCleaningRoutine.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cm");
        invalidId = -1;
    }

    public static void staticSuperCleaningRoutine() {
        // Zeroing padding and dropping arrowIcon means the next constructor restores padding and
        // reloads the icon if it is shown.
        padding = 0;
        doublePadding = 0;
        invalidId = 0;
        arrowIcon = null;
    }

}
