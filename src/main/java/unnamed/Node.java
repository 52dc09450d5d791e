package unnamed;

import java.io.UTFDataFormatException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import galaxy.GalaxyCanvas;

/**
 * Treenode can have size and position. It can contain children treenodes. It
 * can draw itself.
 */
public class Node {
	protected Screen screen;
	protected Rect bounds;
	protected Node parent;
	/**
	 * Slots from childCount onwards may be null or stale; loops stop at childCount.
	 */
	protected Node[] children;
	protected int childCount;
	/** x alignment */
	protected int offsetY;
	private int valign;
	/** maximal width of table */
	private int fixedWidth;
	private int gap;
	protected int color;
	/** does it draw border around itself */
	protected boolean visible;
	/** or draw background color */
	protected boolean hasBackground;
	private int tag;

	static {
		CalraRel.classLoaded("be");
	}

	protected Node(Screen screen) {
		bounds = new Rect();
		this.screen = screen;
		childCount = 0;
		gap = 0;
		color = 0xFFFFFF;
		hasBackground = false;
		visible = false;
		offsetY = 0;
		valign = 0;
	}

	protected final void setTag(int id) {
		this.tag = id;
	}

	protected final int getTag() {
		return tag;
	}

	protected final boolean isVisible() {
		return visible;
	}

	protected final void setFixedWidth(int size) {
		fixedWidth = size;
	}

	public final int getFixedWidth() {
		return fixedWidth;
	}

	/**
	 * Sets horizontal alignment for the whole subtree, children before this node.
	 */
	protected final void setY(int value) {
		for (int i = 0; i < childCount; i++) {
			children[i].setY(value);
		}
		offsetY = value;
	}

	protected final void setVAlign(int value) {
		for (int i = 0; i < childCount; i++) {
			children[i].setVAlign(value);
		}
		valign = value;
	}

	protected final void setParent(Node parentNode) {
		parent = parentNode;
	}

	protected final void addChild(Node child) {
		// The first child also allocates the array, since children starts null.
		if (childCount == 0 || childCount == children.length) {
			children = growArray(children, 10);
		}
		children[childCount] = child;
		childCount++;
		child.setParent(this);
	}

	protected final void insertChildren(Node anchor, Node[] appendix) {
		insertChildrenAt(anchor, appendix, 0);
	}

	protected final void insertChildrenAt(Node anchor, Node[] appendix, int offset) {
		if (appendix == null) {
			return;
		}
		int anchorIndex = -1;
		for (int i = 0; i < childCount; i++) {
			if (children[i] == anchor) {
				anchorIndex = i;
				break;
			}
		}
		if (anchorIndex < 0) {
			return;
		}
		// offset counts past the anchor, and the anchor slot itself is overwritten by the first
		// new node.
		int start = anchorIndex + offset;
		int length = appendix.length;
		// Net growth of the list; e.g. 3 nodes at offset 0 replace the anchor, so delta is 2.
		int delta = -1 + length + offset;

		int increase = childCount + delta - children.length;
		if (increase > 0) {
			children = growArray(children, increase);
		}
		// Shifts the tail from the end backwards so no element is overwritten before it moves.
		for (int i = childCount - 1 + delta; i >= start + delta; i--) {
			children[i] = children[i - delta];
		}
		/* insert new nodes:*/
		for (int i = 0; i <= delta - offset; i++) {
			children[start + i] = appendix[i];
		}
		childCount += delta;
	}

	private static Node[] growArray(Node[] oldArray, int increase) {
		if (oldArray == null) {
			return new Node[increase];
		}
		int newLength = oldArray.length + increase;
		Node[] newArray = new Node[newLength];
		System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
		return newArray;
	}

	/**
	 * Returns the deepest node hit, or this node if no child is hit; a Table result is passed over.
	 */
	protected final Node findAt(Rect requested) {
		if (!bounds.intersectsRect(requested)) {
			return null;
		}
		/* does one of children contain touched rectangle?*/
		for (int i = 0; i < childCount; i++) {
			Node child = children[i];
			Node result = child.findAt(requested);
			if (result instanceof Table) {
				continue;
			}
			if (result != null) {
				return result;
			}
		}
		return this;
	}

	protected final void collectTree(Vector tree) {
		tree.addElement(this);
		for (int i = 0; i < childCount; i++) {
			Node child = children[i];
			child.collectTree(tree);
		}
	}

