/*
 * Text leaf in a Component tree that is laid out to a field width. layout takes one of three
 * paths: wrap the text beside the first child, only measure it, or keep the first wrapped line and
 * insert copies into the parent (first line, a Tile, then the rest) so the remainder flows as a
 * sibling. paint draws the first child, then the alignment2 decoration and the text. Width
 * measuring in measureString chooses its formatter from the component type, not from fontIndex.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.SkinManager;
import galaxy.Util;
import calrarel.CalraRel;

/**
 * Text rendering component with line wrapping, decoration,
 * and cross-component text reflowing support.
 */
public class StringUtil extends Component
{
   /** The text content of this component. */
   private String text;
   
   /** The text wrapped into individual display lines. */
   private String[] lines;
   
   /** Font index used for rendering. */
   private int fontIndex;
   
   /** Number of text lines wrapped beside the first child. */
   private int lineCount;
   
   /** Width of the first child, which the first text lines wrap around. */
   private int lineHeight;    
   
   /** Padding in pixels between lines and component bounds. */
   private int padding = 2;
   
   /** Double the padding value, used as the top offset of expandable items. */
   private int doublePadding = padding << 1;
   
   /** Triple the padding value; twice this is added to the width of expandable items. */
   private int triplePadding = padding * 3;
   
   /** Decoration mode.
    *  2 = filled text background,
    *  1 = underline (dashed for URL lists),
    * -1 = dashed underline,
    * -2 = dashed frame. */
   protected int alignment2;
   
   /** Flag indicating that the text was split into sibling components
    *  during layout. */
   private boolean changed;

   static
   {
      CalraRel.classLoaded("f");
   }
   
   /**
    * Creates a new StringUtil component.
    *
    * @param text      the component text
    * @param fontIndex font index
    * @param screen    the screen owner
    */
   protected StringUtil(String text, int fontIndex, Screen2 screen)
   {
      super(screen);
      this.setRawText(text);
      this.fontIndex = fontIndex;
      this.setAnchor(2);
   }
   
   /**
    * Private copy constructor.
    * Creates a new component with modified text, copying properties
    * from the source component.
    *
    * @param source the source component to copy properties from
    * @param text   the new text content
    */
   private StringUtil(StringUtil source, String text)
   {
      super(source.owner);
      this.setRawText(text);
      this.fontIndex = source.fontIndex;
      this.alignment2 = source.alignment2;
      // Sharing the source's parent lets layout insert the copy beside the source.
      this.parent = source.parent;
      this.setAnchor(2);
   }
   
   /**
    * Transliterates the given text and stores the result.
    *
    * @param text the text to store
    */
   private void setRawText(String text)
   {
      this.text = TextFormatter.transliterate(text);
   }
   public final void refreshText()
   {
      if (this.text != null)
         this.text = Util.trimLeft(this.text);
   }
  
   /**
    * Finds the end of the first word in the left-trimmed text, which is either the first space or,
    * if it comes earlier, the first punctuation mark counted with it. The stripped leading
    * characters are added back so the prefix is cut from the untrimmed text, and the result is
    * that prefix's pixel width. Example: "  ab, cd", if indexOfPunctuation gives 2: space at 3,
    * pos 3, count 3 + 2 = 5, so the width of "  ab," is returned.
    */
   public final int countFittingChars()
   {
      if (this.text == null || this.text.length() == 0)
         return 0;
      String leftTrimmed = Util.trimLeft(this.text);
      int length = leftTrimmed.length();
      int pos = leftTrimmed.indexOf(' ');
      if (pos < 0)
         pos = length;
      int firstPunct = TextFormatter.indexOfPunctuation(leftTrimmed, 0);
      if (firstPunct < 0)
         firstPunct = length;
      if (firstPunct < pos)
         pos = firstPunct + 1;
      int count = pos + (this.text.length() - length);
      int width = this.measureString(this.text.substring(0, count));
      return width;
   }

