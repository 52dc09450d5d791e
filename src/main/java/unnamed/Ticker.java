/*
 * Two-line ticker box that shows wrapped text and steps it forward one line at a time. setBounds
 * places the box so its bottom edge sits at the given y, and showText wraps the text with font
 * slot 2 and restarts scrolling. updateScroll, called repeatedly, advances scrollPos once
 * flipInterval has passed, and paint draws the visible lines from the box top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

public final class Ticker extends Dialog
{
    private String[] lines;
    private boolean autoScroll = true;
    private boolean started;
    private int fontSlot;
    
    private long lastFlipTime;
    /**
     * Milliseconds between line steps, compared against System.currentTimeMillis.
     */
    private long flipInterval = 3000;
    
    static
    {
        CalraRel.classLoaded("bs");
    }
    
    public Ticker(int x, int y)
    {
        // No KeyState is passed and x and y are ignored; placement comes from setBounds.
        super(null);
        pageSize = 2;
        fontSlot = 2;
    }
    
    public final void setBounds(int x, int y, int width)
    {
        left = 0;
        top = y;
        this.width = width;
        // Height fits pageSize lines plus 2 pixels, and top moves up by it; slot height 12 and y
        // 300 give height 26 and top 274.
        height = pageSize * FontFactory.getSlotHeight(fontSlot) + 2;
        top -= height;
        itemHeight = height;
    }
    
    /**
     * Show text
     * @param text
     */
    public final void setText3(String title)
    {
        showText(title, false);
    }
    
    /**
     * Set text and restart scrolling
     * @param text: text to show
     */
    public final void showText(String text, boolean guiUpdated)
    {
        if (guiUpdated == false)
        {
            System.currentTimeMillis();
        }
        started = true;
        
        // Wraps to width-6 because lines are drawn 3 pixels in from the left; font slot 2 must be
        // loaded or wrapText returns null.
        lines = FontFactory.wrapText(text, width - 6, -1, fontSlot);
        scrollMax = lines.length;
        setScrollPosition(0, true);
        // Sets the last flip half an interval ahead, so the first step comes 4500 ms after the
        // text is shown and later steps every 3000 ms.
        lastFlipTime = System.currentTimeMillis() + flipInterval / 2;
    }
    
    public final int updateScroll()
    {
        if (autoScroll == false)
        {
            return -1;
        }
        if (started)
        {
            if ((System.currentTimeMillis() - lastFlipTime) >= flipInterval)
            {
                // Keeping scrollPos in range is left to setScrollPosition.
                setScrollPosition(++scrollPos, true);
                lastFlipTime = System.currentTimeMillis();
            }
        }
        return 0;
    }
    
    public final int paint(Graphics g)
    {
        if (autoScroll == false)
        {
            return -1;
        }
        if (started)
        {
            Utils.drawFilledBox(g, left, top, width, height, Theme.colorFrame, 0);
            // Draws lines scrollPos up to scrollEnd from the box top, one slot height apart.
            int yLine = top;
            int step = FontFactory.getSlotHeight(fontSlot);
            for (int i = scrollPos; i < scrollEnd; i++)
            {
                FontFactory.drawSlotText(g, lines[i], left + 3, yLine, 0, fontSlot);
                yLine = yLine + step;
            }
        }
        else
        {
            return -1;
        }
        return 0;
    }
    
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bs");
    }
    
    public static void staticSuperCleaningRoutine()
    {
    }
}
