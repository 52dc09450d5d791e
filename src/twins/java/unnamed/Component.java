/*
 * Node of a tree of page elements that arranges its children in left-to-right rows, wrapping when
 * a row is full. layout must run before paint, findAt, translate or the measuring methods, because
 * it sets every bounds they read. The children sit in an array that grows on demand. paint draws
 * only children near the owner's viewport, and update polls the whole subtree. Static helpers
 * decode UTF-8 bytes into strings.
 */
package unnamed;

import java.io.UTFDataFormatException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import calrarel.CalraRel;

public class Component
{
	protected Screen2 owner;
	protected Bounds bounds;

	protected Component parent;
	protected Component[] children;
	protected int childCount;

	/**
	 * In layout, 1 centres each row and 2 right-aligns it. Any other value leaves the row at the
	 * left.
	 */
	protected int alignment;
	/**
	 * In stretchTo, 1 centres vertically within the row height and 2 aligns to the bottom.
	 */
	private int verticalAnchor;
	/**
	 * When positive, this replaces the width offered to layout.
	 */
	private int fixedWidth;
	private int flags;

	protected int backgroundColor;
	protected boolean focused;
	protected boolean hasBackground;

	private int extent;

	protected Component(Screen2 ownerScreen) {
		this.bounds = new Bounds();
		this.owner = ownerScreen;
		this.childCount = 0;
		this.flags = 0;
		this.backgroundColor = 0xFFFFFF;
		this.hasBackground = false;
		this.focused = false;
		this.alignment = 0;
		this.verticalAnchor = 0;
	}

	protected final void setExtent(int extent) {
		this.extent = extent;
	}

	protected final int getExtent() {
		return this.extent;
	}

	protected final boolean isFocused() {
		return this.focused;
	}

	protected final void setFixedWidth(int width) {
		this.fixedWidth = width;
	}

	public final int getFixedWidth() {
		return this.fixedWidth;
	}

	/**
	 * Applies to the whole subtree, children first.
	 */
	protected final void setAlignment(int alignment) {
		for (int i = 0; i < this.childCount; i++) {
			this.children[i].setAlignment(alignment);
		}
		this.alignment = alignment;
	}

	protected final void setAnchor(int anchor) {
		for (int i = 0; i < this.childCount; i++) {
			this.children[i].setAnchor(anchor);
		}
		this.verticalAnchor = anchor;
	}

	protected final void setParent(Component parent) {
		this.parent = parent;
	}

	/**
	 * The array grows 10 slots at a time. The first child allocates 10, and the 11th grows the
	 * array to 20.
	 */
	protected final void addChild(Component child) {
		if (this.childCount == 0 || this.childCount == this.children.length) {
			this.children = growArray(this.children, 10);
		}
		this.children[this.childCount++] = child;
		child.parent = this;
	}

	protected final void insertChildren(Component reference, Component[] toInsert) {
		insertChildrenAt(reference, toInsert, 0);
	}

	/**
	 * Replaces reference with the inserted components when position is 0. For [A,R,B] with [X,Y],
	 * count is 1: B moves right one slot and the result is [A,X,Y,B]. Nothing happens if reference
	 * is not a child.
	 */
	protected final void insertChildrenAt(Component reference, Component[] toInsert, int position) {
		if (toInsert == null) {
			return;
		}
		int idx = -1;
		for (int i = 0; i < this.childCount; i++) {
			if (this.children[i] == reference) {
				idx = i;
				break;
			}
		}
		if (idx < 0) {
			return;
		}
		int start = idx + position;
		int count = toInsert.length - 1 + position;
		int deficit = this.childCount + count - this.children.length;
		if (deficit > 0) {
			this.children = growArray(this.children, deficit);
		}
		for (int j = this.childCount - 1 + count; j >= start + count; j--) {
			this.children[j] = this.children[j - count];
		}
		for (int j = 0; j <= count - position; j++) {
			this.children[start + j] = toInsert[j];
		}
		this.childCount += count;
	}

