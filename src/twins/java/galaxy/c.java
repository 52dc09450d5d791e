/*
 * Builds a block of styled text as a list of wrapped rows, all of one fixed pixel width. Each call
 * to append first fills what is left of the last row, then wraps the rest into new full-width
 * rows. Height grows with the row count. When paint runs, it draws the rows top to bottom, spaced
 * by one line height, and applies the current selection state to every row. The title is stored
 * and returned but plays no part in layout.
 */
package galaxy;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import unnamed.TextFormatter;
import unnamed.FontLoader;
import unnamed.TextRow;

public final class c {

    /**
     * Rows in display order; newLine is the only place that adds to it, always at the end, so
     * lastElement is the row currently being filled.
     */
    private Vector lines = new Vector();
    private int width;
    private int height;
    private boolean selected;
    private String title;
    private int lineHeight;

    static {
        CalraRel.classLoaded("galaxy.c");
    }

    public c(int w) {
        this.width = w;
    }

    /**
     * A colorIndex of 1 selects font 2, a colorIndex of 2 selects font 3, and any other value
     * selects font 0; the same colorIndex is also stored with each piece of text.
     */
    public final void append(String s, int colorIndex) {
        // Font id depends on the text style
        int font = 0;
        if (colorIndex == 1) {
            font = 2;
        } else if (colorIndex == 2) {
            font = 3;
        }
        TextRow row = null;
        if (!lines.isEmpty()) {
            row = (TextRow) lines.lastElement();
        }
        if (row == null) {
            row = newLine();
        }
        int remaining = row.remainingWidth();
        // A row with less than 15 pixels left is abandoned for a new one, for example width 100
        // with 10 left; remaining then equals width, so the partial-fill branch below is skipped.
        if (remaining < 15) {
            row = newLine();
            remaining = width;
        }
        String part;
        int partWidth;
        // Fill what is left of the last row first
        if (remaining < width) {
            String[] wrapped = FontLoader.wrapText(s, remaining, 1, font);
            if (wrapped != null) {
                part = wrapped[0];
            } else {
                part = "";
            }
            partWidth = FontLoader.stringWidth(part, font);
            row.addText(part, font, partWidth, colorIndex);
            // The consumed prefix is the piece length minus TextFormatter.getWrapOffset(); for
            // example, a 6-character piece with an offset of 0 removes 6 characters from s.
            s = s.substring(part.length() - TextFormatter.getWrapOffset());
            if (s.length() > 0) {
                row = newLine();
            }
        }
        if (s.length() > 0) {
            // The first full-width piece goes on the current row, which is either fresh or the one
            // just opened, and every later piece gets its own new row.
            String[] rest = FontLoader.wrapText(s, width, -1, font);
            for (int i = 0; i < rest.length; i++) {
                if (i > 0) {
                    row = newLine();
                }
                part = rest[i];
                partWidth = FontLoader.stringWidth(part, font);
                row.addText(part, font, partWidth, colorIndex);
            }
        }
        // lineHeight is taken from the font of the first append only, so later text in another
        // font is still spaced by that first height.
        if (lineHeight == 0) {
            lineHeight = FontLoader.getFontHeight(font);
        }
        // For example, 3 rows with a lineHeight of 12 give a height of 38.
        height = lines.size() * lineHeight + 2;
    }

    /**
     * Every row spans the full width and is appended at once, so the next append continues on it.
     */
    private TextRow newLine() {
        TextRow row = new TextRow(0, width, 0);
        lines.addElement(row);
        return row;
    }

    public final void paint(Graphics g, int x, int y) {
        int yPos = y;
        for (int i = 0; i < lines.size(); i++) {
            TextRow row = (TextRow) lines.elementAt(i);
            row.draw(g, x, yPos, selected, SkinManager.colorTransparent);
            yPos += lineHeight;
        }
    }

    public final void select() {
        selected = true;
    }

    public final void deselect() {
        selected = false;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final int getHeight() {
        return height;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.c");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
