/*
 * Lays out an HTML table as a grid of cell components, sized from a tag's tr and td children. The
 * column count is the number of td children in the first tr, the row count is the number of tr
 * children, and every per-cell array is indexed [column][row]. The setters record colours,
 * alignment, gaps and borders before layout. Layout sizes the columns, then the rows, places each
 * cell, and moves all cell children into the parent directly after this component. paintBody then
 * draws borders and backgrounds over the computed grid.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class LineBreak extends Component
{

    /**
     * Holders for each cell's content, indexed [column][row]; layout hands their children to the
     * parent.
     */
    private Component cells[][];
    private int columns;
    private int rows;
    private int columnWidths[];
    private int rowHeights[];
    private int cellHeights[][];
    private int columnPreferredWidths[];
    private int cellBackgrounds[][];
    private int cellTextColors[][];
    private boolean cellBordered[][];
    private int cellAlignments[][];
    private int cellGaps[][];
    /**
     * Inner spacing added on both sides of each cell; margin is added above the table and twice to
     * its height.
     */
    private int padding;
    private int margin;
    private int itemCount;

    static
    {
        CalraRel.classLoaded("j");
    }

    /**
     * A backgroundColor of zero or more fills every cell, and a negative value means no fill.
     * Every cell starts as an empty Component whose parent is this table.
     */
    public LineBreak(HtmlTag tag, int backgroundColor, int defaultAlignment, int defaultGap, Screen2 screen2)
    {
        super(screen2);
        HtmlTag allChildren[];
        if((allChildren = tag.getChildren()) != null)
        {
            columns = 0;
            // Columns are the td cells of the first tr row
            for(int i1 = 0; i1 < allChildren.length; i1++)
            {
                if(!allChildren[i1].tagName.equals("tr"))
                    continue;
                HtmlTag rowChildren[];
                if((rowChildren = allChildren[i1].getChildren()) != null)
                {
                    for(int k1 = 0; k1 < rowChildren.length; k1++)
                        if(rowChildren[k1].tagName.equals("td"))
                            columns++;
                }
                // Only the first tr is counted, so later rows with more td cells add no columns.
                break;
            }

        } else
        {
            columns = 0;
        }
        rows = 0;
        if((allChildren = tag.getChildren()) == null)
            rows = 0;
        else
            for(int j1 = 0; j1 < allChildren.length; j1++)
                if(allChildren[j1].tagName.equals("tr"))
                    rows++;

        cells = new Component[columns][rows];
        cellBackgrounds = new int[columns][rows];
        cellTextColors = new int[columns][rows];
        cellBordered = new boolean[columns][rows];
        cellAlignments = new int[columns][rows];
        cellGaps = new int[columns][rows];
        cellHeights = new int[columns][rows];
        columnWidths = new int[columns];
        columnPreferredWidths = new int[columns];
        rowHeights = new int[rows];
        for(int l1 = 0; l1 < rows; l1++)
        {
            for(int l = 0; l < columns; l++)
            {
                cells[l][l1] = new Component(screen2);
                cellBackgrounds[l][l1] = backgroundColor;
                cellAlignments[l][l1] = defaultAlignment;
                cellGaps[l][l1] = defaultGap;
                // Cells get a default border colour of 0xaaaaaa, which paintBody uses for their
                // frames.
                cellTextColors[l][l1] = 0xaaaaaa;
                cells[l][l1].setParent(this);
            }

        }

        padding = 0;
        margin = 4;
        // hasBackground stays true once any fill of zero or more is set, so paintBody runs; the
        // setters below follow the same rule.
        hasBackground |= backgroundColor >= 0;
        setAlignment(defaultAlignment);
    }

    /**
     * Sets the fill of row i to j in every column; a negative j leaves those cells unfilled.
     */
    public void setColumnBackground(int i, int j)
    {
        hasBackground |= j >= 0;
        for(int k = 0; k < columns; k++)
            cellBackgrounds[k][i] = j;

    }

    public void setRowBackground(int i, int j)
    {
        hasBackground |= j >= 0;
        for(int k = 0; k < rows; k++)
            cellBackgrounds[i][k] = j;

    }

    /**
     * Sets the anchor gap of row i to j in every column.
     */
    public void setColumnGap(int i, int j)
    {
        for(int k = 0; k < columns; k++)
            cellGaps[k][i] = j;

    }

    /**
     * Sets the alignment of row i to j in every column.
     */
    public void setColumnAlignment(int i, int j)
    {
        for(int k = 0; k < columns; k++)
            cellAlignments[k][i] = j;

    }

    /**
     * Indexed [column][row]; indices out of range throw from the array access.
     */
    public Component getCell(int i, int j)
    {
        return cells[i][j];
    }

    public void paint(Graphics g)
    {
        paintBody(g);
    }

    /**
     * Works in two passes. The first fixes each column width and lays out its cells; the second
     * sets row heights and moves every cell into place. i and j give the top-left corner before
     * the margin.
     */
    public void layout(int i, int j, int k)
    {
        int l = j + margin;
        bounds.setPosition(i, l);
        int i1 = i + padding;
        int j1 = l + padding;
        int k1 = 0;
        int l1 = 0;
        int i2 = 0;
        for(int l2 = 0; l2 < columns; l2++)
        {
            int k2 = columnWidths[l2];
            // The preferred width is the first row's measured size plus padding on both sides.
            columnPreferredWidths[l2] = cells[l2][0].computeHeight() + 2 * padding;
            // A column with no preset width takes the space still left in the fixed width, but
            // never less than its preferred width: with fixed width 200 and 120 already used, it
            // gets 80, or 90 if it prefers 90.
            if(k2 == 0)
            {
                k2 = getFixedWidth() - i2;
                if(k2 < columnPreferredWidths[l2])
                    k2 = columnPreferredWidths[l2];
            }
            int j2 = k2 - 2 * padding;
            // A preset width is replaced by the inner width, without padding.
            if(columnWidths[l2] != 0)
                columnWidths[l2] = j2;
            for(int i3 = 0; i3 < rows; i3++)
            {
                cells[l2][i3].setFixedWidth(j2);
                cells[l2][i3].setAlignment(cellAlignments[l2][i3]);
                cells[l2][i3].layout(0, 0, j2);
            }

            // An automatic column then takes the widest laid-out cell in it.
            if(columnWidths[l2] == 0)
                columnWidths[l2] = computeColumnWidth(l2);
            i2 += columnWidths[l2] + 2 * padding;
        }

        computeRowHeights();
        int l3 = i1;
        for(int j3 = 0; j3 < columns; j3++)
        {
            int k3 = columnWidths[j3] + 2 * padding;
            k1 += k3;
            int l4 = j1;
            for(int j4 = 0; j4 < rows; j4++)
            {
                // Each cell is stretched to its row height minus padding. Row heights are summed
                // only during the first column, so the table height counts each row once.
                int i4 = rowHeights[j4] - 2 * padding;
                if(j3 == 0)
                    l1 += rowHeights[j4];
                cells[j3][j4].setAnchor(cellGaps[j3][j4]);
                cells[j3][j4].translate(l3, l4);
                cells[j3][j4].stretchTo(i4);
                l4 += rowHeights[j4];
            }

            // From here on columnWidths holds full widths including padding, which paintBody uses.
            columnWidths[j3] = k3;
            l3 += k3;
        }

        // Cell children are collected row by row, left to right, and inserted into the parent
        // right after this table; itemCount records how many there were.
        Vector vector = new Vector();
        for(int i3 = 0; i3 < rows; i3++)
        {
            for(int j3 = 0; j3 < columns; j3++)
            {
                for(int k5 = 0; k5 < cells[j3][i3].childCount; k5++)
                    vector.addElement(cells[j3][i3].children[k5]);

            }

        }

        Component children[] = new Component[vector.size()];
        vector.copyInto(children);
        parent.insertChildrenAt(this, children, 1);
        itemCount = vector.size();
        bounds.setSize(k1, l1 + 2 * margin);
        int k4 = getFixedWidth() - k1;
        int i5 = 0;
        // Alignment 2 moves the table by all the free space and alignment 1 by half of it: with
        // fixed width 200 and table width 150, alignment 1 shifts it 25 pixels right.
        if(alignment == 2)
            i5 = k4;
        else
        if(alignment == 1)
            i5 = k4 >> 1;
        bounds.translate(i5, 0);
    }

    /**
     * Only ever raises a width, and a non-zero width is treated as preset by the next layout.
     */
    public void setColumnPreferredWidth(int i, int j)
    {
        if(j > columnWidths[i])
            columnWidths[i] = j;
    }

    /**
     * Returns the largest computeHeight among the column's cells, or 0 when there are no rows.
     */
    private int computeColumnWidth(int i)
    {
        int j = 0;
        for(int k = 0; k < rows; k++)
        {
            int l;
            if((l = cells[i][k].computeHeight()) > j)
                j = l;
        }

        return j;
    }

    /**
     * Each row takes the tallest computeWidth among its cells plus padding on both sides; each
     * cell's own value is kept in cellHeights.
     */
    private void computeRowHeights()
    {
        for(int i = 0; i < rows; i++)
        {
            int j = 0;
            for(int k = 0; k < columns; k++)
            {
                int l;
                if((l = cells[k][i].computeWidth()) > j)
                    j = l;
                cellHeights[k][i] = l;
            }

            rowHeights[i] = j + 2 * padding;
        }

    }

    public void paintBody(Graphics g)
    {
        // Nothing is drawn unless some border, which sets focused, or some background has been
        // set.
        if(!focused && !hasBackground)
            return;
        int cellY = bounds.getY();
        for(int i = 0; i < rows; i++)
        {
            int rowHeight = rowHeights[i];
            int borderOffsetX = bounds.getX();
            for(int j = 0; j < columns; j++)
            {
                int columnWidth = columnWidths[j];
                int widthInset = 0;
                int heightInset = 0;
                // A bordered cell draws its frame in the cell's text colour and shrinks the fill
                // by one pixel, so the frame stays visible.
                if(cellBordered[j][i])
                {
                    widthInset = 1;
                    heightInset = 1;
                    g.setColor(cellTextColors[j][i]);
                    g.drawRect(borderOffsetX, cellY, columnWidth, rowHeight);
                }
                if(cellBackgrounds[j][i] >= 0)
                {
                    g.setColor(cellBackgrounds[j][i]);
                    g.fillRect(borderOffsetX + widthInset, cellY + heightInset, columnWidth - widthInset, rowHeight - heightInset);
                }
                borderOffsetX += columnWidth;
            }

            cellY += rowHeight;
        }

    }

    public int getItemCount()
    {
        return itemCount;
    }

    public void setCellBackground(int i, int j, int k)
    {
        hasBackground |= k >= 0;
        cellBackgrounds[i][j] = k;
    }

    public void setCellGap(int i, int j, int k)
    {
        cellGaps[i][j] = k;
    }

    public void setCellAlignment(int i, int j, int k)
    {
        cellAlignments[i][j] = k;
    }

    public void setPadding(int i)
    {
        padding = i;
    }

    public void setMargin(int i)
    {
        margin = i;
    }

    /**
     * Sets the border of every cell; a true flag sets focused so that paintBody draws.
     */
    public void setAllBordered(boolean flag)
    {
        focused |= flag;
        for(int i = 0; i < columns; i++)
        {
            for(int j = 0; j < rows; j++)
                cellBordered[i][j] = flag;

        }

    }

    /**
     * Sets the border of row i in every column.
     */
    public void setColumnBordered(int i, boolean flag)
    {
        focused |= flag;
        for(int j = 0; j < columns; j++)
            cellBordered[j][i] = flag;

    }

    public void setCellBordered(int i, int j, boolean flag)
    {
        focused |= flag;
        cellBordered[i][j] = flag;
    }

    public void setAllTextColors(int i)
    {
        for(int j = 0; j < columns; j++)
        {
            for(int k = 0; k < rows; k++)
                cellTextColors[j][k] = i;

        }

    }

    /**
     * Sets the border colour of row i in every column.
     */
    public void setColumnTextColor(int i, int j)
    {
        for(int k = 0; k < columns; k++)
            cellTextColors[k][i] = j;

    }

    public void setCellTextColor(int i, int j, int k)
    {
        cellTextColors[i][j] = k;
    }


    /**
     * Repeats the static initializer's registration with CalraRel.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("j");
    }

    public static void staticSuperCleaningRoutine()
    {
    }

}