	/**
	 * A null array yields a fresh array of exactly extra slots.
	 */
	private static Component[] growArray(Component[] array, int extra) {
		if (array == null) {
			return new Component[extra];
		}
		Component[] result = new Component[array.length + extra];
		System.arraycopy(array, 0, result, 0, array.length);
		return result;
	}

	/**
	 * Depth first: returns the first child subtree hit, but ignores a hit that is a LineBreak, and
	 * otherwise returns this component.
	 */
	protected final Component findAt(Bounds coords) {
		if (!this.bounds.contains(coords)) {
			return null;
		}
		for (int i = 0; i < this.childCount; i++) {
			Component found;
			if (!((found = this.children[i].findAt(coords)) instanceof LineBreak) && found != null) {
				return found;
			}
		}
		return this;
	}

	/**
	 * Pre-order: each parent comes before its descendants.
	 */
	protected final void collectAll(Vector out) {
		out.addElement(this);
		for (int i = 0; i < this.childCount; i++) {
			this.children[i].collectAll(out);
		}
	}

	/**
	 * rowH holds the width already used in the current row, accH the height of finished rows, and
	 * maxH the tallest child in the current row.
	 */
	protected void layout(int x, int y, int availWidth) {
		this.bounds.setPosition(x, y);
		if (this.childCount == 0) {
			return;
		}
		if (this.fixedWidth > 0) {
			availWidth = this.fixedWidth;
		}
		// Height starts at 0 and grows as placed children are merged in through include.
		this.bounds.setSize(availWidth, 0);
		int rowH = 0;
		int accH = 0;
		int maxH = 0;
		int lastFlags = 0;
		int charsInRow = 0;
		int pendingNewline = 0;
		int rowLeft = availWidth;
		int i = 0;
		while (i < this.childCount) {
			GameScreen.repaintThrottled();
			Component child;
			boolean isBlockChild = Tile.isSized(child = this.children[i]);
			boolean wantNewline = false;
			StringUtil asText = null;
			if (child instanceof Container) {
				if (Container.isTextual(child)) {
					asText = (StringUtil)child;
				}
			} else if (child instanceof StringUtil) {
				asText = (StringUtil)child;
			}
			// Rows holding these kinds of child get an extra 2-pixel gap below them.
			if (Container.hasRowGap(child) || Container.isTextual(child) || child instanceof TextItem || child instanceof ChoiceItem) {
				pendingNewline = 1;
			}
			// after a relayout pass the remaining row width is kept
			if (lastFlags == 0) {
				rowLeft = availWidth - rowH;
			}
			lastFlags = 0;
			if (asText != null) {
				int textWidth = asText.getTextWidth();
				// Short text that does not fit the remaining space starts a new row instead of
				// being laid out in the gap. With width 240, a 100-pixel text and 60 pixels left,
				// the row closes first.
				if (textWidth < this.bounds.getWidth() / 2 && textWidth > rowLeft) {
					wantNewline = true;
				}
				// At the start of a row, leading text is trimmed. If nothing remains, the child is
				// skipped entirely.
				if (!wantNewline && rowH == 0 && i > 0 && !Tile.isSized(this.children[i - 1])) {
					asText.trimLeading();
					if (asText.getText() != null && asText.getText().length() == 0) {
						i++;
						continue;
					}
				}
			}
			boolean tooWide = false;
			if (!wantNewline) {
				child.layout(x + rowH, y + accH, rowLeft);
				// The same child is laid out again without advancing i, and lastFlags keeps the
				// current rowLeft.
				if (asText != null && asText.needsRelayout()) {
					lastFlags = 1;
					continue;
				}
				int childWidth = child.bounds.getWidth();
				tooWide = childWidth > rowLeft;
				// A child is placed if it fits, or if the row is still empty, so an oversized
				// child sits alone and the loop cannot stall. An unplaced child is retried on a
				// fresh row because i does not advance.
				boolean place = false | (rowH == 0 && tooWide || !tooWide);
				if (place) {
					this.bounds.include(child.bounds);
					maxH = Math.max(maxH, child.bounds.getHeight());
					if (child instanceof GridCell) {
						maxH += 8;
					}
					rowH += child.bounds.getWidth();
					charsInRow++;
					i++;
				}
			}
			// Closes the row: each placed child is shifted by the alignment and stretched to the
			// row height. With availWidth 240, rowH 180 and alignment 1, the shift is 30.
			if (wantNewline || isBlockChild || tooWide || i == this.childCount) {
				int shift = this.alignment == 2 ? (availWidth - rowH) : ((this.alignment == 1) ? (availWidth - rowH >> 1) : 0);
				for (; charsInRow > 0; charsInRow--) {
					this.children[i - charsInRow].translate(shift, 0);
					this.children[i - charsInRow].stretchTo(maxH);
				}
				charsInRow = 0;
				accH += maxH;
				if (pendingNewline == 1) {
					accH += 2;
				}
				pendingNewline = 0;
				rowH = 0;
				maxH = 0;
			}
			// A LineBreak skips the following children its span covers.
			if (child instanceof LineBreak) {
				i += ((LineBreak)child).getSpan();
				charsInRow = 0;
			}
		}
	}

