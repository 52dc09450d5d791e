/*
 * Edits a row of decimal digits on a dialog, drawing one column per digit with arrows above and
 * below the column at the cursor. setDigits must run before paint or pollUpdate, since it sizes
 * the arrays and scrollMax that both read. pollUpdate moves the cursor or turns the digit under
 * it, and getDigits reads the edited string back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class DigitSpinner extends Dialog {

    private String[] digits;
    private int[] digitValues;
    private int cursor;
    private static Image upArrow;
    private static Image downArrow;

    static {
        CalraRel.classLoaded("ce");
    }
    
    public DigitSpinner(KeyState keyState) {
        super(keyState);
    }
    
    /**
     * Static and shared by every spinner; must run before the first paint, which draws these
     * images at the cursor column.
     */
    public static void loadArrows() {
        upArrow = galaxy.Theme.getSpriteImage(galaxy.Theme.panelBaseIndex);
        downArrow = galaxy.Theme.getSpriteImage(galaxy.Theme.scrollbarIndex);
    }
    
    public final int paint(Graphics g) {
        int i;
        if ((i = super.paint(g)) == -1)
            return -1;
        // Columns start 10 pixels in from the left edge and step 15 pixels right; the arrows sit 5
        // pixels above and 16 below the digit's y.
        int j = left + 10;
        int k = top + getBorderWidth() + 13;
        for (int l = 0; l < scrollMax; l++) {
            if (l == cursor) {
                g.drawImage(upArrow, j, k - 5, 0);
                g.drawImage(downArrow, j, k + 16, 0);
            }
            FontFactory.drawSlotText(g, digits[l], j, k, 0, 3);
            j += 15;
        }

        return 0;
    }
    
    public final int pollUpdate() {
        // Left moves the cursor one column right and up moves it one back, each stopping at the
        // ends; down adds 1 to the digit under the cursor and right subtracts 1.
        if (screen.isLeft())
            if (cursor < scrollMax - 1)
                cursor++;
        if (screen.isUp())
            if (cursor > 0)
                cursor--;
        if (screen.isDown()) 
            changeDigit(1);
        if (screen.isRight())
            changeDigit(-1);
        return 0;
    }
    
    /** One column a digit of s, the cursor on the first; a non-digit throws. */
    public final void setDigits(String s) {
        scrollMax = s.length();
        digits = new String[scrollMax];
        digitValues = new int[scrollMax];
        cursor = 0;
        for (int l = 0; l < scrollMax; l++) {
            digitValues[l] = Integer.parseInt(s.substring(l, l + 1));
            // The string is rebuilt from the parsed value, so digits and digitValues always hold
            // the same number per column.
            digits[l] = String.valueOf(digitValues[l]);
        }
    }

    public final String getDigits() {
        StringBuffer sb = new StringBuffer();
        for (int l = 0; l < scrollMax; l++)
            sb.append(digits[l]);
        return sb.toString();
    }

    private void changeDigit(int i) {
        int j = digitValues[cursor];
        // Wraps at both ends: 9 plus 1 gives 0 and 0 minus 1 gives 9.
        if ((j += i) > 9)
            j = 0;
        if (j < 0)
            j = 9;
        digitValues[cursor] = j;
        digits[cursor] = String.valueOf(j);
    }

	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded("ce");
	}
    
	public static void staticSuperCleaningRoutine() {
		upArrow = null;
		downArrow = null;
	}
}
