/*
 * Shows a scrollable list of ListItems with a cursor, stored in an array that grows as needed. The
 * selection is held both as selected and as selIndex, and every method that changes the items or
 * the cursor keeps the two in step. Keys are turned into result codes by handleKey. Touch works in
 * two steps: onPointer finds the row under the point using the geometry recorded by the last
 * paint, and pointerReleased turns that into a result. The padding values are static, so every
 * instance shares them and each constructor resets them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class ListBox extends Component2 {

    protected ListItem[] items;
    protected ListItem selected;
    /** Индекс выбранного элемента. */
    protected int selIndex;
    /** Суммарный горизонтальный отступ элементов (слева + справа). */
    private int itemsInset;
    // Вспомогательные, для отрисовки
    private galaxy.Scrollbar scrollBar;
    /** Высота строки. */
    protected int rowHeight;
    // Отступы
    private static int padTop, padBottom, padLeft, padRight;
    /** Уст-ся при отрисовке. Нужно для onPointer: */
    protected int textX, textY, textWidth;

    /**
     * Row height used only for hit-testing, taken from each item rather than from rowHeight.
     */
    private int itemHeight;

    /* Внутренние применения: */

    /** Область (можно тыкать PDA). */
    private Rect touchArea = new Rect();

    private boolean highlightCursor = true;

    private static boolean enabled;

    private Rect highlighter = new Rect();

    static {
        CalraRel.classLoaded("ax");
        padTop = 8;
        padBottom = 8;
        padLeft = 8;
        padRight = 12;
        enabled = false;
    }

    public ListBox(KeyMapper keys) {

        super(keys);
        items = new ListItem[20];
        padLeft = 8;
        padBottom = 8;
        padTop = 8;
        padRight = 12;
        // Narrow screens get smaller padding. Since the padding is static, this affects every
        // list.
        if (galaxy.GameScreen.screenWidth < 150) {
            padLeft = 4;
            padBottom = 4;
            padTop = 4;
            padRight = 10;
        }
        itemsInset = padLeft + padRight;
        // Five rows per page is the default page size used for scrolling and paging keys.
        pageSize = 5;
        focusable = true;
        scrollBar = new galaxy.Scrollbar();

    } // ListBox


    public final int getListTop() {
        return y + padTop + getHeaderHeight();
    }


    public final ListItem addItem(String text, String name) {

        return insertItem(text, name, -1, 4, -1);

    } // addItem


    public final ListItem addItem(String text, String name, int state, int type) {

        return insertItem(text, name, state, type, itemCount);

    } // addItem


    /**
     * Clamps index to 0..itemCount, grows the array by 10 when full, shifts later items right and
     * makes the new item the selection. ListItem always gets the passed type value.
     */
    private ListItem insertItem(String text, String name, int state, int type, int index) {

        // addItem(text, name) passes index -1, which is clamped to 0, so it inserts at the top.
        // The other add methods pass itemCount and so append.
        String newText = TextFormatter.transliterate(text);
        int width = this.width - itemsInset;
        // Items in a MenuListBox get 10 fewer pixels of width.
        if (this instanceof MenuListBox) width -= 10;
        ListItem item = new ListItem(newText, name, state, type, width, flags);
        // Правим index...
        if (index < 0) index = 0;
        if (index > itemCount) index = itemCount;
        // Нужно ли расширять массив...
        if (itemCount >= items.length) {
            ListItem[] tempItems = new ListItem[items.length + 10];
            System.arraycopy(items, 0, tempItems, 0, items.length);
            items = tempItems;
        }

        // Делаем опору для вставки:
        if (index != itemCount) {
            for (int i = itemCount; i > index; --i) {
                items[i] = items[i - 1];
            }
        }

        // Вставляем:
        items[index] = item;
        selected = item;
        selIndex = index;

        if (itemCount == 0) {
            // Only the first item inserted sets rowHeight, and paint then uses that height for
            // every row.
            rowHeight = item.getRowHeight();
        }
        ++itemCount;
        // Every insert scrolls the view back to the top.
        scrollTo(0, false);

        return item;

    } // insertItem


    public final ListItem addNumberItem(String title, int id) {

        return addItem(title, id + "", -1, 4);

    } // addNumberItem


    public final ListItem appendItem(String title, String name) {

        return addItem(title, name, -1, 4);

    } // appendItem


    public final ListItem addNumberItemAt(String title, int id, int state) {

        return addItem(title, id + "", state, 4);

    } // addNumberItemAt


    /**
     * References are nulled so removed items can be collected. selected and selIndex are left
     * untouched.
     */
    public final void clearItems() {

        for (int i = 0; i < itemCount; ++i)
            items[i] = null;
        itemCount = 0;

    } // clearItems


    public int handleKey() {

        if (super.handleKey() == -1) return 0;
        result = 0;

        int keyCode = input.getKeyCode();
        // Any nonzero key code defaults the result to 5. The branches below only override it.
        if (keyCode != 0) result = 5;
        boolean options = input.isOptionsHeld();
        // Fire or the left soft key returns the selected item's own state code. The right soft key
        // returns 2.
        if (selected != null && (KeyMapper.isFireCode(keyCode) || KeyMapper.isLeftSoftCode(keyCode))) result = selected.getStateCode();
        else if (KeyMapper.isRightSoftCode(keyCode)) result = 2;
        else if (input.isDownPressed()) {
            if (!options) moveDown(1);
            else {
                // With options held, down pages: selecting just past the visible page scrolls the
                // view, and selection then returns to the old index, raised to the new first
                // visible row if that row has scrolled off.
                int oldIndex = selIndex;
                selectItem(firstVisible + pageSize);
                if (oldIndex < firstVisible) oldIndex = firstVisible;
                selectItem(oldIndex);
            }
            result = 5;
        } else if (input.isUpPressed()) {
            if (!options) moveUp(1);
            else {
                int oldIndex = selIndex;
                selectItem(firstVisible - 1);
                if (oldIndex >= firstVisible + pageSize) oldIndex = firstVisible + pageSize - 1;
                selectItem(oldIndex);
            }
            result = 5;
        } else if (keyCode == 2) {
            // Key code 2 jumps to the first item and 128 to the last, because moving by itemCount
            // is clamped by selectItem.
            moveUp(itemCount);
            result = 5;
        } else if (keyCode == 128) {
            moveDown(itemCount);
            result = 5;
        } else if (input.isPressed(8)) {
            moveUp(pageSize - 1);
            result = 5;
        } else if (input.isPressed(512)) {
            moveDown(pageSize - 1);
            result = 5;
        }
        return result;

    } // handleKey


    public final int onFocus() {

        if (super.onFocus() == -1) return -1;
        if (selected != null) selected.focus();
        return 0;

    } // onFocus


    public int paint(Graphics g) {

        int headerState;
        if ((headerState = super.paint(g)) == -1) return -1;
        textY = y + padTop;
        // The header height is only added when super.paint reports a positive state.
        if (headerState > 0) textY += getHeaderHeight();
        textX = x + padLeft;
        textWidth = width - itemsInset;

        for (int i = firstVisible; i < visibleEnd; ++i) {
            // The highlight is filled before the item is painted, so the item's text is drawn on
            // top of it.
            if (highlightCursor && i == selIndex) {
                g.setColor(galaxy.SkinManager.colorTop);
                g.fillRect(textX, textY + 1, textWidth, rowHeight - 1);
                highlighter.update();
            }
            items[i].paint(g, textX, textY);
            textY += rowHeight;
        }
        scrollBar.paint(g);
        return 0;

    } // paint


    /**
     * Обработчик тыка на PDA.
     *
     * @param tx the x coordinate of the pointer
     * @param ty the y coordinate of the pointer
     */
    public final void pointerPressed(int tx, int ty) {
        super.pointerPressed(tx, ty);

    } // pointerPressed


    /**
     * Lays the rows out again, selects the first item and places the scrollbar in a strip 9 pixels
     * from the right edge, below the header.
     */
    public final void updateScrollBar() {
        layoutRows(rowHeight, padTop, padBottom);
        selectItem(0);
        scrollTo(selIndex, false);
        int hh = getHeaderHeight();
        scrollBar.setBounds(x + width - 9, y + hh + 4, height - 9 - hh);
        scrollBar.setRange(pageSize, itemCount);
    }


    public final void autoSizeWidth(int min, int max) {

        int newWidth = 0;
        for (int i = 0; i < itemCount; ++i) {
            if (items[i].getWidth() > newWidth)
                newWidth = items[i].getWidth();
        }
        // Widest item plus 20 pixels, then clamped. If min exceeds max, max wins.
        newWidth += 20;
        if (newWidth < min) newWidth = min;
        if (newWidth > max) newWidth = max;
        width = newWidth;

    } // autoSizeWidth


    private void moveDown(int step) {
        selectItem(selIndex + step);
    }

    private void moveUp(int step) {
        selectItem(selIndex - step);
    }

    /**
     * The index is clamped to 0..itemCount-1, and nothing is redrawn or scrolled when it is
     * unchanged. A changed index requires selected to be non-null. The view scrolls just enough to
     * keep the selection visible, e.g. with pageSize 5, firstVisible 0 and index 7 the view
     * scrolls to 3.
     */
    public final ListItem selectItem(int newIndex) {

        if (itemCount == 0) return null;
        if (newIndex < 0) newIndex = 0;
        if (newIndex > itemCount - 1) newIndex = itemCount - 1;
        int oldIndex = selIndex;
        selIndex = newIndex;
        if (selIndex != oldIndex) {
            // Делаем все отрисовочные дела:
            selected.setSelected(false);
            selected = items[selIndex];
            selected.setSelected(true);
            if (selIndex > firstVisible + pageSize - 1)
                scrollTo(selIndex - (pageSize - 1), false);
            // Проверяем прокрутку наверх:
            if (firstVisible > 0) {
                if (selIndex < firstVisible) scrollTo(selIndex, false);
            }
            // Скроллбар
            scrollBar.setPosition(firstVisible);
        }
        return selected;

    } // selectItem


    public final ListItem selectByName(String name) {

        int index = -1;
        if ((index = indexOfItem(name)) != -1) return selectItem(index);
        return null;

    } // selectByName


    private int indexOfItem(String name) {

        int index = -1;
        for (int i = 0; i < itemCount; ++i) {
            if (items[i].getName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;

    } // indexOfItem


    public final void removeItem(String name) {

        int index = -1;
        // Names are compared with equals, and the first match is removed.
        if ((index = indexOfItem(name)) == -1) return;
        // Упаковываем массив:
        if (itemCount == 1) items[index] = null;
        else {
            for (int k = index; k < itemCount - 1; ++k)
                items[k] = items[k + 1];
        }
        --itemCount;
        if (itemCount == 0) {
            selected = null;
            return;
        }
        // selIndex is clamped to the new count, and selected is reset to whatever item now sits at
        // that index.
        if (selIndex >= itemCount) selIndex = itemCount - 1;
        selected = items[selIndex];

    } // removeItem


    public final String getSelectedName() {
        // With nothing selected this returns the string "-1", matching getSelectedValue's -1.
        if (selected == null) return "-1";
        return selected.getName();
    }


    public final int getSelectedValue() {
        if (selected == null) return -1;
        return galaxy.Util.toInt(selected.getName());
    }


    public final String getSelectedText() {
        if (selected == null) return null;
        return selected.getText();
    }


    public final galaxy.MessageRecord getSelectedIcon() {
        if (selected == null) return null;
        return selected.getData();
    }


    public final int getSelectedIndex() {
        return selIndex;
    }


    public final ListItem getSelectedItem() {
        return selected;
    }


    /**
     * Определяет элемент под точкой касания и выбирает его.
     * touchResult: -1 - мимо, 0 - выбран новый элемент, 1 - повторный тык по выбранному.
     */
    public final void onPointer(int tx, int ty) {
        // textX and textWidth come from the last paint, so paint must have run before a touch can
        // hit anything.
        textY = y + padTop + getHeaderHeight();
        touchResult = -1;
        for (int i = firstVisible; i < visibleEnd; ++i) {
            itemHeight = items[i].getRowHeight();
            touchArea.setBounds(textX, textY, textWidth, itemHeight);
            if (touchArea.contains(tx, ty)) {
                touchResult = 0;
                if (selIndex == i) touchResult = 1;
                selectItem(i);
                return;
            }
            textY += itemHeight;
        }
    } // onPointer


    public int pointerReleased(int tx, int ty) {
        int res;
        if ((res = super.pointerReleased(tx, ty)) < 0) return res;
        if (res == 2) {
            // Передаём действие в обработчик клавиш
            input.pushKey(262144);
            return 0;
        }
        // A touch outside the rows returns 0. With doubleTap set, only a second tap on the already
        // selected row (touchResult 1) returns 1.
        if (touchResult < 0) return 0;
        if (doubleTap && touchResult <= 0) return 0;
        return 1;
    } // pointerReleased


    public final void replaceText(String before, String after) {
        for (int i = 0; i < itemCount; ++i) {
            String text = items[i].getText();
            if (text == null) continue;
            int m = text.indexOf(before);
            if (m >= 0) {
                // Only the first occurrence in each item changes, e.g. replacing "-" with "+"
                // turns "a-b-c" into "a+b-c".
                text = text.substring(0, m) + after + text.substring(m + before.length());
                items[i].setText(text);
            }
        }
    }


    public final boolean isEmpty() {
        if (itemCount == 0)
            return true;
        return false;
    } // isEmpty


    public final int getItemCount() {
        return itemCount;
    } // getItemCount


    public final ListItem findItemById(int id) {
        // Linear search that returns the first item with the id, or null.
        for (int i = 0; i < itemCount; ++i) {
            if (items[i].getId() == id)
                return items[i];
        }
        return null;
    }


    /**
     * Only the array bounds are checked here, not itemCount.
     */
    public final ListItem getItem(int index) {
        return items[index];
    } // getItem


    /**
     * Сортирует элементы по убыванию приоритета (пузырьком).
     */
    public final void sortItems() {

        // Equal priorities are never swapped, so items of equal priority keep their order.
        if (itemCount < 2) return;
        boolean reStart = true;
        while (reStart) {
            reStart = false;
            for (int i = 0; i < itemCount - 1; ++i) {
                if (items[i + 1].getPriority() > items[i].getPriority()) {
                    ListItem item = items[i];
                    items[i] = items[i + 1];
                    items[i + 1] = item;
                    reStart = true;
                }
            }
        }
        // The selection follows its item through the sort: selIndex is found again by identity.
        for (int i = 0; i < itemCount; ++i) {
            if (items[i] == selected) selIndex = i;
        }

    } // sortItems


    public final int getMinOrder() {
        // An empty list reports 0.
        if (itemCount == 0) return 0;
        int min = items[0].getPriority();
        for (int i = 1; i < itemCount; ++i) {
            if (items[i].getPriority() < min)
                min = items[i].getPriority();
        }
        return min;
    }   // getMinOrder



    public final String getSelectedTag() {
        if (selected == null) return null;
        return selected.getExtraName();
    } // getSelectedTag

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ax");
        padTop = 8;
        padBottom = 8;
        padLeft = 8;
        padRight = 12;
        enabled = false;


    }

    public static void staticSuperCleaningRoutine() {
        // Zeroed padding stays in effect until staticClinitSuperClone restores the defaults or a
        // new ListBox is constructed.
        padTop = 0;
        padBottom = 0;
        padLeft = 0;
        padRight = 0;
        enabled = false;

    }
} // ListBox
