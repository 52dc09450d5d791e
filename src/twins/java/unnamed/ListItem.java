/*
 * Represents one row of a list: an optional icon followed by a single line of text that scrolls
 * one character at a time, like a marquee, when it is too wide. The constructor picks the icon
 * before setting the text because the available text width depends on the icon width; measure and
 * layoutVisibleText then keep textX, maxTextWidth and visibleText in step. While a row is
 * selected, the caller should call tickScroll regularly and call resetScroll when the selection
 * changes, which also swaps the status icons. The two status icons are static and shared by all
 * rows.
 */
package unnamed;

import galaxy.MessageRecord;
import galaxy.SkinManager;
import galaxy.Util;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class ListItem {

    public ListItem(String label, String itemKey, int iconId, int itemKind, int itemWidth, int itemFontId) {
        reloadIcons(false);
        key = itemKey;
        kind = itemKind;
        width = itemWidth;
        fontId = itemFontId;
        setIcon(iconId);
        setText(label);
        fontHeight = FontLoader.getFontHeight(fontId);
        // rowHeight leaves one pixel above and below the font height.
        rowHeight = fontHeight + 2;
    }

    /**
     * Creates the two shared status icons on first use, or again when forced so they pick up new
     * skin images.
     */
    public static void reloadIcons(boolean force) {
        if (defaultIcon == null || force) {
            defaultIcon = new Slot(SkinManager.getSpriteImage(SkinManager.defaultIconId), 1, 6);
            alternateIcon = new Slot(SkinManager.getSpriteImage(SkinManager.alternateIconId), 1, 6);
        }

    }

    /**
     * A null label keeps the current text. Layout starts at the current scrollOffset, or at the
     * start when the new text is shorter than it, while textPixelWidth always measures the whole
     * text.
     */
    public final void setText(String label) {
        if (label != null) {
            text = label;
            text.length();
            if (scrollOffset > text.length()) {
                scrollOffset = 0;
            }
            measure();
            layoutVisibleText();
            textPixelWidth = FontLoader.stringWidth(text, fontId);
        }
    }

    public final String getText() { return text; }

    /**
     * Text starts 3 pixels in, plus the icon width and another 3-pixel gap when there is an icon.
     * With width 100 and a 16-pixel icon, textX is 22 and maxTextWidth is 78.
     */
    private void measure() {
        textX = 3;
        if (icon != null) {
            textX += iconWidth + 3;
        }

        maxTextWidth = width - textX;
    }

    /**
     * The two status ids select the shared icons and mark the row so that resetScroll swaps them
     * later. Another positive id uses a Layout frame when one exists, or else builds a slot from
     * FrameLoader; any other id keeps the current icon. Attaching always remeasures.
     */
    private void setIcon(int iconId) {
        Slot layoutIcon = null;
        if (iconId == SkinManager.defaultIconId) {
            icon = defaultIcon;
            usesStatusIcon = true;
        } else if (iconId == SkinManager.alternateIconId) {
            icon = alternateIcon;
            usesStatusIcon = true;
        } else if (iconId > 0 && (layoutIcon = Layout.getFrame(iconId)) == null) {
            icon = new Slot(FrameLoader.getEntry(iconId, true, true), 6);
        }

        if (layoutIcon == null) {
            this.attachIcon(icon);
        } else {
            this.attachIcon(layoutIcon);
        }

    }

    public final void clearIcon() {
        icon = null;
        updateIconWidth();
        measure();
        layoutVisibleText();
    }

    private void attachIcon(Slot slot) {
        icon = slot;
        updateIconWidth();
        measure();
    }

    public final void setPicture(Frame frame) {
        icon = new Slot(frame, 6);
        updateIconWidth();
        measure();
        layoutVisibleText();
    }

    public final Frame getPicture() { return icon.getPicture(); }

    /**
     * An icon whose getType() reports 3 takes a fixed width of 14.
     */
    private void updateIconWidth() {
        if (icon != null) {
            if (icon.getType() == 3) {
                iconWidth = 14;
            } else {
                iconWidth = icon.getWidth();
                icon.getHeight();
            }
        } else {
            iconWidth = 0;
        }

    }

    /**
     * Ticks the icon first so an animated icon advances on each paint, then draws the visible
     * slice of text centred vertically on the row. With fontHeight 12 and y 40, the text is
     * anchored at y 46 and the icon at y 48.
     */
    public final void paint(Graphics g, int x, int y) {
        int textY;
        if (icon != null) {
            icon.tick();
            icon.paintAt(g, x + 3, (textY = y + 1 + fontHeight / 2) + 1, 6);
        }

        textY = y + fontHeight / 2 + 1 - 1;
        if (visibleText != null) {
            FontLoader.drawText(g, visibleText, x + textX, textY, 2, fontId);
        }

    }

    // cuts the text from the scroll offset to what fits in the available width
    private void layoutVisibleText() {
        if (text != null) {
            if (text.length() == 0) {
                visibleText = "";
            } else {
                int usedWidth = 0;
                // The loop adds character widths until the total exceeds maxTextWidth. With
                // 6-pixel characters and a width of 20, "abcdef" is cut to "abc" and scrolling
                // stays true; if every character fits, the whole rest is shown and scrolling turns
                // off.
                visibleText = text.substring(scrollOffset);
                int length = visibleText.length();
                int cut = -1;
                scrolling = true;

                for (int index = 0; index < length; ++index) {
                    if ((usedWidth += FontLoader.charWidth(visibleText.charAt(index), fontId)) > maxTextWidth) {
                        cut = index;
                        break;
                    }

                    if (index == length - 1) {
                        cut = length;
                        scrolling = false;
                    }
                }

                if (cut != -1) {
                    visibleText = visibleText.substring(0, cut);
                }

            }
        }
    }

    /**
     * Selecting delays the first scroll step by 2 seconds, since tickScroll waits until
     * scrollInterval after nextScrollTime.
     */
    public final void resetScroll(boolean selected) {
        scrollOffset = 0;
        this.layoutVisibleText();
        if (selected) {
            nextScrollTime = System.currentTimeMillis() + 2000L;
        }

        if (usesStatusIcon) {
            if (selected) {
                this.setIcon(SkinManager.alternateIconId);
            } else {
                this.setIcon(SkinManager.defaultIconId);
            }
        }

    }

    /**
     * While scrolling, each 250 ms drops one more leading character. Once the tail fits, the next
     * tick holds it and schedules a pause; 2250 ms later a tick calls resetScroll, which shows the
     * start again and waits another 2250 ms before scrolling resumes.
     */
    public final void tickScroll() {
        if (System.currentTimeMillis() - nextScrollTime >= scrollInterval) {
            nextScrollTime = System.currentTimeMillis();
            if (scrolling) {
                ++scrollOffset;
                this.layoutVisibleText();
            } else if (scrollOffset > 0) {
                nextScrollTime = System.currentTimeMillis() + 2000L;
                // The offset drops to 0 without a relayout, so the tail stays on screen until
                // resetScroll runs.
                scrollOffset = 0;
            } else {
                this.resetScroll(true);
            }

        }
    }

    public final int getRowHeight() { return rowHeight; }

    /**
     * The full unclipped width: the icon gutter plus the whole text.
     */
    public final int getTotalWidth() { return textX + textPixelWidth; }

    public final String getKey() { return key; }

    /**
     * Returns the key parsed as an integer by Util.parseIntSafe.
     */
    public final int getKeyWidth() { return Util.parseIntSafe(key); }

    public final int getKind() { return kind; }

    public final void setIndex(int index) { this.index = index; }

    public final int getIndex() { return index; }

    public final void setHint(String hint) { this.hint = hint; }

    public final String getHint() { return hint; }

    public final void setTooltip(String tooltip) { this.tooltip = tooltip; }

    public final String getTooltip() { return tooltip; }

    public final void setListener(MessageRecord listener) { this.listener = listener; }

    public final MessageRecord getListener() { return listener; }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("aw");
    }

    /**
     * Drops the shared icons; the next constructor recreates them.
     */
    public static void staticSuperCleaningRoutine() {
        defaultIcon = null;
        alternateIcon = null;
    }

    private int width;
    private int rowHeight;
    private int fontHeight;
    private int textX;
    private int maxTextWidth;
    private int iconWidth;
    private Slot icon;
    private int fontId;
    private String key;
    private int kind;
    private String text;
    private String visibleText;
    private int scrollOffset;
    private long nextScrollTime;
    /**
     * Scroll step period in milliseconds.
     */
    private long scrollInterval = 250L;
    private boolean scrolling;
    private static Slot defaultIcon;
    private static Slot alternateIcon;
    private String hint;
    private int index;
    private int textPixelWidth;
    private String tooltip;
    private MessageRecord listener;
    private boolean usesStatusIcon;

    static { CalraRel.classLoaded("aw"); }

}
