/*
 * Draws a bar centred in a 26-pixel-wide rect whose width pulses between 0 and 24 pixels, painted
 * by PlayerSprite.drawBar in three colours. The constructor takes the colours from a
 * colon-separated hex string, or picks random ones when the last argument is non-null. Each update
 * call moves the width by 2 and flips direction at the ends, and paint centres the current width
 * inside the rect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Полоска, пульсирующая по ширине (0..24) в заданных цветах.
 */

public final class AnimatedBar extends Element {

    private int startColor, endColor;
    private int highlightColor;
    private int steps;
    private int barWidth;
    private int direction;

    static {
        CalraRel.classLoaded("b");
    }

    public AnimatedBar(FontSet font, String colors, int height, String f) {
        super(font);
        rect.setSize(26, height);
        String[] cc;
        if ((cc = galaxy.Util.split(colors, ':')) != null && cc.length >= 3) {
            startColor = galaxy.Util.parseHex(cc[0]);
            endColor = galaxy.Util.parseHex(cc[1]);
            highlightColor = galaxy.Util.parseHex(cc[2]);

        }
        // A quarter of the height is passed to drawBar as its step count, e.g. height 16 gives 4
        // steps.
        steps = height / 4;

        // Случайные цвета
        if (f != null) {
            // Random colours replace any colours parsed from the string above.
            int maxColor = galaxy.Util.parseHex("ffffff");
            startColor = galaxy.Util.randomInt(0, maxColor);
            endColor = galaxy.Util.randomInt(0, maxColor);
            highlightColor = galaxy.Util.randomInt(0, maxColor);
        }

    }

    public final void layout(int x, int y, int width) {
        rect.setPosition(x, y);
    }

    public final void paint(Graphics g) {

        // Centring, e.g. with rect width 26 and barWidth 10 the bar starts 8 pixels right of the
        // rect's x.
        int startX = rect.getX() + (rect.getWidth() - barWidth) / 2;
        PlayerSprite.drawBar(g, startX, startX + barWidth, rect.getY(), rect.getHeight(), steps, startColor, endColor, highlightColor);

    } // paint


    public final boolean update() {
        if (direction == 0) {
            barWidth += 2;
            // Width climbs 0, 2, …, 24, and only at 24 does the test pass, so 24 is the peak
            // before it shrinks back to 0.
            if (barWidth > 22) direction = 1;
        } else {
            barWidth -= 2;
            if (barWidth <= 0) {
                direction = 0;
                barWidth = 0;
            }
        }
        return true;
    } // update

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("b");


    }

    public static void staticSuperCleaningRoutine() {

    }
} // AnimatedBar
