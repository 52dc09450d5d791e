/*
 * Shows one option out of a fixed list as a single-line, bevelled field and reports the value
 * paired with the chosen option. The constructor turns the initial text into an index. layout
 * sizes the field to one text line. paint draws the chosen option, plus a focus border between
 * onOpen and onClose. The drawing rect is one static instance shared by all items, so
 * staticClinitSuperClone must run again after staticSuperCleaningRoutine before the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GalaxyCanvas;
import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

public final class ChoiceItem2 extends Node implements Listener {
    private String label;
    private final String[] options;
    private final String[] values;
    private int index;
    private boolean focused;

    private static Rect box;

    static {
        CalraRel.classLoaded("bv");
        box = new Rect();
    }

    public ChoiceItem2(String label, String[] options, String[] values, String init, Screen screen) {
        super(screen);
        this.label = label;
        this.options = options;
        this.values = values;
        
        this.setVAlign(2);
        
        int chosen = 0;
        if (init != null) {
            chosen = Utils.parseIntSafe(init);
        }
        // Goes through setIndex so that an out-of-range initial number falls back to option 0.
        this.setIndex(chosen);
    }

    protected final void layout(int x, int y, int maxWidth) {
        this.bounds.setPosition(x, y);
        int lineHeight = Screen.getTextWrapper(2).getHeight();
        int width = this.getFixedWidth();
        
        // Caps the width at the parent's fixed width; the height is always one line of text
        // wrapper 2.
        if (width > this.parent.getFixedWidth()) {
            width = this.parent.getFixedWidth();
        }

        this.bounds.setSize(width, lineHeight);
    }

    protected final void setIndex(int index) {
        this.index = index;
        // Any index outside the options array, negative or too large, becomes 0 rather than being
        // rejected.
        if (this.index < 0 || this.index >= this.options.length) {
            this.index = 0;
        }
    }

    protected final int getIndex() {
        return this.index;
    }

    protected final String[] getOptions() {
        return this.options;
    }

    protected final void paint(Graphics g) {
        int x = this.bounds.getX();
        int y = this.bounds.getY();
        int width = this.bounds.getWidth2();
        int height = this.bounds.getHeight();
        
        // Inset box example: bounds (10, 20, 100, 16) give a field at (12, 20) sized 94 x 16, and
        // the focus border below becomes (10, 18) sized 98 x 20.
        box.setBounds(x + 2, y, width - 6, height);
        box.fill(g, 0xFFFFFF);
        
        box.setClip(g);
        Screen.getTextWrapper(2).drawString(this.options[this.index], x + 2 + 2, y, 0, g);
        
        // Replaces the box clip used for the text before the bevel and border are drawn.
        GalaxyCanvas.applyClip(g);
        Rect.drawBevel(g, box, Theme.colorMid, Theme.colorLightGray);

        if (this.focused) {
            box.setBounds(x, y - 2, width - 2, height + 4);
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
        // values runs parallel to options, so it needs an entry for every option index.
        return this.values[this.index];
    }

    public final void update() {
        this.screen.selectItem(this);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bv");
        box = new Rect();
    }

    public static void staticSuperCleaningRoutine() {
        box = null;
    }
}