	/**
	 * Flows children left to right in rows and wraps when a child is wider than the space left on
	 * the row.
	 */
	protected void layout(int leftX, int topY, int availableWidth) {
		bounds.setPosition(leftX, topY);
		if (childCount == 0) {
			return;
		}
		if (fixedWidth > 0) {
			availableWidth = fixedWidth;
		}
		bounds.setSize(availableWidth, 0);
		// add space below the current line:
		boolean addGap = false;
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int maxWidth = 0;
		int i = 0;
		// number of children in the row:
		int rowCount = 0;
		// lay out the same child again with the width left before:
		boolean keepMaxWidth = false;
		while (i < childCount) {
			// Long layouts keep repainting so the screen stays responsive.
			GalaxyCanvas.repaintThrottled();

			Node child = children[i];
			// end of line is here, won't fit more on one line:
			boolean lineOverflowed = false;
			int childWidth = 0;
			// links and text items should not stand in row:
			boolean isWideChild = ColorBox.isActive(child);

			Label iconLink = null;
			if (child instanceof Link) {
				// labels can be hidden:
				if (Link.isSimple(child)) {
					iconLink = (Label) child;
				}
			} else if (child instanceof Label) {
				iconLink = (Label) child;
			}

			if (Link.isButtonItem(child) || Link.isSimple(child) || child instanceof EditableItem || child instanceof ChoiceItem2) {
				addGap = true;
			}
			// label is moved to next line:
			boolean skipLabel = false;
			// After a line-breaking label the same child is laid out again with the previous
			// maxWidth.
			if (!keepMaxWidth) {
				maxWidth = availableWidth - x;
			}
			keepMaxWidth = false;
			if (iconLink != null) {
				// small label which does not fit into the rest of the line:
				int iconWidth = iconLink.measureFirstLine();
				// Only labels narrower than half the width move to the next line; wider ones are
				// laid out anyway.
				if (iconWidth < bounds.getWidth2() / 2 && iconWidth > maxWidth) {
					lineOverflowed = true;
					skipLabel = true;
				}
				// is an empty label, just hide it:
				if (!skipLabel && x == 0 && i > 0 && !ColorBox.isActive(children[i - 1])) {
					iconLink.normalizeText();
					if (iconLink.getText() != null) {
						if (iconLink.getText().length() == 0) {
							i++;
							continue;
						}
					}
				}
			}
			if (!skipLabel) {
				child.layout(leftX + x, topY + y, maxWidth);
				if (iconLink != null && iconLink.isTruncated()) {
					keepMaxWidth = true;
					continue;
				}
				childWidth = child.bounds.getWidth2();
				lineOverflowed = (childWidth > maxWidth);
				// child fits on line, keep laying out:
				boolean place =
						((x == 0 && lineOverflowed)
						|| !lineOverflowed);
				if (place) {
					bounds.unite(child.bounds);
					lineHeight = Math.max(lineHeight, child.bounds.getHeight());
					if (child instanceof AvatarField) {
						// Browser links get 8 extra pixels under the row.
						lineHeight += 8;
					}
					x += child.bounds.getWidth2();
					rowCount++;
					// next child:
					i++;
				}
			}
			// Closes the row: aligns its children, gives them a common height and starts the next
			// line.
			if (skipLabel || isWideChild || lineOverflowed || i == childCount) {
				int dx = 0;
				if (offsetY == 2) {
					// Right alignment puts all free space on the left; centering (1) gives half;
					// e.g. 100 wide and 60 used gives dx 40 or 20.
					dx = availableWidth - x;
				} else if (offsetY == 1) {
					dx = (availableWidth - x) >> 1;
				}
				// correct horizontal position:
				for (int j = rowCount; j > 0; j--) {
					children[i - j].moveTo(dx, 0);
					children[i - j].fitHeight(lineHeight);
				}
				rowCount = 0;
				// move to next line:
				y = y + lineHeight;
				if (addGap) {
					y += 2;
				}
				addGap = false;
				// starting line:
				x = 0;
				lineHeight = 0;
			}
			// A Table jumps over the children it spans, which then are neither laid out nor
			// aligned.
			if (child instanceof Table) {
				i += ((Table) child).getCellCount();
				rowCount = 0;
			}
		}
	}

	protected final void moveTo(int xOffset, int yOffset) {
		bounds.move(xOffset, yOffset);
		int childrenCount = childCount;
		for (int i = 0; i < childrenCount; i++) {
			Node child = children[i];
			child.moveTo(xOffset, yOffset);
		}
	}

	/**
	 * Stretches plain nodes to the row height; form controls keep their height but are still
	 * aligned by valign (1 center, 2 bottom).
	 */
	protected final void fitHeight(int height) {
		if (this instanceof AvatarField) {
			return;
		}
		if (this instanceof Table) {
			return;
		}
		int dy = height - bounds.getHeight();
		if (dy > 0) {
			if (!(this instanceof ColorBox || this instanceof EditableItem
					|| this instanceof Label || this instanceof ChoiceItem2
					|| this instanceof CheckBox)) {
				bounds.setHeight(height);
			}
			int offset = 0;
			// correct vertical alignment:
			if (valign == 1) {// center
				offset = dy / 2;
			} else if (valign == 2) {// bottom
				offset = dy;
			} else {
				offset = 0;
			}
			if (offset != 0) {
				bounds.move(0, offset);
				for (int i = 0; i < childCount; i++) {
					children[i].moveTo(0, offset);
				}
			}
		}
	}

