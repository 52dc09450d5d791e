/*
 * Renders text with the platform default font in one color, shifting the position by the text's
 * width and height according to an anchor code before drawing from the top-left. The measuring
 * methods read the same font, so the width drawString returns matches stringWidth.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class DefaultTextRenderer extends TextFormatter {
   private Font font = Font.getDefaultFont();
   private int color;

   static {
      CalraRel.classLoaded("ao");
   }

   public final int getFontHeight() {
      return this.font.getHeight();
   }

   public final int getCharWidth(char c) {
      return this.font.charWidth(c);
   }

   public final int getStringWidth(String text) {
      return this.font.stringWidth(text);
   }

   /**
    * The stored value is a color, applied by drawString before every draw.
    */
   public final void setFontSize(int color) {
      this.color = color;
   }

   public final int drawString(String text, int x, int y, int anchor, Graphics g) {
      Graphics target = g;
      DefaultTextRenderer renderer = this;
      target.setColor(renderer.color);
      target.setFont(renderer.font);
      int width = this.font.stringWidth(text);
      int height = this.font.getHeight();
      // Anchor 1 centers horizontally, 2 centers vertically, 3 right-aligns, 4 centers both ways,
      // 5 aligns the bottom and 6 aligns bottom-right. Anchor 0 and any other value draw from the
      // top-left. Example: anchor 4 for 40x12 text at (100,50) draws at (80,44).
      switch(anchor) {
      default:
         break;
      case 1:
         x -= this.getStringWidth(text) / 2;
         break;
      case 2:
         y -= height / 2;
         break;
      case 3:
         x -= this.getStringWidth(text);
         break;
      case 4:
         x -= this.getStringWidth(text) / 2;
         y -= height / 2;
         break;
      case 5:
         y -= height;
         break;
      case 6:
         x -= this.getStringWidth(text);
         y -= height;
      }

      g.drawString(text, x, y, 0);
      return width;
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("ao");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
