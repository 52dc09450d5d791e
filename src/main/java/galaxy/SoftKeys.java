package galaxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import unnamed.FontFactory;
import unnamed.Rect;
import unnamed.TextWrapper;

/**
 * GUI helper; draws the labels for soft keys on the screen.
 */
public final class SoftKeys {
    /**
     * text of the right soft key
     */
    private String rightLabel;
    /**
     * text of the left soft key
     */
    private String leftLabel;
    /**
     * actual text of the right soft key (with keycap)
     */
    private String rightText;
    /**
     * actual text of the left soft key (with keycap)
     */
    private String leftText;

    /**
     * softkey bar image
     */
    private static Image barImage;

    /**
     * selected item
     */
    private int selected;

    /**
     * top position of toolbar
     */
    private int top;
    /**
     * surface width
     */
    private int width;
    /**
     * height of toolbar
     */
    private int height;
    /**
     * TRUE if the toolbar is shown
     */
    private boolean visible;

    /**
     * clickable area for the left label
     */
    private Rect leftArea;
    /**
     * clickable area for the right label
     */
    private Rect rightArea;

    static {
        CalraRel.classLoaded("galaxy.u");
    }

    public SoftKeys(int width, int bottomY) {
        loadBarImage();
        // The bar image sets the toolbar height, so it must load before setLayout uses height.
        height = barImage.getHeight();
        // let's perform the initial layout, eh.
        selected = 0;
        setLayout(width, bottomY);
        visible = true;
        // create rectangles
        leftArea = new Rect();
        rightArea = new Rect();
        new Rect();
    }

    /**
     * Places the softkey bar so that its bottom edge is at bottomY
     */
    public final void setLayout(int width, int bottomY) {
        // Height is fixed from the bar image, so top moves with bottomY only.
        top = bottomY - height;
        this.width = width;
        layoutTexts();
    }

    public static void loadBarImage() {
        barImage = Theme.getSpriteImage(Theme.titleIndex);
    }

    /**
     * returns the top position of the softkey bar
     */
    public final int getTop() {
        return top;
    }

    public final int getHeight() {
        return height;
    }

    public final void setPreset(int label) {
        // determine used labels
        leftLabel = null;
        rightLabel = null;
        switch (label) {
            case 2:
                rightLabel = Messages.get(Messages.LABEL_RIGHT_DEFAULT);
                // falls through
            case 1:
                // Preset 1 shows only a left label; other unlisted presets clear both.
                leftLabel = "ОК";
                break;
            case 3:
                rightLabel = Messages.get(Messages.LABEL_RIGHT_DEFAULT);
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_3);
                break;
            case 4:
                rightLabel = Messages.get(Messages.LABEL_RIGHT_DEFAULT);
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_4);
                break;
            case 5:
                rightLabel = Messages.get(Messages.LABEL_RIGHT_DEFAULT);
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_5);
                break;
            case 6:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_6);
                rightLabel = Messages.get(Messages.LABEL_RIGHT_ALT);
                break;
            case 7:
                rightLabel = Messages.get(Messages.LABEL_RIGHT_ALT);
                leftLabel = "ОК";
                break;
            case 8:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_8);
                rightLabel = Messages.get(Messages.LABEL_RIGHT_DEFAULT);
                break;
            case 9:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_9);
                rightLabel = Messages.get(Messages.LABEL_RIGHT_DEFAULT);
                break;
            case 11:
                rightLabel = Messages.get(Messages.LABEL_RIGHT_PRESET_11);
                break;
            case 12:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_12);
                break;
            case 13:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_4);
                break;
            case 14:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_14);
                break;
            case 15:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_15);
                break;
            case 16:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_16);
                rightLabel = Messages.get(Messages.LABEL_RIGHT_DEFAULT);
                break;
            case 17:
                rightLabel = Messages.get(Messages.LABEL_RIGHT_DEFAULT);
                break;
            case 18:
                rightLabel = Messages.get(Messages.LABEL_RIGHT_PRESET_18);
                break;
            case 19:
                leftLabel = Messages.get(Messages.LABEL_LEFT_PRESET_19);
                rightLabel = Messages.get(Messages.LABEL_RIGHT_PRESET_19);
                break;
            default:
                break;
        }
        layoutTexts();
    }

    private void layoutTexts() {
        leftText = null;
        rightText = null;
        if (leftLabel != null) {
            leftText = "* " + leftLabel;
            // Label areas are 5 pixels wider than the text in font 3 and span the full bar height.
            int lblW = 5 + FontFactory.stringWidthIn(leftText, 3);
            int lblH = height;
            int lblX = 0;
            int lblY = top;
            // Areas are rebuilt only for present labels; an absent label keeps its old area, which
            // hitsLeft and hitsRight guard against.
            leftArea = new Rect(lblX, lblY, lblW, lblH);
        }
        if (rightLabel != null) {
            // The "#" keycap prefix is shown only when hasQwertyKeyboard() is false.
            if (!GalaxyCanvas.hasQwertyKeyboard()) {
                rightText = "# " + rightLabel;
            } else {
                rightText = rightLabel;
            }
            int lblW = 5 + FontFactory.stringWidthIn(rightText, 3);
            int lblH = height;
            // Right-aligns the area so it ends at the surface's right edge.
            int lblX = 0 + width - lblW;
            int lblY = top;
            rightArea = new Rect(lblX, lblY, lblW, lblH);
        }
    }

    public final void showPreset(int label) {
        visible = true; // make shown
        this.setPreset(label);
    }

    public final void setLabels(String leftLabel, String rightLabel) {
        visible = true; // make shown
        this.leftLabel = TextWrapper.normalizeText(leftLabel);
        this.rightLabel = TextWrapper.normalizeText(rightLabel);
        layoutTexts();
    }

    /**
     * draw softkeys
     */
    public final void draw(Graphics g) {
        if (!visible) {
            return;
        }
        // Passing 0 as trans keeps the tile area anchored at its top-left.
        Utils.tileImage(g, barImage, 0, top, width, height, 0);
        if (leftLabel != null) {
            FontFactory.drawSlotText(g, leftText, 2, top - 1, 0, 3);
        }
        if (rightLabel != null) {
            // Anchor 3 places the right text against the right margin, 2 pixels inside.
            FontFactory.drawSlotText(g, rightText, 0 + width - 2, top - 1, 3, 3);
        }
    }

    /**
     * perform hit test on the left label
     *
     * @return TRUE if the point lies inside the left label area
     */
    public final boolean hitsLeft(int x, int y) {
        if (leftLabel == null) {
            return false;
        }
        if (leftArea.contains(x, y)) {
            return true;
        }
        return false;
    }

    public final boolean hitsRight(int x, int y) {
        if (rightLabel == null) {
            return false;
        }
        if (rightArea.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * returns the current left label
     */
    public final String getLeftLabel() {
        return leftLabel;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.u");
    }

    public static void staticSuperCleaningRoutine() {
        // Clearing the image means loadBarImage must run before a new bar is built or drawn.
        barImage = null;
    }
}
