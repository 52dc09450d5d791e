/*
 * Shows a row of single-digit fields edited with the arrow keys: left and right move the
 * selection, and up and down cycle the selected digit through 0..9 with wrap-around. The digits
 * and their display strings are created lazily to match itemCount, so any change of itemCount
 * resets every digit to "0". loadImages must have run before paint so the arrow images exist;
 * staticSuperCleaningRoutine clears them again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class DigitPicker extends Component2 {

    private String[] values;
    private int[] digits;
    private int selected;

    private static Image arrowUpImage, arrowDownImage;

    static {
        CalraRel.classLoaded("az");
    }

    public static void loadImages() {
        arrowUpImage = galaxy.SkinManager.getSpriteImage(galaxy.SkinManager.spriteArrowUp);
        arrowDownImage = galaxy.SkinManager.getSpriteImage(galaxy.SkinManager.spriteArrowDown);
    }


    public final int paint(Graphics g) {

        if (super.paint(g) == -1) return -1;
        // The arrays may not exist yet, or itemCount may have changed since the last call.
        ensureDigits();
        int newY = y + getHeaderHeight();
        // The first digit sits 10 pixels in from x and each following one 15 pixels further right.
        int newX = x + 10;
        newY += 13;
        for (int i = 0; i < itemCount; ++i) {
            // Стрелки над и под выбранной цифрой:
            if (i == selected) {
                g.drawImage(arrowUpImage, newX, newY - 5, 0);
                g.drawImage(arrowDownImage, newX, newY + 16, 0);
            }
            // Теперь само значение:
            FontLoader.drawText(g, values[i], newX, newY, 0, 3);
            newX += 15;
        }
        return 0;

    } // paint


    public final int handleKey() {

        // Selection stays within 0..itemCount-1. The checks are independent, so several keys seen
        // in one call all take effect.
        if (input.isRightPressed() && selected < itemCount - 1)
            ++selected;
        if (input.isLeftPressed() && selected > 0)
            --selected;
        if (input.isUpPressed())
            changeDigit(1);
        if (input.isDownPressed())
            changeDigit(-1);
        return 0;

    } // handleKey


    private void changeDigit(int step) {

        ensureDigits();
        int oldDigit = digits[selected];
        int newDigit = oldDigit + step;
        // Wrap-around: 9 + 1 becomes 0 and 0 - 1 becomes 9.
        if (newDigit > 9) newDigit = 0;
        if (newDigit < 0) newDigit = 9;
        digits[selected] = newDigit;
        // The string copy is what paint draws, so it must change together with the digit.
        values[selected] = String.valueOf(newDigit);

    } // changeDigit


    private void ensureDigits() {
        if (digits == null || digits.length != itemCount) {
            digits = new int[itemCount];
            values = new String[itemCount];
            for (int i = 0; i < itemCount; ++i) values[i] = "0";
        }
    }


    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("az");
    }

    public static void staticSuperCleaningRoutine() {
        arrowUpImage = null;
        arrowDownImage = null;
    }

}
