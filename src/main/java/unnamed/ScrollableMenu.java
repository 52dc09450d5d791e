/*
 * Keeps an ordered list of MenuItem rows in a dialog, with one selected row, a visible window of
 * pageSize rows from scrollPos and a scrollbar kept in step with that window. Items enter through
 * insertItem, which grows the array and makes each new item the selection. selectIndex is the
 * single path for moving the selection: it clamps the index, restarts the marquee on the old and
 * new rows, scrolls the window to keep the selection visible and moves the scrollbar. pollUpdate
 * turns key state into navigation and a result code, and handlePointer with selectAt does the same
 * for taps on rows laid out by the last paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A list or menu that can be scrolled and browsed using a cursor and pointer.
 */
public class ScrollableMenu extends Dialog {

    /**
     * Slots 0 to scrollMax - 1 hold the rows; the array starts at 20 slots and insertItem grows it
     * by 10 when full.
     */
    protected MenuItem[] items;
    /** Item under the cursor. */
    protected MenuItem selectedItem;
    /** Index into the items array, indicating the selected item. */
    protected int selectedIndex;
    /**
     * innerPadding plus itemGap, taken off the dialog width to give each row's width.
     */
    private int padding;
    private galaxy.ScrollBar scrollbar;
    /**
     * Taken from the first item's row height; paint steps every row by this amount.
     */
    protected int rowSpacing;
    /**
     * Static, so shared by every menu; each constructor rewrites these.
     */
    private static int marginTop;
    private static int marginLeft;
    private static int innerPadding;
    private static int itemGap;
    protected int contentX;
    protected int contentY;
    protected int contentWidth;
    private int measuredHeight;
    private Rect hitArea;
    private boolean drawSelection;
    private static boolean wrapSelection;
    private Rect highlight;

    static {
        CalraRel.classLoaded("cc");
        marginTop = 8;
        marginLeft = 8;
        innerPadding = 8;
        itemGap = 12;
        wrapSelection = false;
    }

	public ScrollableMenu(KeyState keystate) {
        super(keystate);
        hitArea = new Rect();
        drawSelection = true;
        highlight = new Rect();
        items = new MenuItem[20];
        // Each construction resets the shared margins to 8, 8, 8 and 12, or to 4, 4, 4 and 10 on
        // screens narrower than 150 pixels, so padding is 20 or 14.
        innerPadding = 8;
        marginLeft = 8;
        marginTop = 8;
        itemGap = 12;
        if (galaxy.GalaxyCanvas.screenWidth < 150) {
            innerPadding = 4;
            marginLeft = 4;
            marginTop = 4;
            itemGap = 10;
        }
        padding = innerPadding + itemGap;
        pageSize = 5;
        focusable = true;
        scrollbar = new galaxy.ScrollBar();
	}

    public final int getPreferredWidth() {
        // Top edge plus top margin and border width, the y at which paint starts the first row
        // when the border is counted.
        return top + marginTop + getBorderWidth();
    }
    
    public final MenuItem addItem(String s, String key) {
        // Passes icon id -1, item height 4 and position 0, so the item goes to the top of the
        // list.
        return insertItem(s, key, -1, 4, 0);
    }

    public final MenuItem addItemAt(String s, String key, int i, int j) {
        // j is ignored; the item is appended at scrollMax and i is the icon id.
        return insertItem(s, key, i, 4, scrollMax);
    }

    public final MenuItem addItemWithValue(String s, int i) {
        // The key is the decimal text of i, with no icon.
        return addItemAt(s, (new StringBuffer()).append("").append(i).toString(), -1, 4);
    }

    public final MenuItem addItemAtEnd(String s, String key) {
        return addItemAt(s, key, -1, 4);
    }
    
    public final MenuItem addItemWithHeight(String s, int i, int j) {
        // j is passed on as the icon id.
        return addItemAt(s, (new StringBuffer()).append("").append(i).toString(), j, 4);
    }
    
    public final void clear() {
        // Drops the item references and the count only; selectedItem and selectedIndex keep their
        // values.
        for (int i = 0; i < scrollMax; i++)
            items[i] = null;
        scrollMax = 0;
    }

