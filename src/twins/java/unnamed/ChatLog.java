/*
 * Keeps a scrolling, word-wrapped chat history in which each message becomes one or more TextRow
 * rows, all tagged with that message's number from messageCount. addEntry builds the sender and
 * text segments, layoutSegments wraps them into rows, trimOldEntries caps the row count, and the
 * scroll and selection state is then brought back in line with the new count. When autoScroll is
 * true, keys and taps move a selection that covers a whole message; otherwise they only scroll the
 * view. tick posts one idle notice after a quiet period, and double taps or toggleExpanded switch
 * between two heights set by setTouchOffsets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.Scrollbar;
import galaxy.SkinManager;
import galaxy.Texts;
import galaxy.Util;
import calrarel.CalraRel;

public final class ChatLog extends Component2 
{
	/**
	 * Cap on stored rows, not messages; one long message may take several rows.
	 */
	private int maxItems = 50;
	
	/**
	 * TextRow rows in display order; index 0 is the oldest row still kept.
	 */
	private Vector items;
	/**
	 * Pixels kept free on the right; width minus this is the wrap width and nearly the highlight
	 * width.
	 */
	private int textMargin = 18;
	private int contentTop;
	private int headerTop;
	/**
	 * Height of one row in pixels, taken from font 2; it divides the area into pageSize rows.
	 */
	private int rowHeight = FontLoader.getFontHeight(2);
	/**
	 * Heights passed to setSize by applyScale for the collapsed and expanded states.
	 */
	private int normalScale;
	private int expandedScale;
	private Scrollbar scrollBar;
	/**
	 * Row index of the selection, used together with selectedId, the message number of that row.
	 */
	private int selectedPos;
	private int selectedId;
	private boolean expanded;
	/**
	 * True makes navigation move a message selection; false makes it scroll the view only.
	 */
	private boolean autoScroll = true;
	private long lastActivityTime;
	/**
	 * Quiet period in milliseconds (300000 ms is five minutes) before tick posts the idle notice.
	 */
	private long idleTimeout = 300000;
	private boolean idleWarned;
	/**
	 * Incremented once per added message and used as the id of every row that message produces, so
	 * the first message gets 1.
	 */
	private int messageCount;
	private long lastTapTime;
	/**
	 * Two taps no more than this many milliseconds apart count as a double tap in getTouchCode.
	 */
	private long doubleTapWindow = 500;
	/**
	 * Shared by all logs; the static initializer turns it on.
	 */
	private static boolean timestamps;

	public ChatLog(KeyMapper keys) 
	{
		super(keys);
		this.active = true;
		this.items = new Vector();
		this.scrollBar = new Scrollbar();
		this.hideIcon(false);
		this.transparentColor = SkinManager.colorFrame;
	}
	
	public static void resetStyle() 
	{
		// transparentColor is assigned from a static method, so this re-reads the skin frame
		// colour for every instance at once.
		transparentColor = SkinManager.colorFrame;
	}

	/**
	 * Splits text into plain text segments and smiley icon segments. Layout.parseSmile returns the
	 * tag, its start index and a frame id; text before the tag becomes a text segment, the frame
	 * becomes an icon segment, and scanning resumes after the tag. For a tag of length 2 at index
	 * 3, characters 0 to 2 become text and the rest is read again from index 5. Any exception
	 * keeps the segments found so far.
	 */
	private static Vector parseSegments(String text, int originId) 
	{
		Vector result = new Vector();
		try 
		{
			for (; text != null;) 
			{
				String[] smile = Layout.parseSmile(text);
				if (smile == null) 
				{
					result.addElement(new ScreenLayout(text, -1, -1));
					break;
				}
				String tag = smile[0];
				int before = Integer.parseInt(smile[1]);
				if (before > 0) 
				{
					result.addElement(new ScreenLayout(text.substring(0, before), -1, -1));
				}
				int frameId = Util.parseIntSafe(smile[2]);
				result.addElement(new ScreenLayout(Layout.getFrame(frameId), tag, -1));
				int next = before + tag.length();
				if (next >= text.length()) 
				{
					break;
				}
				text = text.substring(next);
			}
		} 
		catch (Exception ex) 
		{
		}
		return result;
	}

	public final TextRow appendMessage(String sender, int color, String message, SpriteGroup icon) 
	{
		return this.addEntry(sender, color, message, 4, -1, icon);
	}

	public final TextRow appendStyledMessage(String sender, int color, String message, int style, int mutedColor) 
	{
		return this.addEntry(sender, color, message, style, mutedColor, null);
	}

	/**
	 * Turns one message into rows and returns the last row of the sender prefix, or the first row
	 * of the text when there is no sender. Null or empty messages add nothing and return null. The
	 * scroll state before the append is saved so the view can stay at the bottom.
	 */
	private TextRow addEntry(String sender, int color, String message, int style, int mutedColor, SpriteGroup icon) 
	{
		if (message == null) 
		{
			return null;
		}
		if (message.length() == 0) 
		{
			return null;
		}
		int oldMaxScroll = maxScroll;
		// True when the last row is already visible; it must be read before any row is added.
		boolean atBottom = this.scrollPos + this.pageSize >= this.maxScroll;
		TextRow firstRow = null;
		try 
		{
			String timePrefix = "";
			if (timestamps) 
			{
				timePrefix = "(" + Util.formatTime(System.currentTimeMillis()) + ") ";
			}
			// Line breaks are flattened because every row is one line.
			message = Util.replaceAll(message, "<br>", " ");
			String senderClean = TextFormatter.transliterate(sender);
			String prefixedSender = null;
			if (sender != null) 
			{
				prefixedSender = timePrefix + senderClean + ":";
				// Leading space separates the "name:" prefix from the text in the same row.
				message = " " + message;
			}
			// Copy taken before the timestamp is prepended, so style 4 shows its text without the
			// time.
			String rawMessage = message;
			// Style 5 puts the time in the sender prefix, even with no sender; other styles except
			// 1 prepend it to the text; style 1 only shows it in a sender prefix.
			if (timestamps && style != 1) 
			{
				if (style == 5) 
				{
					if (prefixedSender == null) 
					{
						prefixedSender = timePrefix;
					}
				} 
				else 
				{
					message = timePrefix + message;
				}
			}
			++messageCount;
			Vector segments;
			// Styles 1 and 5 are parsed for smileys and drawn in font 2; style 4 becomes "* name:
			// ", the icon, then the text, with no separate sender rows; other styles are one plain
			// segment in font 1.
			if (style != 1 && style != 5) 
			{
				if (style == 4) 
				{
					segments = new Vector();
					segments.addElement(new ScreenLayout("* " + senderClean + ": ", -1, -1));
					segments.addElement(new ScreenLayout(icon, "", -1));
					segments.addElement(new ScreenLayout(rawMessage, -1, -1));
					prefixedSender = null;
				} 
				else 
				{
					segments = new Vector();
					segments.addElement(new ScreenLayout(message, -1, -1));
				}
			} 
			else 
			{
				String actionMessage = message;
				segments = ChatLog.parseSegments(message, -1);
			}
			int wrapW = this.width - this.textMargin;
			if (prefixedSender != null) 
			{
				// The sender prefix is wrapped in font 1, one new row per wrapped line. Rows whose
				// index is in the hyphen positions are marked so getSelectedText joins them to the
				// next row without a space.
				String[] wrapped = FontLoader.wrapText(prefixedSender, wrapW, -1, 1);
				int[] hyphens = TextFormatter.getHyphenPositions();
				if (wrapped != null) 
				{
					for (int i = 0; i < wrapped.length; ++i) 
					{
						firstRow = ChatLog.createEntry(this.items, this.messageCount, wrapW, mutedColor, color, senderClean);
						int textW = FontLoader.stringWidth(wrapped[i], 1);
						firstRow.addText(wrapped[i], 1, textW);
						if (!Util.contains(i, hyphens)) 
						{
							continue;
						}
						firstRow.setStripLast(true);
					}
				}
			}
			// Without a sender row the text still needs a first row to start in.
			if (firstRow == null) 
			{
				firstRow = ChatLog.createEntry(this.items, this.messageCount, wrapW, mutedColor, color, senderClean);
			}
			int font = style != 1 && style != 5 ? 1 : 2;
			// Text continues in the last sender row and opens new rows as needed, all tagged with
			// this message's id.
			ChatLog.layoutSegments(this.items, segments, firstRow, font, wrapW, this.messageCount, mutedColor, color, senderClean);
			int removed = this.trimOldEntries();
			this.maxScroll = this.items.size();
			// Removing rows at the front shifts every index down, so the scroll position and, in
			// selection mode, the selected index move back by the same count.
			if (removed > 0) 
			{
				this.setScrollPos(this.scrollPos - removed, false);
				if (this.autoScroll) 
				{
					this.selectedPos -= removed;
				}
			}
			if (this.autoScroll) 
			{
				// The selection follows new messages only when it was on the previous newest
				// message or this is the first one; otherwise it stays on the row it had.
				if (this.selectedId == this.messageCount - 1 || this.messageCount == 1) 
				{
					this.selectIndex(this.maxScroll - 1);
				} 
				else 
				{
					this.selectIndex(this.selectedPos);
				}
			} 
			else if (this.scrollPos == 0 && this.maxScroll > this.pageSize && oldMaxScroll < this.pageSize || atBottom) 
			{
				this.setScrollPos(this.maxScroll, false);
			}
			this.updateScrollBar();
			this.scrollBar.setPosition(this.scrollPos);
			// Only styles 1 or 5 with a sender, and style 2, restart the idle timer; the style 3
			// idle notice from tick leaves it alone, so idleWarned stays set.
			if (style == 1 || style == 5) 
			{
				if (prefixedSender != null) 
				{
					this.lastActivityTime = System.currentTimeMillis();
					this.idleWarned = false;
				}
			} 
			else if (style == 2) 
			{
				this.lastActivityTime = System.currentTimeMillis();
				this.idleWarned = false;
			}
		} 
		catch (Exception ex) 
		{
		}
		return firstRow;
	}

	/**
	 * Fills rows from the segments, starting in target. Text is wrapped to the space left in the
	 * current row, and later pieces go into new full-width rows with leading blanks trimmed. An
	 * icon that does not fit opens a new row. Every new row gets the same id, colours and label as
	 * the message.
	 */
	private static void layoutSegments(Vector items, Vector segments, TextRow target, int font, int maxW, int id, int mutedColor, int color, String originName) 
	{
		try 
		{
			int segCount = segments.size();
			TextRow current = target;
			for (int i = 0; i < segCount; ++i) 
			{
				ScreenLayout seg = (ScreenLayout)segments.elementAt(i);
				int segKind = seg.getKind();
				if (segKind == 1) 
				{
					String remaining = seg.getLabel();
					if (remaining == null) continue;
					if (remaining.equals("")) continue;
					// A blank last segment is dropped so it cannot open an empty trailing row.
					if (i == segCount - 1 && remaining.trim().equals("")) {
						break;
					}
					int rowSpace = current.remainingWidth();
					// Under 20 pixels left is treated as full, so the text starts a fresh row.
					if (rowSpace < 20) {
						current = ChatLog.createEntry(items, id, maxW, mutedColor, color, originName);
						rowSpace = maxW;
						remaining = Util.trimLeft(remaining);
					}
					int wrapAttempts = 0;
					while (true) {
						// Only the first pass uses the current row; each later pass opens a new
						// row.
						if (wrapAttempts > 0) {
							current = ChatLog.createEntry(items, id, maxW, mutedColor, color, originName);
							rowSpace = maxW;
							remaining = Util.trimLeft(remaining);
						}
						++wrapAttempts;
						if (remaining.length() <= 0) break;
						String[] wrapped = FontLoader.wrapText(remaining, rowSpace, 1, font);
						String chunk = wrapped[0];
						int chunkW = FontLoader.stringWidth(chunk, font);
						current.addText(chunk, font, chunkW);
						if (TextFormatter.getHyphenCount() > 0) {
							current.setStripLast(true);
						}
						// Hyphens added by wrapping are not in the source text, so they are
						// subtracted. If "hello world" wraps to the chunk "hello " with no hyphen,
						// 6 characters are consumed and "world" continues in the next row.
						int consumed = chunk.length() - TextFormatter.getHyphenCount();
						if (consumed >= remaining.length()) break;
						remaining = remaining.substring(consumed);
					}
					continue;
				}
				int iconW = seg.getIconWidth();
				int availW = current.remainingWidth();
				if (availW < iconW) {
					current = ChatLog.createEntry(items, id, maxW, mutedColor, color, originName);
				}
				current.addView(seg.getIcon(), seg.getLabel());
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Drops rows from the front until at most maxItems remain and returns how many went; with 53
	 * rows and a cap of 50 it removes 3.
	 */
	private int trimOldEntries() 
	{
		int removed = 0;
		if (this.items.size() > this.maxItems) 
		{
			removed = this.items.size() - this.maxItems;
			for (int i = 0; i < removed; ++i) 
			{
				this.items.removeElementAt(0);
			}
		}
		return removed;
	}

	public final void setMaxItems(int max) 
	{
		this.maxItems = max;
	}

	/**
	 * TextRow gets the id, the width and the background colour that paint reads back through
	 * getHeight; setIndent stores the text colour that getSelectedItemValue returns, and the label
	 * is the sender name.
	 */
	private static TextRow createEntry(Vector items, int id, int width, int color, int bgColor, String label) 
	{
		TextRow row = new TextRow(id, width, color);
		row.setIndent(bgColor);
		row.setLabel(label);
		items.addElement(row);
		return row;
	}

	public final void reloadLayout() 
	{
		this.layoutFrom(this.scrollPos);
	}

	/**
	 * Recomputes the geometry from the current size. Rows start 4 pixels below the header, which
	 * begins 5 pixels plus the icon offset down, and pageSize is how many whole rows fit below
	 * that.
	 */
	private void layoutFrom(int scrollPos) 
	{
		this.applyScale();
		this.headerTop = 5 + this.getIconIndex();
		this.contentTop = this.headerTop + 4;
		this.pageSize = (this.height - this.contentTop) / this.rowHeight;
		this.contentHeight = this.height;
		if (!this.expanded && GameScreen.screenHeight <= 160) 
		{
			this.pageSize = 3;
		}
		this.setScrollPos(scrollPos, false);
		this.updateScrollBar();
		this.scrollBar.setPosition(scrollPos);
	}

	private void updateScrollBar() 
	{
		int iconOffset = this.getIconIndex();
		// Bar sits 10 pixels in from the right edge, from just below the icon area down to the
		// bottom margin, with its range set from pageSize and the row count.
		int barX = this.x + this.width - 10;
		int barY = this.y + iconOffset + 4;
		int barH = this.contentHeight - iconOffset - 9;
		this.scrollBar.setBounds(barX, barY, barH);
		this.scrollBar.setRange(this.pageSize, this.maxScroll);
	}

	@Override
	public final int paint(Graphics g) 
	{
		// A result of -1 from the parent means nothing is drawn; a positive result shifts the rows
		// down below the icon area.
		int res = super.paint(g);
		if (res == -1) 
		{
			return -1;
		}
		int drawY = this.y + 5;
		if (res > 0) 
		{
			drawY += this.getIconIndex();
		}
		for (int i = this.scrollPos; i < this.scrollEnd; ++i) 
		{
			TextRow row = (TextRow)this.items.elementAt(i);
			int rowId = row.getOriginX();
			int mutedColor = row.getHeight();
			// In selection mode every row of the selected message is filled with the skin's top
			// colour; otherwise a row is filled only when its stored colour is not -1.
			if (this.autoScroll && rowId == this.selectedId) 
			{
				mutedColor = SkinManager.colorTop;
			}
			if (mutedColor != -1) 
			{
				g.setColor(mutedColor);
				g.fillRect(this.x + 5 - 1, drawY + 1, this.width - this.textMargin + 2, this.rowHeight);
			}
			row.draw(g, this.x + 5, drawY);
			drawY += this.rowHeight;
		}
		this.scrollBar.paint(g);
		return 0;
	}

	/**
	 * Resets the message numbering as well, so the next message gets id 1 again.
	 */
	public final void clearAll() 
	{
		this.items.removeAllElements();
		this.messageCount = 0;
		this.selectedId = 0;
		this.selectedPos = 0;
		this.maxScroll = 0;
		this.setScrollPos(0, false);
		this.updateScrollBar();
	}

	public final void resetLog() 
	{
		this.clearAll();
		this.lastActivityTime = System.currentTimeMillis();
		this.idleWarned = false;
	}

	@Override
	public final int getTouchCode(int x, int y) 
	{
		// A nonzero code from the parent takes priority over the double-tap handling.
		int touch = super.getTouchCode(x, y);
		if (touch != 0) {
			return touch;
		}
		if (y < this.height) 
		{
			long now;
			// Second tap within the window: jump to the newest content if some is below the page,
			// otherwise toggle expansion. lastTapTime becomes -1 so a third tap starts a new pair.
			if (this.lastTapTime > 0 && (now = System.currentTimeMillis()) - this.lastTapTime <= this.doubleTapWindow) 
			{
				this.lastTapTime = -1;
				if (this.scrollPos + this.pageSize < this.maxScroll) 
				{
					this.advanceOrSnap(false);
				} 
				else 
				{
					this.setExpanded(!this.expanded, false);
					GameScreen.showDefaultScreen();
				}
			} 
			else 
			{
				this.lastTapTime = System.currentTimeMillis();
			}
		}
		return 0;
	}

	@Override
	public final void handlePress(int x, int y) 
	{
		int touch = super.getTouchCode(x, y);
		if (touch != 0) {
			return;
		}
		if (y < this.height) 
		{
			// Maps the tap to a visible row; with rowHeight 12 and no icon offset, y = 30 gives
			// (30 - 5) / 12 = 2, the third row. Taps below the page pick its last row.
			int localY = y - this.getIconIndex();
			int lineIndex = (localY - 5) / this.rowHeight;
			if (lineIndex > this.pageSize - 1) 
			{
				lineIndex = this.pageSize - 1;
			}
			this.selectIndex(this.scrollPos + lineIndex);
		}
	}

	@Override
	public final int checkState() 
	{
		// When the parent reports -1 nothing is handled and 0 is returned.
		if (super.checkState() == -1) 
		{
			return 0;
		}
		this.state = 0;
		int scrollDelta = 0;
		int heldKeys = this.owner.getCurrentCode();
		int heldMask = this.owner.getHeldMask();
		// Any key activity cancels a pending double tap.
		if (heldKeys != 0 || heldMask != 0) 
		{
			this.lastTapTime = -1;
		}
		if (this.owner.isRightPressed()) 
		{
			scrollDelta = 1;
		} 
		else if (this.owner.isLeftPressed()) 
		{
			scrollDelta = -1;
		}
		if (this.expanded) 
		{
			// While expanded, mask 8 and mask 512 page up or down by pageSize - 1 rows, keeping
			// one row of overlap, and report state 1.
			if (this.owner.isHeld(8)) 
			{
				scrollDelta = -(this.pageSize - 1);
				this.state = 1;
			} 
			else if (this.owner.isHeld(512)) 
			{
				scrollDelta = this.pageSize - 1;
				this.state = 1;
			}
		}
		if (!this.autoScroll) 
		{
			int oldScroll = this.scrollPos;
			this.setScrollPos(this.scrollPos + scrollDelta, false);
			if (this.scrollPos != oldScroll) 
			{
				this.scrollBar.setPosition(this.scrollPos);
			}
		} 
		else if (scrollDelta != 0) 
		{
			// A single press moves the selection by one message.
			if (!this.owner.isRepeating()) 
			{
				this.moveSelection(scrollDelta, false);
			} 
			else 
			{
				// On key repeat the selection is pushed just past the page edge, which scrolls the
				// view, and is then put back on its earlier row, clamped so it stays on the new
				// page.
				int converged = this.selectedPos;
				if (scrollDelta > 0) 
				{
					this.moveSelection(this.scrollPos + this.pageSize, true);
					if (converged < this.scrollPos) 
					{
						converged = this.scrollPos;
					}
					this.selectIndex(converged);
				} 
				else 
				{
					this.moveSelection(this.scrollPos - 1, true);
					if (converged >= this.scrollPos + this.pageSize) 
					{
						converged = this.scrollPos + this.pageSize - 1;
					}
					this.selectIndex(converged);
				}
			}
		}
		return this.state;
	}

	/**
	 * Message id of the row at pos, or -1 when pos is outside the list.
	 */
	private int itemIdAt(int pos) 
	{
		if (pos < 0 || pos >= this.items.size()) 
		{
			return -1;
		}
		TextRow row = (TextRow)this.items.elementAt(pos);
		return row != null ? row.getOriginX() : -1;
	}

	/**
	 * Moves the selection by delta rows, or to row delta when absolute, clamped to the list. Rows
	 * of the same message are skipped so one step leaves the message, but the walk stops one row
	 * past the visible page so a message taller than the page scrolls by one row per step. With
	 * the selection on row 4 of a message on rows 4 to 7 and a page of rows 4 to 8, a step down
	 * ends on row 8.
	 */
	private void moveSelection(int delta, boolean absolute) 
	{
		if (this.maxScroll == 0) 
		{
			return;
		}
		TextRow current = (TextRow)this.items.elementAt(this.selectedPos);
		int currentId = current.getOriginX();
		int target = this.selectedPos;
		target = !absolute ? this.selectedPos + delta : delta;
		if (target < 0) 
		{
			target = 0;
		}
		if (target >= this.maxScroll) 
		{
			target = this.maxScroll - 1;
		}
		if (target == this.selectedPos) 
		{
			return;
		}
		int step = target > this.selectedPos ? 1 : -1;
		int targetId = this.itemIdAt(target);
		if (targetId == currentId) 
		{
			while (target >= 0 && target < this.maxScroll && (targetId = this.itemIdAt(target)) == currentId) 
			{
				if (target <= this.scrollPos) 
				{
					// With scrollPos 0 this gives -1, which selectIndex clamps to 0.
					target = this.scrollPos - 1;
					break;
				}
				if (target >= this.scrollPos + this.pageSize) 
				{
					target = this.scrollPos + this.pageSize;
					break;
				}
				target += step;
			}
		}
		this.selectIndex(target);
	}

	/**
	 * Clamps target to the list, scrolls just enough to show it and records its row and message
	 * id. With no rows the target ends at -1 and selectedId becomes -1.
	 */
	private void selectIndex(int target) 
	{
		if (target < 0) 
		{
			target = 0;
		}
		if (target >= this.maxScroll) 
		{
			target = this.maxScroll - 1;
		}
		if (this.scrollPos > target) 
		{
			this.scrollPos = target;
		}
		if (this.scrollPos + this.pageSize <= target) 
		{
			this.scrollPos = target - this.pageSize + 1;
		}
		this.selectedPos = target;
		this.selectedId = this.itemIdAt(this.selectedPos);
		this.setScrollPos(this.scrollPos, false);
		this.scrollBar.setPosition(this.scrollPos);
	}

	/**
	 * Rewrites source in place, one character at a time. Each step adds salt, offset and cipher to
	 * the running buffer value, feeds that value into the salt for the next character, adds
	 * GameScreen.decodeOffset and picks the output character from Util.digits by the value modulo
	 * its length. Each output therefore depends on all earlier characters; buffer must be at least
	 * as long as source, and the results are left in source and buffer.
	 */
	public static char[] encodeChars(int offset, char[] source, long cipher, int[] buffer, int salt) 
	{
		String text = new String(source);
		for (int i = 0; i < text.length(); ++i) 
		{
			buffer[i] += salt | Util.digits.charAt(Util.digits.indexOf("".concat(String.valueOf(text.charAt(i)))));
			buffer[i] = (int)((long)buffer[i] + ((long)offset + cipher));
			salt += buffer[i];
			buffer[i] += GameScreen.decodeOffset;
			source[i] = Util.digits.charAt(Math.abs(buffer[i] % Util.digits.length()));
		}
		return null;
	}

	/**
	 * Heights used by applyScale for the collapsed and expanded states.
	 */
	public final void setTouchOffsets(int normal, int expanded) 
	{
		this.normalScale = normal;
		this.expandedScale = expanded;
	}

	private void setExpanded(boolean shouldExpand, boolean animate) 
	{
		if (shouldExpand == this.expanded) return;
		boolean snapped;
		// When animating from collapsed, the first request only catches up to the newest content
		// if that moves anything; expansion happens on a later request.
		if (animate && !this.expanded && (snapped = this.advanceOrSnap(false))) return;
		this.expanded = shouldExpand;
		this.applyScale();
		// Changing the height changes pageSize, so the layout is redone before snapping to the
		// end.
		this.layoutFrom(this.scrollPos);
		this.advanceOrSnap(true);
	}

	private void applyScale() 
	{
		if (this.expanded) 
		{
			this.setSize(this.width, this.expandedScale);
		} 
		else 
		{
			this.setSize(this.width, this.normalScale);
		}
	}

	public final boolean advanceView() 
	{
		return this.advanceOrSnap(false);
	}

	/**
	 * In selection mode this selects the last row and returns true when the selection was not
	 * already on the newest message. Otherwise it scrolls to the end when content lies below the
	 * page, or always when forceSnap is set.
	 */
	private boolean advanceOrSnap(boolean forceSnap) 
	{
		boolean moved = false;
		if (this.autoScroll) 
		{
			if (this.selectedId < this.messageCount) 
			{
				moved = true;
			}
			this.selectIndex(this.maxScroll - 1);
		} 
		else if (this.scrollPos + this.pageSize < this.maxScroll || forceSnap) 
		{
			this.setScrollPos(this.maxScroll, false);
			this.scrollBar.setPosition(this.scrollPos);
			moved = true;
		}
		return moved;
	}

	public final boolean isExpanded() 
	{
		return this.expanded;
	}

	public final void toggleExpanded() 
	{
		this.setExpanded(!this.expanded, true);
	}

	@Override
	public final int tick() 
	{
		int res = super.tick();
		if (res < 0) 
		{
			return -1;
		}
		// The notice is posted at most once per quiet period and never for an empty log. It is
		// stamped with the time one timeout before now and added as style 3.
		if (!this.idleWarned && this.maxScroll > 0) 
		{
			long now = System.currentTimeMillis();
			long idleMs = now - this.lastActivityTime;
			if (idleMs >= this.idleTimeout) 
			{
				String elapsed = Util.formatTime(System.currentTimeMillis() - this.idleTimeout);
				String idleMsg = "** " + Texts.get(Texts.IDLE_NOTICE) + " " + elapsed;
				this.appendStyledMessage(null, -1, idleMsg, 3, SkinManager.colorBorder);
				this.idleWarned = true;
			}
		}
		return 0;
	}

	public final void setAutoScroll(boolean enabled) 
	{
		this.autoScroll = enabled;
	}

	public static void setTimestamps(boolean enabled) 
	{
		timestamps = enabled;
	}

	/**
	 * Joins the text of all rows of the selected message, sender row included. A space goes
	 * between rows except after a row marked as hyphen-split, whose text runs straight into the
	 * next.
	 */
	public final String getSelectedText() 
	{
		String result = "";
		boolean first = true;
		boolean hyphenEnd = false;
		for (int i = 0; i < this.items.size(); ++i) 
		{
			TextRow row = (TextRow)this.items.elementAt(i);
			if (row.getOriginX() != this.selectedId) continue;
			if (first || !hyphenEnd) 
			{
				first = false;
			} 
			else 
			{
				result = result + " ";
			}
			hyphenEnd = !row.isStripLast();
			result = result + row.getText();
		}
		return result;
	}

	/**
	 * Sender name stored in the first row of the selected message, or null when no row matches.
	 */
	public final String getSelectedLabel() 
	{
		for (int i = 0; i < this.items.size(); ++i) 
		{
			TextRow row = (TextRow)this.items.elementAt(i);
			if (row.getOriginX() != this.selectedId) continue;
			return row.getLabel();
		}
		return null;
	}

	/**
	 * Text colour stored in the first row of the selected message, or -1 when no row matches.
	 */
	public final int getSelectedItemValue() 
	{
		for (int i = 0; i < this.items.size(); ++i) 
		{
			TextRow row = (TextRow)this.items.elementAt(i);
			if (row.getOriginX() != this.selectedId) continue;
			return row.getIndent();
		}
		return -1;
	}
	static {
		CalraRel.classLoaded("c");
		// Timestamps are on by default for every log.
		timestamps = true;
	}
	/**
	 * Repeats the static initializer's work: registers the class under "c" and turns timestamps
	 * back on.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("c");
		timestamps = true;
	}
	/**
	 * Turns timestamps off for every log.
	 */
	public static void staticSuperCleaningRoutine(){
		timestamps = false;
	}
}
