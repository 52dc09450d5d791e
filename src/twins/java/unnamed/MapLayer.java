/*
 * Shows a text as a bordered box of pageSize lines anchored above a bottom edge, scrolling it one
 * line per scrollDelay milliseconds. startText wraps the text to the box width and rewinds to the
 * first line. tick, called repeatedly, advances the scroll position once enough time has passed,
 * and paint draws the lines from scrollPos up to scrollEnd. Nothing is drawn or scrolled until a
 * text has been started.
 */
package unnamed;

import galaxy.SkinManager;
import galaxy.Util;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class MapLayer extends Component2 {
   private String[] lines;
   private boolean visible = true;
   private boolean active;
   private int fontIndex;
   private long lastScrollTime;
   private long scrollDelay = 3000L;

   static {
      CalraRel.classLoaded("an");
   }

   public MapLayer(int width, int height) {
      super((KeyMapper)null);
      this.pageSize = 2;
      this.fontIndex = 2;
   }

   /**
    * The height is pageSize lines plus 2 pixels, and y is moved up by that height so the box ends
    * at bottom. Example: pageSize 2 and a 12-pixel font give height 26, so bottom 200 puts y at
    * 174.
    */
   public final void setBounds(int left, int bottom, int width) {
      this.x = 0;
      this.y = bottom;
      this.width = width;
      this.height = this.pageSize * FontLoader.getFontHeight(this.fontIndex) + 2;
      this.y -= this.height;
      this.contentHeight = this.height;
   }

   public final void setText(String text) {
      this.startText(text, false);
   }

   public final void startText(String text, boolean keepTime) {
      if(!keepTime) {
         System.currentTimeMillis();
      }

      this.active = true;
      String source = text;
      MapLayer layer = this;
      // Wraps to the width minus 6, which keeps the 3-pixel left inset used by paint on both
      // sides.
      this.lines = FontLoader.wrapText(source, layer.width - 6, -1, layer.fontIndex);
      this.maxScroll = this.lines.length;
      this.setScrollPos(0, true);
      // The first line stays only half the usual delay
      this.lastScrollTime = System.currentTimeMillis() + this.scrollDelay / 2L;
   }

   public final int tick() {
      if(!this.visible) {
         return -1;
      } else {
         // Measured from lastScrollTime. With the default 3000 ms delay, the first step comes 4500
         // ms after startText, since that time was set 1500 ms ahead, and later steps every 3000
         // ms.
         if(this.active && System.currentTimeMillis() - this.lastScrollTime >= this.scrollDelay) {
            this.setScrollPos(++this.scrollPos, true);
            this.lastScrollTime = System.currentTimeMillis();
         }

         return 0;
      }
   }

   public final int paint(Graphics g) {
      if(this.visible && this.active) {
         Util.fillBorderedRect(g, this.x, this.y, this.width, this.height, SkinManager.top, 0);
         int lineY = this.y;
         int lineHeight = FontLoader.getFontHeight(this.fontIndex);

         for(int i = this.scrollPos; i < this.scrollEnd; ++i) {
            FontLoader.drawText(g, this.lines[i], this.x + 3, lineY, 0, this.fontIndex);
            lineY += lineHeight;
         }

         return 0;
      } else {
         return -1;
      }
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("an");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