    public int pollUpdate() {
        if (super.pollUpdate() == -1)
        {
            return 0;
        }
        // The result is 0 when no key is set, 5 for any key or navigation, 2 for isRightSide, and
        // the selected item's height on action, which is 4 for items added here.
        state = 0;
        int j = screen.getState();
        if (j != 0)
            state = 5;
        boolean flag = screen.isChanged();
        // The action test comes first, so a confirm key wins over navigation in the same poll.
        if (selectedItem != null && (KeyState.isActionA(j) || KeyState.isLeftSide(j))) {
            state = selectedItem.getItemHeight();
        } else if (KeyState.isRightSide(j)) {
            state = 2;
        } else if (screen.isRight()) {
                int k;
                // Without the changed flag the selection moves one row down; with it, selecting
                // the row just below the window scrolls the window, and the old index is restored,
                // or the new top row if the old one left the window.
                if (!flag) {
                    scrollBy(1);
                } else {
                    k = selectedIndex;
                    selectIndex(scrollPos + pageSize);
                    if (k < scrollPos)
                        k = scrollPos;
                    selectIndex(k);
                }
                state = 5;
        }
        else if (screen.isDown()) {
            // Mirror of the branch above: one row up, or select the row above the window to scroll
            // back and restore the old index, clamped to the last visible row.
            if (!flag) {
                scrollUp(1);
            } else {
                int l = selectedIndex;
                selectIndex(scrollPos - 1);
                if (l >= scrollPos + pageSize)
                    l = (scrollPos + pageSize) - 1;
                selectIndex(l);
            }
            state = 5;
        } else if (j == 2) {
            // State 2 jumps to the first item and 128 to the last; selectIndex clamps the
            // overshoot.
            scrollUp(scrollMax);
            state = 5;
        } else if (j == 128) {
            scrollBy(scrollMax);
            state = 5;
        } else if (screen.isHeld(8)) {
            // Held keys move by pageSize - 1 so one row stays in view across the jump; with
            // pageSize 5 that is 4 rows.
            scrollUp(pageSize - 1);
            state = 5;
        } else if (screen.isHeld(512)) {
            scrollBy(pageSize - 1);
            state = 5;
        }
        return state;
    }

    public final int updateScroll() {
        int i;
        if ((i = super.updateScroll()) == -1)
            return -1;
        // Each update advances the marquee of the selected row only.
        if (selectedItem != null)
            selectedItem.tickScroll();
        return 0;
    }
    
    public int paint(Graphics g) {
        int i;
        if ((i = super.paint(g)) == -1)
            return -1;
        contentY = top + marginTop;
        // The border is added only when super.paint returned a positive value.
        if (i > 0)
            contentY += getBorderWidth();
        contentX = left + innerPadding;
        contentWidth = width - padding;
        for (int j = scrollPos; j < scrollEnd; j++) {
            if (drawSelection && j == selectedIndex) {
                g.setColor(galaxy.Theme.colorFrame);
                g.fillRect(contentX, contentY + 1, contentWidth, rowSpacing - 1);
                highlight.getHeight();
            }
            // Every slot from scrollPos up to scrollEnd must hold an item.
            items[j].paint(g, contentX, contentY);
            contentY += rowSpacing;
        }
        
        scrollbar.paint(g);
        return 0;
    }

    public final void setSize(int widthID, int heightID) {
        super.setSize(widthID, heightID);
    }

    public final void layoutScrollbar() {
        // Selects the first row and scrolls to it before the scrollbar is sized, so the bar starts
        // at the top.
        layout(rowSpacing, marginTop, marginLeft);
        selectIndex(0);
        setScrollPosition(selectedIndex, false);
        ScrollableMenu menu = this;
        int i = getBorderWidth();
        // The bar sits 9 pixels in from the right edge and 4 below the border, and its track is 9
        // pixels plus the border shorter than the dialog.
        menu.scrollbar.setBounds(menu.left + menu.width - 9, menu.top + i + 4, menu.height - 9 - i);
        menu.scrollbar.setRange(menu.pageSize, menu.scrollMax);
    }

    public final void fitHeight(int i, int j) {
        int k = 0;
        for (int l = 0; l < scrollMax; l++)
            if (items[l].getContentWidth() > k)
                k = items[l].getContentWidth();
        // Sets the width, not the height: widest row plus 20, clamped to i..j; a widest row of 90
        // with i 60 and j 100 gives 100.
        k += 20;
        if (k < i)
            k = i;
        if (k > j) {
            k = j;
        }
        width = k;
    }

