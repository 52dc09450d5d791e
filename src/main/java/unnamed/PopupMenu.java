/*
 * Contains two independent parts. The first is a drop-down list for a ChoiceItem2 that opens below
 * or above the item, tracks the first visible row (top) and the highlighted row (selected), and
 * reports pointer outcomes through the owner's pointerResult field. The second is a set of static
 * HTML helpers: wrapBody trims and brackets markup with body tags, and parseHtml scans the markup
 * into HtmlElement arrays. parseHtml recurses into structure tags and sends text runs through
 * addText, which can split text around smile codes into image elements.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class PopupMenu {
    private Screen owner;
    private ChoiceItem2 item;
    private boolean showing;

    private Rect listRect;
    private int itemHeight;
    private int top;
    private int visible;

    private int selected;
    private int count;
    private TextWrapper renderer;

    static {
        CalraRel.classLoaded("de");
    }

    /**
     * The no-argument constructor below leaves owner and listRect null, so open, hitTest and
     * onPointer need this one.
     */
    public PopupMenu(Screen owner) {
        this.listRect = new Rect();
        this.owner = owner;
    }

    /**
     * Lays the list out from the item's bounds and the renderer's line height, then copies the
     * item's current index into selected.
     */
    public final void open(ChoiceItem2 item, TextWrapper renderer) {
        this.itemHeight = renderer.getHeight();
        this.item = item;
        count = this.item.getOptions().length;
        this.renderer = renderer;

        int y = item.bounds.getBottom();
        boolean expandDown;
        int listHeight = itemHeight * count;
        int available;
        int availableDown = galaxy.GalaxyCanvas.screenHeight - 20 - item.bounds.getBottom();
        int availableUp = item.bounds.getY();
        // Example: itemHeight 20 with 8 options, 100 px below and 200 px above: the 160 px list
        // does not fit below, and there is less room below than above, so it opens upward.
        if (availableDown >= listHeight || availableDown >= availableUp) { //The list fits below, or there is at least as much room below as above
            expandDown = true;
            available = availableDown;
            galaxy.GameMidlet.sout("expand down");
        } else {
            expandDown = false;
            available = availableUp;
            galaxy.GameMidlet.sout("expand up");
        }

        // Continuing the example: 200 / 20 = 10 rows fit, capped to 8, so the list is 160 px tall
        // and starts 160 px above the item.
        this.visible = available / this.itemHeight;
        this.visible = Math.min(this.visible, count);

        int listHeightVisible = this.visible * this.itemHeight;
        if (!expandDown) {
            y = item.bounds.getY() - listHeightVisible;
        }
        this.listRect.setPosition(item.bounds.getX(), y);
        this.listRect.setSize(item.bounds.getWidth2() - 4, listHeightVisible);

        this.selected = item.getIndex();
        this.top = this.selected;
        // Keeps the last page full. Example: 8 options, 5 visible rows and selected 6 give top 3.
        if (this.top >= this.count - this.visible) {
            this.top = this.count - this.visible;
        }
        this.showing = true;
    }

    public final boolean hitTest(int x, int y) {
        return this.listRect.contains(x, y);
    }

    public final void close() {
        this.item = null;
        this.showing = false;
    }

    public final boolean isOpen() {
        return this.showing;
    }

    /**
     * Sets pointerResult to -1 for a tap outside the list, 0 when the tap moved the selection, and
     * 1 when it hit the row already selected. Example: top 2, dy 45 and row height 20 select row
     * 4.
     */
    public final void onPointer(int x, int y) {
        this.owner.pointerResult = -1;
        if (this.listRect.contains(x, y)) {
            int dy = y - this.listRect.getY();
            int previous = this.selected;
            this.selected = this.top + dy / this.renderer.getHeight();
            this.owner.pointerResult = 0;
            if (this.selected == previous) {
                this.owner.pointerResult = 1;
            }
        }
    }

    /**
     * Applies the selection only when the last pointer event landed inside the list.
     */
    public final void confirm() {
        if (this.owner.pointerResult < 0) {
            return;
        }

        this.selectCurrent();
    }

    public final void selectCurrent() {
        this.item.setIndex(this.selected);
        this.close();
    }

    /**
     * Scrolling moves the viewport and pulls the selection back inside it, while moveUp and
     * moveDown move the selection and scroll to follow it.
     */
    public final void scrollUp() {
        this.top--;
        this.clampScroll();
    }

    public final void scrollDown() {
        this.top++;
        this.clampScroll();
    }

    public final void moveUp() {
        this.selected--;
        this.ensureVisible();
    }

    public final void moveDown() {
        this.selected++;
        this.ensureVisible();
    }

    /**
     * Clamps selected to [0, count-1], then shifts top by the smallest amount that keeps it
     * visible. Example: visible 5, top 0 and selected 5 give top 1.
     */
    private void ensureVisible() {
        if (this.selected < 0) {
            this.selected = 0;
        } else if (this.selected >= this.count) {
            this.selected = this.count - 1;
        }

        if (this.selected < this.top) {
            this.top = this.selected;
        } else if (this.selected >= this.top + this.visible) {
            this.top = this.selected - this.visible + 1;
        }
    }

    /**
     * Keeps top within [0, count - visible], then clamps selected into the visible rows.
     */
    private void clampScroll() {
        if (this.top < 0) {
            this.top = 0;
        } else if (this.top + this.visible >= this.count) {
            this.top = this.count - this.visible;
        }

        if (this.selected < this.top) {
            this.selected = this.top;
        } else if (this.selected >= this.top + this.visible) {
            this.selected = this.top + this.visible - 1;
        }
    }

    public final void paint(Graphics graphics) {
        if (this.showing) {
            int start = this.top;
            int end = start + this.visible;
            int y = this.listRect.getY();
            int x = this.listRect.getX();
            int width = this.listRect.getWidth2();

            // Draws the list background, then clips drawing to the list so rows cannot spill
            // outside it; applyClip restores the canvas clip afterwards.
            this.listRect.fill(graphics, 10526880);
            this.listRect.setClip(graphics);

            String[] options = this.item.getOptions();
            for (int i = start; i < end; i++) {
                if (i == this.selected) {
                    graphics.setColor(galaxy.Theme.colorFrame);
                    graphics.fillRect(x, y, width, this.itemHeight);
                }
                // Text is drawn 2 px in from the left edge and 1 px above the row top.
                this.renderer.drawString(options[i], x + 2, y - 1, 0, graphics);
                y += this.itemHeight;
            }

            galaxy.GalaxyCanvas.applyClip(graphics);
        }
    }

    public final int getItemHeight() {
        return this.itemHeight;
    }

    public PopupMenu() {
    }

    /**
     * Drops anything before a "<body" that is not at the start, adds "<body>" when none exists,
     * and appends "</body>" when no closing tag exists. Example: "<html><body>x" becomes
     * "<body>x</body>".
     */
    public static String wrapBody(String html) {
        try {
            int index = html.indexOf("<body");
            if (index > 0) {
                html = html.substring(index);
            } else if (index < 0) {
                html = "<body>" + html;
            }
            index = html.indexOf("</body");
            if (index < 0) {
                html = html + "</body>";
            }
            System.gc();
        } catch (Exception e) {
            // Ignore
        }
        return html;
    }

    /**
     * Returns a flat list of HtmlElement objects, or null if nothing was produced. Text between
     * recognised tags becomes p elements, while unknown tags stay in the text. Any exception stops
     * parsing and keeps the elements found so far.
     */
    public static HtmlElement[] parseHtml(String html) {
        Vector vect = new Vector();
        String tag = "";
        String val;
        int pos1 = 0;
        int pos2;
        int pos3;
        int tmp;
        int lastTextStart = 0;
        boolean last = false;
        int sourceLength = html.length();

        try {
            while (!last) {
                pos1 = html.indexOf('<', pos1);
                // The tag name runs from after '<' up to the first space or '>', whichever comes
                // first.
                tmp = html.indexOf(' ', pos1);
                pos3 = html.indexOf('>', pos1);
                if (pos3 < 0) {
                    pos3 = sourceLength;
                }
                if (tmp > pos3 || tmp < 0) {
                    tmp = pos3;
                }
                if (pos1 >= 0) {
                    // An empty name, as in "<>" or "< ", is skipped.
                    if (tmp < pos1 + 2) {
                        pos1 = tmp + 1;
                        continue;
                    }
                    tag = html.substring(pos1 + 1, tmp);
                    if (!HtmlElement.isKnownTag(tag)) {
                        pos1 = tmp + 1;
                        continue;
                    }
                }
                // Emits the text between the previous element and this tag. When no '<' remains,
                // the rest of the input becomes the last text run.
                if (pos1 > lastTextStart) {
                    val = html.substring(lastTextStart, pos1);
                    addText(val, vect, false);
                } else if (pos1 < 0) {
                    val = html.substring(lastTextStart);
                    addText(val, vect, false);
                    break;
                }
                // Matches "br" and three-character names starting with "br", such as "br/".
                if ((tag.length() == 2 || tag.length() == 3) && tag.startsWith("br")) {
                    int i;
                    pos2 = pos1 + 3;
                    i = html.indexOf(">", pos2);
                    if (i < 0) {
                        i = sourceLength;
                    }
                    tmp = html.indexOf("<", pos2);
                    // A br element is produced only if no '<' appears before its '>'.
                    if (tmp <= 0 || tmp >= i) {
                        vect.addElement(new HtmlElement("br"));
                        pos1 = i + 1;
                        lastTextStart = pos1;
                        if (pos1 >= sourceLength) {
                            last = true;
                        }
                        continue;
                    } else {
                        // Unclosed br: it stays part of the next text run
                        lastTextStart = pos1;
                        pos1 = tmp;
                        continue;
                    }
                }
                HtmlElement el = new HtmlElement(tag);
                vect.addElement(el);
                pos2 = pos1 + tag.length() + 1;
                do {
                    galaxy.GalaxyCanvas.repaintThrottled();
                    pos3 = html.indexOf('>', pos2);
                    tmp = html.indexOf('=', pos2);
                    int tmp2 = html.indexOf("/>", pos2);
                    // Attribute parsing stops when the next '=' lies past the tag's '>', after a
                    // "/>", or does not exist.
                    if (pos3 < tmp || (tmp2 >= 0 && tmp2 < tmp) || tmp < 0) {
                        break;
                    }
                    String attrKey = html.substring(pos2, tmp).trim();
                    // Finds the opening quote after '=', then the first unescaped closing quote.
                    // Example: title="a \"b\"" yields the value a "b" after the two replacements
                    // below.
                    pos3 = findClosingQuote(html, '\"', '\\', tmp);
                    tmp = findClosingQuote(html, '\"', '\\', pos3 + 1);

                    String attrValue = html.substring(pos3 + 1, tmp);
                    attrValue = galaxy.Utils.replace(attrValue, "\\\"", "\"");
                    attrValue = galaxy.Utils.replace(attrValue, "\\\\", "\\");
                    el.putAttribute(attrKey, attrValue);
                    pos2 = tmp + 1;
                } while (true);
                int tmp2 = html.indexOf("/>", pos2);

                // A "/>" before the tag's '>' makes the element self-closing, with no children or
                // text.
                if (tmp2 >= 0 && tmp2 < pos3) {
                    pos3 = tmp2 + 2;
                } else {
                    String closeTag = "</" + tag;
                    // The first "</tag" after the opening tag closes the element.
                    int end = html.indexOf(closeTag, pos3);
                    // With no closing tag found the element stays empty and scanning resumes after
                    // the tag's closing bracket.
                    if (end > 0) {
                        if (HtmlElement.isStructureTag(tag)) {
                            // Structure tags are parsed recursively from their inner markup; other
                            // tags keep that markup as plain text.
                            String chtml = html.substring(pos3 + 1, end);
                            if (tag.equals("table")) {
                                chtml = TextWrapper.normalizeText(chtml);
                            }
                            HtmlElement[] children = parseHtml(chtml); //We pass the html that is inside the tags

                            el.setChildren(children);
                            if (tag.equals("table")) {
                                for (int x = 0; x < children.length; x++) {
                                    if (!children[x].tagName.equals("table") && !children[x].tagName.equals("tr") && !children[x].tagName.equals("td")) {
                                        galaxy.GameMidlet.sout("in table = " + children[x].tagName);
                                    }
                                }
                            }
                        } else {
                            el.setText(html.substring(pos3 + 1, end));
                        }
                        // Resumes just past "</tag" plus one character, which assumes '>' follows
                        // the name directly.
                        pos3 = end + closeTag.length() + 1;
                    } else if (pos3 >= 0) {
                        pos3++;
                    }
                }
                if (pos3 >= sourceLength) {
                    last = true;
                } else {
                    lastTextStart = pos3;
                    pos1 = pos3;
                }
            }
        } catch (Exception e) {
        }

        if (vect.isEmpty()) {
            return null;
        }
        return toArray(vect);
    }

    private static HtmlElement[] toArray(Vector vect) {
        HtmlElement[] elements = new HtmlElement[vect.size()];
        vect.copyInto(elements);
        return elements;
    }

    /**
     * Returns the index of the first '"' at or after from that is preceded by an even number of
     * backslashes. Example: for x\\" the two backslashes cancel out, so the quote counts. Returns
     * -1 (or 0) when no such quote exists past position 0.
     */
    private static int findClosingQuote(String html, char quote, char escape, int from) {
        int index;
        for (; (index = html.indexOf('"', from)) > 0; from = index + 1) {
            // A quote preceded by an odd number of backslashes is escaped
            int escapes = 0;
            int j = index - 1;
            while (j >= 0 && html.charAt(j) == '\\') {
                j--;
                escapes++;
            }
            if (escapes % 2 == 0) {
                break;
            }
        }
        return index;
    }

    public static void addText(String s, Vector vect, boolean withImages) {
        HtmlElement el;
        // Blank text, or any call with withImages false, produces a single p element holding the
        // string unchanged.
        if (s.trim().length() == 0 || !withImages) {
            el = new HtmlElement("p");
            el.setText(s);
            vect.addElement(el);
        } else {
            String[] tmp;
            int txtlen;
            int len;
            String tmp2 = s;
            while (tmp2 != null) {
                tmp = SmilePicker.findSmileCode(tmp2);
                if (tmp == null) {
                    el = new HtmlElement("p");
                    el.setText(tmp2);
                    vect.addElement(el);
                    break;
                } else {
                    len = tmp[0].length();
                    // The smile search gives the smile code, the text length before it, and the
                    // smile id as source; text before the tag becomes its own p element.
                    txtlen = Integer.parseInt(tmp[1]);
                    if (txtlen != 0) {
                        el = new HtmlElement("p");
                        el.setText(tmp2.substring(0, txtlen));
                        vect.addElement(el);
                    }
                    el = new HtmlElement("a");
                    el.putAttribute("image", "1");
                    el.putAttribute("src", tmp[2]);
                    el.putAttribute("w", "" + SmilePicker.getFrameWidth());
                    el.putAttribute("h", "" + SmilePicker.getFrameWidth());
                    vect.addElement(el);

                    // Example: for "hi :) there", if the search reports a 2-character code at
                    // offset 3, the result is p "hi ", the image element, and then " there" is
                    // scanned next.
                    txtlen += len;
                    if (txtlen < tmp2.length()) {
                        tmp2 = tmp2.substring(txtlen);
                    } else {
                        tmp2 = null;
                    }
                }
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("de");
    }

    /**
     * Has no static state to reset.
     */
    public static void staticSuperCleaningRoutine() {
    }
}
