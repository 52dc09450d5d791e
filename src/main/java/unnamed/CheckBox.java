/*
 * A fixed 10x10 check box node that draws the unchecked image, overlays the checked image when
 * set, and draws a frame around itself while highlighted. The value string mirrors the checked
 * flag as "1" or "0": the constructor reads it and update flips both together. onOpen and onClose
 * switch the highlight.
 */
package unnamed;

import galaxy.Theme;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class CheckBox extends Node implements Listener {

    private String text;
    private String value;
    private boolean highlighted;
    private boolean checked;
    /**
     * Both images are shared. The first constructor call loads them and staticSuperCleaningRoutine
     * clears them; the null check makes the next new box reload them.
     */
    private static Image checkedImage;
    private static Image uncheckedImage;

    static {
        CalraRel.classLoaded("da");
    }    

    public CheckBox(final String text, final String value, final Screen screen) {
        super(screen);
        this.text = text;
        this.value = value;
        setVAlign(2);
        // Only exactly "1" starts checked; null or any other value starts unchecked.
        if(value != null && value.equals("1")) {
            checked = true;
        }
        if(checkedImage == null) {
            checkedImage = ImageCache2.getImage(ImageCache2.cloakSlot);
            uncheckedImage = ImageCache2.getImage(ImageCache2.viewSlot);
        }
    }

    public final void paint(final Graphics gc) {
        final int x = bounds.getX();
        final int y = bounds.getY();
        final int w = bounds.getWidth2();
        final int h = bounds.getHeight();
        gc.drawImage(uncheckedImage, x, y, 0);
        if(checked) {
            gc.drawImage(checkedImage, x, y, 0);
        }
        if(highlighted) {
            // The frame reaches 2 px beyond the bounds on each side. For example a 10x10 box at
            // (50,30) gets a 14x14 frame at (48,28).
            Rect.drawFrame(gc, x - 2, y - 2, w + 4, h + 4, Theme.colorFaceDefault);
        }
    }

    public final void layout(final int w1, final int w2, final int h) {
        // The two width arguments serve as the position, and the size is always 10x10.
        bounds.setPosition(w1, w2);
        bounds.setSize(10, 10);
    }

    public final void update() {
        if(!checked) {
            checked = true;
            value = "1";
        }
        else {
            checked = false;
            value = "0";
        }
    }

    public final void onOpen() {
        highlighted = true;
    }

    public final void onClose() {
        highlighted = false;
    }

    public final String getTitle() {
        return text;
    }

    public final String getHint() {
        return value;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("da");
    }

    public static void staticSuperCleaningRoutine() {
        checkedImage = null;
        uncheckedImage = null;
    }
}
