/*
 * Lays out one horizontal row of text and view items: each add places an item at the running x
 * offset and moves the offset on, while the tallest item height is kept for vertical centering.
 * draw paints every item and getText joins their text back into one string. currentItem is a
 * static scratch reference that all rows share, cleared after each loop.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class aj {
   private Vector items;
   private int offsetX;
   /**
    * Width that remainingWidth measures the used offset against.
    */
   private int width;
   /**
    * Height of the tallest font or view added so far.
    */
   private int maxHeight;
   private static TextItem currentItem;
   /**
    * Height given to the constructor, returned by getHeight; maxHeight does not change it.
    */
   private int height;
   private int originX;
   private boolean stripLast;
   private int indent;
   private String label;

   public aj(int originX, int width, int height) {
      this.originX = originX;
      this.width = width;
      this.height = height;
      this.items = new Vector();
   }

   public final TextItem addText(String text, int font, int advance) {
      return this.addText(text, font, advance, -1);
   }

   /**
    * The item is placed before the offset moves, by the caller's advance rather than a measured
    * width: at offsetX 0 with advance 40 the item sits at 0 and the next starts at 40.
    */
   public final TextItem addText(String text, int font, int advance, int maxWidth) {
      (currentItem = new TextItem(text, font, this.offsetX)).setMaxWidth(maxWidth);
      this.items.addElement(currentItem);
      this.offsetX += advance;
      this.maxHeight = Math.max(this.maxHeight, FontLoader.getFontHeight(font));
      return currentItem;
   }

   public final TextItem addView(Slot view, String text) {
      if(view == null) {
         return null;
      } else {
         currentItem = new TextItem(view, text, this.offsetX);
         this.items.addElement(currentItem);
         this.offsetX += view.getWidth();
         this.maxHeight = Math.max(this.maxHeight, view.getHeight());
         return currentItem;
      }
   }

   /**
    * Items are drawn at y plus half the tallest height: with maxHeight 12 they sit at y + 6.
    */
   public final void draw(Graphics graphics, int x, int y) {
      for(int i = 0; i < this.items.size(); ++i) {
         (currentItem = (TextItem)this.items.elementAt(i)).paint(graphics, x, y + this.maxHeight / 2);
      }

      currentItem = null;
   }

   /**
    * This overload passes y through with no centering offset.
    */
   public final void draw(Graphics graphics, int x, int y, boolean active, int mode) {
      for(int i = 0; i < this.items.size(); ++i) {
         (currentItem = (TextItem)this.items.elementAt(i)).paint(graphics, x, y, active, mode);
      }

      currentItem = null;
   }

   /**
    * Goes negative once the advances exceed width.
    */
   public final int remainingWidth() {
      return this.width - this.offsetX;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getOriginX() {
      return this.originX;
   }

   public final String getText() {
      if(this.items.isEmpty()) {
         return "";
      } else {
         String result = "";
         int count = this.items.size();

         for(int i = 0; i < count; ++i) {
            String part = (currentItem = (TextItem)this.items.elementAt(i)).getText();
            // The first item may start with a "(xxxxx) " prefix that is left out.
            if(i == 0 && part.length() > 6 && part.charAt(0) == '(' && part.charAt(6) == ')') {
               // "(12345) Hi" gives "Hi"; "(12345)" alone gives an empty string.
               part = part.substring(Math.min(8, part.length()));
            }

            result = result + part;
         }

         currentItem = null;
         // Drops the final character of the whole joined string.
         if(this.stripLast) {
            result = result.substring(0, result.length() - 1);
         }

         return result;
      }
   }

   public final void setStripLast(boolean strip) {
      this.stripLast = strip;
   }

   public final boolean isStripLast() {
      return this.stripLast;
   }

   public final int getIndent() {
      return this.indent;
   }

   public final void setIndent(int indent) {
      this.indent = indent;
   }

   public final String getLabel() {
      return this.label;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("aj");
   }

   public static void staticSuperCleaningRoutine() {
      currentItem = null;
   }

   static {
      CalraRel.classLoaded("aj");
   }
}
