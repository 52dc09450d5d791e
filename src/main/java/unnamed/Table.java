/*
 * Lays out a grid of child Nodes built from an HTML table element. The column count is the number
 * of td in the first tr, and the row count is the number of tr. Per-cell styling lives in arrays
 * indexed [column][row] and is set through the setters before layout. layout sizes each column,
 * lays out its cells, computes row heights and positions the cells. It then gives every cell's
 * children to the parent, sizes itself and aligns itself horizontally. paintSelf draws only the
 * cell borders and backgrounds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class Table extends Node{
    static{
        CalraRel.classLoaded("cr");
    }

    /**
     * For a table with two tr, each holding three td, columns is 3 and rows is 2, so every array
     * is [3][2]. A negative bgColor means no background. vals is used both as the padding of every
     * cell and as the argument to setY.
     */
    public Table(HtmlElement element, int bgColor, int vals, int align, Screen screen){
        super(screen);
        int tag_counter = 0;
        HtmlElement elements[] = element.getChildren();
        // the column count comes from the first row
        for(int i = 0; elements!=null && i<elements.length;i++)
            if(elements[i].tagName.equals("tr")){
                HtmlElement[] tds = elements[i].getChildren();
                if(tds==null)
                    break;
                for(int j=0;j<tds.length;j++){
                    if(tds[j].tagName.equals("td"))
                        tag_counter++;
                }
                break;
            }
        columns = tag_counter;
        tag_counter = 0;
        HtmlElement cellElements[];
        if((cellElements = element.getChildren())!=null)
            for(int i = 0; i<cellElements.length;i++)
                if(cellElements[i].tagName.equals("tr"))
                    tag_counter++;
        rows = tag_counter;
        cells = new Node[columns][rows];
        cellBackgrounds = new int[columns][rows];
        borderColors = new int[columns][rows];
        cellBordered = new boolean[columns][rows];
        cellPadding = new int[columns][rows];
        cellAlign = new int[columns][rows];
        cellContentHeights = new int[columns][rows];
        columnWidths = new int[columns];
        minColumnWidths = new int[columns];
        rowHeights = new int[rows];
        for(int i=0;i<rows;i++)
            for(int j =0;j<columns;j++){
                // Cells start empty; callers fill them through getCell.
                cells[j][i] = new Node(screen);
                cellBackgrounds[j][i] = bgColor;
                cellPadding[j][i] = vals;
                cellAlign[j][i] = align;
                borderColors[j][i] = 0xaaaaaa;
                cells[j][i].setParent(this);
            }
        padding = 0;
        spacing = 4;
        hasBackground |= bgColor>=0;
        setY(vals);
    }

    /**
     * idx is used as the second, row, index of the arrays, and every column at that index is
     * written.
     */
    public final void setColumnBackground(int idx, int color){
        hasBackground |= color >= 0;
        for(int i = 0; i < columns; i++)
            cellBackgrounds[i][idx] = color;
    }

    /**
     * idx is used as the first, column, index, and every row at that index is written.
     */
    public final void setRowBackground(int idx, int color){
        hasBackground |= color >= 0;
        for(int i = 0; i < rows; i++)
            cellBackgrounds[idx][i] = color;
    }

    /**
     * col is the second array index; every column at that index gets the mode.
     */
    public final void setColumnAlign(int col, int mode){
        for(int i = 0; i < columns; i++)
            cellAlign[i][col] = mode;
    }

    public final void setColumnPadding(int col, int padding){
        for(int i = 0; i < columns; i++)
            cellPadding[i][col] = padding;
    }

    /**
     * Indices are column then row; values out of range throw ArrayIndexOutOfBoundsException.
     */
    public final Node getCell(int columnIndex, int rowIndex){
        return cells[columnIndex][rowIndex];
    }

    public final void paint(Graphics g){
        paintSelf(g);
    }

    public final void layout(int offX, int offY, int skipWidth){
        int skipY = offY + spacing;
        bounds.setPosition(offX, skipY);

        int cellX = offX + padding;
        int cellY = skipY + padding;

        int x = cellX;
        int y = cellY;
        int totalHeight = 0;
        int totalWidth = 0;

        Vector vec = new Vector();
        int msize;
        int i;
        int j;
        int l;
        msize =0;

        for(i = 0; i < columns; i++){
            int preload = columnWidths[i];
            
            // The minimum width comes from the first row's cell only.
            minColumnWidths[i] = cells[i][0].getContentWidth() + 2 * padding;

            int k;
            // A column with no preset width may take whatever the fixed width leaves after earlier
            // columns. With fixed width 200, padding 0, an earlier column of 80 and content of 50,
            // k is 120.
            if(preload==0){
                k = getFixedWidth() - msize;
                if(k<minColumnWidths[i])
                    k=minColumnWidths[i];
            }else
                k = preload;

            k -= 2 * padding;
            
            // A preset width becomes the preset minus padding on both sides.
            if(columnWidths[i]!=0)
                columnWidths[i] = k;

            for(int index = 0; index < rows; index++){
                cells[i][index].setFixedWidth(k);
                cells[i][index].setY(cellPadding[i][index]);
                cells[i][index].layout(0, 0, k);
            }

            // Columns without a preset width shrink to their widest content after being laid out
            // at the available width.
            if(columnWidths[i] == 0)
                columnWidths[i] = maxCellWidth(i);

            msize += columnWidths[i] + 2 * padding;
        }
        // Row heights need the cells already laid out, which the loop above has done.
        computeRowHeights();

        // offsetY 2 aligns to the right edge of the fixed width and 1 centres. For fixed width 200
        // and a table 150 wide, the shift is 50 or 25.
        int remainder = getFixedWidth() - msize;
        int off = 0;
        if(offsetY==2)
            off = remainder;
        else if(offsetY==1)
            off = remainder >> 1;
        x += off;

        // Places the cells column by column, top to bottom. totalHeight accumulates the horizontal
        // extent from the column widths, and totalWidth accumulates the vertical extent from the
        // row heights of column 0 only.
        for(int column = 0; column < columns; column++){
            int cellWidth = columnWidths[column] + 2 * padding;
            totalHeight += cellWidth;

            for(int c = 0; c < rows; c++){
                int k1 = rowHeights[c] - 2 * padding;
                if(column==0)
                    totalWidth += rowHeights[c];
                cells[column][c].setVAlign(cellAlign[column][c]);
                cells[column][c].moveTo(x, y);
                cells[column][c].fitHeight(k1);
                y +=rowHeights[c];
            }

            // columnWidths now holds padded widths, which paintSelf draws with.
            columnWidths[column] = cellWidth;
            x += cellWidth;
            y = cellY;
        }

        // Collects every cell's children row by row. They go to the parent through
        // insertChildrenAt with this node and 1, and getCellCount reports how many there were.
        for(i=0;i<rows;i++)
            for(j =0;j<columns;j++)
                for(l=0;l<cells[j][i].childCount;l++)
                    vec.addElement(cells[j][i].children[l]);

        Node nodes[] = new Node[vec.size()];
        vec.copyInto(nodes);
        parent.insertChildrenAt(this, nodes, 1);
        flatCellCount = vec.size();
        // The height includes the spacing above and below the table.
        bounds.setSize(totalHeight, totalWidth + 2 * spacing);
        bounds.move(off, 0);
    }

    public final void setPadding(int padding){
        this.padding = padding;
    }

    /**
     * Only grows a width; any non-zero value makes layout treat it as preset.
     */
    public final void ensureColumnWidth(int index, int width){
        if(width > columnWidths[index])
            columnWidths[index] = width;
    }

    private int maxCellWidth(int column){
        int width = 0;
        for(int row = 0; row < rows; row++){
            int k = cells[column][row].getContentWidth();
            if(k > width)
                width = k;
        }
        return width;
    }
    private void computeRowHeights(){
        for(int g=0;g<rows;g++)
            rowHeights[g]=computeRowHeight(g);
    }
    /**
     * The height is the tallest cell's content plus padding on both sides; each cell's own content
     * height is also recorded.
     */
    private int computeRowHeight(int row){
        int msize = 0;
        int k;
        for(int i = 0; i < columns; i++){
            k = cells[i][row].getContentHeight();
            if(k>msize)
                msize = k;
            cellContentHeights[i][row] = k;
        }
        return msize + 2 * padding;
    }
    
    /**
     * Returns at once when no border was enabled and no background was set.
     */
    public final void paintSelf(Graphics g){
        if(!visible && !hasBackground)
            return;
        int y = bounds.getY();
        for(int miniB=0;miniB<rows;miniB++){
            int rh = rowHeights[miniB];
            int x = bounds.getX();
            for(int k=0;k<columns;k++){
                int cw = columnWidths[k];
                int l1 = 0;
                int k1 = 0;
                // A bordered cell draws an outline and insets its fill by one pixel; negative
                // backgrounds are never filled.
                if(cellBordered[k][miniB]){
                    g.setColor(borderColors[k][miniB]);
                    g.drawRect(x, y, cw, rh);
                    k1 = 1;
                    l1 = 1;
                }
                if(cellBackgrounds[k][miniB] >= 0){
                    g.setColor(cellBackgrounds[k][miniB]);
                    g.fillRect(x + l1, y + k1, cw - l1, rh - k1);
                }
                x += cw;
            }

            y += rh;
        }
    }

    public final int getCellCount(){
        return flatCellCount;
    }

    public final void setCellBackground(int columnIndex, int rowIndex, int color){
        hasBackground |= color >= 0;
        cellBackgrounds[columnIndex][rowIndex] = color;
    }

    public final void setCellAlign(int columnIndex, int rowIndex, int mode){
        cellAlign[columnIndex][rowIndex] = mode;
    }

    public final void setCellPadding(int columnIndex, int rowIndex, int padding){
        cellPadding[columnIndex][rowIndex] = padding;
    }

    public final void setSpacing(int spacing){
        this.spacing = spacing;
    }

    /**
     * Enabling any border sets visible so that paintSelf draws. This method sets every cell's
     * border to the value passed.
     */
    public final void setAllBordered(boolean bordered){
        visible |= bordered;
        for(int i = 0; i < columns; i++)
            for(int j = 0; j < rows; j++)
                cellBordered[i][j] = bordered;
    }

    public final void setColumnBordered(int columnIndex, boolean bordered){
        visible |= bordered;
        for(int i = 0; i < columns; i++)
            cellBordered[i][columnIndex] = bordered;

    }

    public final void setCellBordered(int columnIndex, int rowIndex, boolean bordered){
        visible |= bordered;
        cellBordered[columnIndex][rowIndex] = bordered;
    }

    public final void setAllBorderColors(int color){
        for(int i = 0; i < columns; i++)
            for(int j = 0; j < rows; j++)
                borderColors[i][j] = color;
    }

    public final void setColumnBorderColor(int columnIndex, int color){
        for(int i = 0; i < columns; i++)
            borderColors[i][columnIndex] = color;
    }

    public final void setCellBorderColor(int columnIndex, int rowIndex, int color){
        borderColors[columnIndex][rowIndex] = color;
    }

    private Node cells[][];
    private int columns, rows;
    private int columnWidths[];
    private int rowHeights[];
    private int cellContentHeights[][];
    private int minColumnWidths[];
    private int cellBackgrounds[][];
    private int borderColors[][];
    private boolean cellBordered[][];
    private int cellPadding[][];
    private int cellAlign[][];
    private int padding;
    private int spacing;
    private int flatCellCount;

    
    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("cr");
    }

    public static void staticSuperCleaningRoutine(){
    }

}