	protected final void translate(int dx, int dy) {
		this.bounds.translate(dx, dy);
		for (int i = 0; i < this.childCount; i++) {
			this.children[i].translate(dx, dy);
		}
	}

	/**
	 * Generic containers grow to the row height. The listed leaf types keep their height and are
	 * only moved by the vertical anchor. With a row height of 20, a height of 12 and anchor 1, the
	 * component moves down 4.
	 */
	protected final void stretchTo(int targetHeight) {
		if (this instanceof GridCell || this instanceof LineBreak) {
			return;
		}
		int delta = targetHeight - this.bounds.getHeight();
		if (delta <= 0) {
			return;
		}
		if (!(this instanceof Tile) && !(this instanceof TextItem) && !(this instanceof StringUtil) && !(this instanceof ChoiceItem) && !(this instanceof Frame)) {
			this.bounds.setHeight(targetHeight);
		}
		int yOffset = (this.verticalAnchor == 1) ? (delta / 2) : ((this.verticalAnchor == 2) ? delta : 0);
		if (yOffset != 0) {
			this.bounds.translate(0, yOffset);
			for (int i = 0; i < this.childCount; i++) {
				this.children[i].translate(0, yOffset);
			}
		}
	}

	/**
	 * Draws nothing beyond the background when the owner has no view.
	 */
	protected void paint(Graphics g) {
		if (this.hasBackground) {
			this.bounds.fill(g, this.backgroundColor);
		}
		if (this.owner.view != null) {
			scratchBounds = this.owner.view.viewport;
			int topY = scratchBounds.getTop();
			int bottomY = scratchBounds.getBottom();
			int i = 0;
			// Scanning stops once a child starts more than half a viewport below the bottom. This
			// relies on layout placing children top to bottom.
			while (i < this.childCount && this.children[i].bounds.getTop() <= bottomY + scratchBounds.getHeight() / 2) {
				if (this.children[i].bounds.getBottom() > topY && this.children[i].bounds.getTop() < bottomY) {
					this.children[i].paint(g);
				}
				i++;
			}
		}
		if (this.focused) {
			paintBody(g);
		}
	}

	public void paintBody(Graphics g) {
		this.bounds.drawOutline(g, 0);
	}

	/**
	 * The |= operator does not short-circuit, so every child is updated even after one returns
	 * true.
	 */
	public boolean update() {
		boolean result = false;
		for (int i = 0; i < this.childCount; i++) {
			result |= this.children[i].update();
		}
		return result;
	}

