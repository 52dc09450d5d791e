/*
 * Shows a dialog with an optional image, a text line and a 3×4 grid of digit keys, and collects up
 * to four digits. setup must run before paint, because it derives the key sizes and the dialog box
 * from the requested width and height. handlePointer turns a touch into the key code of the cell
 * hit. pollUpdate reads the screen's input state each update, appends digits or deletes the last
 * one, and returns a state value that the surrounding Dialog code acts on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import galaxy.GalaxyCanvas;
import galaxy.Theme;
import galaxy.Utils;

public final class NumericKeypad extends Dialog {
  private String text = "";
  private Image icon;
  private int imageHeight;
  private int halfWidth;
  private int maxLength = 4;
  private int keyWidth = 50;
  private int keyHeight = 36;
  private int width;
  private int height;
  private int keypadTop;
  private int labelHeight;

  /**
   * Rows of labels drawn in the grid, in the same order as keyCodes.
   */
  private static String[][] keyLabels = new String[][]{{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"Ok", "0", "C"}}; // widget items
  /**
   * These are the character codes of '1'–'9', '*', '0' and '#', returned by handlePointer for the
   * matching cell.
   */
  private static int[][] keyCodes = new int[][]{{49, 50, 51}, {52, 53, 54}, {55, 56, 57}, {42, 48, 35}}; // widget key codes

  static {
    CalraRel.classLoaded("bl");
  }

  public NumericKeypad(KeyState keyState) {
    super(keyState);
  }

  public final void setup(String title, String supText, Image image, int width, int height) {
    if (supText != null) {
      this.text = supText;
    }

    this.width = width;
    this.height = height;
    this.halfWidth = this.width / 2;
    this.left = GalaxyCanvas.screenWidth / 2 - this.halfWidth;
    this.top = (GalaxyCanvas.screenHeight - this.height) / 2;
    // The width is split into three equal keys after 12 px of margins, and super.width is rebuilt
    // from the rounded key size. Example: width 160 gives keyWidth 49 and a box 159 wide.
    this.keyWidth = (this.width - 12) / 3;
    super.width = this.keyWidth * 3 + 6 + 6;
    super.text = title;
    this.icon = image;
    if (this.icon != null) {
      this.imageHeight = this.icon.getHeight();
    } else {
      this.imageHeight = 0;
    }

    this.labelHeight = FontFactory.getSlotHeight(this.colorIndex) + 2;
    this.keypadTop = 3 + this.imageHeight + this.labelHeight + 9 + this.getBorderWidth();
    // The height left below the header is split into four rows and super.height is rounded down to
    // match. Example: height 200 with keypadTop 50 gives keyHeight (200 - 56) / 4 = 36 and a box
    // height of 200.
    this.keyHeight = (this.height - (this.keypadTop + 3 + 3)) / 4;
    super.height = this.keypadTop + 3 + 3 + (this.keyHeight << 2);
    this.itemHeight = super.height;
    this.layoutIcon();
  }

  public final int paint(Graphics graphics) {
    int header;
    int top;
    // A return of -1 from the Dialog paint skips drawing. A positive value shifts the content
    // below the border.
    if((header = super.paint(graphics)) == -1) {
      return -1;
    }
    top = this.top + padding;
    if(header > 0) {
      top += this.getBorderWidth() + 3;
    }

    if(this.icon != null) {
      // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the image is centred on the dialog's
      // middle.
      graphics.drawImage(this.icon, this.left + this.halfWidth, top, 17);
      top += this.imageHeight + 3;
    }

    Utils.drawFilledBox(graphics, this.left + padding + 3, top, super.width - 2 * (padding + 3), this.labelHeight, Theme.colorFrame, 0);
    FontFactory.drawSlotText(graphics, this.text, this.left + padding + 3 + 3, top, 0, this.colorIndex);
    top = this.top + this.keypadTop;
    graphics.setColor(Theme.colorFrame);

    // Each row draws its top edge, and row 0 also draws the left edge of every column; the two
    // lines after the loop close the bottom and right sides.
    for(int row = 0; row < 4; ++row) {
      graphics.drawLine(this.left + padding + 3, top + this.keyHeight * row, this.left + padding + 3 + this.keyWidth * 3, top + this.keyHeight * row);

      for(int column = 0; column < 3; ++column) {
        if(row == 0) {
          graphics.drawLine(this.left + padding + 3 + this.keyWidth * column, top, this.left + padding + 3 + this.keyWidth * column, top + (this.keyHeight << 2));
        }

        FontFactory.drawSlotText(graphics, keyLabels[row][column], this.left + padding + 3 + this.keyWidth / 2 + this.keyWidth * column, top + this.keyHeight / 2 + this.keyHeight * row, 4, this.colorIndex);
      }
    }

    graphics.drawLine(this.left + padding + 3, top + (this.keyHeight << 2), this.left + padding + 3 + this.keyWidth * 3, top + (this.keyHeight << 2));
    graphics.drawLine(this.left + padding + 3 + this.keyWidth * 3, top, this.left + padding + 3 + this.keyWidth * 3, top + (this.keyHeight << 2));
    return 0;
  }

  public final String getText() {
    return this.text;
  }

  public final int handlePointer(int px, int py) {
    int hit;
    if((hit = super.handlePointer(px, py)) == -1) {
      return 0;
    }
    // A hit result of 2 is turned into state 262144, which pollUpdate handles as delete.
    if(hit == 2) {
      this.screen.setState(262144);
      return 0;
    }
    // The hit area uses a fixed 6 px offset, while paint uses padding + 3, so the two line up only
    // when padding is 3.
    // Rect.contains takes the grid's width and height and counts its far edges as inside.
    if(!Rect.contains(this.left + 3 + 3, this.top + this.keypadTop, this.keyWidth * 3 - 1, (this.keyHeight << 2) - 1, px, py)) {
      return 0;
    }
    // The touch offset is divided by the key size to get the cell. Example: with keyWidth 50, a
    // touch 120 px into the grid falls in column 2.
    px = (px - (this.left + 3 + 3)) / this.keyWidth;
    py = (py - (this.top + this.keypadTop)) / this.keyHeight;
    return keyCodes[py][px];
  }

  public final int pollUpdate() {
    String digit = null;
    if(super.pollUpdate() == -1) {
      return 0;
    }
    // State 5 is returned unless a case below changes it.
    this.state = 5;
    switch(this.screen.getState()) {
      case 0:
        return this.state;
      // Each single-bit input value 2^k selects digit k, so 1 gives "0" and 512 gives "9".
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
      case 16384:
      case 32768:
      case 131072:
        this.state = 4;
        break;
      case 65536:
      case 262144:
        // Delete removes the last digit; on an empty text it falls through to state 2 instead.
        if(this.text.length() > 0) {
          this.text = this.text.substring(0, this.text.length() - 1);
          break;
        }

        this.state = 2;
    }

    // Digits beyond maxLength (4) are ignored.
    if(digit != null && this.text.length() < this.maxLength) {
      this.text = this.text + digit;
    }

    return this.state;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bl");
    keyLabels = new String[][]{{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"Ok", "0", "C"}};
    keyCodes = new int[][]{{49, 50, 51}, {52, 53, 54}, {55, 56, 57}, {42, 48, 35}};
  }

  public static void staticSuperCleaningRoutine() {}
}
