/*
 * One segment of a message line: kind 1 is text in a font slot, kind 2 an animated icon with a
 * label. Each part stores its horizontal offset from the line start, and its sizes are measured
 * once at construction. paintAt advances the icon animation, while drawWithUnderline draws a
 * static frame and can mark a text part with an underline or a filled background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class MessagePart {
    private int offsetX;
    private int kind;
    private int fontId;
    private int underline;
    private int textWidth;
    private int textHeight;
    private AnimatedGroup icon;
    private String label;
    private int iconWidth;

    static {
        CalraRel.classLoaded("co");
    }

    private MessagePart(int kind2, String str, int fontId2, AnimatedGroup icon2, int i) {
        this.kind = kind2;
        this.label = str;
        this.fontId = fontId2;
        this.icon = icon2;
        this.offsetX = i;
        // Icon parts pass font slot -1, yet their label is still measured here.
        this.textWidth = FontFactory.stringWidthIn(str, fontId2);
        this.textHeight = FontFactory.getSlotHeight(fontId2);
        if (icon2 != null) {
            this.iconWidth = icon2.getWidth2();
            icon2.getHeight();
        }
    }

    public MessagePart(String str, int fontId2, int i) {
        this(1, str, fontId2, null, i);
    }

    public MessagePart(AnimatedGroup icon2, String str, int i) {
        this(2, str, -1, icon2, i);
    }

    /**
     * Text is drawn with anchor 2; an icon moves one animation frame per call and is centered
     * vertically on y, one pixel lower.
     */
    public final void paintAt(Graphics graphics, int i, int i2) {
        int i3 = i;
        int i4 = i2;
        if (this.kind == 1) {
            FontFactory.drawSlotText(graphics, this.label, i3 + this.offsetX, i4, 2, this.fontId);
            return;
        }
        this.icon.advanceAnimation();
        this.icon.paint(graphics, i3 + this.offsetX, (i4 - (this.icon.getHeight() / 2)) + 1);
    }

    public final void drawWithUnderline(Graphics graphics, int i, int i2, boolean z, int i3) {
        int i4 = i;
        int i5 = i2;
        boolean z2 = z;
        int i6 = i3;
        if (this.kind == 1) {
            // Only underline value 2 marks the part, in color i3: a line under the text, or a
            // filled rectangle behind it when z is true.
            if (this.underline == 2) {
                graphics.setColor(i6);
                if (!z2) {
                    graphics.drawLine(i4 + this.offsetX, i5 + this.textHeight, i4 + this.offsetX + this.textWidth, i5 + this.textHeight);
                } else {
                    graphics.fillRect(i4 + this.offsetX, i5 + 1, this.textWidth, this.textHeight);
                }
            }
            FontFactory.drawSlotText(graphics, this.label, i4 + this.offsetX, i5, 0, this.fontId);
            return;
        }
        // Icon parts are drawn one pixel below y without advancing the animation.
        this.icon.paint(graphics, i4 + this.offsetX, i5 + 1);
    }

    public final int getKind() {
        return this.kind;
    }

    public final void setUnderline(int i) {
        this.underline = i;
    }

    public final String getLabel() {
        return this.label;
    }

    public final AnimatedGroup getIcon() {
        return this.icon;
    }

    public final int getIconWidth() {
        return this.iconWidth;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("co");
    }

    public static void staticSuperCleaningRoutine() {}

}
