/*
 * A dialog that picks two stacked images, a head from ImageCache2.getHeadImage above a body from
 * getBodyImage, each chosen by an index. selection says which of the two is being changed (0 for
 * the head, 1 for the body), and keys or taps on the two side boxes step that index. An index
 * change reloads the image and reruns layout, which derives the body height and head offset from
 * the TableSeat tables. updateBoxes then moves the two tap boxes level with the selected image.
 * paint highlights the selected band and draws the body at the baseline with the head ascent
 * pixels above it.
 */
package unnamed;

import galaxy.Theme;
import galaxy.Utils;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class AvatarPicker extends Dialog {
    private Rect headBox;
    private Rect bodyBox;
    private boolean showDefault;
    private int selection;
    private int headIndex = -1;
    private int bodyIndex = -1;

    /**
     * ascent is the distance from the baseline to the bottom of the head, and h is the body height
     * used for layout.
     */
    private int ascent;
    private int h;
    private int headHeight;
    private int bodyHeight;
    private int baseline;

    private Icon headIcon;
    private Icon bodyIcon;
    private boolean headEditable;
    private boolean bodyEditable;

    private String id;

    static {
        CalraRel.classLoaded("dd");
    }    

    public AvatarPicker(final KeyState keyState) {
        super(keyState);
        headBox = new Rect(0, 0, 20, 20);
        bodyBox = new Rect(0, 0, 20, 20);
        hideBorder(false);
    }

    private void layout() {
        // Index 0 uses the loaded body image's own height, and any other index reads
        // sizeTable[index - 1]; for example bodyIndex 3 gives h = sizeTable[2]. The head sits h
        // above the baseline, plus anchorOffsets[index - 1] for non-zero head indices. An index of
        // -1 leaves the old values in place.
        int i = headIndex - 1;
        int j = bodyIndex - 1;
        if(bodyIndex == 0)
            h = bodyIcon.getHeight();
        else
            if(j >= 0)
                h = TableSeat.sizeTable[j];
        if(headIndex == 0)
            ascent = h;
        else
            if(i >= 0)
                ascent = h + TableSeat.anchorOffsets[i];
        // The baseline sits 10 px above the dialog bottom, so it must be recomputed whenever top
        // or height change.
        baseline = top + height - 10;
        updateBoxes();
    }

    private void updateBoxes() {
        int y = 0;
        // The boxes are centred on the selected image and then raised 10 px. For example selection
        // 1 with baseline 200 and h 40 gives y = 170. They sit 5 px from the left edge and 25 px
        // from the right edge.
        if(selection == 0)
            y = (baseline - ascent) - headHeight / 2;
        else if(selection == 1)
            y = baseline - h / 2;
        int x = left + 5;
        y -= 10;
        headBox.setPosition(x, y);
        int j2 = left + width - 25;
        bodyBox.setPosition(j2, y);
    }

    private void setHeadIndex(int i) {
        int j = headIndex;
        // The lower bound is 0 only when the default is offered, and 0 maps to the default head slot. Indices
        // above 49 wrap to that bound, and indices below it wrap to 49. The image is reloaded only
        // when the index actually changes.
        int k = showDefault ? 0 : 1;
        if(i > 49) {
            i = k;
        }
        if(i < k) {
            i = 49;
        }
        int theI;
        if(i == 0) {
            theI = ImageCache2.headDefaultSlot;
        } else {
            theI = i;
        }
        if(i != j) {
            headIndex = i;
            headIcon = ImageCache2.getHeadImage(theI);
            headHeight = headIcon.getHeight();
            layout();
            updateBoxes();
        }
    }

    private void setBodyIndex(int i) {
        int j = bodyIndex;
        // Same wrapping as the head index but up to 51, with 0 mapping to the default body slot.
        int k = showDefault ? 0 : 1;
        if(i > 51) {
            i = k;
        }
        if(i < k) {
            i = 51;
        }
        int l;
        if(i == 0) {
            l = ImageCache2.bodyDefaultSlot;
        } else {
            l = i;
        }
        if(i != j) {
            bodyIndex = i;
            bodyIcon = ImageCache2.getBodyImage(l);
            bodyHeight = bodyIcon.getHeight();
            layout();
            updateBoxes();
        }
    }

    private void adjust(final int i) {
        // Only the selected part changes, and only if it is editable.
        if(selection == 0 && headEditable) {
            setHeadIndex(headIndex + i);
        } else if(selection == 1 && bodyEditable) {
            setBodyIndex(bodyIndex + i);
        }
    }

    public final void setHeadEditable(final boolean flag) {
        headEditable = flag;
    }

    public final void setBodyEditable(final boolean flag) {
        bodyEditable = flag;
    }

    public final void setShowDefault(final boolean flag) {
        showDefault = flag;
    }

    public final void setIndices(final int i, final int j, final boolean flag) {
        // The body index is set second, so its layout call sees both final indices.
        setHeadIndex(i);
        setBodyIndex(j);
    }

    public final int handlePointer(final int x, final int y) {
        int i = super.pollUpdate();
        if(i < 0)
            return i;
        // A non-zero base result sets screen state 0x40000 and ends the handling.
        if(i != 0) {
            screen.setState(0x40000);
            return 0;
        }
        // A tap on the left box steps the index down and a tap on the right box steps it up. Taps
        // outside the dialog return -1.
        if(headBox.contains(x, y)) {
            adjust(-1);
            return 0;
        }
        if(bodyBox.contains(x, y)) {
            adjust(1);
            return 0;
        }
        int j = x - left;
        if(j < 0 || j > width || y < top || y > top + height) {
            return -1;
        }
        // The body band spans bodyHeight above the baseline, and the head band spans headHeight
        // above the head's bottom. The head is tested second, so a point in both bands selects the
        // head.
        if(y < baseline && y > baseline - bodyHeight) {
            selection = 1;
            layout();
            updateBoxes();
        }
        if(y < baseline - ascent && y > (baseline - ascent) - headHeight) {
            selection = 0;
            layout();
            updateBoxes();
        }
        return 0;
    }

    public final int pollUpdate() {
        int k = super.pollUpdate();
        if(k < 0) {
            return k;
        }
        state = 0;
        k = screen.getState();
        // Up and left step the index, while down and right switch selection between 0 and 1 with
        // wraparound. Action A or a left-side key returns 4, and a right-side key returns 2.
        if(screen.isUp()) {
            adjust(-1);
        } else if(screen.isLeft()) {
            adjust(1);
        } else if(screen.isDown()) {
            selection--;
        } else if(screen.isRight()) {
            selection++;
        } else if(KeyState.isActionA(k) || KeyState.isLeftSide(k)) {
            state = 4;
        } else if(KeyState.isRightSide(k)) {
            state = 2;
        }
        
        if(selection >= 2)
            selection = 0;
        if(selection < 0)
            selection = 1;
        updateBoxes();
        return state;
    }

    public final int paint(final Graphics gc) {
        if(super.paint(gc) == -1) {
            return -1;
        }
        int x = left + width / 2;
        int y = baseline;
        // The step arrows are drawn only when the selected part is editable.
        boolean editable = true;
        gc.setColor(Theme.colorFrame);
        if(selection == 0) {
            gc.fillRect(left + 7, (y - ascent) - headHeight, width - 14, headHeight);
            editable = headEditable;
        }
        else if(selection == 1) {
            gc.fillRect(left + 7, y - h, width - 14, h);
            editable = bodyEditable;
        }
        bodyIcon.draw(gc, x, y, 33);
        y -= ascent;
        headIcon.draw(gc, x, y, 33);
        if(editable) {
            x = headBox.getX() + headBox.getWidth2() / 2;
            y = headBox.getY() + headBox.getHeight() / 2;
            Utils.drawImageAnchored(gc, Theme.getSpriteImage(Theme.panelCopyIndex), x, y, 3);
            int i2 = bodyBox.getX() + headBox.getWidth2() / 2;
            gc.drawImage(Theme.getSpriteImage(Theme.panelCopyIndex), i2, y, Graphics.VCENTER | Graphics.HCENTER);
        }
        return 0;
    }

    public final void wrapText() {
        // Centring moves top, so layout and the boxes must follow to keep the baseline in step.
        centerOnScreen();
        layout();
        updateBoxes();
    }

    public final void setId(final String t) {
        id = t;
    }

    public final String getText() {
        return id;
    }

    public final int getHeadIndex() {
        return headIndex;
    }

    public final int getBodyIndex() {
        return bodyIndex;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dd");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
