/*
 * One horizontal row item, placed at offset x from the row origin: kind 1 is a text label, kind 2
 * an animated SpriteGroup icon. The maxWidth field is passed to FontLoader as its font argument
 * for measuring and drawing, and the icon constructor passes -1. paint advances the icon animation
 * and centers it on y, while paintWithBorder draws without advancing it and can add an underline
 * or filled block behind text aligned with 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class ScreenLayout
{
   private int x;

   private int kind;

   private int maxWidth;

   private int align;
  
   private int width;

   private int height;

   private SpriteGroup icon; 

   private String label;
   
   private int iconWidth;
   
   static
   {
       CalraRel.classLoaded("g");
   }
   private ScreenLayout(int kind, String label, int maxWidth, SpriteGroup icon, int x)
   {
       this.kind = kind;
       this.label = label;
       this.maxWidth = maxWidth;
       this.icon = icon;
       this.x = x;
       // Width and height are measured once here, so a later label change would not update them.
       this.width = FontLoader.stringWidth(label, this.maxWidth);
       this.height = FontLoader.getFontHeight(this.maxWidth);
      if (icon != null)
      {
          this.iconWidth = icon.getWidth();
          icon.getHeight();
      }
   }

   public ScreenLayout(String label, int maxWidth, int x)
   {
      this(1, label, maxWidth, null, x);
   }

   public ScreenLayout(SpriteGroup icon, String label, int x)
   {
       this(2, label, -1, icon, x);
   }
   
   public final void paint(Graphics g, int x, int y)
   {
      if (kind == 1)
      {
          // Text is drawn with anchor 2 at the row offset.
          FontLoader.drawText(g, label, this.x + x, y, 2, maxWidth);
         return;
      }
      this.icon.tick();
      // Centers the icon on y. Example: icon height 10 at y 50 gives top 46.
      this.icon.paint(g, this.x + x, y - this.icon.getHeight() / 2 + 1);
   }

   public final void paintWithBorder(Graphics g, int x, int y, boolean shallow, int color)
   {
      if (this.kind == 1)
      {
         if (this.align == 2)
         {
            g.setColor(color);
            // Not shallow: line under the text at y + height; shallow: block of the text size from
            // y + 1, drawn before the text so the text sits on top.
            if (!shallow)
            {
               g.drawLine(x + this.x, y + this.height, x + this.x + this.width, y + this.height);
            }
            else
            {
               g.fillRect(x + this.x, y + 1, this.width, this.height);
            }
         }
         FontLoader.drawText(g, this.label, x + this.x, y, 0, this.maxWidth);
         return;
      }
      // No tick here, so the icon frame changes only through paint.
      this.icon.paint(g, x + this.x, y + 1);
   }

   public final int getKind()
   {
      return this.kind; 
   }

   public final void setAlign(int align)
   {
      this.align = align;
   }

   public final String getLabel()
   {
      return label; 
   }

   public final SpriteGroup getIcon()
   {
      return this.icon; 
   }

   public final int getIconWidth()
   {
      return this.iconWidth;
   }

   
   public static void staticClinitSuperClone()
   {

       CalraRel.classLoaded("g");

   }

   
   public static void staticSuperCleaningRoutine()
   {

   }
}
