/*
 * Builds a scrollable chat log, turning each added message into one or more wrapped TextRow2 rows
 * kept oldest first in a Vector, and paints the rows between scrollPos and scrollEnd beside a
 * scroll bar. Both addMessage overloads go through addMessageInternal, which splits the text into
 * MessagePart pieces, lays them out with createLine and appendParts, trims the oldest rows, and
 * then resyncs scrollMax, the scroll position and the cursor. When autoScroll is set, a cursor
 * selects a whole message: every row whose getX() equals selectedType is highlighted, and
 * moveCursor and setCursor keep it on the visible page. updateScroll adds a one-time idle notice,
 * and taps, keys and toggleMode scroll, move the cursor or switch compact mode through setMode,
 * which runs layout again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.GalaxyCanvas;
import galaxy.Messages;
import galaxy.ScrollBar;
import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

/**
 * Scrollable chat log with a compact and a full view.
 */
public final class ChatLog2 extends Dialog {

    /** Maximum number of entries kept in the log, 50 by default. */
    private int maxEntries = 50;

    /**
     * Holds the rows in display order, oldest first. One message can span several consecutive
     * rows, all built with the same messageCounter value. scrollPos, scrollEnd and cursorIndex are
     * indexes into this Vector.
     */
    private Vector entries;

    /** Width taken from the dialog width to get the text column width. */
    private int indentWidth = 18;

    /**
     * Set by layout to headerHeight plus 4, and used there only to work out pageSize.
     */
    private int firstLineY;

    /**
     * Set by layout to 5 plus the border width.
     */
    private int headerHeight;

    /**
     * Row height.
     */
    private int lineHeight = FontFactory.getSlotHeight(2);

    /**
     * Scroll bar drawn beside the rows; it is moved with jumpTo() whenever scrollPos changes.
     */
    private ScrollBar cursorPainter;

    /**
     * Passed to setSize() while compact is not set.
     */
    private int normalColor;

    /**
     * Passed to setSize() while compact is set.
     */
    private int selectedColor;

    /**
     * Selects which colour field updateFontColors passes to setSize. It also enables held-key
     * paging in pollUpdate, and it exempts the view from the 3-row limit that layout applies on
     * screens 160 px tall or less.
     */
    private boolean compact;

    /**
     * Index in entries of the row under the cursor.
     */
    private int cursorIndex;

    /** Message number of the selected row, -1 means none */
    private int selectedType;

    /**
     * Enables the message cursor, which follows new messages.
     */
    private boolean autoScroll = true;

    /** Time of the last message activity */
    private long lastInputTime;

    /** Idle time in milliseconds before the idle notice is added */
    private long idleTimeout = 300000L; // 5 min

    /** Flag indicating whether the idle notice has been added (true = already added, false = not yet) */
    private boolean idleNoticeSent;

    /**
     * Prefix messages with a timestamp.
     */
    private static boolean debugEnabled;
    
    /**
     * Incremented once for each accepted message before its rows are built, so all rows of that
     * message share one value. clear resets it to 0, so the next message gets 1.
     */
    private int messageCounter;

    /**
     * Time of a first tap that is waiting for a second one. It is set to -1 after a double tap or
     * a key press, and it starts at 0; both values stop double-tap detection until a new tap is
     * recorded.
     */
    private long lastTapTime;

    /** Double tap time window in milliseconds */
    private long doubleTapWindow = 500L;

    static {
        // Timestamps are on by default, so messages get a time prefix unless setDebug(false) is
        // called.
        CalraRel.classLoaded("ck");
        debugEnabled = true;
    }

    public ChatLog2(KeyState keyState) {
        super(keyState);
        // The log takes focus and starts empty, with its own scroll bar. The shared invalidId is
        // set from the theme, and reloadColors repeats that assignment.
        focusable = true;
        entries = new Vector();
        cursorPainter = new ScrollBar();
        hideIcon(false);
        invalidId = Theme.colorText;
    }

    public static void reloadColors() {
        invalidId = Theme.colorText;
    }

