/*
 * Registry of five text renderers in a static array, through which callers measure, draw and wrap
 * text by slot number. The constructor creates the array, so it must run before loadSlots or
 * setTemporarySlot, which index it directly; loadSlots then puts the system font in slot 0 and
 * bitmap fonts in the numbered slots. Every query goes through isSlotUsed, so an out-of-range or
 * empty slot yields 0 or null instead of failing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class FontFactory
{
    private static TextWrapper[] slots; // slot 0: system font, slot 4: temporary font
    
    static
    {
        CalraRel.classLoaded("br");
    }
    
    public FontFactory()
    {
        // Each construction replaces the array and drops every loaded font.
        slots = new TextWrapper[5];
    }
    
    private static boolean isSlotUsed(int slotNumber)
    {
        // Valid slot numbers are 0 to 4.
        if (slotNumber < 0 ||
            slotNumber >= 5)
        {
            return false;
        }
        
        if (slots == null)
        {
            return false;
        }
        
        if (slots[slotNumber] != null)
        {
            return true;
        }
        
        return false;
    }
    
    public static TextWrapper getSlot(int slotNumber)
    {
        if (isSlotUsed(slotNumber) == false)
        {
            return null;
        }
        
        return slots[slotNumber];
    }
    
    public static void loadSlots(int[] slotNums, String[] fontFiles, String path)
    {
        // set font 0 (system)
        slots[0] = new SystemFont();
        // load bitmap fonts
        BitmapFont2 bitmapFont;
        // slotNums[i] pairs with fontFiles[i], the file path being path plus the name; a slot
        // number outside 0 to 4 throws, and a bitmap font listed for slot 0 replaces the system
        // font.
        for (int i = 0; i < slotNums.length; i++)
        {
            bitmapFont = new BitmapFont2();
            bitmapFont.isAllowed(path + fontFiles[i]);
            slots[slotNums[i]] = bitmapFont;
        }
    }
    
    /**
     * Get temporary font
     * @param fontNumber, font name
     * @return temp font
     */
    public static TextWrapper setTemporarySlot(int fontNumber, String fontName)
    {
        // fontNumber is not used; the font comes from fontName alone and replaces whatever slot 4
        // held.
        BitmapFont2 tempSlot = new BitmapFont2();
        tempSlot.isAllowed(fontName);
        slots[4] = tempSlot;
        return tempSlot;
    }
    
    /**
     * Set new temp font
     * @param temp font
     */
    public static void setSlotFour(TextWrapper tempSlot)
    {
        slots[4] = tempSlot;
    }
    
    /**
     * Draw string in given slot
     * @param canvas, text, x-axis, y-axis, position, slot number
     */
    public static int drawSlotText(Graphics g, String text, int x, int y, int position, int slotNumber)
    {
        if (isSlotUsed(slotNumber) == false)
        {
            return 0;
        }
        // Returns the width the renderer reports for the drawn text, or 0 when the slot is empty.
        int stringWidth = slots[slotNumber].drawString(text, x, y, position, g);
        
        return stringWidth;
    }
    
    /**
     * Get char width in given slot
     * @param input char, slot number
     * @return width
     */
    public static int charWidthIn(char ch, int slotNumber)
    {
        if (isSlotUsed(slotNumber) == false)
        {
            return 0;
        }
        return slots[slotNumber].charWidth(ch);
    }
    
    /**
     * Get string width in given slot
     * @param input string, slot number
     * @return width
     */
    public static int stringWidthIn(String string, int slotNumber)
    {
        if (isSlotUsed(slotNumber) == false)
        {
            return 0;
        }
        return slots[slotNumber].stringWidth(string);
    }
    
    /**
     * Get string height in given slot
     * @param slot number
     * @return height
     */
    public static int getSlotHeight(int slotNumber)
    {
        if (isSlotUsed(slotNumber) == false)
        {
            return 0;
        }
        return slots[slotNumber].getHeight();
    }
    
    /**
     * Wrap string by screen width
     * @param string to wrap, screen width, lines, slot number
     * @return wrapped string
     */
    public static String[] wrapText(String lockText, int width, int lines, int slotNumber)
    {
        if (isSlotUsed(slotNumber) == false)
        {
            return null;
        }
        
        // An empty slot returns null, so callers that read the result's length need the slot
        // loaded first.
        return slots[slotNumber].wrap(lockText, width, lines, true);
    }
    
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("br");
    }
    
    public static void staticSuperCleaningRoutine()
    {
        // After this every query reports an unused slot until the constructor runs again.
        slots = null;
    }
}
