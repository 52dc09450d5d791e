/*
 * Smile picker dialog plus a static registry of smile codes, ids and user-editable smile texts.
 * The static block fills parallel tables: smileCodes with smileCodeIds give each text code its id,
 * smileSetIndex lists the ids shown in the picker grid, and smileKeys orders the ids that carry
 * texts. The constructor stores itself in instance, builds the frame sets, then merges default and
 * stored texts; layoutSmiles must run after that to size the grid that paint, pollUpdate and
 * selectAt use. Static lookups take ids offset by 1000 and read frames through instance, so an
 * SmilePicker must exist before they are called.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import galaxy.GalaxyCanvas;
import galaxy.GameMidlet;
import galaxy.Messages;
import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

public final class SmilePicker extends Dialog
{
    private static int reserved;
    /**
     * Slots that neither the sheet nor the animations fill stay null, and findFrame hands that
     * null on to its callers.
     */
    private AnimatedGroup[][] frames; // [smile set][smile id]
    /**
     * rows and cols are first written by splitSheet from the sheet size, then replaced by
     * layoutSmiles with the grid size that paint, pollUpdate and selectAt rely on.
     */
    private int rows;
    private int cols;
    private static int[] smileSize; // [smile set]
    /**
     * Grid position of the highlighted smile, an index into smileSetIndex; pollUpdate and selectAt
     * keep it below scrollMax.
     */
    private int selected2;
    private static String[] smileCodes;
    private static int[] smileCodeIds;
    private static int[] smileSetIndex; // smile id for each position in list
    private static String[] savedSmileTexts; // default smile descriptions
    private static String[] smileTexts; // smile descriptions shown to user
    /**
     * Equals smileKeys.length once loadSmileTexts has run, and zero after
     * staticSuperCleaningRoutine.
     */
    private static int totalSmiles; // number of smiles with texts
    private Displayable parentForm; // parent Form
    private int boxX; // for smile list
    private int boxY; // for smile list
    /**
     * One grid cell is smileCellSpacing plus 3 pixels wide and high; every layout, paint and
     * hit-test formula uses that pitch.
     */
    private int smileCellSpacing; // for smile list
    /**
     * Keyboard cursor row and column; selected2 is rowCounter * cols + colCounter after each key
     * move.
     */
    private int rowCounter; // for smile list traversing
    private int colCounter; // for smile list traversing
    private static SmilePicker instance; // for accessing from static methods
    private static boolean premium;
    /**
     * Set read by getSmileImage and getSmileWidth; loadImages sets it to 1 when a second set is
     * built, while the grid always draws set 0.
     */
    private static int smileImageSet;
    
    // Smiles
    static
    {
        CalraRel.classLoaded("bq");
        reserved = 0;
        smileImageSet = 0;
        
        smileCodes = new String[] {
            ":)",
            ":-)",
            ":]",
            ";)",
            ";-)",
            ":D",
            
            // :P
            ":p",
            ":\u0440",
            ":\u0420",
            ":P",
            
            // O:}
            "\u041e:}",
            "O:}",
            
            ":(",
            ":\u043e",
            ":o",
            ":|",
            ":-/",
            ":\\",
            
            // O_O
            "\u043e_\u041e",
            "o_O",
            
            ":[",
            
            // X(
            "\u0425(",
            "X(",
            
            // :O
            ":\u041e",
            ":O",
            
            "()",
            "(-)",
            "\\_/",
            "]:->",
            "^_^",
            ":-.",
            ":-*",
            ":-!",
            "8-)",
            
            // %) and %D
            "%)",
            "%D",
            
            // (*)
            "(*)",
            
            // (|)
            "(|)",
            
            // (I)
            "(I)",
            
            "@}"
        };
        
        // Parallel to smileCodes, both 40 entries: entry i is the id of smileCodes[i], so
        // alternative spellings share one id, e.g. entries 6 to 9 all map to id 5.
        smileCodeIds = new int[] {
            0, 0, 1, 3, 3, 4, 5, 5, 5, 5,
            7, 7, 8, 9, 9, 10, 11, 12, 13, 13,
            14, 15, 15, 16, 16, 17, 18, 19, 20, 21,
            22, 23, 40, 41, 42, 45, 47, 48, 48, 49
        };
        
        // Ids in picker order, so grid position 4 shows id 5; its 26 entries become scrollMax.
        smileSetIndex = new int[] {
            0, 1, 3, 4, 5, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
            22, 23, 40, 41, 42, 45
        };
        
        // Its 39 ids follow the order of Messages.getSmileTexts and of the stored text record;
        // getSmileId(0) returns 1017.
        smileKeys = new int[] {
            17, 18, 0, 4, 5, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 19, 20, 21, 23, 24, 25,
            26, 27, 28, 29, 30, 31, 33, 34, 35, 36,
            37, 38, 39, 40, 41, 42, 43, 44, 45
        };
    }
    
    public SmilePicker(KeyState sc, int x, int y)
    {
        super(sc);
        // Published for the static frame lookups; building another SmilePicker replaces it.
        instance = this;
        setSize(x, y);
        
        setFont(3, 2);
        setText(Messages.get(Messages.smileTitle));
        
        // Must run before layoutSmiles, which derives the cell size from smileSize[0].
        loadImages();
        scrollMax = smileSetIndex.length;
        
        loadSmileTexts();
    }
    
    /**
     * Copies the current defaults into savedSmileTexts, then takes stored texts when a record
     * exists. When it runs again and old defaults are known, every stored text still equal to its
     * old default is switched to the new default and the list is saved, so edited texts survive
     * while untouched ones follow the new defaults.
     */
    public static void loadSmileTexts()
    {
        String[] oldSmileTexts = savedSmileTexts;
        String[] defaultTexts = Messages.getSmileTexts();
        savedSmileTexts = new String[defaultTexts.length];
        for (int i = 0; i < defaultTexts.length; i++)
        {
            savedSmileTexts[i] = defaultTexts[i];
        }
        // Messages.getSmileTexts must return at least this many entries, or the arraycopy below
        // fails.
        totalSmiles = smileKeys.length;
        
        // Replaces smileTexts on success; on failure the defaults are copied in instead.
        boolean isSaved = loadSavedTexts();
        // if no smile texts saved
        if (!isSaved)
        {
            smileTexts = new String[totalSmiles];
            System.arraycopy(savedSmileTexts, 0, smileTexts, 0, totalSmiles);
        }
        else
        if (oldSmileTexts != null)
        {
            boolean savedNew = false;
            for (int i = 0; i < totalSmiles; i++)
            {
                // Compares index by index, so stored and default lists must both keep the
                // smileKeys order and hold at least totalSmiles entries.
                boolean oldText = smileTexts[i].equals(oldSmileTexts[i]);
                if (oldText)
                {
                    smileTexts[i] = savedSmileTexts[i];
                    savedNew = true;
                }
            }
            if (savedNew == true)
            {
                saveSmileTexts();
            }
        }
    }
    
    public static boolean hasSmileText(int smileId, String arg)
    {
        // Finds the id's position in smileKeys and compares arg for exact equality with the
        // variants Messages returns for that position; an id not in smileKeys gives false.
        smileId = smileId - 1000;
        int index = -1;
        for (int i = 0; i < smileKeys.length; i++)
        {
            if (smileKeys[i] == smileId)
            {
                index = i;
                break;
            }
        }
        if (index < 0)
        {
            return false;
        }
        String[] smileCodes2 = Messages.getSmileVariants(index);
        for (int i = 0; i < smileCodes2.length; i++)
        {
            if (smileCodes2[i].equals(arg))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Load smile images
     */
    public final void loadImages()
    {
        // Builds one frame set, or two when isLargeMode is true, in which case smileImageSet
        // becomes 1. On large screens that can send, set 0 comes from sheet 3 with premium
        // animations laid over it and sheet 2 fills smileImageSet; otherwise set 0 alone comes
        // from the sheet chosen by imageSuffix.
        String imagePath = "/res/smiles/sm";
        String imageSuffix;
        if (Math.min(128, 160) <= 176)
        {
            imageSuffix = "1";
        }
        else
        {
            imageSuffix = "2";
        }
        int smileSetSize = 1;
        if (GalaxyCanvas.isLargeMode() == true)
        {
            smileSetSize = 2;
            smileImageSet = 1;
        }
        premium = GalaxyCanvas.premium;
        // Always 50 slots per set, matching the ids 1000 to 1049 that findFrame accepts.
        frames = new AnimatedGroup[smileSetSize][50];
        smileSize = new int[smileSetSize];
        if (GalaxyCanvas.isLargeScreen() && GalaxyCanvas.isTallScreen() == true)
        {
            splitSheet(0, imagePath + "3");
            if (premium)
            {
                // Runs after sheet 3 so the animated groups replace the still frames stored under
                // the same ids.
                loadAnimations(0, "/res/smiles/");
            }
            splitSheet(smileImageSet, imagePath + "2");
        }
        else
        {
            splitSheet(0, imagePath + imageSuffix);
        }
    }
    
    /**
     * Split smile sheet
     * @param smile set, sheet name
     */
    private void splitSheet(int smileImageSet, String sheetName)
    {
        // A missing sheet leaves smileSize for this set at 0 and its frames null. The parameter
        // hides the static field of the same name, so assignments here go only to the set passed
        // in.
        Image bitmap = Utils.loadImage(sheetName);
        if (bitmap == null)
        {
            return;
        }
        
        // Cells are square with side width/4, so a sheet at least 16 pixels wide gives four
        // columns and cell (x, y) becomes id y*4+x; a 64 by 112 sheet gives 16 pixel cells, 7 rows
        // and ids 0 to 27.
        smileSize[smileImageSet] = bitmap.getWidth() / 4;
        int smileSize2 = smileSize[smileImageSet];
        cols = bitmap.getWidth() / smileSize2;
        rows = bitmap.getHeight() / smileSize2;
        int index = 0;
        for (int y = 0; y < rows && index < 50; y++)
        {
            for (int x = 0; x < cols; x++)
            {
                Image rect = Image.createImage(bitmap, x * smileSize2, y * smileSize2, smileSize2, smileSize2, Sprite.TRANS_NONE);
                AnimatedGroup man = new AnimatedGroup(rect, 1, Sprite.TRANS_NONE);
                frames[smileImageSet][index] = man;
                index++;
                if (index >= 50)
                {
                    break;
                }
            }
        }
    }
    
    /**
     * Load frame animations for smiles
     * @param smile set, animation path
     */
    private void loadAnimations(int smileImageSet, String animationPath)
    {
        // Only ids given a nonzero frame count here are loaded: 0, 3, 4, 5, 9 and 14. Each delay
        // pairs with one step of the sequence, e.g. id 0 plays frames 0, 1, 0, 1, holding the
        // first step for 1500 and the others for 200.
        int[] animFrameCount = new int[50];
        int[][] animDelays = new int[50][];
        int[][] animFrameSequence = new int[50][];
        
        animFrameCount[0] = 2;
        animDelays[0] = new int[] { 1500, 200, 200, 200 };
        animFrameSequence[0] = new int[] { 0, 1, 0, 1 };
        
        animFrameCount[3] = 3;
        animDelays[3] = new int[] { 1000, 100, 1000, };
        animFrameSequence[3] = new int[] { 0, 1, 2 };
        
        animFrameCount[4] = 2;
        animDelays[4] = new int[] { 100, 100 };
        animFrameSequence[4] = new int[] { 0, 1 };
        
        animFrameCount[5] = 2;
        animDelays[5] = new int[] { 100, 100 };
        animFrameSequence[5] = new int[] { 0, 1 };
        
        animFrameCount[9] = 2;
        animDelays[9] = new int[] { 1000, 100, 300, 100 };
        animFrameSequence[9] = new int[] { 0, 1, 0, 1 };
        
        animFrameCount[14] = 9;
        animDelays[14] = new int[] { 1000, 150, 150, 150, 150, 150, 150, 150, 150 };
        animFrameSequence[14] = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        
        Image spriteImage;
        for (int i = 0; i < 50; i++)
        {
            if (animFrameCount[i] == 0)
            {
                continue;
            }
            // Each strip is a single row of equal frames, named from animationPath plus a and the
            // id; the image must exist for every listed id.
            spriteImage = Utils.loadImage(animationPath + "a" + i);
            int frameWidth, frameHeight;
            AnimatedGroup man = new AnimatedGroup();
            // Frame width is the strip width over the frame count, e.g. a 180 pixel strip for id
            // 14 with 9 frames gives 20 pixel frames.
            frameWidth = spriteImage.getWidth() / animFrameCount[i];
            frameHeight = spriteImage.getHeight();
            SpriteView[] animFrames = new SpriteView[animFrameCount[i]];
            Image rect;
            for (int j = 0; j < animFrameCount[i]; j++)
            {
                rect = Image.createImage(spriteImage, j * frameWidth, 0, frameWidth, frameHeight, Sprite.TRANS_NONE);
                SpriteView animFrame = new SpriteView(rect, 1);
                animFrame.setAlignment(0);
                animFrames[j] = animFrame;
            }
            man.setFrames(animFrames, animDelays[i], animFrameSequence[i], 2);
            // Starts the animation at its first step before it replaces the still frame for that
            // id.
            man.restartAnimation();
            frames[smileImageSet][i] = man;
        }
    }
    
    public final int paint(Graphics g)
    {
        // A -1 from the dialog frame stops drawing and is passed on.
        int res = super.paint(g);
        if (res == -1)
        {
            return -1;
        }
        
        int x, y;
        for (int i = 0; i < scrollMax; i++)
        {
            // Cells are laid out row-major on the cell pitch; with pitch 22 and 7 columns,
            // position 9 lands at boxX+44, boxY+22.
            x = boxX + (i % cols) * (smileCellSpacing + 3);
            y = boxY + (i / cols) * (smileCellSpacing + 3);
            
            if (i == selected2)
            {
                g.setColor(Theme.colorFrame);
                // The highlight square is two pixels larger than the smile and drawn from the cell
                // corner.
                g.fillRect(x, y, smileSize[0] + 2, smileSize[0] + 2);
            }
            // Advancing on every paint drives the animated ids. Only set 0 is drawn, and every id
            // in smileSetIndex needs a frame there because the slot is used directly.
            frames[0][smileSetIndex[i]].advanceAnimation();
            frames[0][smileSetIndex[i]].paintAt(g, x + (smileCellSpacing >> 1), y + (smileCellSpacing >> 1),
                Graphics.HCENTER|Graphics.VCENTER);
        }
        
        return 0;
    }
    
    /**
     * set parent Form
     * @param Form
     */
    public final void setDisplay(Displayable display)
    {
        this.parentForm = display;
    }
    
    /**
     * get parent Form
     * @return Form
     */
    public final Displayable wrapText()
    {
        return this.parentForm;
    }
    
    /**
     * Layout all smiles
     */
    public final void layoutSmiles()
    {
        // Width shrinks to whole columns plus 25 pixels of margin and height grows to hold every
        // row plus header and 20 pixels. E.g. smileSize 16 gives spacing 19 and pitch 22; width
        // 200 gives 7 columns and width 179; 26 smiles need 4 rows, so height is 88 plus 20 plus
        // the header.
        smileCellSpacing = smileSize[0] + 3;
        cols = (width - 25) / (smileCellSpacing + 3);
        width = cols * (smileCellSpacing + 3) + 25;
        
        rows = scrollMax / cols;
        if (scrollMax % cols != 0)
        {
            rows++;
        }
        height = rows * (smileCellSpacing + 3) + (20 + getBorderWidth());
        
        layout(smileCellSpacing + 3, 10, 10);
        // The grid origin sits 10 pixels inside the dialog and below the header; paint and
        // selectAt both measure from it.
        boxX = left + 10;
        boxY = top + 10 + getBorderWidth();
        
        // select first smile
        selected2 = 0;
        rowCounter = 0;
        colCounter = 0;
    }
    
    public final int pollUpdate()
    {
        // A -1 from the dialog returns 0 without moving the cursor.
        int res = super.pollUpdate();
        if (res == -1)
        {
            return 0;
        }
        
        // The result stays 0 for cursor moves; only the action and side keys set 4 or 2.
        state = 0;
        int action = screen.getState();
        
        // next row
        if (screen.isRight())
        {
            // The right key moves one row forward with wraparound; landing past the last smile of
            // a short last row jumps to row 0. With 7 columns and 26 smiles, column 6 of row 2
            // reaches position 27, past 25, so the cursor goes to 6.
            rowCounter++;
            if (rowCounter > rows - 1)
            {
                rowCounter = 0;
            }
            selected2 = rowCounter * cols + colCounter;
            
            if (selected2 > scrollMax - 1)
            {
                rowCounter = 0;
                selected2 = colCounter;
            }
        }
        // previous row
        else if (screen.isDown())
        {
            // Landing on an empty cell of the short last row falls back to the last full row: from
            // position 6 the cursor reaches 27 and settles at row 2, position 20.
            rowCounter--;
            if (rowCounter < 0)
            {
                rowCounter = rows - 1;
            }
            selected2 = rowCounter * cols + colCounter;
            
            if (selected2 > scrollMax - 1)
            {
                rowCounter = (scrollMax / cols) - 1;
                selected2 = rowCounter * cols + colCounter;
            }
        }
        // previous column
        else if (screen.isUp())
        {
            // Wrapping from column 0 on the short last row stops at its last smile, e.g. 21
            // becomes 25 because 26 % 7 - 1 is 4.
            colCounter--;
            if (colCounter < 0)
            {
                colCounter = cols - 1;
            }
            selected2 = rowCounter * cols + colCounter;
            
            if (selected2 > scrollMax - 1)
            {
                colCounter = (scrollMax % cols) - 1;
                selected2 = rowCounter * cols + colCounter;
            }
        }
        // next column
        else if (screen.isLeft())
        {
            // Moving past the last smile of a short row returns to column 0 of that row, e.g. 25
            // goes to 21.
            colCounter++;
            if (colCounter > cols - 1)
            {
                colCounter = 0;
            }
            selected2 = rowCounter * cols + colCounter;
            
            if (selected2 > scrollMax - 1)
            {
                colCounter = 0;
                selected2 = rowCounter * cols;
            }
        }
        else if (KeyState.isActionA(action) || KeyState.isLeftSide(action))
        {
            state = 4;
        }
        else if (KeyState.isRightSide(action))
        {
            state = 2;
        }
        
        return state;
    }
    
    /**
     * Get smile
     * @return smile code
     */
    public final String getSelectedSmileCode()
    {
        if (selected2 < 0 ||
            selected2 > smileCodes.length)
        {
            return null;
        }
        
        int smileCode = 0;
        // Maps the grid position to an id and returns the first code carrying that id, so position
        // 4 (id 5) gives smileCodes[6]; if no code matches, smileCodes[0] is returned.
        int smileId = smileSetIndex[selected2];
        for (int i = 0; i < smileCodes.length; i++)
        {
            if (smileCodeIds[i] == smileId)
            {
                smileCode = i;
                break;
            }
        }
        
        return smileCodes[smileCode];
    }
    
    /**
     * Select smile in box
     * @param x-axis, y-axis
     */
    public final void selectAt(int x, int y)
    {
        // pointerState ends as -1 for a tap outside the grid or on an empty cell, 0 for a new
        // selection and 1 for a second tap on the selected cell; handlePointer reads it.
        pointerState = -1;
        if (x < boxX ||
            x > boxX + cols * (smileCellSpacing + 3) ||
            y < boxY ||
            y > boxY + rows * (smileCellSpacing + 3))
        {
            return;
        }
        
        x = x - boxX;
        y = y - boxY;
        // With pitch 22 and 7 columns, a tap 30 pixels right of boxX and 50 below boxY hits column
        // 1, row 2, position 15. rowCounter and colCounter are left unchanged.
        int i = (x / (smileCellSpacing + 3)) + (y / (smileCellSpacing + 3)) * cols;
        if (i > scrollMax - 1)
        {
            return;
        }
        
        pointerState = 0;
        int oldSelected2 = selected2;
        selected2 = i;
        if (selected2 == oldSelected2)
        {
            pointerState = 1;
        }
    }
    
    public final int handlePointer(int ex, int ey)
    {
        // Returns 1 only when the tap hit a smile and either dirty is clear or the tap repeated
        // the selection; every other case returns 0, and a dialog result of 2 first sets screen
        // state 262144.
        int res = super.handlePointer(ex, ey);
        if (res < 0)
        {
            return 0;
        }
        if (res == 2)
        {
            screen.setState(262144);
            return 0;
        }
        if (pointerState < 0)
        {
            return 0;
        }
        if (dirty && pointerState <= 0)
        {
            return 0;
        }
        return 1;
    }
    
    public static AnimatedGroup getFrame(int frameIndex)
    {
        return findFrame(0, frameIndex);
    }
    
    public static Icon getFrameSprite(int frameIndex)
    {
        return getSpriteAt(0, frameIndex);
    }
    
    private static Icon getSpriteAt(int smileImageSet, int frameIndex)
    {
        // Returns the group's first image, so an animated smile yields its first frame.
        AnimatedGroup man = findFrame(smileImageSet, frameIndex);
        if (man == null)
        {
            return null;
        }
        return man.getFirstImage();
    }
    
    private static AnimatedGroup findFrame(int smileImageSet, int frameIndex)
    {
        // Ids 1000 to 1049 map to slots 0 to 49 and anything else gives null, as does an empty
        // slot; instance must already be set by the constructor.
        frameIndex = frameIndex - 1000;
        if (frameIndex < 0 ||
            frameIndex >= 50)
        {
            return null;
        }
        return instance.frames[smileImageSet][frameIndex];
    }
    
    public static Image getSmileImage(int frameIndex)
    {
        // Reads from smileImageSet, which is set 1 where isLargeMode held, unlike getFrame and
        // getFrameSprite, which always use set 0.
        Icon spriteItem = getSpriteAt(smileImageSet, frameIndex);
        if (spriteItem == null)
        {
            return null;
        }
        return spriteItem.getImage();
    }
    
    /**
     * Find smile code (if exist)
     * @param text to test
     * @return smile code info: [smile code, start position, smile id]
     */
    public static String[] findSmileCode(String text)
    {
        // Scans every code and keeps the earliest match; at equal positions the earlier array
        // entry wins because the test is strict. For "hi :D :)" it returns ":D", "3" and "1004";
        // null means no code occurs.
        int startPos = text.length();
        int startingSmile = -1;
        
        for (int i = 0; i < smileCodes.length; i++)
        {
            int curStart = text.indexOf(smileCodes[i]);
            if (curStart >= 0 &&
                curStart < startPos)
            {
                startPos = curStart;
                startingSmile = i;
            }
        }
        if (startingSmile >= 0) {
            return new String[] {
                smileCodes[startingSmile],
                // save start position
                String.valueOf(startPos),
                // save smile id
                String.valueOf(1000 + smileCodeIds[startingSmile])
            };
        }
        
        return null;
    }
    
    /**
     * Get total smiles with texts
     */
    public static int getSmileCount()
    {
        return totalSmiles;
    }
    
    /**
     * Get smile ID
     * @param index of smile
     * @return smile ID
     */
    public static int getSmileId(int index)
    {
        // The index follows smileKeys order, and an out-of-range index gives -1.
        if (index < 0 ||
            index >= totalSmiles)
        {
            return -1;
        }
        return 1000 + smileKeys[index];
    }
    
    /**
     * Get current smile text
     * @param index of smile
     * @return smile text
     */
    public static String getSmileText(int index)
    {
        if (index < 0 ||
            index >= totalSmiles)
        {
            return null;
        }
        return smileTexts[index];
    }
    
    /**
     * Get default smile text
     * @param smile id
     * @return smile text
     */
    public static String getSavedSmileText(int smileId)
    {
        // Returns the default text for the id, never a user edit; an id not in smileKeys gives
        // null.
        smileId = smileId - 1000;
        int index = -1;
        for (int i = 0; i < totalSmiles; i++)
        {
            if (smileKeys[i] == smileId)
            {
                index = i;
                break;
            }
        }
        if (index < 0)
        {
            return null;
        }
        return savedSmileTexts[index];
    }
    
    public static void setSmileText(String text, int smileId)
    {
        // Unknown ids are ignored, and the change stays in memory until saveSmileTexts stores it.
        smileId = smileId - 1000;
        int index = -1;
        for (int i = 0; i < totalSmiles; i++)
        {
            if (smileKeys[i] == smileId)
            {
                index = i;
                break;
            }
        }
        if (index < 0)
        {
            return;
        }
        smileTexts[index] = text;
    }
    
    /**
     * Save smile texts
     */
    public static void saveSmileTexts()
    {
        byte[] buff;
        // Record layout read back by loadSavedTexts: the UTF version "1", a short count, then one
        // UTF string per text. An exception before saveSmileStatuses is swallowed and leaves the
        // stored record unchanged.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            String storeVersion = "1";
            dos.writeUTF(storeVersion);
            dos.writeShort(totalSmiles);
            for (int i = 0; i < totalSmiles; i++)
            {
                dos.writeUTF(smileTexts[i]);
            }
            dos.flush();
            buff = baos.toByteArray();
            dos.close();
            baos.close();
            RmsImageCache.saveSmileStatuses(buff);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Load saved smile texts
     */
    private static boolean loadSavedTexts()
    {
        // Another version string or an exception returns false; smileTexts may already hold a
        // partly filled array by then, which loadSmileTexts overwrites with the defaults.
        byte[] buff = RmsImageCache.loadSmileStatuses();
        if (buff == null)
        {
            return false;
        }
        boolean isLoadedOK = false;
        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        DataInputStream dis = new DataInputStream(bais);
        try
        {
            String storeVersion = dis.readUTF();
            if (storeVersion.equals("1"))
            {
                // The count comes from the record; texts it lacks take the current defaults.
                int totalSmileStatuses = dis.readShort();
                smileTexts = new String[Math.max(totalSmileStatuses, totalSmiles)];
                for (int i = 0; i < totalSmileStatuses; i++)
                {
                    smileTexts[i] = dis.readUTF();
                }
                for (int i = totalSmileStatuses; i < totalSmiles; i++)
                {
                    smileTexts[i] = savedSmileTexts[i];
                }
                isLoadedOK = true;
            }
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
        }
        return isLoadedOK;
    }
    
    public static int getFrameWidth()
    {
        return smileSize[0]; // default smile set
    }
    
    public static int getSmileWidth()
    {
        // Follows smileImageSet, so it matches images from getSmileImage rather than the grid.
        return smileSize[SmilePicker.smileImageSet];
    }
    
    public static int checkSmileId(int smileId)
    {
        // Normalises an id: 1001 becomes 1000, 1046 and 1032 pass through with a debug line, and
        // any other id is kept only when its offset is in smileKeys, else 0; 1017 stays 1017 while
        // 1016 gives 0.
        if (smileId == 1001)
        {
            smileId = 1000;
        }
        if (smileId == 1046 || smileId == 1032)
        {
            GameMidlet.sout("brow || res");
            return smileId;
        }
        
        smileId = smileId - 1000;
        if (smileId < 0)
        {
            return 0;
        }
        boolean isPresent = false;
        for (int i = 0; i < smileKeys.length; i++)
        {
            if (smileId == smileKeys[i])
            {
                isPresent = true;
                break;
            }
        }
        if (isPresent == false)
        {
            return 0;
        }
        return smileId + 1000;
    }
    
    public static int mapSmileId(int id)
    {
        // Reverses the first step of checkSmileId: 1000 becomes 1001 and every other id is
        // returned unchanged.
        if (id == 1000)
        {
            id = 1001;
        }
        return id;
    }
    
    public static void staticClinitSuperClone()
    {
        // Repeats the static initializer so the tables can be rebuilt after
        // staticSuperCleaningRoutine; both copies must stay identical when a table is edited.
        CalraRel.classLoaded("bq");
        reserved = 0;
        smileImageSet = 0;
        smileCodes = new String[] {
            ":)", ":-)", ":]", ";)", ";-)", ":D", ":p", ":\u0440", ":\u0420", ":P", "\u041e:}", "O:}",
            ":(", ":\u043e", ":o", ":|", ":-/", ":\\", "\u043e_\u041e", "o_O", ":[", "\u0425(", "X(", ":\u041e",
            ":O", "()", "(-)", "\\_/", "]:->", "^_^", ":-.", ":-*", ":-!", "8-)", "%)", "%D", "(*)", "(|)", "(I)",
            "@}"
        };
        smileCodeIds = new int[] {
            0, 0, 1, 3, 3, 4, 5, 5, 5, 5,
            7, 7, 8, 9, 9, 10, 11, 12, 13, 13,
            14, 15, 15, 16, 16, 17, 18, 19, 20, 21,
            22, 23, 40, 41, 42, 45, 47, 48, 48, 49
        };
        smileSetIndex = new int[] {
            0, 1, 3, 4, 5, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
            22, 23, 40, 41, 42, 45
        };
        smileKeys = new int[] {
            17, 18, 0, 4, 5, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 19, 20, 21, 23, 24, 25,
            26, 27, 28, 29, 30, 31, 33, 34, 35, 36,
            37, 38, 39, 40, 41, 42, 43, 44, 45
        };
    }
    
    public static void staticSuperCleaningRoutine()
    {
        // Drops sizes, texts and instance but keeps the code tables, so frame and text lookups
        // need a new SmilePicker before they work again.
        reserved = 0;
        smileImageSet = 0;
        smileSize = null;
        savedSmileTexts = null;
        smileTexts = null;
        totalSmiles = 0;
        instance = null;
        premium = false;
    }
    
    /**
     * Declared without an initializer, so its place after the static block does not undo the value
     * assigned there.
     */
    private static int[] smileKeys; // smile ids that have texts
}