	/**
	 * With no children this returns the bounds width. Otherwise it returns the largest child
	 * result plus that child's offset from the leftmost child's left edge.
	 */
	public int computeHeight() {
		if (this.childCount == 0) {
			return this.bounds.getWidth();
		}
		int totalHeight = 0;
		int minY = this.children[0].bounds.getLeft();
		for (int i = 1; i < this.childCount; i++) {
			minY = Math.min(minY, this.children[i].bounds.getLeft());
		}
		for (int i = 0; i < this.childCount; i++) {
			int offset = this.children[i].bounds.getLeft() - minY;
			int h;
			if ((h = this.children[i].computeHeight() + offset) > totalHeight) {
				totalHeight = h;
			}
		}
		return totalHeight;
	}

	/**
	 * Mirrors computeHeight, using top edges and the bounds height.
	 */
	public final int computeWidth() {
		if (this.childCount == 0) {
			return this.bounds.getHeight();
		}
		int totalWidth = 0;
		int minX = this.children[0].bounds.getTop();
		for (int i = 1; i < this.childCount; i++) {
			minX = Math.min(minX, this.children[i].bounds.getTop());
		}
		for (int i = 0; i < this.childCount; i++) {
			int offset = this.children[i].bounds.getTop() - minX;
			int w;
			if ((w = this.children[i].computeWidth() + offset) > totalWidth) {
				totalWidth = w;
			}
		}
		return totalWidth;
	}
	/**
	 * Holds the viewport while painting and is set to null by staticSuperCleaningRoutine.
	 */
	private static Bounds scratchBounds;
	static { CalraRel.classLoaded("a"); }
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("a");
	}
	public static void staticSuperCleaningRoutine() {
		scratchBounds = null;
	}
	/**
	 * Handles 1-to-3-byte sequences: C3 A9 gives (3 << 6) | 41 = 0xE9. A bad continuation byte
	 * emits '?' and steps back so that byte is decoded again. A sequence cut off at the end emits
	 * '?' and stops. Leading bytes from 0xF0 up and stray continuation bytes each emit '?'.
	 */
	public static String decodeUtf8(byte[] data, int off, int len, boolean extended) {
		StringBuffer sb = new StringBuffer();
		try {
			int end = off + len;
			for (int i = off; i < end; i++) {
				int b0 = data[i] & 255;
				if ((b0 & 128) == 0) {
					sb.append((char) b0);
				} else if ((b0 & 224) == 192) {
					if (i + 1 >= end) {
						sb.append("?");
						break;
					}
					i++;
					int b1 = data[i] & 255;
					if ((b1 & 192) == 128) {
						sb.append((char) (((b0 & 31) << 6) | (b1 & 63)));
					} else {
						sb.append("?");
						i--;
					}
				} else if ((b0 & 240) == 224) {
					if (i + 2 >= end) {
						sb.append("?");
						break;
					}
					i++;
					int b1 = data[i] & 255;
					i++;
					int b2 = data[i] & 255;
					if ((b1 & 192) == 128 && (b2 & 192) == 128) {
						sb.append((char) (((b0 & 15) << 12) | ((b1 & 63) << 6) | (b2 & 63)));
					} else {
						sb.append("?");
						i -= 2;
					}
				} else if ((b0 & 240) == 240 || (b0 & 192) == 128) {
					sb.append("?");
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			sb.append("?");
		}
		return sb.toString();
	}
	public static String decodeBytes(byte[] data, int offset, int len) {
		String result;
		try {
			// never thrown; keeps the fallback branch reachable for the compiler
			if (false) {
				throw new UTFDataFormatException();
			}
			// Decoding starts at offset.
			result = decodeUtf8(data, offset, len, true);
		} catch (UTFDataFormatException e) {
			result = new String(data, offset, len);
		}
		return result;
	}
	/**
	 * Leaves owner and bounds unset, unlike the constructor that takes a screen.
	 */
	public Component() {}
}
