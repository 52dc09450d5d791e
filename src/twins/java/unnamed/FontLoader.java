/*
 * Keeps a five-slot static table of text renderers and forwards drawing and measuring calls to the
 * slot chosen by index. The constructor must run first, since it creates the table. loadFonts then
 * puts the device-font renderer in slot 0 and bitmap fonts in the listed slots, and slot 4 holds a
 * custom font. Every forwarding call checks the slot first and returns 0 or null for an empty or
 * out-of-range slot instead of calling a renderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class FontLoader {
   private static TextFormatter[] fonts;

   static {
      CalraRel.classLoaded("am");
   }

   public FontLoader() {
      fonts = new TextFormatter[5];
   }

   /**
    * False for indices outside 0..4, for a table not yet built, and for an empty slot.
    */
   private static boolean hasFont(int index) {
      return index >= 0 && index < 5 && fonts != null?fonts[index] != null:false;
   }

   public static TextFormatter getFont(int index) {
      return !hasFont(index)?null:fonts[index];
   }

   /**
    * slots and names are parallel: the font at dir + names[i] goes into slots[i]. Slot 0 is set
    * before the loop, so listing 0 in slots replaces the default renderer.
    */
   public static void loadFonts(int[] slots, String[] names, String dir) {
      fonts[0] = new DefaultTextRenderer();

      for(int i = 0; i < slots.length; ++i) {
         BitmapFont font;
         (font = new BitmapFont()).isAllowed((new StringBuffer()).append(dir).append(names[i]).toString());
         fonts[slots[i]] = font;
      }

   }

   /**
    * Replaces whatever is in slot 4 and returns the new font.
    */
   public static TextFormatter loadCustomFont(int index, String path) {
      BitmapFont font;
      (font = new BitmapFont()).isAllowed(path);
      fonts[4] = font;
      return font;
   }

   public static void setCustomFont(TextFormatter font) {
      fonts[4] = font;
   }

   public static int drawText(Graphics g, String text, int x, int y, int anchor, int index) {
      return !hasFont(index)?0:fonts[index].drawString(text, x, y, anchor, g);
   }

   public static int stringWidth(String text, int index) {
      return !hasFont(index)?0:fonts[index].getStringWidth(text);
   }

   public static int charWidth(char c, int index) {
      return !hasFont(index)?0:fonts[index].getCharWidth(c);
   }

   public static int getFontHeight(int index) {
      return !hasFont(index)?0:fonts[index].getFontHeight();
   }

   public static String[] wrapText(String text, int width, int maxLines, int index) {
      int unused = 1;
      if(!hasFont(index)) {
         return null;
      } else {
         TextFormatter font = fonts[index];
         return font.wrapText(text, width, maxLines, true);
      }
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("am");
   }

   public static void staticSuperCleaningRoutine() {
      fonts = null;
   }
}