   protected void layout(int x, int y, int fieldWidth)
   {
      // Cleared on every layout and set only when a split happens.
      this.changed = false;
      TextFormatter formatter = Screen2.getFormatter(this.fontIndex);
      this.bounds.setPosition(x, y);
      boolean hasText = this.text != null && this.text.length() > 0;
      boolean shouldLayoutText = true;
      if (this instanceof Container)
      {
         // Container text is split only once Container.isInitialized allows it; before that it is
         // only measured.
         shouldLayoutText = Container.isInitialized(this);
      }
      int yOffset = 0;
      boolean expandable = Container.isExpandableItem(this);
      if (expandable)
         yOffset = this.doublePadding; 
      boolean isContainer = this instanceof Container;
      int contentWidth = 0;
      if (this.childCount > 0)
      {
         // The child is laid out inset by padding. Its height in font lines plus one gives the
         // lines wrapped beside it. Example: a 30 px child with a 12 px font gives 1 + 2 = 3
         // lines.
         this.children[0].layout(x + this.padding, y + yOffset, fieldWidth);
         this.lineHeight = this.children[0].bounds.getWidth();
         this.lineCount = 1 + (this.children[0].bounds.getHeight() / formatter.getFontHeight());
         Vector allLines = new Vector();
         int wrapWidth = fieldWidth - this.lineHeight;
         String[] wrappedLines = formatter.wrapText(this.text, wrapWidth, this.lineCount, true);
         this.lineCount = Math.min(this.lineCount, wrappedLines.length);
         for (int i = 0; i < this.lineCount; i++)
            allLines.addElement(wrappedLines[i]);
         if (wrappedLines.length > this.lineCount)
         {
            // The last element returned by the limited wrap is wrapped again at full field width
            // with no line limit (-1).
            String[] extraLines = formatter.wrapText(wrappedLines[wrappedLines.length - 1], fieldWidth, -1, true);
            for (int i = 0; i < extraLines.length; i++)
               allLines.addElement(extraLines[i]);
         }
         this.lines = new String[allLines.size()];
         allLines.copyInto(this.lines);
         contentWidth = fieldWidth;
      }
      else if (!hasText || !shouldLayoutText)
      {
         // No lines are assigned here; the width is the single-line string width, or 0 without
         // text.
         if (hasText)
            contentWidth = formatter.getStringWidth(this.text);
      }
      else
      {
         Vector newChildren = new Vector();
         String fullText = this.text;
         if (fullText.length() > 0)
         {
            // Wraps with a one-line limit; Containers use the hyphenating wrap.
            if (!isContainer)
               this.lines = formatter.wrapText(fullText, fieldWidth, 1, true);
            else
               this.lines = formatter.wrapTextHyphen(fullText, fieldWidth, 1, 0, false);
         }
         else
         {
            this.lines = new String[] { "" };
         }
         String firstLine = this.lines[0];
         // This component keeps only the first line as its text.
         this.text = firstLine;
         int hyphenCount = TextFormatter.getHyphenCount();
         int firstLineLength = firstLine.length();
         // Hyphens added by the wrap are not source characters. Example: "example" wrapped as
         // "exam-" with hyphen count 1 consumes 4 characters, so the continuation starts at "ple".
         int charsConsumed = firstLineLength - hyphenCount;
         if (charsConsumed < fullText.length())
         {
            this.changed = true;
            newChildren.isEmpty();
            StringUtil firstPart = copyWithText(this, firstLine);
            newChildren.isEmpty();
            newChildren.addElement(firstPart);
            Tile separator = new Tile(this.owner);
            newChildren.addElement(separator);
            String continuation = fullText.substring(charsConsumed);
            continuation = Util.trimLeft(continuation);
            StringUtil secondPart = copyWithText(this, continuation);
            newChildren.addElement(secondPart);
         }
         if (!newChildren.isEmpty())
         {
            Component[] childArray = new Component[newChildren.size()];
            newChildren.copyInto(childArray);
            // A split always needs a non-null parent to take the new siblings.
            this.parent.insertChildren(this, childArray);
         }
         contentWidth = formatter.getStringWidth(this.text);
      }
      int contentWidth2 = contentWidth;
      // Expandable items get twice triplePadding of extra width (12 px with padding 2);
      // getFixedWidth wins when it is larger.
      if (expandable)
         contentWidth2 = contentWidth + (this.triplePadding << 1);
      fieldWidth = contentWidth2;
      if (this.getFixedWidth() > contentWidth2)
         fieldWidth = this.getFixedWidth();
      // Height is always one font line plus yOffset, even when lines holds several lines beside a
      // child.
      this.bounds.setSize(fieldWidth, 1 * formatter.getFontHeight() + yOffset);
   }
   
