/*
 * A focusable choice field that shows the label of the selected option in a boxed strip and
 * returns the matching values entry as its text. The selection starts from a parsed index and
 * falls back to 0 when out of range, and activate hands the item to showChoice. Every instance
 * paints through one shared static Rect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.SkinManager;
import galaxy.Util;
import calrarel.CalraRel;

public final class ChoiceItem extends Component implements Focusable {
    private String title;
    private final String[] options;
    private final String[] values;
    private int selectedIndex;
    private boolean focused3;
    private static Rect background;

    public ChoiceItem(String title, String[] options, String[] values, String selected, FontSet font) {
        super(font);
        this.title = title;
        this.options = options;
        this.values = values;
        this.setAnchor(2);
        // A null selected string starts at option 0; an out-of-range parsed index is also reset to
        // 0 by setSelectedIndex.
        this.setSelectedIndex(selected != null ? Util.parseIndex(selected) : 0);
    }

    /**
     * Height is one line of font 2; width is the fixed width capped at the parent's, and maxWidth
     * is not read.
     */
    protected final void layout(int x, int y, int maxWidth) {
        this.bounds.setPosition(x, y);
        int h = FontSet.getFont(2).getFontHeight();
        int w = this.getFixedWidth();
            if (w > this.parent.getFixedWidth()) {
                w = this.parent.getFixedWidth();
            }
        this.bounds.setSize(w, h);
    }

    protected final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        if (this.selectedIndex < 0 || this.selectedIndex >= this.options.length) {
            this.selectedIndex = 0;
        }
    }

    protected final int getSelectedIndex() {
        return this.selectedIndex;
    }

    protected final String[] getOptions() {
        return this.options;
    }

    protected final void paint(Graphics g) {
        int sl = 2;
        int sw = 6;
        int sx = this.bounds.getLeft();
        int sy = this.bounds.getTop();
        int sw1 = this.bounds.getWidth();
        int sh = this.bounds.getHeight();
        // The box is inset 2 on the left and is 6 narrower than the bounds. The focus frame below
        // spans from the left edge to 2 short of the right, and 2 beyond the top and bottom.
        background.set(sx + sl, sy, sw1 - sw, sh);
        background.fill(g, 16777215);
        background.paint(g);
        FontSet.getFont(2).drawString(this.options[this.selectedIndex], sx + sl + 2, sy, 0, g);
        GameScreen.clipToScreen(g);
        Rect.drawBox(g, background, SkinManager.colorDark, SkinManager.colorHighlight);
        if (this.focused3) {
            background.set(sx, sy - 2, sw1 - 2, sh + 4);
            background.draw(g, SkinManager.colorTransparent);
        }
    }

    public final void select() {
        this.focused3 = true;
    }

    public final void deselect() {
        this.focused3 = false;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * values is indexed by the option index, so it needs at least as many entries as options.
     */
    public final String getText() {
        return this.values[this.selectedIndex];
    }

    public final void activate() {
        showChoice(this);
    }

    /**
     * Recreates the shared background; after staticSuperCleaningRoutine nulls it, this must run
     * before paint.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("aq");
        background = new Rect();
    }

    public static void staticSuperCleaningRoutine() {
        background = null;
    }

    static {
        CalraRel.classLoaded("aq");
        background = new Rect();
    }
}
