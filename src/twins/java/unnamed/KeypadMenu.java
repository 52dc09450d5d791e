/*
 * Shows a centred dialog for entering up to four digits: an optional icon, a box with the text
 * entered so far, and a 4 by 3 key grid. init computes the layout from the given size, and paint
 * draws it after the base class. getKeyAt turns a tap on the grid into a key code, and processKey
 * edits the text from keyMapper's current code and returns an action value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.GameScreen;
import galaxy.SkinManager;
import galaxy.Util;
import calrarel.CalraRel;

public final class KeypadMenu extends Component2 {

    private int imageOffset;
    private int imageHeight;
    private int contentHeight;
    private int textHeight;
    private String text;
    private Image icon;
    private int maxLength;
    private int keyWidth;
    private int keyHeight;
    private int width;
    private int height;
    /**
     * labels and keyCodes are parallel 4 by 3 tables: the key drawn with labels[row][col] is the
     * one getKeyAt reports as keyCodes[row][col].
     */
    private static String[][] labels;
    private static int[][] keyCodes;

    static {
        CalraRel.classLoaded("ag");
        labels = new String[][]{{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"Ok", "0", "C"}};
        keyCodes = new int[][]{{49, 50, 51}, {52, 53, 54}, {55, 56, 57}, {42, 48, 35}};
    }

    public KeypadMenu(KeyMapper keyMapper) {
        super(keyMapper);
        this.text = "";
        // The text stops growing at this many characters.
        this.maxLength = 4;
        this.keyWidth = 50;
        this.keyHeight = 36;
    }

    public final void init(String title, String text, Image icon, int width, int height) {
        if (text != null) {
            this.text = text;
        }

        this.width = width;
        this.height = height;
        // Half the width, used to centre the dialog on screen and the icon within it.
        this.imageOffset = this.width / 2;
        this.posX = GameScreen.screenWidth / 2 - this.imageOffset;
        this.posY = (GameScreen.screenHeight - this.height) / 2;
        // Three key columns with a 6 pixel margin on each side. boxWidth is rebuilt from whole
        // keys, so it can be up to 2 pixels less than width.
        this.keyWidth = (this.width - 12) / 3;
        this.boxWidth = this.keyWidth * 3 + 6 + 6;

        this.title = title;
        this.icon = icon;
        if (this.icon != null) {
            this.imageHeight = this.icon.getHeight();
        } else {
            this.imageHeight = 0;
        }

        this.textHeight = FontLoader.lineHeight(font) + 2;
        this.contentHeight = 3 + this.imageHeight + this.textHeight + 3 + 6 + this.titleHeight();
        // Four key rows share what is left of height. Example: height 200 and contentHeight 60
        // give keyHeight (200 - 66) / 4 = 33, so boxHeight is 6 + 60 + 132 = 198.
        this.keyHeight = (this.height - (this.contentHeight + 3 + 3)) / 4;
        this.boxHeight = 3 + 3 + this.contentHeight + this.keyHeight * 4;
        this.fullHeight = this.boxHeight;
        this.relayout();
    }

    public final int paint(Graphics graphics) {
        int result = super.paint(graphics);
        // -1 from the base class means nothing more is drawn.
        if (result == -1) {
            result = -1;
        } else {
            int y = this.posY + this.border;
            // A positive base result moves the content down by titleHeight plus 3.
            if (result > 0) {
                y += this.titleHeight() + 3;
            }

            if (this.icon != null) {
                graphics.drawImage(this.icon, this.posX + this.imageOffset, y, 17);
                y += this.imageHeight + 3;
            }

            Util.drawBox(graphics, this.posX + this.border + 3, y, this.boxWidth - 2 * (this.border + 3), this.textHeight, SkinManager.colorTop, 0);
            FontLoader.drawText(graphics, this.text, this.posX + this.border + 3 + 3, y, 0, font);
            // The grid starts contentHeight below posY, the same origin getKeyAt uses.
            y = this.posY + this.contentHeight;
            graphics.setColor(SkinManager.colorTop);

            int row;
            int col;
            // Each row draws its top edge and the first row also draws every column's left edge;
            // the two lines after the loop close the bottom and right sides.
            for (row = 0; row < 4; ++row) {
                graphics.drawLine(this.posX + this.border + 3, y + this.keyHeight * row, this.posX + this.border + 3 + this.keyWidth * 3, y + this.keyHeight * row);

                for (col = 0; col < 3; ++col) {
                    if (row == 0) {
                        graphics.drawLine(this.posX + this.border + 3 + this.keyWidth * col, y, this.posX + this.border + 3 + this.keyWidth * col, y + this.keyHeight * 4);
                    }

                    FontLoader.drawText(graphics, labels[row][col], this.posX + this.border + 3 + this.keyWidth / 2 + this.keyWidth * col, y + this.keyHeight / 2 + this.keyHeight * row, 4, font);
                }
            }

            row = y + this.keyHeight * 4;
            graphics.drawLine(this.posX + this.border + 3, row, this.posX + this.border + 3 + this.keyWidth * 3, row);
            col = y + this.keyHeight * 4;
            graphics.drawLine(this.posX + this.border + 3 + this.keyWidth * 3, y, this.posX + this.border + 3 + this.keyWidth * 3, col);
            result = 0;
        }

        return result;
    }

    public final String getText() {
        return this.text;
    }

    /**
     * Returns 0 for taps the keypad does not use.
     */
    public final int getKeyAt(int x, int y) {
        int result = super.getKeyAt(x, y);
        if (result == -1) {
            result = 0;
        } else if (result == 2) {
            this.keyMapper.setKey(262144);
            result = 0;
        } else if (!Bounds.contains(this.posX + 3 + 3, this.posY + this.contentHeight, this.posX + 3 + 3 + this.keyWidth * 3, this.posY + this.contentHeight + this.keyHeight * 4, x, y)) {
            result = 0;
        } else {
            // Example: with keyWidth 50 and keyHeight 33, a tap 120 pixels right of and 70 below
            // the grid's corner gives col 2 and row 2, the key labelled "9".
            int col = (x - (this.posX + 3 + 3)) / this.keyWidth;
            int row = (y - (this.posY + this.contentHeight)) / this.keyHeight;
            result = keyCodes[row][col];
        }

        return result;
    }

    public final int processKey() {
        if (super.processKey() == -1) {
            return 0;
        } else {
            // 5 is the result unless the key chooses another.
            this.action = 5;
            String digit = null;
            int code = this.keyMapper.getCurrentCode();
            switch (code) {
                // The ten single-bit codes from 1 to 512 append "0" to "9" in order.
                case 0:
                    break;
                case 1:
                    digit = "0";
                    break;
                case 2:
                    digit = "1";
                    break;
                case 4:
                    digit = "2";
                    break;
                case 8:
                    digit = "3";
                    break;
                case 16:
                    digit = "4";
                    break;
                case 32:
                    digit = "5";
                    break;
                case 64:
                    digit = "6";
                    break;
                case 128:
                    digit = "7";
                    break;
                case 256:
                    digit = "8";
                    break;
                case 512:
                    digit = "9";
                    break;
                // These codes end input with action 4 and leave the text as it is.
                case 16384:
                case 32768:
                case 131072:
                    this.action = 4;
                    break;
                // Delete removes the last character; on empty text it returns action 2 instead.
                case 65536:
                case 262144:
                    if (this.text.length() > 0) {
                        this.text = this.text.substring(0, this.text.length() - 1);
                    } else {
                        this.action = 2;
                    }
            }

            // Digits beyond maxLength are ignored: with "1234" entered, a further digit changes
            // nothing.
            if (digit != null && this.text.length() < this.maxLength) {
                this.text = new StringBuffer().append(this.text).append(digit).toString();
            }
        }

        return this.action;
    }

    /**
     * Repeats the static initializer, rebuilding both tables.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ag");
        labels = new String[][]{{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"Ok", "0", "C"}};
        keyCodes = new int[][]{{49, 50, 51}, {52, 53, 54}, {55, 56, 57}, {42, 48, 35}};
    }

    public static void staticSuperCleaningRoutine() {}

}
