/*
 * Lays out one row of message parts from left to right. Each added text or view starts at the
 * current advance, which then grows by the caller's offset or by the view's width, and the row
 * height becomes that of the tallest part. Painting and getText walk the parts in the order they
 * were added, using a static scratch field that all rows share.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class TextRow2
{
    private Vector items;
    /**
     * Sum of offsets and view widths so far; the next part starts here, and getFreeWidth is width
     * minus this.
     */
    private int advance;
    private int width;
    private int lineHeight;
    private int x;
    private int y;
    private boolean finished;
    /**
     * Shared by every row. The paint and text methods null it afterwards, while addText and
     * addView leave it on the new part.
     */
    private static MessagePart tempItem;
    private int tag;
    private String name;
    
    public TextRow2(int x, int width, int y)
    {
        this.x = x;
        this.width = width;
        this.y = y;
        items = new Vector();
    }
    
    public final MessagePart addText(String text, int color, int offset)
    {
        return addText(text, color, offset, -1);
    }
    
    /**
     * The caller's offset, not a measured width, decides where the next part starts; the
     * three-argument form passes -1 as flags.
     */
    public final MessagePart addText(String text, int color, int offset, int flags)
    {
        tempItem = new MessagePart(text, color, advance);
        tempItem.setUnderline(flags);
        items.addElement(tempItem);
        advance += offset;
        lineHeight = Math.max(lineHeight, FontFactory.getSlotHeight(color));
        return tempItem;
    }
    
    public final MessagePart addView(AnimatedGroup view, String tooltip)
    {
        // A null view adds nothing and returns null.
        if (view == null)
            return null;
        tempItem = new MessagePart(view, tooltip, advance);
        items.addElement(tempItem);
        advance += view.getWidth2();
        lineHeight = Math.max(lineHeight, view.getHeight());
        return tempItem;
    }
    
    public final void paint(Graphics g, int x, int y)
    {
        for (int i = 0; i < items.size(); i++)
        {
            tempItem = (MessagePart)items.elementAt(i);
            // Parts are drawn at the row's vertical middle, y plus half of lineHeight: 5 pixels
            // down for a 10-pixel row.
            tempItem.paintAt(g, x, y + lineHeight / 2);
        }
        
        tempItem = null;
    }
    
    public final void paintHighlighted(Graphics g, int x, int y, boolean forceHighlight, int highlightColor)
    {
        for (int i = 0; i < items.size(); i++)
        {
            tempItem = (MessagePart)items.elementAt(i);
            // Unlike paint, passes y without the half-height offset.
            tempItem.drawWithUnderline(g, x, y, forceHighlight, highlightColor);
        }
        
        tempItem = null;
    }
    
    public final int getFreeWidth()
    {
        return width - advance;
    }
    
    public final int getY()
    {
        return y;
    }
    
    public final int getX()
    {
        return x;
    }
    
    public final String getText()
    {
        if (items.isEmpty())
            return "";
        String text = "";
        int count = items.size();
        for (int i = 0; i < count; i++)
        {
            tempItem = (MessagePart)items.elementAt(i);
            String part = tempItem.getLabel();
            // A first part shaped like "(abcde) hi" loses its first eight characters and becomes
            // "hi"; exactly "(abcde)" becomes empty.
            if (i == 0 && part.length() > 6 && part.charAt(0) == '(' && part.charAt(6) == ')')
                part = part.substring(Math.min(8, part.length()));
            text = (new StringBuffer()).append(text).append(part).toString();
        }
        
        tempItem = null;
        // Drops one trailing character from the joined text.
        if (finished)
            text = text.substring(0, text.length() - 1);
        return text;
    }
    
    public final void markFinished(boolean flag)
    {
        finished = flag;
    }
    
    public final boolean isFinished()
    {
        return finished;
    }
    
    public final int getTag()
    {
        return tag;
    }
    
    public final void setTag(int tag)
    {
        this.tag = tag;
    }
    
    public final String getName()
    {
        return name;
    }
    
    public final void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Only registers with CalraRel; the static block below runs it.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bo");
    }
    
    public static void staticSuperCleaningRoutine()
    {
        tempItem = null;
    }
    
    static 
    {
        staticClinitSuperClone();
    }
}