    /**
     * Splits text into MessageParts of plain text and emoticons. Emoticon parts hold the emoticon
     * text and its icon.
     *
     * @param text text to process
     * @return parsed Vector of MessageParts
     */
    private static Vector splitText(String text, int flags) {
        // On each pass, findSmileCode is asked about the remaining text. Its result is used as the
        // emoticon text, its start index and its frame id. Any text before the emoticon becomes a
        // plain part, then the emoticon part is added, and the loop continues after the emoticon.
        // For example, "hi :) x" with tag ":)" at start 3 gives "hi ", the emoticon, and then " x"
        // as the last plain part.
        Vector vector = new Vector();
        try {
            int next;
            for (; text != null; text = text.substring(next)) {
                String[] parts = SmilePicker.findSmileCode(text);
                if (parts == null) {
                    vector.addElement(new MessagePart(text, -1, -1));
                    return vector;
                }
                String tag = parts[0];
                int start = Integer.parseInt(parts[1]);
                if (start > 0) {
                    vector.addElement(new MessagePart(text.substring(0, start), -1, -1));
                }
                int id = Utils.parseIntSafe(parts[2]);
                vector.addElement(new MessagePart(SmilePicker.getFrame(id), tag, -1));
                next = start + tag.length();
                // Stops when the emoticon ends the text, so no empty plain part is added.
                if (next >= text.length()) {
                    return vector;
                }
            }
        } catch (Exception ignored) {
        }
        return vector;
    }

    /**
     * Add one message to the end of chat.
     *
     * @param name Contact name
     * @param type Tag stored in the message rows
     * @param text Message text
     * @param icon Icon shown after the name
     */
    public final TextRow2 addMessage(String name, int type, String text, AnimatedGroup icon) {
        // Uses kind 4 with no background. This produces a single "* name: " line with the icon and
        // the text, and no separate name rows.
        return addMessageInternal(name, type, text, 4, -1, icon);
    }

    /**
     * Add chat text with extended info.
     *
     * @param contactName    name or null.
     * @param contactId      tag stored in the message rows.
     * @param contactAddress message text.
     * @param textColor      message kind.
     * @param type           row background color, -1 for none.
     * @return chat item.
     */
    public final TextRow2 addMessage(String contactName, int contactId, String contactAddress, int textColor, int type) {
        return addMessageInternal(contactName, contactId, contactAddress, textColor, type, null);
    }