    private void scrollBy(int i) {
        selectIndex(selectedIndex + i);
    }

    private void scrollUp(int i) {
        selectIndex(selectedIndex - i);
    }
    
    public final MenuItem selectIndex(int i) {
        // Returns null for an empty menu; otherwise the index is clamped into 0..scrollMax - 1.
        if (scrollMax == 0)
            return null;
        if (i < 0)
            i = 0;
        if (i > scrollMax - 1)
            i = scrollMax - 1;
        int j = selectedIndex;
        selectedIndex = i;
        if (selectedIndex != j) {
            // selectedItem must be set here, as insertItem does; the old row stops its marquee and
            // the new row starts one after a pause.
            selectedItem.restartScroll(false);
            selectedItem = items[selectedIndex];
            selectedItem.restartScroll(true);
                // The window scrolls only as far as needed: with pageSize 5 and scrollPos 0,
                // selecting 7 sets the position to 3, and going back to 1 from there sets it to 1.
                if (selectedIndex > (scrollPos + pageSize) - 1)
                    setScrollPosition(selectedIndex - (pageSize - 1), false);
                if (scrollPos > 0 && selectedIndex < scrollPos)
                    setScrollPosition(selectedIndex, false);
            scrollbar.jumpTo(scrollPos);
        }
        return selectedItem;
    }

    public final MenuItem selectByKey(String s) {
        int i;
        if ((i = indexOfKey(s)) != -1)
            return selectIndex(i);
        else
            return null;
    }

    private int indexOfKey(String s) {
        int i = -1;
        for (int j = 0; j < scrollMax; j++)
            if (items[j].getKey().equals(s)) {
                i = j;
                break;
            }
        return i;
    }

    public final void removeByKey(String s) {
        int i;
        if ((i = indexOfKey(s)) == -1)
            return;
        if (scrollMax == 1) {
            items[0] = null;
        } else {
            // Later rows move down one slot; the old last slot keeps its reference but lies past
            // the count.
            for (int j = i; j < scrollMax - 1; j++)
                items[j] = items[j + 1];
        }
        scrollMax--;
        if (scrollMax == 0) {
            selectedItem = null;
            return;
        }
        // The selection keeps its index, clamped to the new end, so removing row 1 while row 3 is
        // selected selects the row that was 4; no marquee restart is done.
        if (selectedIndex >= scrollMax)
            selectedIndex = scrollMax - 1;
        selectedItem = items[selectedIndex];
    }

    public final void replaceText(String search, String replacement) {
        for (int i = 0; i < scrollMax; i++) {
            String current;
            if ((current = items[i].getText()) == null)
                continue;
            int j;
            // Only the first occurrence in each item is replaced; "Lvl 1" with "1" to "2" becomes
            // "Lvl 2".
            if ((j = current.indexOf(search)) < 0)
                continue;
            String prefix = (new StringBuffer()).append(current.substring(0, j)).append(replacement).toString();
            current = (new StringBuffer()).append(prefix).append(current.substring(j + search.length())).toString();
            items[i].setText(current);
        }
    }

    public final boolean isEmpty() {
        if (scrollMax == 0)
            return true;
        else
            return false;
    }

    public final int getCount() {
        return scrollMax;
    }

    public final MenuItem findItemById(int i) {
        for (int j = 0; j < scrollMax; j++)
            if (items[j].getKeyValue() == i)
                return items[j];
        return null;
    }

    public final MenuItem getItem(int i) {
        return items[i];
    }

    public final void sortByFlags() {
        if (scrollMax < 2)
            return;
        boolean flag = true;
        // bubble sort, highest flags first
        while (flag) {
            flag = false;
            // Rows swap only when the next has strictly higher flags, so equal flags keep their
            // order.
            for (int i = 0; i < scrollMax - 1; i++)
                if (items[i + 1].getFlags() > items[i].getFlags()) {
                    MenuItem menuitem = items[i];
                    items[i] = items[i + 1];
                    items[i + 1] = menuitem;
                    flag = true;
                }

        }
        
    }

    public final int minFlags() {
        if (scrollMax == 0)
            return 0;
        // An empty menu gives 0.
        int i = items[0].getFlags();
        for (int j = 1; j < scrollMax; j++)
            if (items[j].getFlags() < i)
                i = items[j].getFlags();
        return i;
    }

