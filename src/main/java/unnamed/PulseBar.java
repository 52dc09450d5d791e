package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A bar 26 pixels wide whose drawn width pulses between 0 and 24 pixels in 2-pixel steps, centered
 * in its bounds, with corners a quarter of its height.
 */
public final class PulseBar extends Node {

    private int red;
    private int green;
    private int blue;
    private int cornerRadius;
    private int pulseHeight;
    private int pulseDirection;

    static {
        CalraRel.classLoaded("cf");
    }
    
    public PulseBar(Screen screen, String s, int i, String randomColor) {
        super(screen);
        bounds.setSize(26, i);
        String parts[];
        // s is a colon-separated list of hex values for red, green and blue, such as "ff:80:00".
        // If it has fewer than three parts, all three stay 0.
        if ((parts = galaxy.Utils.splitByChar(s, ':')) != null) {
            if (parts.length >= 3) {
                red = galaxy.Utils.parseHex(parts[0]);
                green = galaxy.Utils.parseHex(parts[1]);
                blue = galaxy.Utils.parseHex(parts[2]);
            }
        }
        
        cornerRadius = i / 4;
        // Any non-null randomColor replaces the parsed color with random values drawn from the
        // range 0 to 0xffffff.
        if (randomColor != null) {
            int j = galaxy.Utils.parseHex("ffffff");
            red = galaxy.Utils.randomRange(0, j);
            green = galaxy.Utils.randomRange(0, j);
            blue = galaxy.Utils.randomRange(0, j);            
        }
    }

    public final void layout(int i, int j, int k) {
        bounds.setPosition(i, j);
    }

    public final void paint(Graphics g) {
        int i = bounds.getX() + (bounds.getWidth2() - pulseHeight) / 2;
        int j = i + pulseHeight;
        int k = bounds.getY();
        int l = bounds.getBottom();
        TableSeat.drawBar(g, i, j, k, l, cornerRadius, red, green, blue);
    }

    public final boolean update2() {
        if (pulseDirection == 0) {
            pulseHeight = pulseHeight + 2;
            // The width grows 0, 2 … 24, then shrinks back to 0, where it is clamped and turns
            // around.
            if (pulseHeight > 22)
                pulseDirection = 1;
        } else {
            pulseHeight -= 2;
            if (pulseHeight <= 0) {
                pulseDirection = 0;
                pulseHeight = 0;
            }
        }
        return true;
    }
    
	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded("cf");
	}

	public static void staticSuperCleaningRoutine() {
		
	}
}