    /**
     * Here contactAddress carries the message text and textColor selects the message kind (1, 2,
     * 4, 5 or other). type is passed to every row's constructor, and contactId becomes every row's
     * tag. Null or empty text adds nothing and returns null.
     */
    private TextRow2 addMessageInternal(String contactName, int contactId, String contactAddress, int textColor, int type, AnimatedGroup icon) {
        if (contactAddress == null) {
            return null;
        }

        if (contactAddress.length() == 0) {
            return null;
        }

        // These are captured before any rows are added, so the non-autoScroll branch below can
        // tell whether the view was already at the bottom. For example, scrollPos 10, pageSize 5
        // and scrollMax 15 give atEnd true.
        int oldCount = this.scrollMax;
        boolean atEnd = (this.scrollPos + this.pageSize >= this.scrollMax);
        TextRow2 chatItemFirstLine = null;

        try {
            String colorStr = "";
            // With debug on, colorStr becomes "(time) ". Otherwise it stays empty.
            if (debugEnabled) {
                String time = Utils.formatTime(System.currentTimeMillis());
                colorStr = "(" + time + ") ";
            }
            // Turns line-break tags into spaces so they wrap as ordinary text.
            contactAddress = Utils.replace(contactAddress, "<br>", " ");
            // name keeps the normalized raw name, which is stored on each row and used by the kind
            // 4 line, while contactName gets the prefix and colon.
            String name = TextWrapper.normalizeText(contactName);

            if (contactName != null) {
                contactName = colorStr + name + ":";
                contactAddress = " " + contactAddress;
            }

            // Keeps the text before any time prefix, for the kind 4 layout.
            String addressForVoice = contactAddress;

            // Kind 1 never gets the prefix in its text. Kind 5 gets the prefix as its name row
            // when no name was given. Every other kind gets the prefix added to its text, even if
            // the name line already has it.
            if (debugEnabled && textColor != 1) {
                if (textColor == 5) {
                    if (contactName == null) {
                        contactName = colorStr;
                    }
                } else {
                    contactAddress = colorStr + contactAddress;
                }
            }

            messageCounter++;

            Vector replacedAddress;
            // Kinds 1 and 5 have their emoticons parsed. Kind 4 builds its three parts directly
            // and clears contactName, so no name rows are made. Any other kind is kept as one
            // plain part.
            if (textColor == 1 || textColor == 5) {
                replacedAddress = splitText(contactAddress, -1);
            } else if (textColor == 4) {
                String message1 = addressForVoice;
                replacedAddress = new Vector();
                replacedAddress.addElement(new MessagePart("* " + name + ": ", -1, -1));
                MessagePart p = new MessagePart(icon, "", -1);
                replacedAddress.addElement(p);
                replacedAddress.addElement(new MessagePart(message1, -1, -1));
                contactName = null;
            } else {
                replacedAddress = new Vector();
                replacedAddress.addElement(new MessagePart(contactAddress, -1, -1));
            }

            int maxLineWidth = this.width - this.indentWidth;
            if (contactName != null) {
                // The name is wrapped in font 1, and each wrapped line gets its own new row. A
                // line whose index is among the hyphen positions is marked finished, so getAllText
                // joins it to the next row without a space.
                String[] nameLines = FontFactory.wrapText(contactName, maxLineWidth, -1, 1);
                int[] hyphenPositions = TextWrapper.getHyphenPositions();
                if (nameLines != null) {
                    for (int i = 0; i < nameLines.length; i++) {
                        chatItemFirstLine = createLine(this.entries, this.messageCounter, maxLineWidth, type, contactId, name);
                        int nameLineWidth = FontFactory.stringWidthIn(nameLines[i], 1);
                        chatItemFirstLine.addText(nameLines[i], 1, nameLineWidth);
                        if (Utils.contains(i, hyphenPositions)) {
                            chatItemFirstLine.markFinished(true);
                        }
                    }
                }
            }

            // Makes sure a row exists for the text to start on when no name rows were made.
            if (chatItemFirstLine == null) {
                chatItemFirstLine = createLine(this.entries, this.messageCounter, maxLineWidth, type, contactId, name);
            }

            int fontId;
            if (textColor == 1 || textColor == 5) {
                fontId = 2;
            } else {
                fontId = 1;
            }

            // The text continues on the last name row, so a short text can share the line with the
            // name.
            appendParts(this.entries, replacedAddress, chatItemFirstLine, fontId, maxLineWidth, this.messageCounter, type, contactId, name);
            // Trimming drops rows from the front. scrollMax must be set after trimming, so later
            // cursor math uses the real size.
            int trimmed = this.trimOldEntries();
            this.scrollMax = this.entries.size();

            // Shifts the view and the cursor back by the number of removed rows so they stay on
            // the same rows. For example, with 53 rows and a limit of 50, 3 are removed and
            // scrollPos 20 becomes 17.
            if (trimmed > 0) {
                setScrollPosition(this.scrollPos - trimmed, false);
                if (this.autoScroll) {
                    this.cursorIndex -= trimmed;
                }
            }

            // If the selected row belonged to the previous message, or this is the first message,
            // the cursor jumps to the newest row and so follows new messages. Otherwise it stays
            // on its index. For example, with messageCounter 7 and selectedType 6, the cursor
            // moves to scrollMax - 1.
            if (this.autoScroll) {
                if (this.selectedType != this.messageCounter - 1 && this.messageCounter != 1) {
                    this.setCursor(this.cursorIndex);
                } else {
                    this.setCursor(this.scrollMax - 1);
                }
            } else if (this.scrollPos == 0 && this.scrollMax > this.pageSize && oldCount < this.pageSize || atEnd) {
                setScrollPosition(this.scrollMax, false);
            }

            this.updateCursor();
            this.cursorPainter.jumpTo(this.scrollPos);
            // Only kinds 1 and 5 with a name, and kind 2, restart the idle timer. The kind 3 idle
            // notice does not.
            if ((textColor == 1 || textColor == 5) && contactName != null || textColor == 2) {
                // Reset the idle timer
                this.lastInputTime = System.currentTimeMillis();
                this.idleNoticeSent = false;
            }

        } catch (Exception ignored) {
        }

        // Returns the last name row, or the row the text started on when there is no name. On an
        // exception, rows already added stay in the log.
        return chatItemFirstLine;
    }

