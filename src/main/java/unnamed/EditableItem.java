/*
 * Shows a labelled text value as a one-line, bevelled field and hands editing off to the screen.
 * layout fixes the width and then re-wraps the value to that width, so setValue only fits the text
 * once bounds have a size. paint draws the first wrapped line, plus a focus border while focused.
 * update passes the value, index and an edit mode to screen.editItem. The drawing rect is one
 * static instance shared by all items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Theme;
import calrarel.CalraRel;

public final class EditableItem extends Node implements Listener {
    private String label;
    private String value;
    private boolean focused;
    private int index;
    private String type;

    private static Rect box;
    private TextWrapper textWrapper;
    private String wrappedText;
    private boolean editable;

    static {
        CalraRel.classLoaded("bu");
        box = new Rect();
    }

    public EditableItem(String label, String value, String type, boolean editable, Screen screen) {
        super(screen);
        this.label = label;
        // Text is normalized only here; later setValue calls store the string as given.
        this.value = TextWrapper.normalizeText(value);
        this.type = type;
        this.editable = editable;
        this.textWrapper = Screen.getTextWrapper(2);
    }

    public final void layout(int x, int y, int maxWidth) {
        this.bounds.setPosition(x, y);
        
        int lineHeight = Screen.getTextWrapper(2).getHeight();
        int preferredWidth = this.getFixedWidth();
        int tagWidth = this.getTag();

        // A positive tag is a percentage of maxWidth. For example, 50 of 200 gives 100, while 100
        // of 200 gives 200, which is cut to 197.
        if (tagWidth > 0) {
            preferredWidth = maxWidth * tagWidth / 100;
            if (preferredWidth >= maxWidth) {
                preferredWidth = maxWidth - 3;
            }
        }

        this.bounds.setSize(preferredWidth, lineHeight + 2);
        // Runs after setSize because the wrap measures against the new width.
        this.setValue(this.value);
    }

    public final void paint(Graphics g) {
        int x = this.bounds.getX();
        int y = this.bounds.getY();
        int width = this.bounds.getWidth2();
        int height = this.bounds.getHeight();
        
        // The field sits 1 pixel inside the bounds vertically, and the focus border below extends
        // 2 pixels left and right and 1 up and down.
        box.setBounds(x, y + 1, width, height - 2);
        box.fill(g, 0xFFFFFF);
        
        int textX = x + 2;
        this.textWrapper.drawString(this.wrappedText, textX, y, 0, g);
        
        Rect.drawBevel(g, box, Theme.colorMid, Theme.colorLightGray);

        if (this.focused) {
            box.setBounds(x - 2, y - 1, width + 4, height + 2);
            box.drawBorder(g, Theme.colorFaceDefault);
        }
    }

    public final void onOpen() {
        this.focused = true;
    }

    public final void onClose() {
        this.focused = false;
    }

    public final String getTitle() {
        return this.label;
    }

    public final String getHint() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
        if (this.value == null || this.value.length() <= 0) {
            this.wrappedText = "";
        } else {
            // Keeps only the first line of the wrapped result, so text that is too long is
            // shortened to what fits one line.
            this.wrappedText = this.textWrapper.wrap(this.value, this.bounds.getWidth2(), 1, false)[0];
        }
    }

    public final void update() {
        int mode = 0;
        boolean editable = this.editable;
        
        // Type "1" always opens in mode 3 as editable, whatever the constructor's flag; any other
        // type, including null, uses mode 0 and the flag as given.
        if (this.type != null && this.type.equals("1")) {
            mode = 3;
            editable = true;
        }

        this.screen.editItem(this.value, this.index, mode, editable);
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bu");
        box = new Rect();
    }

    public static void staticSuperCleaningRoutine() {
        box = null;
    }
}
