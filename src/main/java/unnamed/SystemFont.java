/*
 * Text renderer backed by the platform default Font, placed by FontFactory in slot 0. Measuring
 * calls go straight to the Font, while drawString applies the stored colour and works out the
 * anchor offset itself before drawing from the top-left corner.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class SystemFont extends TextWrapper
{
    private Font font;
    /**
     * Colour set by setFontSize and applied on every drawString.
     */
    private int color;
    
    static
    {
        CalraRel.classLoaded("bt");
    }
    
    public SystemFont()
    {
        font = Font.getDefaultFont();
    }
    
    public final int getHeight()
    {
        return font.getHeight();
    }
    
    public final int charWidth(char ch)
    {
        return font.charWidth(ch);
    }
    
    public final int stringWidth(String string)
    {
        return font.stringWidth(string);
    }
    
    /**
     * Stores the colour that drawString passes to setColor.
     */
    public final void setFontSize(int color)
    {
        this.color = color;
    }
    
    public final int drawString(String text, int x, int y, int alignment, Graphics g)
    {
        g.setColor(color);
        
        g.setFont(font);
        // Width is measured before the anchor shift and returned to the caller.
        int width = font.stringWidth(text);
        int step = font.getHeight();
        // Codes 1 to 6 shift the origin; any other value, including 0, draws with x, y as the
        // top-left corner. E.g. code 4 with width 18 and height 14 at 50, 40 draws at 41, 33.
        switch (alignment)
        {
            // horizontal center
            case Graphics.HCENTER:
                x = x - (stringWidth(text) >> 1);
                break;
            // vertical center
            case Graphics.VCENTER:
                y = y - (step >> 1);
                break;
            // right corner
            case 3:
                x = x - stringWidth(text);
                break;
            // center
            case 4:
                x = x - (stringWidth(text) >> 1);
                y = y - (step >> 1);
                break;
            // bottom left corner
            case 5:
                y = y - step;
                break;
            // bottom right corner
            case 6:
                x = x - stringWidth(text);
                y = y - step;
                break;
        }
        // MIDP treats anchor 0 as top-left, so the shifts above alone decide the placement.
        g.drawString(text, x, y, 0);
        
        return width;
    }
    
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bt");
    }
    
    public static void staticSuperCleaningRoutine()
    {
    }
}