    /**
     * Places the parts one after another, starting a new row through createLine whenever space
     * runs out. Reassigning line only affects this method, so the caller's row reference does not
     * change.
     */
    private static void appendParts(Vector entries, Vector parts, TextRow2 line, int fontId, int maxLineWidth, int counter, int type, int colorIndex, String name) {
        try {
            int l = parts.size();

            for (int i = 0; i < l; ++i) {
                MessagePart part = (MessagePart) parts.elementAt(i);
                int partType = part.getKind();
                int freeWidth;
                String partValue;
                if (partType == 1) {
                    partValue = part.getLabel();
                    if (partValue != null && !partValue.equals("")) {
                        // A last part made only of whitespace is dropped.
                        if (i == l - 1 && partValue.trim().equals("")) {
                            break;
                        }

                        freeWidth = line.getFreeWidth();
                        // If less than 20 px is free, the text goes to a fresh full-width row
                        // without its leading spaces.
                        if (freeWidth < 20) {
                            line = createLine(entries, counter, maxLineWidth, type, colorIndex, name);
                            freeWidth = maxLineWidth;
                            partValue = Utils.trimLeft(partValue);
                        }

                        // After the first pass, each remaining piece of this part starts on a new
                        // row.
                        int looped = 0;

                        while (true) {
                            if (looped > 0) {
                                line = createLine(entries, counter, maxLineWidth, type, colorIndex, name);
                                freeWidth = maxLineWidth;
                                partValue = Utils.trimLeft(partValue);
                            }

                            ++looped;
                            if (partValue.length() <= 0) {
                                break;
                            }

                            // Only the first wrapped chunk is placed on each pass. The rest is
                            // wrapped again against the full width on the next row.
                            String[] chunks = FontFactory.wrapText(partValue, freeWidth, 1, fontId);
                            String chunk = chunks[0];
                            int realChunkWidth = FontFactory.stringWidthIn(chunk, fontId);
                            line.addText(chunk, fontId, realChunkWidth);
                            if (TextWrapper.getHyphenCount() > 0) {
                                line.markFinished(true);
                            }

                            // j is the chunk length minus TextWrapper.getHyphenCount(), and that
                            // many source characters are consumed. For example, a 5-character
                            // chunk with a count of 1 advances 4 characters.
                            int j = chunk.length() - TextWrapper.getHyphenCount();
                            if (j >= partValue.length()) {
                                break;
                            }

                            partValue = partValue.substring(j);
                        }
                    }
                } else {
                    // An icon that does not fit in the free width goes on a new row.
                    freeWidth = line.getFreeWidth();
                    if (freeWidth < part.getIconWidth()) {
                        line = createLine(entries, counter, maxLineWidth, type, colorIndex, name);
                    }

                    line.addView(part.getIcon(), part.getLabel());
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Removes rows from the front until at most maxEntries remain, and returns how many were
     * removed. Rows are counted singly, so the oldest message may lose only some of its rows.
     */
    private int trimOldEntries() {
        int removed = 0;
        if (this.entries.size() > this.maxEntries) {
            removed = this.entries.size() - this.maxEntries;

            for (int j = 0; j < removed; ++j) {
                this.entries.removeElementAt(0);
            }
        }

        return removed;
    }

    /**
     * Set quantity of entries in chat.
     */
    public final void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    /**
     * The new row is appended to entries right away, so every row created is part of the log even
     * before it gets content.
     */
    private static TextRow2 createLine(Vector entries, int messageCount, int width, int type, int id, String rawName) {
        TextRow2 line = new TextRow2(messageCount, width, type);
        line.setTag(id);
        line.setName(rawName);
        entries.addElement(line);
        return line;
    }

    public final void reload() {
        layout(this.scrollPos);
    }

    /**
     * For example, with a border of 2, headerHeight is 7 and firstLineY is 11. With a height of
     * 100 and lineHeight 15, pageSize is 89 / 15 = 5. itemHeight then sizes the scroll bar in
     * updateCursor.
     */
    private void layout(int topIndex) {
        this.updateFontColors();

        this.headerHeight = 5 + this.getBorderWidth();
        this.firstLineY = this.headerHeight + 4;
        this.pageSize = (this.height - this.firstLineY) / this.lineHeight;
        this.itemHeight = this.height;

        if (!this.compact && GalaxyCanvas.screenHeight <= 160) {
            this.pageSize = 3;
        }

        // Clamps the scroll position again, because pageSize may have changed.
        setScrollPosition(topIndex, false);

        this.updateCursor();
        this.cursorPainter.jumpTo(topIndex);
    }

    /**
     * Puts the scroll bar 10 px in from the right edge and gives it pageSize out of scrollMax as
     * its range. It must run after scrollMax or pageSize changes, or the bar goes out of step.
     */
    private void updateCursor() {
        int headerHeight = this.getBorderWidth();
        this.cursorPainter.setBounds(this.left + this.width - 10, this.top + headerHeight + 4, this.itemHeight - headerHeight - 9);
        this.cursorPainter.setRange(this.pageSize, this.scrollMax);
    }

    /*
    Paints the visible rows, highlighting the selected message.
     */
    public final int paint(Graphics g) {
        // -1 from the base paint means nothing is drawn; rows are painted only from scrollPos up to
        // scrollEnd.
        int headerHeight = super.paint(g);
        if (headerHeight == -1) {
            return -1;
        } else {
            // Rows start 5 px below the top, plus the border width only when the base paint
            // returned a positive value.
            int lineY = this.top + 5;
            if (headerHeight > 0) {
                lineY += this.getBorderWidth();
            }

            for (int idx = this.scrollPos; idx < this.scrollEnd; ++idx) {
                TextRow2 line = (TextRow2) this.entries.elementAt(idx);
                int lineType = line.getX();
                int bkgColor = line.getY();
                // Every row of the selected message gets the frame colour, which replaces its own
                // background.
                if (this.autoScroll && lineType == this.selectedType) {
                    bkgColor = Theme.colorFrame;
                }

                if (bkgColor != -1) {
                    g.setColor(bkgColor);
                    int bgWidth = this.width - this.indentWidth;
                    g.fillRect(this.left + 5 - 1, lineY + 1, bgWidth + 2, this.lineHeight);
                }

                line.paint(g, this.left + 5, lineY);
                lineY += this.lineHeight;
            }

            this.cursorPainter.paint(g);
            return 0;
        }
    }

    /**
     * Removes all messages and adjust selection to 0.
     */
    public final void clear() {
        // selectedType goes back to 0, and scrollMax is zeroed before the scroll reset so the
        // position clamps to the empty log.
        this.entries.removeAllElements();
        this.messageCounter = 0;
        this.selectedType = 0;
        this.cursorIndex = 0;
        this.scrollMax = 0;
        this.setScrollPosition(0, false);
        this.updateCursor();
    }

    public final void clearAndReset() {
        this.clear();
        // Restarts the idle timer, so the next idle notice waits a full timeout.
        this.lastInputTime = System.currentTimeMillis();
        this.idleNoticeSent = false;
    }

    /**
     * A second tap within doubleTapWindow scrolls to the bottom if the last row is off screen.
     * Otherwise it toggles compact mode and redraws. Setting lastTapTime to -1 makes a third tap
     * start a new pair.
     */
    public final int handlePointer(int x, int y) {
        int baseResult = super.handlePointer(x, y);
        if (baseResult != 0) {
            return baseResult;
        } else {
            if (y < this.height) {
                if (this.lastTapTime > 0L && System.currentTimeMillis() - this.lastTapTime <= this.doubleTapWindow) {
                    this.lastTapTime = -1L;
                    if (this.scrollPos + this.pageSize < this.scrollMax) {
                        this.scrollToBottom(false);
                    } else {

                        this.setMode(!this.compact, false);
                        GalaxyCanvas.showCurrentScreen();
                    }
                } else {
                    this.lastTapTime = System.currentTimeMillis();
                }
            }

            return 0;
        }
    }

    public final void pointerReleased(int x, int y) {
        // The base handlePointer result is the gate here too; only a 0 result moves the cursor.
        int baseResult = super.handlePointer(x, y);
        if (baseResult != 0) {
            return;
        }

        if (y < this.height) {
            int headerHeight = this.getBorderWidth();
            // Picks the row under the tap, capped at the page's last row. For example, with a
            // border of 2 and lineHeight 15, y 40 gives 33 / 15 = row 2, so the cursor goes to
            // scrollPos + 2.
            int relativeY = y - headerHeight - 5;
            int rowIndex = relativeY / this.lineHeight;
            if (rowIndex > this.pageSize - 1) {
                rowIndex = this.pageSize - 1;
            }

            this.setCursor(this.scrollPos + rowIndex);
            return;
        }
    }

    public final int pollUpdate() {
        if (super.pollUpdate() == -1) {
            return 0;
        }

        // state becomes 1 only when held-key paging happens in compact mode.
        this.state = 0;
        int scrollDelta = 0;

        if (this.screen.getState() != 0 || this.screen.getHeld() != 0) {
            // Any key cancels a pending double tap
            this.lastTapTime = -1L;
        }

        // isRight steps +1 and isDown steps -1. In compact mode, held keys 8 and 512 page by
        // pageSize - 1 instead.
        if (this.screen.isRight()) {
            scrollDelta = 1;
        } else if (this.screen.isDown()) {
            scrollDelta = -1;
        }

        if (this.compact) {
            if (this.screen.isHeld(8)) {
                scrollDelta = -(this.pageSize - 1);
                this.state = 1;
            } else if (this.screen.isHeld(512)) {
                scrollDelta = this.pageSize - 1;
                this.state = 1;
            }
        }

        // Without the cursor, the view scrolls directly and the scroll bar moves only if the
        // position actually changed.
        if (!this.autoScroll) {
            int oldIndex = this.scrollPos;
            this.setScrollPosition(this.scrollPos + scrollDelta, false);
            if (this.scrollPos != oldIndex) {
                this.cursorPainter.jumpTo(this.scrollPos);
            }

            return this.state;
        } else if (scrollDelta == 0) {
            return this.state;
        } else if (!this.screen.isChanged()) {
            // A key that has not changed state moves the cursor message by message.
            this.moveCursor(scrollDelta, false);
        } else {
            // A changed key pages instead. The cursor is first sent just past the page edge, which
            // scrolls the view by one page, and then it is put back on its old row clamped into
            // the new page.
            int oldIndex = this.cursorIndex;
            if (scrollDelta > 0) {
                this.moveCursor(this.scrollPos + this.pageSize, true);
                if (oldIndex < this.scrollPos) {
                    oldIndex = this.scrollPos;
                }

                this.setCursor(oldIndex);
            } else {
                this.moveCursor(this.scrollPos - 1, true);
                if (oldIndex >= this.scrollPos + this.pageSize) {
                    oldIndex = this.scrollPos + this.pageSize - 1;
                }

                this.setCursor(oldIndex);
            }
        }

        return this.state;
    }

    /**
     * Returns the getX() value of the row at idx, which is the value compared with selectedType,
     * or -1 when idx is out of range.
     */
    private int entryColor(int idx) {
        if (idx < 0 || idx >= this.entries.size()) {
            return -1;
        }

        TextRow2 chatItem = (TextRow2) this.entries.elementAt(idx);
        return chatItem != null ? chatItem.getX() : -1;
    }

    /**
     * Moves the cursor by param rows, or to row param when setPageMode is true, clamping to the
     * log. If the target is still inside the current message, it keeps stepping until it leaves
     * that message, but stops one row past a page edge so setCursor scrolls. For example, if the
     * cursor is on row 10, a message spans rows 10-12, and rows 8-13 are visible, a +1 step lands
     * on row 13.
     */
    private void moveCursor(int param, boolean setPageMode) {
        if (this.scrollMax == 0) {
            return;
        }

        TextRow2 chatItem = (TextRow2) this.entries.elementAt(this.cursorIndex);
        int selectedItemId = chatItem.getX();
        int index = this.cursorIndex;
        if (!setPageMode) {
            index += param;
        } else {
            index = param;
        }

        if (index < 0) {
            index = 0;
        }

        if (index >= this.scrollMax) {
            index = this.scrollMax - 1;
        }

        if (index == this.cursorIndex) {
            return;
        }

        int direction;
        if (index > this.cursorIndex) {
            direction = 1;
        } else {
            direction = -1;
        }

        int currentItemId = this.entryColor(index);

        if (currentItemId == selectedItemId) {
            while (index >= 0 && index < this.scrollMax && (currentItemId = this.entryColor(index)) == selectedItemId) {
                if (index <= this.scrollPos) {
                    index = this.scrollPos - 1;
                    break;
                }

                if (index >= this.scrollPos + this.pageSize) {
                    index = this.scrollPos + this.pageSize;
                    break;
                }


                index += direction;
            }
        }

        this.setCursor(index);
    }

    /**
     * Clamps the cursor, then scrolls just enough to keep it visible. For example, with pageSize
     * 5, scrollPos 0 and cursor 7, scrollPos becomes 3. On an empty log the cursor ends at -1 and
     * selectedType at -1.
     */
    private void setCursor(int cursorPosition) {
        if (cursorPosition < 0) {
            cursorPosition = 0;
        }

        if (cursorPosition >= this.scrollMax) {
            cursorPosition = this.scrollMax - 1;
        }

        if (this.scrollPos > cursorPosition) {
            this.scrollPos = cursorPosition;
        }

        if (this.scrollPos + this.pageSize <= cursorPosition) {
            this.scrollPos = cursorPosition - this.pageSize + 1;
        }

        this.cursorIndex = cursorPosition;
        this.selectedType = this.entryColor(this.cursorIndex);
        this.setScrollPosition(this.scrollPos, false);
        this.cursorPainter.jumpTo(this.scrollPos);
    }

    /**
     * Rewrites string in place: each character is looked up in Utils.digits and mixed with a
     * running seed, extO + time and GalaxyCanvas.elapsedTotal into buffer, and the result modulo
     * the digits length picks the replacement character. The result is left only in string and
     * buffer, since the method returns null.
     */
    public static char[] decodeChars(int extO, char[] string, long time, int[] buffer, int id) {
        int seed = id;
        String value = new String(string);

        for (int i = 0; i < value.length(); ++i) {
            int index = Utils.digits.indexOf("" + value.charAt(i));
            char correspondingChar = Utils.digits.charAt(index);
            buffer[i] = buffer[i] + (correspondingChar | seed);
            buffer[i] = (int) ((long) buffer[i] + (extO + time));
            seed += buffer[i];
            buffer[i] = buffer[i] + (int) GalaxyCanvas.elapsedTotal;
            string[i] = Utils.digits.charAt(Math.abs(buffer[i] % Utils.digits.length()));
        }

        return null;
    }

    /**
     * clrNormal and clrFull become the values setSize receives in full and compact mode.
     */
    public final void setColors(int clrNormal, int clrFull) {
        this.normalColor = clrNormal;
        this.selectedColor = clrFull;
    }

    /**
     * Switches the log display between full and compact modes.
     */
    private void setMode(boolean compact, boolean forceMode) {
        // When forceMode is set and the view is switching to compact, a scroll to the bottom is
        // tried first. If it scrolled, the mode stays the same, so the first toggle only brings
        // the latest message into view.
        if (compact == this.compact) {
            return;
        }

        if (forceMode) {
            if (!this.compact) {
                boolean atBottom = this.scrollToBottom(false);
                if (atBottom) {
                    return;
                }
            }
        }

        this.compact = compact;
        this.updateFontColors();
        this.layout(this.scrollPos);
        // Forced so the log ends on its last rows even if it was already there.
        this.scrollToBottom(true);
    }

    private void updateFontColors() {
        if (this.compact) {
            this.setSize(this.width, this.selectedColor);
        } else {
            this.setSize(this.width, this.normalColor);
        }

    }

    /**
     * Scroll to the end of the log.
     *
     * @return true if scrolling was performed
     */
    public final boolean scrollToEnd() {
        return scrollToBottom(false);
    }

    /**
     * With autoScroll, the cursor goes to the last row, and the method reports true when
     * selectedType was below messageCounter before the move. Without it, the view scrolls only
     * when the last row is hidden or when forceMode is set.
     */
    private boolean scrollToBottom(boolean forceMode) {
        boolean scrolled = false;
        if (this.autoScroll) {
            if (this.selectedType < this.messageCounter) {
                scrolled = true;
            }

            this.setCursor(this.scrollMax - 1);
        } else if (this.scrollPos + this.pageSize < this.scrollMax || forceMode) {
            this.setScrollPosition(this.scrollMax, false);
            this.cursorPainter.jumpTo(this.scrollPos);
            scrolled = true;
        }

        return scrolled;
    }

    /**
     * @return compact mode status
     */
    public final boolean isCompact() {
        return this.compact;
    }

    /**
     * Toggle between compact and full chat log view modes.
     */
    public final void toggleMode() {
        boolean isCompact = !isCompact();
        this.setMode(isCompact, true);
    }

    public final int updateScroll() {
        int result = super.updateScroll();
        if (result < 0) {
            return -1;
        }

        // Idle notice
        if (!this.idleNoticeSent && this.scrollMax > 0) {
            if (System.currentTimeMillis() - this.lastInputTime >= this.idleTimeout) {
                String timeoutText = Utils.formatTime(System.currentTimeMillis() - this.idleTimeout);
                String message = "** " + Messages.get(Messages.idleSince) + " " + timeoutText;

                this.addMessage(null, -1, message, 3, Theme.colorShadow);

                this.idleNoticeSent = true;
            }
        }

        return 0;
    }

    public final void setAutoScroll(boolean flag) {
        this.autoScroll = flag;
    }

    public static void setDebug(boolean isDebug) {
        debugEnabled = isDebug;
    }

    /*
        Return text from all rows of the selected message.
    */
    public final String getAllText() {
        String buffer = "";
        boolean isFirst = true;
        boolean lastIncomplete = false;

        for (int idx = 0; idx < this.entries.size(); ++idx) {
            TextRow2 entry = (TextRow2) this.entries.elementAt(idx);
            if (entry.getX() == this.selectedType) {
                if (isFirst || !lastIncomplete) {
                    isFirst = false;
                } else {
                    buffer += " ";
                }

                lastIncomplete = !entry.isFinished();
                buffer += entry.getText();
            }
        }

        return buffer;
    }

    /**
     * Returns the sender name of the currently selected message.
     *
     * @return sender name
     */
    public final String getSelectedText() {
        // Returns the name stored on the selected message's first row, or null when no row
        // matches.
        for (int idx = 0; idx < this.entries.size(); ++idx) {
            TextRow2 e = (TextRow2) this.entries.elementAt(idx);
            if (e.getX() == this.selectedType) {
                return e.getName();
            }
        }

        return null;
    }

    /**
     * Returns the tag of the currently selected message.
     *
     * @return tag, -1 if none
     */
    public final int getSelectedType() {
        for (int idx = 0; idx < this.entries.size(); ++idx) {
            TextRow2 e = (TextRow2) this.entries.elementAt(idx);
            if (e.getX() == this.selectedType) {
                return e.getTag();
            }
        }

        return -1;
    }

    public static void staticClinitSuperClone() {
        // Repeats the static initializer's work, so timestamps are turned back on.
        CalraRel.classLoaded("ck");
        debugEnabled = true;
    }

    public static void staticSuperCleaningRoutine() {
        // Turns timestamps off; it does not restore the initial true.
        debugEnabled = false;
    }

}
