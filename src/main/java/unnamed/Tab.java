/*
 * A one-line selector with a label on the left and the current option, text or image, at the right
 * edge. setBounds measures the widest option to find how much width the label may use, and fitText
 * cuts the label from scrollPos to fit that width. updateScroll, called repeatedly, scrolls an
 * over-long label one character per step and pauses 2 s at the end and at the start. pollUpdate
 * steps selectedIndex on key input and wraps it around at both ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Tab extends Dialog {
    private String text2;//полный текст

    private String visibleText;//текущий текст
    /**
     * If both texts and images are given, itemCount comes from images.
     */
    private String[] texts;
    private int itemCount;
    private int selectedIndex;
    private int maxWidth = 170;

    private boolean hasMore;
    /**
     * Holds both the time of the last scroll step and a pause deadline. Setting it 2000 ms ahead
     * delays the next step to 2000 + scrollDelay, which is 2250 ms.
     */
    private long pauseUntil;
    private long scrollDelay = 250L;

    private boolean textMode;
    private Image[] images;

    private int margin;

    static {
        CalraRel.classLoaded("db");
    }

    public Tab(final KeyState keyState, final String text, final String[] items, final Image[] images, final boolean flag) {
        super(keyState);
        colorIndex = 2;
        if(items != null) {
            texts = items;
            itemCount = texts.length;
        }
        if(images != null) {
            this.images = images;
            itemCount = images.length;
        }    
        textMode = flag;
        text2 = text;
        fitText(text2);
    }

    public final String wrapText() {
        return text2;
    }

    public final void setBounds(final int x, final int y, final int width, final int height) {
        super.setBounds(x, y, width, height);
        int maxsize = 0;
        if(textMode) {
            for(int n = 0; n < itemCount; ++n) {
                int w = FontFactory.stringWidthIn(texts[n], 3);
                if(w > maxsize) {
                    maxsize = w;
                }
            }
            
            // A 5 px gap is added, and image mode reserves 20 px. For example a width of 150 with
            // a widest option of 40 px leaves maxWidth 105.
            maxsize += 5;
        } else {
            maxsize = 20;
        }
        maxWidth = this.width - maxsize;
        
        fitText(text2);
    }

    private void fitText(final String s) {
        if(s == null)
            return;
        if(s.length() == 0)
            return;
        int width = 0;
        if(scrollPos < 0)
            scrollPos = 0;
        visibleText = s.substring(scrollPos);

        int length = visibleText.length();
        int stopIndex = -1;
        hasMore = length > 1;
        // Character widths are summed, and the label stops before the first character that passes
        // maxWidth. For example with maxWidth 20 and 6 px characters, the fourth character reaches
        // 24, so three are kept. hasMore goes false when the whole rest fits or one character is left.
        for(int i = 0; i < length; ++i) {
            char c = visibleText.charAt(i);
            width += FontFactory.charWidthIn(c, colorIndex);
            if(width > maxWidth) {
                stopIndex = i;
                break;
            } else {
                if(i == length - 1) {
                    stopIndex = length;
                    hasMore = false;
                }
            }
        }

        if(stopIndex != -1) {
            visibleText = visibleText.substring(0, stopIndex);
        }
    }

    public final void restart(final boolean flag) {
        scrollPos = 0;
        fitText(text2);
        if(flag) {
            pauseUntil = System.currentTimeMillis() + 2000L;
        }
    }

    /**
     * While hasMore is set, each step drops one leading character. At the end the tail stays
     * shown, scrollPos resets to 0 and a 2 s pause starts. The step after that finds scrollPos 0
     * and calls restart, which redraws from the start and pauses again.
     */
    public final int updateScroll() {
        final long now = System.currentTimeMillis();

        if(now - pauseUntil >= scrollDelay) {
            pauseUntil = System.currentTimeMillis();
            if(hasMore) {
                ++scrollPos;
                fitText(text2);
            }
            else {
                if(scrollPos > 0) {
                    pauseUntil = System.currentTimeMillis() + 2000L;
                    scrollPos = 0;
                }
                else
                    restart(true);
            }
        }
        return 0;
    }

    public final int paint(final Graphics g) {
        FontFactory.drawSlotText(g, visibleText, left, top, 0, colorIndex);

        if(textMode) {
            if(texts != null) {
                // The option is drawn against the right edge. Images are anchored top-right, 1 px
                // lower than the text.
                FontFactory.drawSlotText(g, texts[selectedIndex], left + width, top, 3, 3);
            }
        } else {
             if(images != null) {
                 g.drawImage(images[selectedIndex], left + width, top + 1, g.TOP | g.RIGHT);
             }
        }

        return 0;
    }

    public final void fillBackground(final Graphics g, final int color) {
        g.setColor(color);
        // The background extends 2 px past each side so it covers the text margins.
        g.fillRect(left - 2, top, width + 4, height);
    }

    public final int pollUpdate() {
        // The result is 3 for action A or a left-side key, and 0 otherwise. The index wraps in
        // both directions, so moving past the last item goes to 0 and moving below 0 goes to
        // itemCount - 1.
        state = 0;
        final int k = screen.getState();
        if(screen.isLeft()) {
            ++selectedIndex;
        } else {
            if(screen.isUp()) {
                selectedIndex--;
            } else {
                if(KeyState.isActionA(k) || KeyState.isLeftSide(k)) {
                    state = 3;
                }
            }
        }

        if(selectedIndex >= itemCount) {
            selectedIndex = 0;
        }

        if(selectedIndex < 0) {
            selectedIndex = itemCount - 1;
        }

        return state;
    }

    public final void moveBy(final int x, final int y) {
        setPosition(left, top + y);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(final int i) {
        // Out-of-range indices are ignored and the current selection is kept.
        if(i < 0 || i >= itemCount) {
            return;
        }
        selectedIndex = i;
    }

    public final void setMargin(final int i) {
        margin = i;
    }

    public final int getExtraHeight() {
        return margin;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("db");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
