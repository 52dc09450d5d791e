/*
 * Holds one menu row: a key, an optional animated icon, and a text clipped to the width left after
 * the icon, which scrolls one character at a time when it does not fit. The constructor sets the
 * icon before the text, so the icon's size fixes the text offset before the text is clipped.
 * setText, the icon setters and restartScroll recompute the visible slice through wrapText. A menu
 * calls restartScroll when the row gains or loses the selection, and tickScroll on each update to
 * advance the marquee.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class MenuItem {

    private int maxWidth;
    private int rowHeight;
    private int textHeight;
    private int textOffset;
    private int availableWidth;
    private int iconHeight;
    private AnimatedGroup icon;
    private int font;
    private String key;
    private int itemHeight;
    private String text;
    private String visibleText;
    private int scrollOffset;
    private long lastScrollTime;
    /**
     * Milliseconds between marquee steps.
     */
    private long scrollDelay = 250L;
    private boolean truncated;
    private boolean scrollable;
    private static AnimatedGroup smallIcon;
    private static AnimatedGroup largeIcon;
    private String hint;
    private int flags;
    private int textWidth;
    private String note;
    private galaxy.MenuEntry listener;

    static {
        CalraRel.classLoaded("cb");
    }
    
    public MenuItem(String s, String itemKey, int iconId, int height, int width, int fontId) {
        // Must come before setIconById, which hands out the shared smallIcon or largeIcon.
        loadIcons(false);
        key = itemKey;
        itemHeight = height;
        maxWidth = width;
        font = fontId;
        setIconById(iconId);
        setText(s);
        textHeight = FontFactory.getSlotHeight(font);
        // Row height is the font's slot height plus 2 pixels of spacing.
        rowHeight = textHeight + 2;
    }
    
    public static void loadIcons(boolean flag) {
        // Built once and shared by every item; passing true rebuilds both.
        if (smallIcon == null || flag) {
            smallIcon = new AnimatedGroup(galaxy.Theme.getSpriteImage(galaxy.Theme.checkIndex), 1, 6);
            largeIcon = new AnimatedGroup(galaxy.Theme.getSpriteImage(galaxy.Theme.radioIndex), 1, 6);
        }
    }
    
    public final void setText(String s) {
        if (s == null)
            return;
        text = s;
        int i = text.length();
        // Keeps the marquee offset within the new text, so the substring in wrapText stays in
        // range.
        if (scrollOffset > i)
            scrollOffset = 0;
        updateLayout();
        wrapText();
        textWidth = FontFactory.stringWidthIn(text, font);
    }
    
    public final String getText() {
        return text;
    }
    
    private void updateLayout() {
        textOffset = 3;
        // Text starts 3 pixels in, plus the icon size and another 3 when an icon is set;
        // iconHeight 14 gives offset 20 and availableWidth maxWidth - 20.
        if (icon != null)
            textOffset += iconHeight + 3;
        availableWidth = maxWidth - textOffset;
    }
    
    private void setIconById(int i) {
        AnimatedGroup panel = null;
        if (i == galaxy.Theme.checkIndex) {
            icon = smallIcon;
            // Only the check and radio icons make the row scrollable, which lets restartScroll
            // swap between them.
            scrollable = true;
        } else if (i == galaxy.Theme.radioIndex) {
            icon = largeIcon;
            scrollable = true;
        } else if (i > 0) {
            // Other positive ids take a frame from SmilePicker when it has one, else an image from
            // ImageCache2; ids of 0 or below leave icon as it was.
            panel = SmilePicker.getFrame(i);
            if (panel == null)
                icon = new AnimatedGroup(ImageCache2.getImageHolder(i, true, true), 6);
        }
        if (panel == null)
            setIcon(icon);
        else
            setIcon(panel);
    }
    
    public final void clearIcon() {
        icon = null;
        updateIconMetrics();
        updateLayout();
        wrapText();
    }
    
    private void setIcon(AnimatedGroup panel) {
        icon = panel;
        updateIconMetrics();
        updateLayout();
    }
    
    public final void setIconImage(Icon image) {
        icon = new AnimatedGroup(image, 6);
        updateIconMetrics();
        updateLayout();
        wrapText();
    }
    
    public final Icon getIconImage() {
        return icon.getFirstImage();
    }
    
    private void updateIconMetrics() {
        if (icon != null) {
            // Frame id 3 gets a fixed 14 pixels; other icons use getWidth2 as their size.
            if (icon.getFirstFrameId() == 3) {
                iconHeight = 14;
            } else {
                iconHeight = icon.getWidth2();
                icon.getHeight();
            }
        } else {
            iconHeight = 0;
        }
    }
    
    public final void paint(Graphics g, int x, int y) {
        if (icon != null) {
            icon.advanceAnimation();
            icon.paintAt(g, x + 3, y + 1 + textHeight / 2 + 1, 6);
        }
        y = (y + textHeight / 2 + 1) - 1;
        if (visibleText != null)
            FontFactory.drawSlotText(g, visibleText, x + textOffset, y, 2, font);
    }
    
    private void wrapText() {
        if (text == null)
            return;
        if (text.length() == 0) {
            visibleText = "";
            return;
        }
        int i = 0;
        // Character widths from scrollOffset are summed until they pass availableWidth, and k is
        // the first character that overflows; with width 20 and 6-pixel characters the sums run 6,
        // 12, 18, 24, so k is 3 and three characters show.
        visibleText = text.substring(scrollOffset);
        int j = visibleText.length();
        int k = -1;
        truncated = true;
        for (int l = 0; l < j; l++) {
            char c = visibleText.charAt(l);
            i += FontFactory.charWidthIn(c, font);
            if (i > availableWidth) {
                k = l;
                break;
            }
            // Reaching the last character without overflow means the rest fits, so truncated is
            // cleared and tickScroll stops advancing.
            if (l == j - 1) {
                k = j;
                truncated = false;
            }
        }
        
        if (k != -1)
            visibleText = visibleText.substring(0, k);
    }
    
    /**
     * The menu passes true for the newly selected row and false for the row losing selection; true
     * holds the first step back by 2000 ms on top of the normal delay, and a scrollable row shows
     * the radio icon while selected and the check icon otherwise.
     */
    public final void restartScroll(boolean flag) {
        scrollOffset = 0;
        wrapText();
        if (flag)
            lastScrollTime = System.currentTimeMillis() + 2000L;
        if (scrollable)
            if (flag)
                setIconById(galaxy.Theme.radioIndex);
            else
                setIconById(galaxy.Theme.checkIndex);
    }
    
    public final void tickScroll() {
        // At most one step per scrollDelay. While truncated the offset moves one character; once
        // the tail fits, the offset returns to 0 with a 2-second pause, and the next step finds
        // the row untruncated at offset 0 and calls restartScroll(true) to show the text from its
        // start.
        if (System.currentTimeMillis() - lastScrollTime < scrollDelay)
            return;
        lastScrollTime = System.currentTimeMillis();
        if (truncated) {
            scrollOffset++;
            wrapText();
        } else if (scrollOffset > 0) {
            lastScrollTime = System.currentTimeMillis() + 2000L;
            scrollOffset = 0;
        } else {
            restartScroll(true);
        }
    }
    
    public final int getRowHeight() {
        return rowHeight;
    }
    
    public final int getContentWidth() {
        return textOffset + textWidth;
    }

    public final String getKey() {
        return key;
    }

    public final int getKeyValue() {
        return galaxy.Utils.parseIntSafe(key);
    }
    
    public final int getItemHeight() {
        return itemHeight;
    }

    public final void setFlags(int i) {
        flags = i;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setHint(String s) {
        hint = s;
    }

    public final String getHint() {
        return hint;
    }

    public final void setNote(String s) {
        note = s;
    }

    public final String getNote() {
        return note;
    }

    public final void setListener(galaxy.MenuEntry menuentry) {
        listener = menuentry;
    }

    public final galaxy.MenuEntry getListener() {
        return listener;
    }
    
	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded("cb");
	}
    
	/**
	 * Clears the shared icon panels.
	 */
	public static void staticSuperCleaningRoutine() {
		smallIcon = null;
		largeIcon = null;
	}
    
}
