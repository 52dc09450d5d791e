package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A bar 26 pixels wide whose drawn width pulses between 0 and 24 pixels in 2-pixel steps, centered
 * in its bounds, with a quarter of its height in random strokes.
 */
public final class PulseBar extends Node {

    private int fillColor;
    private int edgeColor;
    private int strokeColor;
    private int strokeCount;
    private int pulseHeight;
    private int pulseDirection;

    static {
        CalraRel.classLoaded("cf");
    }
    
    public PulseBar(Screen screen, String s, int i, String randomColor) {
        super(screen);
        bounds.setSize(26, i);
        String parts[];
        // s is a colon-separated list of three hex colours, the bar's fill, its edges and its
        // strokes, such as "ff0000:8000:ff". If it has fewer than three parts, all three stay 0.
        if ((parts = galaxy.Utils.splitByChar(s, ':')) != null) {
            if (parts.length >= 3) {
                fillColor = galaxy.Utils.parseHex(parts[0]);
                edgeColor = galaxy.Utils.parseHex(parts[1]);
                strokeColor = galaxy.Utils.parseHex(parts[2]);
            }
        }
        
        strokeCount = i / 4;
        // Any non-null randomColor replaces the parsed colours with random ones drawn from the
        // range 0 to 0xffffff.
        if (randomColor != null) {
            int j = galaxy.Utils.parseHex("ffffff");
            fillColor = galaxy.Utils.randomRange(0, j);
            edgeColor = galaxy.Utils.randomRange(0, j);
            strokeColor = galaxy.Utils.randomRange(0, j);            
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
        TableSeat.drawBar(g, i, j, k, l, strokeCount, fillColor, edgeColor, strokeColor);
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