    public final String getSelectedNote() {
        if (selectedItem == null)
            return null;
        else
            return selectedItem.getNote();
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final MenuItem getSelectedItem() {
        return selectedItem;
    }
    
    public final String getSelectedKey() {
        // "-1" stands for no selection, matching getSelectedKeyValue's -1.
        if (selectedItem == null)
            return "-1";
        else
            return selectedItem.getKey();
    }
    
    public final int getSelectedKeyValue() {
        if (selectedItem == null)
            return -1;
        else
            return galaxy.Utils.parseIntSafe(selectedItem.getKey());
    }
    
    public final String getSelectedText() {
        if (selectedItem == null)
            return null;
        else
            return selectedItem.getText();
    }

    public final galaxy.MenuEntry getSelectedListener() {
        if (selectedItem == null)
            return null;
        else
            return selectedItem.getListener();
    }

    /**
     * Selects the visible item under the pointer; pointerState becomes 1 if it
     * was already selected, 0 if newly selected, -1 if nothing was hit.
     */
    public final void selectAt(int px, int py) {
        // contentX and contentWidth come from the last paint, so paint must have run first; each
        // row is tested with its own row height.
        contentY = top + marginTop + getBorderWidth();
        pointerState = -1;
        for (int i = scrollPos; i < scrollEnd; i++) {
            measuredHeight = items[i].getRowHeight();
            hitArea.setBounds(contentX, contentY, contentWidth, measuredHeight);
            if (hitArea.contains(px, py)) {
                pointerState = 0;
                if (selectedIndex == i)
                    pointerState = 1;
                selectIndex(i);
                return;
            }
            contentY += measuredHeight;
        }
    }

    public int handlePointer(int px, int py) {
        int i;
        if ((i = super.handlePointer(px, py)) < 0)
            return i;
        if (i == 2) {
            // Result 2 from the dialog sets screen state 262144 and reports 0.
            screen.setState(262144);
            return 0;
        }
        // A tap that hit no row returns 0.
        if (pointerState < 0)
            return 0;
        // With dirty set, a tap on the item that is already selected is needed to give
        // result 1.
        if (dirty && pointerState <= 0)
            return 0;
        return 1;
    }
    
    private MenuItem insertItem(String s, String key, int i, int j, int k) {
        s = (TextWrapper.normalizeText(s));
        // Rows are as wide as the dialog less padding, and 10 pixels narrower in a StatusList.
        int itemWidth = width - padding;
        if ((this instanceof StatusList)) {
            itemWidth -= 10;
        }
        
        MenuItem menuItem = new MenuItem(s, key, i, j, itemWidth, colorIndex);
        // The position is clamped to 0..scrollMax: addItem puts the item at the top, the others
        // append it. Each new item becomes the selection.
        if (k < 0)
            k = 0;
        if (k > scrollMax)
            k = scrollMax;
        // Full array: copy into one 10 slots longer before shifting.
        if (scrollMax >= items.length) {
            MenuItem oldItems[] = items;
            MenuItem newItems[] = new MenuItem[items.length + 10];
            System.arraycopy((Object) oldItems, 0, (Object) newItems, 0, oldItems.length);
            items = newItems;
        }
        // Rows from k up move one slot down to open slot k.
        if (k != scrollMax) {
            for (int l = scrollMax; l > k; l--)
                items[l] = items[l-1];
        }
        items[k] = menuItem;
        selectedItem = menuItem;
        selectedIndex = k;
        // Only the first item sets rowSpacing; later items use the same spacing.
        if (scrollMax == 0)
            rowSpacing = menuItem.getRowHeight();
        scrollMax++;
        // Adding resets the window to the top, even though the new selection may lie below it.
        setScrollPosition(0, false);
        return menuItem;
    }
    
	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded("cc");
		// Resets the shared margins to their initializer values.
		marginTop = 8;
		marginLeft = 8;
		innerPadding = 8;
		itemGap = 12;
		wrapSelection = false;
	}
    
	public static void staticSuperCleaningRoutine() {
		// Zeroes the shared margins; a constructor or staticClinitSuperClone must run again before
		// layout uses them.
		marginTop = 0;
		marginLeft = 0;
		innerPadding = 0;
		itemGap = 0;
		wrapSelection = false;
	}
}
