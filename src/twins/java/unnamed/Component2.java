/*
 * Base panel with bounds, a single-line text that scrolls like a ticker when it is too wide, an
 * optional icon in the top-right corner and a list scroll window. setText and show call layoutText
 * to cut displayText to the available width, tick advances scrollIndex one character per interval,
 * and paint draws background, title panel, text and icon. getTouchCode sorts touches into icon,
 * title band or body. layoutList sizes the panel for list rows, centers it and then calls
 * updateBounds, which is the only place hitBox is positioned, so painting the icon relies on it
 * having run. gap and innerGap are static and shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.SkinManager;
import galaxy.Util;
import calrarel.CalraRel;

public abstract class Component2
{
   /** The component's x-coordinate. */
   protected int x;
   
   /** The component's y-coordinate. */
   protected int y;
   
   /** The component's width. */
   protected int width;
   
   /** The component's height. */
   protected int height;
 
   /**
    * Set by show and cleared by hide; tick, checkState, getTouchCode and paint return -1 while it
    * is false.
    */
   private boolean visible;
   
   private boolean enabled = true;
   
   protected String text;
   
   private String displayText;
   
   /**
    * Index of the first character of text shown while the ticker scrolls.
    */
   private int scrollIndex;
   
   /**
    * Set back to 3 by every constructor.
    */
   protected static int gap;
   
   private static int innerGap;

   /** Font used for rendering the component's text. */
   private int fontIndex;
   
   protected int lineHeight;
  
   private boolean closable = false;
   
   /**
    * Values 2 and 4 count as highlighted, 3 and 4 as focused; hide turns 2 back into 0.
    */
   protected int state;
   
   /** The total content height of the component. */
   protected int contentHeight;
   
   /**
    * First visible row; scrollEnd is the exclusive end, pageSize the rows per page and maxScroll
    * the total rows, all kept consistent by setScrollPos.
    */
   public int scrollPos;
   
   public int scrollEnd;
   
   public int pageSize;
   
   public int maxScroll;
   
   private Component2 parent;
   
   protected KeyMapper owner;
   
   /** The active state of the component. */
   protected boolean active;

   /**
    * May hold a time in the future, which delays the next ticker step by two seconds.
    */
   private long lastTick;

   private long interval = 250L;

   /**
    * True while text from scrollIndex onward still overflows the line.
    */
   private boolean wrapping;

   /**
    * Set true when the whole text fits, which makes paint center it; false while the ticker is
    * cutting it.
    */
   private boolean truncated;

   /** Background color passed when painting the component. */
   public static int transparentColor;

   /**
    * When false, getIconIndex returns 0 and paint stops after the background.
    */
   private boolean iconEnabled = true;

   public static NamedImage sharedIcon;

   private boolean hasScrollbar = true;
   
   /** Bounds of the icon in the top-right corner. */
   private Bounds hitBox;

   /** The text shift used when painting the component. */
   private int textShift;
   
   private String filter;
   
   protected boolean focused;
   
   protected int index;
   
   private boolean interactive = true;

   static
   {
      CalraRel.classLoaded("e");
      transparentColor = -1;
   }

   public Component2(KeyMapper screen)
   {
      this.hitBox = new Bounds();
      this.owner = screen;
      gap = 3;
      innerGap = gap << 1;
      // Icon display follows GameScreen.gameOver at construction; the shared icon is loaded only
      // by the first instance that needs it.
      this.hasScrollbar = GameScreen.gameOver;
      int iconIndex;
      if (this.hasScrollbar && sharedIcon == null)
      {
         if(GameScreen.isHighDensity() && GameScreen.isModeOne())
            iconIndex = ImageCache.nineteenthSlot;
         else
             iconIndex = ImageCache.eighteenthSlot;
         sharedIcon = ImageCache.getEntry(iconIndex, false, false);
      }
      if (sharedIcon != null)
      {
         // The hit box adds 2 px on each side of the icon, matching the +2 offset used in paint.
         this.hitBox.setSize(sharedIcon.getImageWidth() + 4, sharedIcon.getImageHeight() + 4);
      }
   }

   public final void hideIcon(boolean flag)
   {
      this.hasScrollbar = false;
   }

   public int tick()
   {
      if (!this.visible || !this.enabled)
      {
         return -1;
      }
      // One ticker step per interval: while text still overflows, move one character on; once the
      // tail is reached, jump back to the start and pause two seconds; otherwise re-cut the text
      // and pause two seconds.
      if (System.currentTimeMillis() - this.lastTick >= this.interval)
      {
         this.lastTick = System.currentTimeMillis();
         if (this.wrapping)
         {
            this.scrollIndex++;
            this.layoutText();
         }
         else if (this.scrollIndex > 0)
         {
            // displayText still shows the tail until the next step cuts it again from index 0.
            this.lastTick = System.currentTimeMillis() + 2000L;
            this.scrollIndex = 0;
         }
         else
         {
            this.layoutText();
            this.lastTick = System.currentTimeMillis() + 2000L;
         }
      }
      return 0;
   }

   private void layoutText()
   {
      int maxWidth;
      int scrollPos, length, endIndex;
      if (!this.hasText())
      {
         return;
      }
      // 6 px of margin; ChatLog also reserves textShift on both sides, other panels reserve the
      // icon width instead.
      maxWidth= this.width - 6;
      if (this instanceof ChatLog)
      {
         maxWidth = this.width - 6 - (textShift << 1);
      }
      else if (this.hasScrollbar)
      {
         maxWidth -= this.hitBox.getWidth();
      }
      if (FontLoader.stringWidth(this.text, this.fontIndex) <= maxWidth)
      {
         this.displayText = this.text;
         this.truncated = true;
         return;
      }
      this.truncated = false;
      scrollPos = 0;
      // The loop sums character widths and cuts before the first one that overflows. Example:
      // maxWidth 50, 8 px per char, 10 chars left: the sum reaches 56 at i = 6, so 6 chars show
      // and wrapping stays true. If the last char fits, wrapping becomes false, so the next tick
      // rewinds.
      this.displayText = this.text.substring(this.scrollIndex);
      length = this.displayText.length();
      endIndex = -1;
      this.wrapping = true;
      for (int i = 0; i < length; i++)
      {
         scrollPos += FontLoader.charWidth(this.displayText.charAt(i), this.fontIndex);
         if (scrollPos > maxWidth)
         {
            endIndex = i;
            break;
         }
         if (i == length - 1)
         {
            endIndex = length;
            this.wrapping = false;
         }
      }
      if (endIndex != -1)
         this.displayText = this.displayText.substring(0, endIndex);
   }

   private boolean hasText()
   {
      if (this.text == null)
         return false;
      
      if (this.text.length() == 0)
         return false;
      
      return true;
   }

   public final int getIconIndex()
   {
      if (!this.iconEnabled)
      {
         return 0;
      }
      // This height is the title band used by getTouchCode and layoutList.
      return SkinManager.getPanelHeight();
   }

   
   public final boolean isHighlighted()
   {
      if (this.state == 2 || this.state == 4)
         return true;
      
      return false;
   }

   
   public final boolean isFocusedState()
   {
      if (this.state == 3 || this.state == 4)
         return true;
         
      return false;
   }


   public final boolean isFlagged()
   {
      return this.active;
   }

   
   public final void setParent(Component2 parent)
   {
      if (parent != this)
         this.parent = parent;
   }


   public final Component2 getParent()
   {
      return parent;
   }


   public int checkState()
   {
      if (!this.visible || !this.enabled)
         return -1;
      
      return 0;
   }

   public int getTouchCode(int touchX, int touchY)
   {
      if (!this.visible || !this.enabled || !this.contains(touchX, touchY))
         return -1;
      
      // The icon is tested before the title band, so a touch on the icon gives 2; a touch in the
      // band below the top gap gives 6 only when there is text, and any other touch inside gives
      // 0.
      if (this.hasScrollbar && this.hitBox.contains(touchX, touchY))
         return 2;
      
      if (!this.hasText() || !Bounds.contains(this.x, this.y + gap, this.width, this.getIconIndex(), touchX, touchY))
         return 0;
      return 6;
   }

   public final void setScrollPos(int n, boolean b)
   {
      this.scrollPos = n;
      // A window running past maxScroll either wraps to 0 (b true) or pins to the last full page.
      // Example: maxScroll 10, pageSize 4, n 8: 12 > 10, so b false gives rows 6 to 10 and b true
      // gives 0 to 4. If pageSize exceeds maxScroll the pinned value is negative, and it is
      // clamped to 0 with scrollEnd capped at maxScroll.
      if (this.scrollPos + this.pageSize > this.maxScroll)
      {
         if (b)
         {
            this.scrollPos = 0;
         }
         else
         {
            this.scrollPos = this.maxScroll - this.pageSize;
         }
      }
      if (this.scrollPos < 0)
         this.scrollPos = 0;
      this.scrollEnd = this.scrollPos + this.pageSize;
      if (this.scrollEnd > this.maxScroll)
         this.scrollEnd = this.maxScroll;
   }

   public static int seedSequence(int[] arr, long seed)
   {
      // Each element is computed in long from the previous one and cut to int, so the whole chain
      // depends on seed and the array needs at least one element; the returned value comes from
      // Util.randomBetween and has no link to the array.
      arr[0] = (int)((seed + seed + GameScreen.decodeOffset) * seed);
      for (int i = 1; i < arr.length; i++)
         arr[i] = (int)((seed + i + arr[i - 1]) * seed);
      return Util.randomBetween(10000, 1000000);
   }

   /**
    * Returns -1 when hidden, 0 after drawing only the background when the icon is disabled, and 1
    * after a full paint.
    */
   public int paint(Graphics graphics)
   {
      if (this.visible)
      {
         SkinManager.drawBackground(graphics, this.x, this.y, this.width, this.contentHeight, transparentColor);
         if (!this.iconEnabled)
            return 0;

         SkinManager.drawPanel(graphics, this.x + gap, this.y + gap, this.width - innerGap, 0);
         if (this.text != null)
         {
            // Whole text is centered on the middle of width - 6; ticker text is drawn from 5 px
            // in, and ChatLog shifts it further by textShift.
            if (this.truncated)
               FontLoader.drawText(graphics, this.displayText, this.x + (this.width - 6) / 2, this.y + 1, 1, this.fontIndex);
            else
            {
               int textX = this.x + 5;
               if (this instanceof ChatLog)
                  textX = this.x + 5 + this.textShift;
               FontLoader.drawText(graphics, this.displayText, textX, this.y + 1, 0, this.fontIndex);
            }
         }
         if (this.hasScrollbar)
            sharedIcon.drawImage(graphics, this.hitBox.getX() + 2, this.hitBox.getY() + 2, 0);
         return 1;
      }
      else
         return -1;
   }


   public void setFont(int fontIndex, int lineHeight)
   {
      this.fontIndex = fontIndex;
      this.lineHeight = lineHeight;
      // textShift is the width of the sample string "23:00" in this font plus 5 px, and layoutText
      // reserves it on both sides for ChatLog.
      this.textShift = 5 + FontLoader.stringWidth("23:00", this.fontIndex);
   }


   public final boolean isVisible()
   {
      return this.visible;
   }


   public final void show()
   {
      this.visible = true;
      this.scrollIndex = 0;
      // Restarts the ticker from the first character and holds it for two seconds.
      this.layoutText();
      this.lastTick = System.currentTimeMillis() + 2000L;
   }


   public final void hide()
   {
      this.visible = false;
      if (this.state == 2)
         this.state = 0;
   }

   
   public final void setText(String text)
   {
      // The text is cut again right away, even when hidden, using the current width and font.
      this.text = TextFormatter.transliterate(text);
      this.displayText = this.text;
      this.scrollIndex = 0;
      this.layoutText();
   }
   
   public void setPosition(int x, int y)
   {
      this.x = x;
      this.y = y;
   }
   
   public final void setSize(int width, int h)
   {
      this.width = width;
      this.height = h;
      // contentHeight starts equal to height; layoutList may shrink it.
      this.contentHeight = this.height;
   }
   
   public void setBounds(int x, int y, int width, int h)
   {
      this.setPosition(x, y);
      this.setSize(width, h);
   }
   
   public final int getX()
   {
      return this.x;
   }
   
   public final int getY()
   {
      return this.y;
   }
   
   public final int getBottom()
   {
      return this.y + this.contentHeight;
   }
   
   public final int getWidth()
   {
      return this.width;
   }
   
   public final int getHeight()
   {
      return this.height;
   }
   
   public final boolean contains(int touchX, int touchY)
   {
      return Bounds.contains(this.x, this.y, this.width, this.contentHeight, touchX, touchY);
   }
   
   public final int distanceAbove(int targetY)
   {
      return this.y - targetY;
   }
   
   public final int distanceBelow(int targetY)
   {
      return this.y + this.height - targetY;
   }
   
   public final boolean overlaps(Bounds bounds)
   {
      return Bounds.overlaps(this.x, this.y, this.width, this.contentHeight, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
   }
   
   public final void setAnchor(int anchorX, int anchorY, int anchorType)
   {
      // Type 1 centers on the anchor, 2 puts the top-right corner on it, 3 the bottom-left, 4 the
      // bottom-right, anything else the top-left; the vertical side uses contentHeight. Example:
      // width 100, contentHeight 40, anchor (120, 80), type 1 gives (70, 60).
      switch (anchorType)
      {
         case 1:
            this.x = anchorX - this.width / 2;
            this.y = anchorY - this.contentHeight / 2;
            return;
         case 2:
            this.x = anchorX - this.width;
            this.y = anchorY;
            return;
         case 3:
            this.x = anchorX;
            this.y = anchorY - this.contentHeight;
            return;
         case 4:
            this.x = anchorX - this.width;
            this.y = anchorY - this.contentHeight;
            return;
         default:
            this.x = anchorX;
            this.y = anchorY;
            break;
      }
   }
   
   public final void centerOnScreen()
   {
      this.setAnchor(GameScreen.screenWidth / 2, GameScreen.screenHeight/ 2, 1);
   }

   public final void layoutList(int n, int n2, int n3)
   {
      // n is the row height (0 becomes 16), n2 and n3 are fixed extra heights, and the title band
      // is added to them. Example: height 200, n 20, n2 and n3 10, band 20: n4 40, pageSize 8, and
      // with maxScroll 5 contentHeight becomes 5 * 20 + 40 = 140. maxScroll must be set before
      // this call.
      int n4 = n2 + n3 + this.getIconIndex();
      if (n == 0)
         n = 16;
      this.pageSize = (this.height - n4) / n;
      this.contentHeight = Math.min(this.pageSize, this.maxScroll) * n + n4;
      this.centerOnScreen();
      this.updateBounds();
   }

   protected final void updateBounds()
   {
      // Places the icon box 3 px in from the top-right corner; call it again after the panel
      // moves.
      this.hitBox.setPosition(this.x + this.width - this.hitBox.getWidth() - 3, this.y + 3);
   }


   public int getExtraHeight()
   {
      return 0;
   }

   public final void setIconVisible(boolean flag)
   {
      this.iconEnabled = false;
   }


   public final void setFilter(String filter)
   {
      this.filter = filter;
   }


   public final boolean matchesFilter(String other)
   {
      return Util.equalsIgnoreCase(other, this.filter);
   }

   public final boolean isDescendantOf(Component2 component)
   {
      if (this == component)
      {
         return true;
      }
      // Follows parent links up to the root; setParent refuses the component itself, which keeps a
      // direct self-link out of the chain.
      Component2 parent = this.parent;
      while (parent != null)
      {
         if (parent == component)
         {
            return true;
         }
         parent = parent.parent;
      }
      return false;
   }


   public final void disableClose(boolean flag)
   {
      this.interactive = false;
   }
   
   public final boolean isClosable()
   {
      return this.interactive;
   }

   public static void staticClinitSuperClone()
   {
      CalraRel.classLoaded("e");
      transparentColor = -1;
   }

   public static void staticSuperCleaningRoutine()
   {
      // The next constructor restores gap and innerGap and reloads the icon.
      gap = 0;
      innerGap = 0;
      transparentColor = 0;
      sharedIcon = null;
   }
}
