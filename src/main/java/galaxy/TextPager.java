/*
 * Lays out styled text into TextRow2 rows no wider than the given width, measuring with
 * FontFactory, and paints the rows as a stack at a fixed line height. appendText first fills the
 * free space of the last row, then wraps the rest over new rows and updates the total height.
 * Caption and highlight are only stored; highlight is passed to each row when painting.
 */
package galaxy;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import unnamed.FontFactory;
import unnamed.TextRow2;
import unnamed.TextWrapper;

// wrapping text on multiple rows, pager
// this class is using FontFactory, to evaulate the text in pixles
public final class TextPager {
    /**
     * Rows in display order; the last one receives the next appended text.
     */
    private Vector lines = new Vector();
    private int maxWidth;
    private int lineHeight;
    // total height in pixels
    private int height;
    private boolean highlighted;
    private String caption;

    static {
        CalraRel.classLoaded("galaxy.q");
    }

    public TextPager(int lineWidth) {
        maxWidth = lineWidth;
    }

    // appends text, wrapping it over rows
    public final void appendText(String text, int flag) {

        // Flag 1 selects font style 2, flag 2 style 3, any other flag style 0; the flag itself is
        // also stored with each piece.
        int fontStyle = 0;
        switch (flag) {
            case 1: {
                fontStyle = 2;
                break;
            }
            case 2: {
                fontStyle = 3;
                break;
            }
        }

        TextRow2 row = null;
        if (!lines.isEmpty()) {
            row = (TextRow2)lines.lastElement();
        }
        if (row == null) {
            row = newLine();
        }

        // appending to last line first
        int space = row.getFreeWidth();
        // A row with fewer than 15 free pixels is left and a fresh full-width row is used.
        if (space < 15) {
            // not worth reserving it goes immediatly to next
            row = newLine();
            space = maxWidth;
        }

        // Only a partly used row is topped up, with the first single wrapped line that fits its
        // free width.
        if (space < maxWidth) {
            String[] ts = FontFactory.wrapText(text, space, 1,
                    fontStyle);

            String mtxt = (ts != null ? ts[0] : "");
            row.addText(
                    mtxt, fontStyle,
                    FontFactory.stringWidthIn(mtxt,
                            fontStyle),
                    flag);

            // removing added part
            text = text.substring(mtxt.length() - TextWrapper.getHyphenCount());

            if (text.length() > 0) {
                row = newLine();
            }
        }

        // wraps partitioned text to several lines
        if (text.length() > 0) {
            String[] split = FontFactory.wrapText(text, maxWidth,
                    -1, fontStyle);
            for (int i = 0; i < split.length; i++) {
                if (i > 0) {
                    row = newLine();
                }
                int px = FontFactory
                        .stringWidthIn(split[i], fontStyle);
                row.addText(split[i], fontStyle, px, flag);

            }
        }

        // The height is taken from the style of the first append only; later styles keep it.
        if (lineHeight == 0) {
            lineHeight = FontFactory.getSlotHeight(fontStyle);
        }
        // Example: 3 rows at line height 12 give 38.
        height = lines.size() * lineHeight + 2;
    }

    private TextRow2 newLine() {
        // The new row is appended and becomes the last row.
        TextRow2 line = new TextRow2(0, maxWidth, 0);
        lines.addElement(line);
        return line;
    }

    public final void paintLines(Graphics g, int x, int top) {
        int y = top;
        for (int i = 0; i < lines.size(); i++) {
            TextRow2 tr2 = (TextRow2)lines.elementAt(i);
            // Every row is painted lineHeight below the previous one with the shared highlight
            // state.
            tr2.paintHighlighted(g, x, y, highlighted, Theme.colorFaceDefault);
            y += lineHeight;
        }
    }

    public final void highlight() {
        highlighted = true;
    }

    public final void unhighlight() {
        highlighted = false;
    }

    public final void setCaption(String text) {
        caption = text;
    }

    public final String getCaption() {
        return caption;
    }

    public final int getHeight() {
        return height;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.q");
    }

    public static void staticSuperCleaningRoutine() {}

}
