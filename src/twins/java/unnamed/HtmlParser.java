/*
 * Contains two unrelated parts: an instance that shows a ChoiceItem's options as a pop-up list,
 * and static helpers that turn a small HTML subset into arrays of HtmlTag elements. open sizes and
 * places the pop-up from the ChoiceItem's bounds and selection, and the selection and scroll
 * helpers keep selectedIndex inside the visible window. handlePointer, confirmIfPressed and
 * commitSelection write the choice back to the ChoiceItem and close the pop-up, and draw paints
 * the window while it is open. For markup, wrapBody encloses the text in body tags, parseHtml
 * scans tags and attributes and recurses into block tags, and addText turns plain text runs into p
 * elements, optionally split around images reported by Layout.parseSmile.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.SkinManager;
import galaxy.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class HtmlParser
{
    static
    {
        CalraRel.classLoaded("w");
    }

    /**
     * handlePointer reports its outcome in the host's pointerResult, which confirmIfPressed then
     * reads.
     */
    private Screen2 host;
    private int selectedIndex;
    private int scrollOffset;
    /**
     * Number of rows that fit in the pop-up, never more than itemCount.
     */
    private int visibleCount;
    private int itemCount;
    private ChoiceItem listModel;
    private boolean visible;
    private Bounds bounds;
    private TextFormatter textRenderer;
    private int lineHeight;

    public HtmlParser(Screen2 host)
    {
        bounds = new Bounds();
        this.host = host;
    }

    public final void open(ChoiceItem listModel, TextFormatter textRenderer)
    {
        lineHeight = textRenderer.getFontHeight();
        int availableHeight;
        boolean expandDown;
        this.listModel = listModel;
        itemCount = this.listModel.getOptions().length;
        this.textRenderer = textRenderer;
        int boxY = listModel.bounds.getBottom();
        int neededHeight = lineHeight * itemCount;
        int topSpace = listModel.bounds.getY();
        int bottomSpace;
        // Opens upward only when the space below (screen height minus 20 minus the list's bottom)
        // cannot hold every row and is also smaller than the space above. E.g. with screen 320,
        // list top 230 and bottom 250, and 8 rows of 15: 50 is below both 120 and 230, so the
        // pop-up goes up.
        if ((bottomSpace = GameScreen.screenHeight - 20 - listModel.bounds.getBottom()) < neededHeight && bottomSpace < topSpace)
        {
            availableHeight = topSpace;
            expandDown = false;
            Midlet.sout("expand up");
        }
        else
        {
            availableHeight = bottomSpace;
            expandDown = true;
            Midlet.sout("expand down");
        }

        // Continuing the example, 230/15 = 15 rows fit, capped at the 8 items, which gives a
        // 120-pixel box ending at the list's top.
        visibleCount = availableHeight / lineHeight;
        visibleCount = Math.min(visibleCount, itemCount);
        int boxHeight = visibleCount * lineHeight;
        if (!expandDown)
            boxY = listModel.bounds.getY() - boxHeight;

        bounds.setPosition(listModel.bounds.getX(), boxY);
        // The pop-up is 4 pixels narrower than the list.
        bounds.setSize(listModel.bounds.getWidth() - 4, boxHeight);
        selectedIndex = listModel.getSelectedIndex();
        // The window starts at the selected row but is pulled back so it never runs past the last
        // item; e.g. 20 items, 5 visible and selection 18 give scrollOffset 15.
        scrollOffset = selectedIndex;
        if (scrollOffset >= itemCount - visibleCount)
            scrollOffset = itemCount - visibleCount;

        visible = true;
    }

    public final boolean containsPoint(int x, int y)
    {
        return bounds.contains(x, y);
    }

    /**
     * Dropping listModel means commitSelection and draw rely on a fresh open before use; draw
     * checks visible for this.
     */
    public final void close()
    {
        listModel = null;
        visible = false;
    }

    public final boolean isOpen()
    {
        return visible;
    }

    public final void handlePointer(int x, int y)
    {
        // pointerResult becomes -1 for a tap outside, 0 for a tap that selects a new row and 1 for
        // a tap on the row that was already selected.
        host.pointerResult = -1;
        if (bounds.contains(x, y))
        {
            int offsetY = y - bounds.getY();
            int previous = selectedIndex;
            // E.g. offsetY 37 with a 15-pixel font is row 2 of the window, plus scrollOffset.
            selectedIndex = scrollOffset + offsetY / textRenderer.getFontHeight();
            host.pointerResult = 0;
            if (selectedIndex == previous)
                host.pointerResult = 1;
        }
    }

    /**
     * Commits on any tap inside the pop-up, whether it is the first tap on a row or a repeat.
     */
    public final void confirmIfPressed()
    {
        if (host.pointerResult < 0)
            return;

        commitSelection();
    }

    public final void commitSelection()
    {
        // Writes the choice back to the list before close drops the reference.
        listModel.setSelectedIndex(selectedIndex);
        close();
    }

    public final void scrollUp()
    {
        --scrollOffset;
        clampScrollOffset();
    }

    public final void scrollDown()
    {
        ++scrollOffset;
        clampScrollOffset();
    }

    public final void selectPrevious()
    {
        --selectedIndex;
        keepSelectionVisible();
    }

    public final void selectNext()
    {
        ++selectedIndex;
        keepSelectionVisible();
    }

    /**
     * Clamps the selection to 0..itemCount-1, then scrolls the least amount that brings it into
     * view; e.g. 5 visible, offset 3 and selection moved to 8 give offset 4.
     */
    private void keepSelectionVisible()
    {
        if (selectedIndex < 0)
            selectedIndex = 0;
        else if (selectedIndex >= itemCount)
            selectedIndex = itemCount - 1;

        if (selectedIndex < scrollOffset)
        {
            scrollOffset = selectedIndex;
            return;
        }
        if (selectedIndex >= scrollOffset + visibleCount)
            scrollOffset = selectedIndex - visibleCount + 1;
    }

    /**
     * The reverse of keepSelectionVisible: the offset is clamped to 0..itemCount-visibleCount, and
     * the selection is moved to the nearest row still in view.
     */
    private void clampScrollOffset()
    {
        if (scrollOffset < 0)
            scrollOffset = 0;
        else if (scrollOffset + visibleCount >= itemCount)
            scrollOffset = itemCount - visibleCount;

        if (selectedIndex < scrollOffset)
        {
            selectedIndex = scrollOffset;
            return;
        }
        if (selectedIndex >= scrollOffset + visibleCount)
            selectedIndex = scrollOffset + visibleCount - 1;
    }

    public final void draw(Graphics graphics)
    {
        if (!visible)
            return;


        int endIndex = scrollOffset + visibleCount;
        int y = bounds.getY();
        int x = bounds.getX();
        int w = bounds.getWidth();
        // Fills the box with a grey background and clips drawing to it so long option text stays
        // inside, then restores the full-screen clip at the end.
        bounds.fill(graphics, 0xA0A0A0);

        bounds.clip(graphics);
        String[] options = listModel.getOptions();
        for (int index = scrollOffset; index < endIndex; index++)
        {
            if (index == selectedIndex)
            {
                graphics.setColor(SkinManager.colorTop);
                graphics.fillRect(x, y, w, lineHeight);
            }
            // Each option is drawn one pixel above its row's top with anchor 0.
            textRenderer.drawString(options[index], x + 2, y - 1, 0, graphics);
            y += lineHeight;
        }

        GameScreen.clipToScreen(graphics);
    }

    public final int getLineHeight()
    {
        return lineHeight;
    }

    /**
     * Leaves host and bounds null, so only the static helpers apply to such an instance.
     */
    public HtmlParser()
    {
    }

    /**
     * Encloses the markup in body tags. Anything before a "<body" found after the start is
     * dropped, a missing "<body" gets "<body>" prepended, and a missing "</body" gets "</body>"
     * appended. Exceptions are swallowed, so a null input comes back as null.
     */
    public static String wrapBody(String s)
    {
        try
        {
            int i = s.indexOf("<body");
            if (i > 0)
                s = s.substring(i);
            else
            {
                if (i < 0)
                    s = (new StringBuffer()).append("<body>").append(s).toString();
            }
            i = s.indexOf("</body");
            if (i < 0)
                s = (new StringBuffer()).append(s).append("</body>").toString();
            System.gc();
        }
        catch (Exception e)
        {
        }
        return s;
    }

    /**
     * Scans with cursor as the search position and textStart as the start of pending text. Text
     * before each recognised tag becomes a p element, br tags become br elements, and other tags
     * get attributes and then either recursively parsed children (block tags) or raw inner text.
     * An exception stops the scan and keeps what was collected; the result is null only if nothing
     * was collected.
     */
    public static HtmlTag[] parseHtml(String s)
    {
        boolean processed = false;
        Vector childNodes = new Vector();
        String tagName = "";
        int textStart = 0;
        int cursor = 0;
        int length = s.length();
        try
        {
            while (!processed)
            {
                int tagStart = s.indexOf('<', cursor);
                // The tag name ends at the first space or at '>', whichever comes first; a missing
                // '>' counts as the end of the string.
                int nameEnd = s.indexOf(' ', tagStart);
                int termPos;
                if ((termPos = s.indexOf('>', tagStart)) < 0)
                    termPos = length;
                if (nameEnd > termPos || nameEnd < 0)
                    nameEnd = termPos;
                // With no '<' left, tagStart is -1, so this block is skipped and the tail text is
                // emitted below.
                if (tagStart >= cursor)
                {
                    // Empty names such as "<>" and names HtmlTag.isKnownTag rejects are skipped
                    // without moving textStart, so they stay part of the surrounding text.
                    if (nameEnd < tagStart + 2)
                    {
                        cursor = nameEnd + 1;
                        continue;
                    }
                    tagName = s.substring(tagStart + 1, nameEnd);
                    if (!HtmlTag.isKnownTag(tagName))
                    {
                        cursor = nameEnd + 1;
                        continue;
                    }
                }
                // addText with wrap false always yields one p element holding the text.
                if (tagStart > textStart)
                {
                    addText(s.substring(textStart, tagStart), childNodes, false);
                }
                else if (tagStart < 0)
                {
                    addText(s.substring(textStart), childNodes, false);
                    return toArray(childNodes);
                }
                // Names of length 2 or 3 starting with "br" cover forms such as "<br>" and
                // "<br/>".
                if ((tagName.length() == 2 || tagName.length() == 3) && tagName.startsWith("br"))
                {
                    int afterBr = tagStart + 3;
                    int closePos = s.indexOf(">", afterBr);
                    // an unterminated <br at the end must not restart the scan from the beginning
                    if (closePos < 0)
                        closePos = length;
                    int nextOpen;
                    // If another '<' comes before this br's '>', scanning resumes at that '<' with
                    // textStart still at the br, so the fragment is kept as text.
                    if ((nextOpen = s.indexOf("<", afterBr)) > 0 && nextOpen < closePos)
                    {
                        cursor = nextOpen;
                        textStart = tagStart;
                    }
                    else
                    {
                        childNodes.addElement(new HtmlTag("br"));
                        // Otherwise a br element is added and both positions move past its '>'.
                        textStart = cursor = closePos + 1;
                    }
                    if (cursor >= length)
                        processed = true;
                    continue;
                }

                HtmlTag currentTag = new HtmlTag(tagName);
                childNodes.addElement(currentTag);
                // Attribute parsing starts right after the name.
                cursor = nameEnd;
                int closePos;
                int selfClosePos;
                do
                {
                    GameScreen.repaintThrottled();
                    closePos = s.indexOf('>', cursor);
                    int equalsPos = s.indexOf('=', cursor);
                    selfClosePos = s.indexOf("/>", cursor);
                    // An '=' counts as an attribute only if it exists and comes before both the
                    // tag's '>' and any "/>"; otherwise the attribute loop ends.
                    if (closePos >= equalsPos && (selfClosePos < 0 || selfClosePos >= equalsPos) && equalsPos >= 0)
                    {
                        int attributeNameStart = cursor;
                        String source = s;
                        HtmlTag parentTag = currentTag;
                        // The name is the trimmed text up to '='. The value lies between the next
                        // unescaped double quote and the following one, and then the \" and \\
                        // escapes are undone; e.g. title="a\"b" stores a"b.
                        int attributeNameEnd = source.indexOf('=', attributeNameStart);
                        String attributeName = source.substring(attributeNameStart, attributeNameEnd).trim();
                        int attributeValueStart = findClosingQuote(source, '\"', '\\', attributeNameEnd);
                        int attributeValueEnd = findClosingQuote(source, '\"', '\\', attributeValueStart + 1);
                        String attributeValue = source.substring(attributeValueStart + 1, attributeValueEnd);
                        attributeValue = Util.replaceAll(attributeValue, "\\\"", "\"");
                        attributeValue = Util.replaceAll(attributeValue, "\\\\", "\\");
                        parentTag.setAttribute(attributeName, attributeValue);
                        // Scanning resumes after the closing quote, so a quoted value may contain
                        // '>' or '='.
                        cursor = attributeValueEnd + 1;
                        continue;
                    }
                    break;
                } while (true);
                // A "/>" before the next '>' ends the element with no content, and scanning
                // resumes after it.
                if (selfClosePos >= 0 && selfClosePos < closePos)
                {
                    closePos = selfClosePos + 2;
                }
                else
                {
                    String closingTag = (new StringBuffer()).append("</").append(tagName).toString();
                    int closingPos;
                    // Otherwise the element ends at the first "</name" after its opening '>'; when
                    // there is none, the element gets no content.
                    if ((closingPos = s.indexOf(closingTag, closePos)) > 0)
                    {
                        if (HtmlTag.isBlockTag(tagName))
                        {
                            // Table contents pass through TextFormatter.transliterate before
                            // parsing, and any direct child other than table, tr or td is logged.
                            if (tagName.equals("table"))
                            {
                                int k = 0;
                                String temp = s.substring(closePos + 1, closingPos);
                                temp = TextFormatter.transliterate(temp);
                                HtmlTag tempItems[] = parseHtml(temp);
                                currentTag.setChildren(tempItems);
                                for (k = 0; k < tempItems.length; k++)
                                    if (!tempItems[k].tagName.equals("table") && !tempItems[k].tagName.equals("tr") && !tempItems[k].tagName.equals("td"))
                                        Midlet.sout((new StringBuffer()).append("in table = ").append(tempItems[k].tagName).toString());

                            }
                            else
                            {
                                HtmlTag tempItems[] = parseHtml(s.substring(closePos + 1, closingPos));
                                currentTag.setChildren(tempItems);
                            }
                        }
                        else
                        {
                            // Non-block tags keep their inner markup as unparsed text.
                            String text = s.substring(closePos + 1, closingPos);
                            currentTag.setText(text);
                        }
                        // Skips "</name" plus one more character, the expected '>'; e.g. "</b>" at
                        // 40 resumes at 44.
                        closePos = closingPos + closingTag.length() + 1;
                    }
                    else if (closePos >= 0)
                    {
                        // With no closing tag, scanning resumes after the opening '>'.
                        closePos = closePos + 1;
                    }
                }
                if (closePos >= length)
                {
                    processed = true;
                }
                else
                {
                    // The next text run starts where the element ended.
                    textStart = closePos;
                    cursor = closePos;
                }
            }
        }
        catch (Exception e)
        {
        }
        if (childNodes.isEmpty())
        {
            return null;
        }
        else
        {
            return toArray(childNodes);
        }
    }

    private static HtmlTag[] toArray(Vector vector)
    {
        HtmlTag items[] = new HtmlTag[vector.size()];
        vector.copyInto(items);
        return items;
    }

    /**
     * Returns the index of the next double quote at or after from that follows an even number of
     * backslashes, or -1 when none is left; e.g. a quote after one backslash is skipped, one after
     * two is accepted.
     */
    private static int findClosingQuote(String s, char quote, char escape, int from)
    {
        int j;
        for (j = s.indexOf('"', from); j > 0;)
        {
            int k = 0;
            for (int k1 = j - 1; k1 >= 0 && s.charAt(k1) == '\\';)
            {
                k1--;
                k++;
            }

            // An even count means the backslashes escape each other, so the quote itself ends the
            // value.
            if (k % 2 == 0)
                break;
            j = s.indexOf('"', j + 1);
        }

        return j;
    }

    /**
     * Blank text, or any text when wrap is false, becomes one p element. Otherwise the text is
     * split at each match Layout.parseSmile reports as matched text, start offset and image
     * source. Text before a match becomes a p, the match becomes an a element with image=1, that
     * src and a square size from Layout.getCellSize, and scanning continues after the match.
     */
    public static void addText(String text, Vector vector, boolean wrap)
    {
        if (text.trim().length() == 0 || !wrap)
        {
            HtmlTag row = new HtmlTag("p");
            row.setText(text);
            vector.addElement(row);
            return;
        }

        String remaining = text;
        int currentObject = 0;
        int cursor = -1;
        HtmlTag element;

        while (remaining != null)
        {
            String tokens[];
            if ((tokens = Layout.parseSmile(remaining)) == null)
            {
                element = new HtmlTag("p");
                element.setText(remaining);
                vector.addElement(element);
                return;
            }

            String smile = tokens[0];
            // E.g. a 2-character match at offset 3 in a 10-character string emits a 3-character p
            // and the image, then continues with the last 5 characters.
            if ((cursor = Integer.parseInt(tokens[1])) != 0)
            {
                element = new HtmlTag("p");
                element.setText(remaining.substring(0, cursor));
                vector.addElement(element);
            }

            element = new HtmlTag("a");
            element.setAttribute("image", "1");
            element.setAttribute("src", tokens[2]);
            element.setAttribute("w", (new StringBuffer()).append("").append(Layout.getCellSize()).toString());
            element.setAttribute("h", (new StringBuffer()).append("").append(Layout.getCellSize()).toString());

            vector.addElement(element);
            // A match that reaches the end of the string ends the loop without an empty trailing
            // p.
            if ((currentObject = cursor + smile.length()) < remaining.length())
                remaining = remaining.substring(currentObject);
            else
                remaining = null;
        }
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("w");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
