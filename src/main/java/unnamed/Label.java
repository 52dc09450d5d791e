/*
 * Text node in a Screen layout tree that always occupies a single line. When its text is too wide,
 * layout keeps the first line in this label and inserts into the parent a copy holding that line,
 * a ColorBox, and a second copy holding the rest, which is split again in turn when it is laid
 * out. A label with a child node lays the child out first and wraps the text into the width the
 * child leaves. paint draws the child, then the decoration, then the text. For Link labels,
 * wrapping, measuring and button rendering differ.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

public class Label extends Node {
    private String text;
    private String[] lines;
    private int fontId;
    private int lineCount;
    private int textHeight;
    /**
     * gap2 of 2 gives lineSpacing 4, the vertical pad for button items, and indent 6, the
     * horizontal pad on each side.
     */
    private int gap2 = 2;
    private int lineSpacing = this.gap2 << 1;
    private int indent = this.gap2 * 3;
    /**
     * 2 fills behind the text, 1 underlines (dashed when the link has params), -1 draws a dashed
     * underline and -2 a dashed frame.
     */
    protected int decoration;
    private boolean truncated;

    static {
        CalraRel.classLoaded("cn");
    }

    protected Label(String str, int i, Screen screen) {
        super(screen);
        setText(str);
        this.fontId = i;
        setVAlign(2);
    }

    /**
     * Copy used for split pieces: it keeps the font and the parent so the piece can sit beside the
     * original.
     */
    private Label(Label label, String str) {
        super(label.screen);
        setText(str);
        this.fontId = label.fontId;
        this.parent = label.parent;
        setVAlign(2);
    }

    private void setText(String str) {
        this.text = TextWrapper.normalizeText(str);
    }

    public final void normalizeText() {
        if (this.text != null) {
            this.text = Utils.trimLeft(this.text);
        }
    }

    // Width of the first word, including leading whitespace and a trailing punctuation mark.
    public final int measureFirstLine() {
        // The word ends at the first space or, if a punctuation mark comes earlier, just after
        // that mark. The whitespace that trimLeft removed is added back before measuring. For
        // example, "  ab cd" trims to length 5 with a space at 2, giving 2+2, and "  ab" is
        // measured.
        String str;
        if (this.text == null || this.text.length() == 0) {
            return 0;
        }
        String trimLeft = Utils.trimLeft(this.text);
        str = trimLeft;
        int length = trimLeft.length();
        int indexOf = str.indexOf(32);
        int i = indexOf;
        if (indexOf < 0) {
            i = length;
        }
        int indexOfPunctuation = TextWrapper.indexOfPunctuation(str, 0);
        int i2 = indexOfPunctuation;
        if (indexOfPunctuation < 0) {
            i2 = length;
        }
        int i3 = i2;
        if (i2 < i) {
            i = i3 + 1;
        }
        int i4 = i + (this.text.length() - length);
        int i5 = i4;
        int measureText = measureText(this.text.substring(0, i4));
        return measureText;
    }

    /**
     * i and i2 are the position and i3 the available width. The bounds get the text width (or i3
     * when there is a child) plus 12 for button items, at least getFixedWidth(), and always one
     * line height plus the button pad.
     */
    protected void layout(int i, int i2, int i3) {
        String[] strArr;
        int i4;
        int i5 = i;
        int i6 = i2;
        int i7 = i3;
        this.truncated = false;
        TextWrapper wrapper = Screen.getTextWrapper(this.fontId);
        this.bounds.setPosition(i5, i6);
        // Set to 1 when there is text; i10 turns off splitting for links that are not simple.
        int i8 = (this.text == null || this.text.length() <= 0) ? 0 : 1;
        int length = i8;
        int i9 = 1;
        if (this instanceof Link) {
            i9 = Link.isSimple(this) ? 1 : 0;
        }
        int i10 = i9;
        int i11 = 0;
        if (Link.isButtonItem(this)) {
            i11 = this.lineSpacing;
        }
        int i12 = i11;
        boolean z = false;
        if (this instanceof Link) {
            z = true;
        }
        boolean z2 = z;
        // The child's width is reserved, and lineCount is 1 plus the child height in whole text
        // lines. The text is wrapped into the remaining width. If the wrapper returns more pieces
        // than that, its last piece is rewrapped at the full width i3 with no line limit.
        if (this.childCount > 0) {
            this.children[0].layout(i5 + this.gap2, i6 + i12, i7);
            this.textHeight = this.children[0].bounds.getWidth2();
            this.lineCount = 1 + (this.children[0].bounds.getHeight() / wrapper.getHeight());
            Vector vector = new Vector();
            int i13 = i7 - this.textHeight;
            String[] split = wrapper.wrap(this.text, i13, this.lineCount, true);
            this.lineCount = Math.min(this.lineCount, split.length);
            for (int i14 = 0; i14 < this.lineCount; i14++) {
                vector.addElement(split[i14]);
            }
            if (split.length > this.lineCount) {
                String[] split2 = wrapper.wrap(split[split.length - 1], i7, -1, true);
                for (int i15 = 0; i15 < split2.length; i15++) {
                    vector.addElement(split2[i15]);
                }
            }
            this.lines = new String[vector.size()];
            vector.copyInto(this.lines);
        } else {
            if (length != 0 && i10 != 0) {
                Vector vector2 = new Vector();
                String str = this.text;
                String str2 = str;
                if (str.length() > 0) {
                    if (!z2) {
                        strArr = wrapper.wrap(str, i7, 1, true);
                    } else {
                        strArr = wrapper.wrap(str, i7, 1, 0, false);
                    }
                    this.lines = strArr;
                } else {
                    this.lines = new String[]{""};
                }
                String[] strArr2 = this.lines;
                // The label keeps only the first line. Hyphens the wrapper reports are subtracted
                // so they do not count as consumed source characters: a first line "abcdefgh-"
                // with one hyphen consumes 8 characters, and the remainder starts at index 8.
                this.text = strArr2[0];
                int length2 = strArr2[0].length() - TextWrapper.getHyphenCount();
                int i16 = length2;
                // Text that does not fit is split off into a new label after a line break.
                if (length2 < str2.length()) {
                    this.truncated = true;
                    vector2.isEmpty();
                    // The replacement order is a copy with the first line, a ColorBox, then a copy
                    // with the left-trimmed remainder; this label is passed to insertChildren as
                    // the anchor.
                    Label cloneWithText = cloneWithText(this, this.lines[0]);
                    vector2.isEmpty();
                    vector2.addElement(cloneWithText);
                    vector2.addElement(new ColorBox(this.screen));
                    vector2.addElement(cloneWithText(this, Utils.trimLeft(str2.substring(i16))));
                }
                if (!vector2.isEmpty()) {
                    Node[] nodeArr = new Node[vector2.size()];
                    vector2.copyInto(nodeArr);
                    this.parent.insertChildren(this, nodeArr);
                }
            }
            if (length != 0) {
                i4 = wrapper.stringWidth(this.text);
            } else {
                i4 = 0;
            }
            i7 = i4;
        }
        // Button items get the indent on both sides.
        int i17 = i7 + (i12 != 0 ? this.indent << 1 : 0);
        if (getFixedWidth() > i17) {
            i17 = getFixedWidth();
        }
        this.bounds.setSize(i17, (1 * wrapper.getHeight()) + i12);
    }

    public final boolean isTruncated() {
        return this.truncated;
    }

    /**
     * A Link is copied through the Link constructor, so split pieces keep the subclass.
     */
    private static Label cloneWithText(Label label, String str) {
        Label label2;
        Label label3 = null;
        if (label instanceof Link) {
            label2 = new Link((Link) label, str);
        } else if (label instanceof Label) {
            label2 = new Label(label, str);
        } else {
            label2 = null;
        }
        label3 = label2;
        return label3;
    }

    /**
     * Buttons draw their text centered (anchor 1) at the horizontal middle and gap2 lower.
     * Decorations use the line height minus 2 and sit on the bottom edge.
     */
    protected void paint(Graphics graphics) {
        if (this.childCount > 0) {
            this.children[0].paint(graphics);
        }
        if (this.text == null || this.text.length() == 0) {
            return;
        }
        boolean z = false;
        if (this instanceof Link) {
            z = ((Link) this).isButton();
        }
        int i = z ? 1 : 0;
        TextWrapper wrapper = Screen.getTextWrapper(this.fontId);
        int i2 = 0;
        int height = wrapper.getHeight() - 2;
        int bottom = this.bounds.getBottom();
        int y = this.bounds.getY();
        int width = this.bounds.getWidth2();
        int x = this.bounds.getX();
        if (i != 0) {
            y += this.gap2;
            i2 = 1;
        }
        wrapper.getHeight();
        boolean hasParams = Link.hasParams(this);
        int i3 = Theme.colorFaceDefault;
        graphics.setColor(i3);
        if (this.decoration == 2) {
            Rect.fillRect(graphics, x, bottom - height, width, height + 1, i3);
        }
        if (this.decoration == 1) {
            if (hasParams) {
                Utils.drawDashedHLine(graphics, x, bottom, width);
            } else {
                graphics.drawLine(x - 1, bottom, x + width, bottom);
            }
        } else if (this.decoration == -1) {
            Utils.drawDashedHLine(graphics, x, bottom, width);
        }
        if (i != 0) {
            x += this.bounds.getWidth2() / 2;
        }
        wrapper.drawString(this.text, x, y, i2, graphics);
        if (this.decoration == -2) {
            Utils.drawDashedRect(graphics, this.bounds.getX(), bottom - height, width, height);
        }
    }

    public final String getText() {
        return this.text;
    }

    public int getContentWidth() {
        return measureText(this.text);
    }

    private int measureText(String str) {
        String str2 = str;
        // Measures with text wrapper 2 for links and 0 otherwise, whatever fontId holds.
        TextWrapper textWrapper = this instanceof Link ? Screen.getTextWrapper(2) : Screen.getTextWrapper(0);
        int stringWidth = textWrapper.stringWidth(str2);
        return stringWidth;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cn");
    }

    public static void staticSuperCleaningRoutine() {}

}
