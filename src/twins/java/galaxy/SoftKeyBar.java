/*
 * Draws the bottom soft-key bar: a strip tiled from the panel sprite, with a left label prefixed
 * "* " and a right label prefixed "# ". It also reports touches on either label. Labels come from
 * preset key types mapped to Texts entries or from free strings. Every change reruns layoutLabels,
 * which rebuilds the display text and the touch rectangles. The bar starts at column 0, uses x as
 * its right edge and tile width, and uses y as its bottom edge.
 */
package galaxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import unnamed.Bounds;
import unnamed.FontLoader;
import unnamed.TextFormatter;

public final class SoftKeyBar {

    private String leftText;
    private String rightText;
    private String leftLabel;
    private String rightLabel;
    private Bounds leftArea;
    private Bounds rightArea;
    /**
     * Shared by all bars. loadImage fills it with the panel sprite, and SkinManager calls
     * loadImage again after reading skin colours.
     */
    private static Image fireImage = null;
    private int x;
    private int y;
    private int height;
    private int unusedIndex;
    private boolean visible;
    
    public SoftKeyBar(int x, int y) {
        // The height comes from the panel sprite, so SkinManager must have loaded its table before
        // any bar is built. Height is set before setPosition, which subtracts it.
        loadImage();
        height = fireImage.getHeight();
        unusedIndex = 0;
        setPosition(x, y);
        visible = true;
        leftArea = new Bounds();
        rightArea = new Bounds();
        new Bounds();
    }
    
    public final void setPosition(int x, int y) {
        // The bar occupies the height pixels above the given y. For example, y 320 with a 17-pixel
        // sprite puts its top at 303.
        this.y = y - height;
        this.x = x;
        layoutLabels();
    }
    
    public static void loadImage() {
        fireImage = SkinManager.getSpriteImage(SkinManager.panelIndex);
    }
    
    public final int getY() {
        return y;
    }

    public final int getHeight() {
        return height;
    }
    
    public final void setKeys(int type) {
        // Both labels are cleared first, so an unknown type leaves the bar blank. Types 1, 2 and 7
        // use a fixed literal for the left label instead of a Texts entry.
        leftLabel = null;
        rightLabel = null;
        switch(type) {
            case 1:
                leftLabel = "ОК";
                break;
            case 4:
                rightLabel = Texts.get(Texts.BACK);
                leftLabel = Texts.get(Texts.SEND);
                break;
            case 3:
                rightLabel = Texts.get(Texts.BACK);
                leftLabel = Texts.get(Texts.SELECT);
                break;
            case 5:
                rightLabel = Texts.get(Texts.BACK);
                leftLabel = Texts.get(Texts.MENU);
                break;
            case 2:
                rightLabel = Texts.get(Texts.BACK);
                leftLabel = "ОК";
                break;
            case 6:
                leftLabel = Texts.get(Texts.CONFIRM);
                rightLabel = Texts.get(Texts.CANCEL);
                break;
            case 7:
                rightLabel = Texts.get(Texts.CANCEL);
                leftLabel = "ОК";
                break;
            case 8:
                leftLabel = Texts.get(Texts.REPLY);
                rightLabel = Texts.get(Texts.BACK);
                break;
            case 9:
                leftLabel = Texts.get(Texts.OPEN);
                rightLabel = Texts.get(Texts.BACK);
                break;
            case 11:
                rightLabel = Texts.get(Texts.EXIT);
                break;
            case 12:
                leftLabel = Texts.get(Texts.CONTINUE);
                break;
            case 13:
                leftLabel = Texts.get(Texts.SEND);
                break;
            case 14:
                leftLabel = Texts.get(Texts.RETRY);
                break;
            case 15:
                leftLabel = Texts.get(Texts.SKIP);
                break;
            case 16:
                leftLabel = Texts.get(Texts.SAVE);
                rightLabel = Texts.get(Texts.BACK);
                break;
            case 17:
                rightLabel = Texts.get(Texts.BACK);
                break;
            case 18:
                rightLabel = Texts.get(Texts.CLOSE);
                break;
            case 19:
                leftLabel = Texts.get(Texts.ACCEPT);
                rightLabel = Texts.get(Texts.DECLINE);
                break;
        }
        layoutLabels();
    }
    
    private void layoutLabels() {
        int labelWidth;
        leftText = null;
        rightText = null;
        // Only labels that are present get new Bounds. A cleared label keeps its old rectangle,
        // which is why hitLeft and hitRight also test the label for null.
        if(leftLabel != null) {
            leftText = "* " + leftLabel;
            labelWidth = FontLoader.stringWidth(leftText, 3) + 5;
            leftArea = new Bounds(0, y, labelWidth, height);
        }
        if(rightLabel != null) {
            // While GameScreen.isLocked is true, the right label is shown without the "# " prefix.
            if(!GameScreen.isLocked()) rightText = "# " + rightLabel;
            else rightText = rightLabel;
            // The width is the text width in font 3 plus 5. The right area ends at x, so text 40
            // wide with x 240 gives an area starting at 195 and 45 wide.
            labelWidth = FontLoader.stringWidth(rightText, 3) + 5;
            rightArea = new Bounds(0 + x - labelWidth, y, labelWidth, height);
        }
    }
    
    public final void show(int type) {
        visible = true;
        setKeys(type);
    }
    
    public final void setLabels(String leftText, String rightText) {
        visible = true;
        // Free strings go through TextFormatter.transliterate before layout, unlike the preset
        // Texts labels.
        leftLabel = TextFormatter.transliterate(leftText);
        rightLabel = TextFormatter.transliterate(rightText);
        layoutLabels();
    }
    
    public final void paint(Graphics g) {
        if(!visible) return;
        Util.drawTiled(g, fireImage, 0, y, x, height, 0);
        // The left text starts 2 pixels in, and the right text is positioned 2 pixels before x.
        // Both sit one pixel above the bar's top.
        if(leftLabel != null) FontLoader.drawString(g, leftText, 2, y - 1, 0, 3);
        if(rightLabel != null) FontLoader.drawString(g, rightText, 0 + x - 2, y - 1, 3, 3);
    }
    
    public final boolean hitLeft(int x, int y) {
        if(leftLabel != null && leftArea.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }
    
    public final boolean hitRight(int x, int y) {
        if(rightLabel != null && rightArea.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }
    
    public final String getLeftLabel() {
        return leftLabel;
    }

    static {
        CalraRel.classLoaded("galaxy.g");
    }
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.g");
    }
    
    public static void staticSuperCleaningRoutine() {
        // Drops the shared image; a later loadImage call restores it.
        fireImage = null;
    }
}