	protected void paint(Graphics g) {
		// draw background of table:
		if (hasBackground) {
			bounds.fill(g, color);
		}
		// Paints only the children that overlap the visible area; the rest are not drawn.
		if (screen.content != null) {
			viewport = screen.content.viewport;
			int visibleTop = viewport.getY();
			int visibleBottom = viewport.getBottom();
			for (int i = 0; i < childCount; i++) {
				Node p = children[i];
				// do not paint those nodes, which are out of view:
				if (p.bounds.getY() > visibleBottom + viewport.getHeight() / 2) {
					break;
				}
				if (p.bounds.getBottom() <= visibleTop || p.bounds.getY() >= visibleBottom) {
					// is located outside of visible area - ignore:
					continue;
				}
				p.paint(g);
			}
		}
		if (visible) {
			paintSelf(g);
		}
	}

	public void paintSelf(Graphics g) {
		bounds.drawBorder(g, 0);
	}

	public boolean update2() {
		boolean needRepaint = false;
		for (int i = 0; i < childCount; i++) {
			Node child = children[i];
			needRepaint |= child.update2();
		}
		return needRepaint;
	}

	/**
	 * Width measured from the leftmost child, so a margin on the left does not count.
	 */
	public int getContentWidth() {
		if (childCount == 0) {
			return bounds.getWidth2();
		}
		int maxWidth = 0;
		// need to substract offset of leftmost node in order to detect the more real right:
		int leftMargin = children[0].bounds.getX();
		for (int i = 1; i < childCount; i++) {
			leftMargin = Math.min(leftMargin, children[i].bounds.getX());
		}
		for (int i = 0; i < childCount; i++) {
			Node p = children[i];
			int leftOffset = p.bounds.getX() - leftMargin;
			int width = leftOffset + p.getContentWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	/**
	 * Height measured from the topmost child; e.g. children at y 10 and 40, 20 tall, give 50.
	 */
	public final int getContentHeight() {
		if (childCount == 0) {
			return bounds.getHeight();
		}
		int maxHeight = 0;
		// need to substract offset of topmost node in order to detect the more real bottom-most node:
		int topOffset = children[0].bounds.getY();
		for (int i = 1; i < childCount; i++) {
			topOffset = Math.min(topOffset, children[i].bounds.getY());
		}
		for (int i = 0; i < childCount; i++) {
			Node p = children[i];
			// overcome y offset:
			int bottom = p.bounds.getY() - topOffset;
			int height = bottom + p.getContentHeight();
			if (height > maxHeight) {
				maxHeight = height;
			}
		}
		return maxHeight;
	}

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("be");
  }

  public static void staticSuperCleaningRoutine() {
	viewport=null;
  }
	/** cached for faster calculation */
	private static Rect viewport;

  public Node() {}

  /**
   * Decodes 1- to 3-byte UTF-8 sequences; bad or 4-byte sequences become "?" and decoding carries
   * on.
   */
  public static String decodeUtf8(byte[] b, int startIndex, int len, boolean ignoreError) {
    StringBuffer result = new StringBuffer();
    try{
      int end = startIndex + len;
      for (int i = startIndex; i < end; i++) {
        int a = b[i];
        if ((a & 0x80) == 0) {
          result.append((char) a); // 0xxxxxxx
        } else if ((a & 0xE0) == 0xC0) { // 110xxxxx
          a &= 0x1F;
          i++;
          if (i >= end) {
            throw new ArrayIndexOutOfBoundsException();
          }
          int b2 = b[i];
          if ((b2 & 0xC0) != 0x80) {
            result.append("?");
            // Steps back so the bad continuation byte is read again as a new lead byte.
            i--;
            continue;
          }
          b2 &= 0x3F;
          int c = (a << 6) | b2;
          result.append((char) c);
        } else if ((a & 0xF0) ==  0xE0) { // 1110xxxx
          a &= 0x0F;
          i++;
          int b2 = b[i];
          i++;
          if (i >= end) {
            throw new ArrayIndexOutOfBoundsException();
          }
          int c2 = b[i];
          if ((b2 & 0xC0) != 0x80 || (c2 & 0xC0) != 0x80) {
            result.append("?");
            i -= 2;
            continue;
          }
          b2 &= 0x3F;
          c2 &= 0x3F;
          int c = (a << 12) | (b2 << 6) | c2;
          result.append((char) c);

        } else if ((a & 0xF0) == 0xF0 || (a & 0xC0) == 0x80) { // longer (4bytes) or malformed character:
          result.append("?");
          continue;
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      result.append("?");
    }
    return result.toString();
  }

  public static String readUtf(byte[] utf, int offset, int size) {
    String result;
    try {
      if (false) {
        throw (UTFDataFormatException) null;
      }
      // Decoding starts at the given offset.
      result = decodeUtf8(utf, offset, size, true);
    } catch (UTFDataFormatException e) {
      result = new String(utf, offset, size);
    }
    return result;
  }
}