   /** Returns {@code true} if the text was split into sibling
    *  components during layout. */
   public final boolean isChanged()
   {
      return this.changed;
   }
   
   /**
    * Creates a copy of the source component with new text content.
    * <ul>
    *   <li>For Container sources: dispatches to the Container copy constructor</li>
    *   <li>For StringUtil sources: uses the private copy constructor</li>
    *   <li>Otherwise returns null</li>
    * </ul>
    *
    * @param source the source component to copy
    * @param text   the text for the new component
    * @return the new component, or null
    */
   private static StringUtil copyWithText(StringUtil source, String text)
   {
      StringUtil result = null;
      if (source instanceof Container)
      {
         result = new Container((Container)source, text);
      }
      else if (source instanceof StringUtil)
      {
         result = new StringUtil(source, text);
      }
      return result;
   }
    
   protected void paint(Graphics graphics)
   {
      // The child is drawn before the empty-text return, so it shows even without text.
      if (this.childCount > 0)
         this.children[0].paint(graphics);

      if (this.text == null || this.text.length() == 0)
         return;

      boolean isExpandable = false;
      if (this instanceof Container)
      {
         isExpandable = ((Container)this).isExpandable();
      }
      TextFormatter formatter = Screen2.getFormatter(this.fontIndex);
      int bottomY = this.bounds.getBottom(); 
      int fontHeightAdj = formatter.getFontHeight() - 2;
      int width = this.bounds.getWidth();
      int y = this.bounds.getY();
      int x = this.bounds.getX();
      int anchor = 0;

      // Expandable Containers draw their text padding px lower with anchor 1, centered on the
      // middle of the bounds.
      if (isExpandable)
      {
         y += this.padding;
         anchor = 1;
      }

      formatter.getFontHeight();
      boolean isUrlList = Container.isUrlList(this);

      int color = SkinManager.colorTransparent;
      graphics.setColor(color);
      
      // The fill covers the last font line above the bottom and is drawn before the text so it
      // lies underneath; the frame for -2 is drawn after the text.
      if (this.alignment2 == 2)
         Bounds.fillRect(graphics, x, bottomY - fontHeightAdj, width, 1 + fontHeightAdj, color);

      if (this.alignment2 == 1)
      {
         if (isUrlList)
            Util.drawDashedHLine(graphics, x, bottomY, width);
         else
            graphics.drawLine(x - 1, bottomY, x + width, bottomY);
      }
      else if (this.alignment2 == -1)
         Util.drawDashedHLine(graphics, x, bottomY, width);

      if (isExpandable)
         x += this.bounds.getWidth() / 2;

      formatter.drawString(this.text, x, y, anchor, graphics);

      if (this.alignment2 == -2)
         Util.drawDashedRect(graphics, this.bounds.getX(), bottomY - fontHeightAdj, width, fontHeightAdj);
   }
  
   public final String getText()
   {
      return this.text;
   }
   
   public int computeHeight()
   {
      // Gives measureString's width of the whole text.
      return this.measureString(this.text);
   }

   private int measureString(String string)
   {
      TextFormatter formatter = null;
      // Formatter 2 for Containers and 0 otherwise, whatever fontIndex holds.
      if (this instanceof Container)
         formatter = Screen2.getFormatter(2);
      else
         formatter = Screen2.getFormatter(0);
      return formatter.getStringWidth(string);
   }

   public static void staticClinitSuperClone()
   {
      CalraRel.classLoaded("f");
   }

   public static void staticSuperCleaningRoutine()
   {
   }
}
