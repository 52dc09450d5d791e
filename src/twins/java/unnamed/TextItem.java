/*
 * A focusable text field that shows the first wrapped line of its text in a boxed strip and, when
 * activated, opens the full text through showText. layout sizes the box and then re-trims the
 * shown line to the new width. All instances paint through one shared static Rect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.SkinManager;
import calrarel.CalraRel;

public final class TextItem extends Component implements Focusable {
    private String title;
    private String text;
    private boolean focused2;
    private int style;
    private String flag;
    private String displayText;
    private TextFormatter font;
    private boolean wrap;
    private static Rect background;

    public TextItem(String title, String label, String target, boolean wrap, FontSet description) {
        super(description);
        this.title = title;
        this.text = TextFormatter.transliterate(label);
        this.flag = target;
        this.wrap = wrap;
        this.font = FontSet.getFont(2);
    }

    public final void layout(int x, int y, int maxWidth) {
        this.bounds.setPosition(x, y);
        int i = FontSet.getFont(2).getFontHeight();
        int j = this.getFixedWidth();
        // A positive extent is a percentage of maxWidth, kept 3 short of the full width: maxWidth
        // 200 with extent 50 gives 100, and with extent 100 gives 197.
        int k = this.getExtent();
        if (k > 0) {
            j = maxWidth * k / 100;
            if (j >= maxWidth) {
                j = maxWidth - 3;
            }
        }

        this.bounds.setSize(j, i + 2);
        // Rebuilding the shown line here keeps it fitted to the width just set.
        this.setText(this.text);
    }

    public final void paint(Graphics g) {
        int x = this.bounds.getLeft();
        int y = this.bounds.getTop();
        int w = this.bounds.getWidth();
        int h = this.bounds.getHeight();
        background.set(x, y + 1, w, h - 2);
        background.fill(g, 16777215);
        this.font.drawString(this.displayText, x + 2, y, 0, g);
        Rect.drawBox(g, background, SkinManager.colorDark, SkinManager.colorHighlight);
        if (this.focused2) {
            background.set(x - 2, y - 1, w + 4, h + 2);
            background.draw(g, SkinManager.colorTransparent);
        }

    }

    public final void select() {
        this.focused2 = true;
    }

    public final void deselect() {
        this.focused2 = false;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getText() {
        return this.text;
    }

    /**
     * Stores the text as given, without the transliteration the constructor applies, and shows
     * only the first line wrapText produces for the current width. Null or empty text shows
     * nothing.
     */
    public final void setText(String label) {
        this.text = label;
        if (this.text != null && this.text.length() > 0) {
            this.displayText = this.font.wrapText(this.text, this.bounds.getWidth(), 1, false)[0];
        } else {
            this.displayText = "";
        }

    }

    public final void activate() {
        int i = 0;
        boolean wrap = this.wrap;
        // A target of "1" forces wrapping and passes mode 3 instead of 0 to showText.
        if (this.flag != null && this.flag.equals("1")) {
            wrap = true;
            i = 3;
        }

        showText(this.text, this.style, i, wrap);
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    /**
     * Recreates the shared background that staticSuperCleaningRoutine nulls; paint needs it.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ap");
        background = new Rect();
    }

    public static void staticSuperCleaningRoutine() {
        background = null;
    }

    static {
        CalraRel.classLoaded("ap");
        background = new Rect();
    }
}
