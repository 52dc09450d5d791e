/*
 * Holds a fixed table of smile text codes and the sprite sheets that draw them, and shows the
 * visible smiles as a grid picker moved by keys or by touch. The static tables map each code to a
 * smile index (codeSmiles), list the indices shown in the grid (visibleSmiles) and list the
 * indices that own an editable text slot (textSmiles). The constructor must run before the static
 * image getters, because they read sprites through the last-built instance. layout() must run
 * before painting, key handling or touch handling, since it sets the grid geometry they all use.
 * Editable texts are shared static state, loaded from and saved to ImageStore as a versioned byte
 * block.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.SkinManager;
import galaxy.Texts;
import galaxy.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Layout extends Component2 {
   private static int baseSet;
   private static int largeSet = 0;
   /**
    * Indexed by set and then by smile index 0..49. Set 0 is the normal sheet and set largeSet the
    * large one. Entries stay null where no cell or animation was loaded.
    */
   private SpriteGroup[][] sprites;
   private int rows;
   private int columns;
   /**
    * Cell side in pixels for each sheet set, a quarter of that sheet's width.
    */
   private static int[] frameSizes;
   /**
    * Index into visibleSmiles of the highlighted grid cell.
    */
   private int selected;
   private static String[] smileCodes;
   private static int[] codeSmiles;
   private static int[] visibleSmiles;
   private static String[] defaultTexts;
   private static String[] smileTexts;
   /**
    * Smile index for each editable text slot: slot i of smileTexts and defaultTexts belongs to
    * smile textSmiles[i]. There are 39 slots.
    */
   private static int[] textSmiles;
   private static int smileCount;
   private Displayable displayable;
   private int gridX;
   private int gridY;
   private int cellSize;
   private int cursorRow;
   private int cursorColumn;
   /**
    * Set by every constructor call. The static frame and image getters dereference it, so they
    * need a Layout to exist first.
    */
   private static Layout instance = null;
   private static boolean animated = false;

   static {
      CalraRel.classLoaded("al");
      baseSet = 0;
      largeSet = 0;
      smileCodes = new String[]{":)", ":-)", ":]", ";)", ";-)", ":D", ":p", ":\u0440", ":\u0420", ":P", "\u041e:}", "O:}", ":(", ":\u043e", ":o", ":|", ":-/", ":\\", "\u043e_\u041e", "o_O", ":[", "\u0425(", "X(", ":\u041e", ":O", "()", "(-)", "\\_/", "]:->", "^_^", ":-.", ":-*", ":-!", "8-)", "%)", "%D", "(*)", "(|)", "(I)", "@}"};
      // Parallel to smileCodes: codeSmiles[i] is the smile index of code smileCodes[i], so several
      // codes share one index (entries 0 and 1 both give 0).
      codeSmiles = new int[]{0, 0, 1, 3, 3, 4, 5, 5, 5, 5, 7, 7, 8, 9, 9, 10, 11, 12, 13, 13, 14, 15, 15, 16, 16, 17, 18, 19, 20, 21, 22, 23, 40, 41, 42, 45, 47, 48, 48, 49};
      // Smile indices shown in the grid, in display order. Its length, 26, is the number of grid
      // cells.
      visibleSmiles = new int[]{0, 1, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 40, 41, 42, 45};
      textSmiles = new int[]{17, 18, 0, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 19, 20, 21, 23, 24, 25, 26, 27, 28, 29, 30, 31, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45};
   }

   public Layout(KeyMapper keyMapper, int width, int height) {
      super(keyMapper);
      instance = this;
      this.setSize(width, height);
      this.setFont(3, 2);
      this.setDisplayable(Texts.getDisplayable(Texts.displayableId));
      // Images must be loaded before layout(), which sizes the cells from frameSizes[0].
      this.loadImages();
      // maxScroll holds the grid cell count here, one cell per visible smile.
      this.maxScroll = visibleSmiles.length;
      loadSmileTexts();
   }

   /**
    * Rebuilds defaultTexts from Texts, then uses the saved texts if a valid saved block exists, or
    * a copy of the defaults otherwise. When defaults were loaded before, each saved text still
    * equal to the old default is replaced by the new default and the result is saved again, so
    * unedited texts follow the new defaults while edited ones are kept.
    */
   public static void loadSmileTexts() {
      String[] previous = defaultTexts;
      String[] texts;
      defaultTexts = new String[(texts = Texts.getDefaultTexts()).length];

      for(int i = 0; i < texts.length; ++i) {
         defaultTexts[i] = texts[i];
      }

      // The slot count comes from textSmiles, not from the default list, so the arraycopy below
      // needs Texts.getDefaultTexts to supply at least 39 entries.
      smileCount = textSmiles.length;
      boolean loaded;
      if(!(loaded = loadSavedTexts())) {
         smileTexts = new String[smileCount];
         System.arraycopy(defaultTexts, 0, smileTexts, 0, smileCount);
      } else if(previous != null) {
         // Saved texts still equal to the old defaults take the new defaults
         boolean changed = false;

         for(int i = 0; i < smileCount; ++i) {
            if(smileTexts[i].equals(previous[i])) {
               smileTexts[i] = defaultTexts[i];
               changed = true;
            }
         }

         if(changed) {
            saveSmileTexts();
         }
      }

   }

   /**
    * Takes a command id (1000 plus a smile index), finds that smile's text slot and checks whether
    * alias is among Texts.getAliases for the slot. A smile with no slot gives false. Example: 1017
    * gives smile 17, which is slot 0, so the aliases of slot 0 are searched.
    */
   public static boolean containsAlias(int command, String alias) {
      command -= 1000;
      int found = -1;

      for(int i = 0; i < textSmiles.length; ++i) {
         if(textSmiles[i] == command) {
            found = i;
            break;
         }
      }

      if(found < 0) {
         return false;
      } else {
         String[] aliases = Texts.getAliases(found);

         for(int i = 0; i < aliases.length; ++i) {
            if(aliases[i].equals(alias)) {
               return true;
            }
         }

         return false;
      }
   }

   public final void loadImages() {
      String prefix = "/res/smiles/sm";
      String suffix;
      if(Math.min(128, 160) <= 176) {
         suffix = "1";
      } else {
         suffix = "2";
      }

      int sets = 1;
      // Large mode adds set 1, which getSmileImage and getActiveCellSize then read. Otherwise
      // largeSet is 0.
      largeSet = 0;
      if(GameScreen.isLargeMode()) {
         largeSet = 1;
         sets = 2;
      }

      animated = GameScreen.cfgFlagG;
      this.sprites = new SpriteGroup[sets][50];
      frameSizes = new int[sets];
      if(GameScreen.isHighDensity() && GameScreen.isModeOne()) {
         // Animations load after the static sheet, so their groups replace the single-frame cells
         // at the same smile indices.
         this.loadSheet(0, (new StringBuffer()).append(prefix).append("3").toString());
         if(animated) {
            this.loadAnimations(0, "/res/smiles/");
         }

         // Loads into set largeSet. When that is 0, this sheet replaces the set 0 cells loaded
         // above.
         this.loadSheet(largeSet, (new StringBuffer()).append(prefix).append("2").toString());
      } else {
         this.loadSheet(0, (new StringBuffer()).append(prefix).append(suffix).toString());
      }

   }

   /**
    * Cuts a sheet into square cells row by row, left to right, storing each as a one-frame
    * SpriteGroup at the next smile index. Example: a 64x112 sheet gives 16-pixel cells, 4 columns
    * and 7 rows, so indices 0..27. A missing image leaves the set empty and its frame size at 0.
    */
   private void loadSheet(int set, String path) {
      Image sheet;
      if((sheet = Util.loadImage(path)) == null) {
         return;
      }

      // The sheet is four cells wide and the cells are square
      frameSizes[set] = sheet.getWidth() / 4;
      int size = frameSizes[set];
      // columns and rows are shared with the grid geometry, and layout() recomputes both later.
      this.columns = sheet.getWidth() / size;
      this.rows = sheet.getHeight() / size;
      int index = 0;

      for(int row = 0; row < this.rows; ++row) {
         for(int column = 0; column < this.columns; ++column) {
            Image cell = Image.createImage(sheet, column * size, row * size, size, size, 0);
            this.sprites[set][index] = new SpriteGroup(cell, 1, 0);
            if(++index >= 50) {
               break;
            }
         }
      }

   }

   /**
    * For each smile with a nonzero frame count, loads the horizontal strip named dir + "a" +
    * index, splits it into equal-width frames and stores a started SpriteGroup in the given set.
    * In the tables, durations has one entry per sequence step, and sequence entries are frame
    * indices below the frame count. Example: smile 14 has 9 frames, so a 144-pixel strip gives
    * 16-pixel frames.
    */
   private void loadAnimations(int set, String dir) {
      // Frame count, frame durations and frame order of each animated smile
      int[] frameCounts = new int[50];
      int[][] durations = new int[50][];
      int[][] sequences = new int[50][];
      frameCounts[0] = 2;
      durations[0] = new int[]{1500, 200, 200, 200};
      sequences[0] = new int[]{0, 1, 0, 1};
      frameCounts[3] = 3;
      durations[3] = new int[]{1000, 100, 1000};
      sequences[3] = new int[]{0, 1, 2};
      frameCounts[4] = 2;
      durations[4] = new int[]{100, 100};
      sequences[4] = new int[]{0, 1};
      frameCounts[5] = 2;
      durations[5] = new int[]{100, 100};
      sequences[5] = new int[]{0, 1};
      frameCounts[9] = 2;
      durations[9] = new int[]{1000, 100, 300, 100};
      sequences[9] = new int[]{0, 1, 0, 1};
      frameCounts[14] = 9;
      durations[14] = new int[]{1000, 150, 150, 150, 150, 150, 150, 150, 150};
      sequences[14] = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};

      for(int smile = 0; smile < 50; ++smile) {
         if(frameCounts[smile] != 0) {
            Image strip = Util.loadImage((new StringBuffer()).append(dir).append("a").append(smile).toString());
            SpriteGroup group = new SpriteGroup();
            int frameWidth = strip.getWidth() / frameCounts[smile];
            int frameHeight = strip.getHeight();
            Sprite[] frames = new Sprite[frameCounts[smile]];

            for(int frame = 0; frame < frameCounts[smile]; ++frame) {
               Image frameImage = Image.createImage(strip, frame * frameWidth, 0, frameWidth, frameHeight, 0);
               Sprite sprite = new Sprite(frameImage, 1);
               sprite.setAnchor(0);
               frames[frame] = sprite;
            }

            group.setFrames(frames, durations[smile], sequences[smile], 2);
            group.startAnimation();
            this.sprites[set][smile] = group;
         }
      }

   }

   /**
    * Draws each visible smile centered in its cell, filling row by row, with a filled highlight
    * behind the selected cell. A -1 from the superclass paint skips the grid and is passed on.
    */
   public final int paint(Graphics g) {
      int result;
      if((result = super.paint(g)) == -1) {
         return -1;
      } else {
         for(int i = 0; i < this.maxScroll; ++i) {
            // Cells are cellSize + 3 pixels apart. Example: with cellSize 19 and 4 columns, cell 5
            // sits in column 1, row 1, 22 pixels right of and below the grid origin.
            int cellX = this.gridX + i % this.columns * (this.cellSize + 3);
            int cellY = this.gridY + i / this.columns * (this.cellSize + 3);
            if(i == this.selected) {
               g.setColor(SkinManager.top);
               g.fillRect(cellX, cellY, frameSizes[0] + 2, frameSizes[0] + 2);
            }

            this.sprites[0][visibleSmiles[i]].tick();
            SpriteGroup sprite = this.sprites[0][visibleSmiles[i]];
            int centerX = cellX + (this.cellSize >> 1);
            int centerY = cellY + (this.cellSize >> 1);
            Graphics target = g;
            sprite.paintAt(target, centerX, centerY, 3);
         }

         return 0;
      }
   }

   public final void setDisplayable(Displayable displayable) {
      this.displayable = displayable;
   }

   public final Displayable layoutText() {
      return this.displayable;
   }

   /**
    * Derives the grid from the cell size and the available width. It shrinks width to fit whole
    * columns, grows height to fit every row plus a 20-pixel margin and the getIconIndex offset,
    * and resets the cursor to the first cell. Example: frameSizes[0] 16 and width 200 give
    * cellSize 19, 7 columns, width 179 and 4 rows for 26 cells. The width must leave room for at
    * least one column, because rows divides by columns.
    */
   public final void layout() {
      this.cellSize = frameSizes[0] + 3;
      this.columns = (this.width - 25) / (this.cellSize + 3);
      this.width = this.columns * (this.cellSize + 3) + 25;
      // Rounds up so a partly filled last row is counted.
      this.rows = this.maxScroll / this.columns;
      if(this.maxScroll % this.columns != 0) {
         ++this.rows;
      }

      this.height = this.rows * (this.cellSize + 3) + (20 + this.getIconIndex());
      this.layoutList(this.cellSize + 3, 10, 10);
      this.gridX = this.x + 10;
      this.gridY = this.y + 10 + this.getIconIndex();
      this.selected = 0;
      this.cursorRow = 0;
      this.cursorColumn = 0;
   }

   /**
    * Moves the cursor on a key press and returns the new state: 4 for fire or left soft, 2 for
    * right soft, and 0 otherwise or when the superclass gives -1. Right and left step cursorRow,
    * while up and down step cursorColumn, each wrapping at the grid edge. A step that lands past
    * the last cell of the ragged last row is pulled back onto a real cell.
    */
   public final int checkState() {
      if(super.checkState() == -1) {
         return 0;
      } else {
         this.state = 0;
         int code = this.owner.getCurrentCode();
         if(this.owner.isRightPressed()) {
            ++this.cursorRow;
            if(this.cursorRow > this.rows - 1) {
               this.cursorRow = 0;
            }

            this.selected = this.cursorRow * this.columns + this.cursorColumn;
            // Example: 26 cells in 7 columns. Moving from row 2, column 6 to row 3 gives cell 27,
            // which is past 25, so the cursor goes to row 0 and cell 6.
            if(this.selected > this.maxScroll - 1) {
               this.cursorRow = 0;
               this.selected = this.cursorColumn;
            }
         } else if(this.owner.isLeftPressed()) {
            --this.cursorRow;
            if(this.cursorRow < 0) {
               this.cursorRow = this.rows - 1;
            }

            this.selected = this.cursorRow * this.columns + this.cursorColumn;
            if(this.selected > this.maxScroll - 1) {
               // Wrapping from row 0 onto a short last row that lacks this column lands on the row
               // above it. Example: 26 cells in 7 columns gives row 2.
               this.cursorRow = this.maxScroll / this.columns - 1;
               this.selected = this.cursorRow * this.columns + this.cursorColumn;
            }
         } else if(this.owner.isUpPressed()) {
            --this.cursorColumn;
            if(this.cursorColumn < 0) {
               this.cursorColumn = this.columns - 1;
            }

            this.selected = this.cursorRow * this.columns + this.cursorColumn;
            if(this.selected > this.maxScroll - 1) {
               // Moving into a column the short last row lacks lands on its last real cell.
               // Example: 26 cells in 7 columns leave 5 in the last row, so column 4.
               this.cursorColumn = this.maxScroll % this.columns - 1;
               this.selected = this.cursorRow * this.columns + this.cursorColumn;
            }
         } else if(this.owner.isDownPressed()) {
            ++this.cursorColumn;
            if(this.cursorColumn > this.columns - 1) {
               this.cursorColumn = 0;
            }

            this.selected = this.cursorRow * this.columns + this.cursorColumn;
            if(this.selected > this.maxScroll - 1) {
               // Past the end of the short last row, the cursor wraps to its first column.
               this.cursorColumn = 0;
               this.selected = this.cursorRow * this.columns;
            }
         } else if(KeyMapper.isFireCode(code) || KeyMapper.isLeftSoftCode(code)) {
            this.state = 4;
         } else if(KeyMapper.isRightSoftCode(code)) {
            this.state = 2;
         }

         return this.state;
      }
   }

   /**
    * Returns the earliest code in smileCodes that maps to the selected cell's smile index.
    * Example: selected 0 gives smile 0; codes 0 and 1 both map to it, so code 0 is returned.
    */
   public final String getSelectedCode() {
      if(this.selected >= 0 && this.selected <= smileCodes.length) {
         int found = 0;
         int smile = visibleSmiles[this.selected];

         for(int i = 0; i < smileCodes.length; ++i) {
            if(codeSmiles[i] == smile) {
               found = i;
               break;
            }
         }

         return smileCodes[found];
      } else {
         return null;
      }
   }

   /**
    * Maps a touch inside the grid to a cell and records the outcome in index: -1 outside the grid
    * or past the last cell, 0 when a new cell is selected, and 1 when the selected cell is touched
    * again. getTouchCode reads this afterwards. Example: 22-pixel spacing and 7 columns put a
    * touch 50 right and 30 down of the origin on cell 2 + 1*7 = 9.
    */
   public final void onPointerPressed(int pointerX, int pointerY) {
      this.index = -1;
      if(pointerX >= this.gridX && pointerX <= this.gridX + this.columns * (this.cellSize + 3) && pointerY >= this.gridY && pointerY <= this.gridY + this.rows * (this.cellSize + 3)) {
         int offsetX = pointerX - this.gridX;
         int offsetY = pointerY - this.gridY;
         int cell;
         if((cell = offsetX / (this.cellSize + 3) + offsetY / (this.cellSize + 3) * this.columns) > this.maxScroll - 1) {
            return;
         }

         this.index = 0;
         int previous = this.selected;
         this.selected = cell;
         if(this.selected == previous) {
            this.index = 1;
         }

      }
   }

   /**
    * Returns 1 only when a cell was hit and either the picker lacks focus or the same cell was
    * touched twice. A superclass result of 2 instead sends key code 262144 to the owner and
    * returns 0.
    */
   public final int getTouchCode(int pointerX, int pointerY) {
      int result;
      if((result = super.getTouchCode(pointerX, pointerY)) < 0) {
         return 0;
      } else if(result == 2) {
         this.owner.setKey(262144);
         return 0;
      } else {
         return this.index < 0?0:(!this.focused || this.index > 0?1:0);
      }
   }

   public static SpriteGroup getFrame(int command) {
      return getFrameAt(0, command);
   }

   public static NamedImage getFrameItem(int command) {
      return getPicture(0, command);
   }

   private static NamedImage getPicture(int set, int command) {
      SpriteGroup group;
      return (group = getFrameAt(set, command)) == null?null:group.getPicture();
   }

   /**
    * Command ids are 1000 plus a smile index 0..49. Any id outside that range gives null, as does
    * an index with no loaded cell.
    */
   private static SpriteGroup getFrameAt(int set, int command) {
      command -= 1000;
      return command >= 0 && command < 50?instance.sprites[set][command]:null;
   }

   /**
    * Reads set 1 when large mode was on at load time, and set 0 otherwise.
    */
   public static Image getSmileImage(int command) {
      NamedImage picture;
      return (picture = getPicture(largeSet, command)) == null?null:picture.getImage();
   }

   /**
    * Finds the smile code that starts earliest in text and returns it with its position and its
    * command id, or null if none occurs. Only a strictly smaller position replaces a match, so on
    * a tie the earlier table entry wins. Example: in "ok :-) :)", ":)" is found at 7, then ":-)"
    * at 3 replaces it, giving ":-)", "3", "1000".
    */
   public static String[] parseSmile(String text) {
      // Starting at the text length means a match must lie inside the text. For empty text, found
      // stays -1.
      int position = text.length();
      int found = -1;

      int index;
      for(int i = 0; i < smileCodes.length; ++i) {
         if((index = text.indexOf(smileCodes[i])) >= 0 && index < position) {
            position = index;
            found = i;
         }
      }

      return found >= 0?new String[]{smileCodes[found], String.valueOf(position), String.valueOf(1000 + codeSmiles[found])}:null;
   }

   public static int getSmileCount() {
      return smileCount;
   }

   public static int toCommandId(int index) {
      return index >= 0 && index < smileCount?1000 + textSmiles[index]:-1;
   }

   public static String getSmileText(int index) {
      return index >= 0 && index < smileCount?smileTexts[index]:null;
   }

   /**
    * Looks up the text slot of the command's smile. A smile with no slot gives null.
    */
   public static String getDefaultText(int command) {
      command -= 1000;
      int found = -1;

      for(int i = 0; i < smileCount; ++i) {
         if(textSmiles[i] == command) {
            found = i;
            break;
         }
      }

      return found < 0?null:defaultTexts[found];
   }

   /**
    * Changes only the in-memory text. saveSmileTexts must be called for the change to be stored.
    */
   public static void setSmileText(String text, int command) {
      command -= 1000;
      int found = -1;

      for(int i = 0; i < smileCount; ++i) {
         if(textSmiles[i] == command) {
            found = i;
            break;
         }
      }

      if(found >= 0) {
         smileTexts[found] = text;
      }
   }

   /**
    * Writes the version marker "1", a short count and one UTF string per slot, the format
    * loadSavedTexts reads back. Any write failure is swallowed before ImageStore is called, so
    * nothing is stored and no error reaches the caller.
    */
   public static void saveSmileTexts() {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(stream);

      try {
         out.writeUTF("1");
         out.writeShort(smileCount);

         for(int i = 0; i < smileCount; ++i) {
            out.writeUTF(smileTexts[i]);
         }

         out.flush();
         byte[] data = stream.toByteArray();
         out.close();
         stream.close();
         ImageStore.saveSmileStatuses(data);
      } catch (Exception e) {
      }

   }

   /**
    * Returns true only when stored data exists and starts with version "1". In that case
    * smileTexts is replaced by the stored strings, whose count may differ from smileCount; slots
    * past the stored count take the defaults. A read
    * failure partway leaves a partly filled array and returns false, and loadSmileTexts then
    * replaces it with the defaults.
    */
   private static boolean loadSavedTexts() {
      byte[] data;
      if((data = ImageStore.loadSmileStatuses()) == null) {
         return false;
      } else {
         boolean loaded = false;
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(stream);

         try {
            if(in.readUTF().equals("1")) {
               short count;
               smileTexts = new String[Math.max(count = in.readShort(), smileCount)];

               for(int i = 0; i < count; ++i) {
                  smileTexts[i] = in.readUTF();
               }

               for(int i = Math.max(count, 0); i < smileCount; ++i) {
                  smileTexts[i] = defaultTexts[i];
               }

               loaded = true;
            }

            in.close();
            stream.close();
         } catch (Exception e) {
         }

         return loaded;
      }
   }

   public static int getCellSize() {
      return frameSizes[0];
   }

   /**
    * Cell size of the set that getSmileImage reads.
    */
   public static int getActiveCellSize() {
      return frameSizes[largeSet];
   }

   /**
    * Normalizes a command id. 1001 becomes 1000, and 1046 and 1032 pass unchanged although neither
    * has a text slot. Any other id passes only if its smile index has a text slot; everything
    * else, including ids below 1000, becomes 0. Example: 1001 gives smile 0, which has a slot, so
    * the result is 1000.
    */
   public static int filterCommand(int command) {
      if(command == 1001) {
         command = 1000;
      }

      if(command == 1046 || command == 1032) {
         Midlet.sout("brow || res");
         return command;
      } else if((command -= 1000) < 0) {
         return 0;
      } else {
         boolean found = false;

         for(int i = 0; i < textSmiles.length; ++i) {
            if(command == textSmiles[i]) {
               found = true;
               break;
            }
         }

         return !found?0:command + 1000;
      }
   }

   /**
    * Turns 1000 into 1001 and leaves every other id as it is, undoing the first step of
    * filterCommand for that id.
    */
   public static int mapCommand(int command) {
      if(command == 1000) {
         command = 1001;
      }

      return command;
   }

   /**
    * Sets the same tag and table values as the static initializer.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("al");
      baseSet = 0;
      largeSet = 0;
      smileCodes = new String[]{":)", ":-)", ":]", ";)", ";-)", ":D", ":p", ":\u0440", ":\u0420", ":P", "\u041e:}", "O:}", ":(", ":\u043e", ":o", ":|", ":-/", ":\\", "\u043e_\u041e", "o_O", ":[", "\u0425(", "X(", ":\u041e", ":O", "()", "(-)", "\\_/", "]:->", "^_^", ":-.", ":-*", ":-!", "8-)", "%)", "%D", "(*)", "(|)", "(I)", "@}"};
      codeSmiles = new int[]{0, 0, 1, 3, 3, 4, 5, 5, 5, 5, 7, 7, 8, 9, 9, 10, 11, 12, 13, 13, 14, 15, 15, 16, 16, 17, 18, 19, 20, 21, 22, 23, 40, 41, 42, 45, 47, 48, 48, 49};
      visibleSmiles = new int[]{0, 1, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 40, 41, 42, 45};
      textSmiles = new int[]{17, 18, 0, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 19, 20, 21, 23, 24, 25, 26, 27, 28, 29, 30, 31, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45};
   }

   /**
    * Resets shared state but keeps the code tables. Dropping instance also drops the reference to
    * the sprite arrays, so the static getters need a new Layout afterwards.
    */
   public static void staticSuperCleaningRoutine() {
      baseSet = 0;
      largeSet = 0;
      frameSizes = null;
      defaultTexts = null;
      smileTexts = null;
      smileCount = 0;
      instance = null;
      animated = false;
   }
}
