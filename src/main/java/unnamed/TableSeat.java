/*
 * Models one table seat: it stacks a head sprite on a body sprite, chooses badge images from a bet
 * amount, and paints these with an optional overlay, a bobbing hint image and a circling spin
 * marker. A caller builds the sprites with buildSeat, calls update once per frame to drive the
 * start or join bar animation, the flash and the spin, and then paints through paintPanels,
 * paintActive and paintLabel. paintPanels draws the seat only while it is not animating, and
 * paintActive draws it only while it is. The static tables and three static vectors are shared by
 * every seat. staticSuperCleaningRoutine sets most of them to null, and staticClinitSuperClone
 * builds them again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.GameMidlet;
import galaxy.GalaxyCanvas;
import galaxy.Utils;
import calrarel.CalraRel;

/**
 * Each instance holds one seat's animation, colour and badge state. The static registries behind
 * fillMenu and the image tables are shared by all instances.
 */
public final class TableSeat extends TweenGroup {

    static {
        // staticClinitSuperClone repeats this block line for line, so any change to these tables
        // has to be made in both places.
        CalraRel.classLoaded("cu");

        firstSlotIndex = ImageCache2.bodyDefaultSlot;
        lastSlotIndex = ImageCache2.headDefaultSlot;

        // buildAnimationFrames breaks an amount into these coin values, largest first. Index i
        // chooses the image slot firstSlot + i.
        powerSteps =      new int[]{5, 25, 75, 375, 1875, 9375, 46875, 234375};
        // setAmount keeps the highest index whose value the amount reaches. For example, 6000
        // gives index 3, and 99 gives no index.
        thresholds =      new int[]{100, 500, 1000, 5000, 10000};

        // 51 entries, read with body id - 1 in updateBounds and wrapped by modulo in getSizeFor.
        // anchorOffsets, shiftsX and shiftsY each hold 49 entries.
        sizeTable =       new int[]{28, 30, 28, 29, 28, 29, 26, 26, 28, 26, 26, 28, 27, 27, 29, 30, 27, 27, 13, 28, 28, 17, 26, 28, 26, 24, 33, 29, 28, 28, 28, 28, 27, 29, 27, 28, 29, 29, 29, 30, 29, 29, 28, 30, 28, 29, 28, 28, 29, 30, 18};
        anchorOffsets =   new int[]{-5, -3, -3, -1, -1, -2, -1, -2, -2, -2, -4, -2, -6, -2, -3, -2, -2, -2, -5, -5, -1, -2, -2, -1, -1, -1, -2, -10, -3, -2, -9, -8, -6, -4, -6, -2, -3, -4, -1, -5, -2, -1, -2, -2, -3, -2, -1, -1, -1};

        // The spin marker steps around these 13 positions. Its x is seat x + offset + 3 and its y
        // is seat y - height. Indices 6 to 9 draw the big frame.
        tickOffsets =     new int[]{1000, 1000, -17, -19, -22, -21, -16, -8, 3, 10, 14, 12, 10};
        tickHeights =     new int[]{1000, 1000, 27, 26, 22, 18, 13, 11, 13, 17, 22, 25, 26};
        
        shiftsX =         new int[]{-2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, -5, 0, 0, 1, 1, 1, 1, 1, -1, 1, 1, 1, 1, -10, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -3, 1, 1, 1};
        shiftsY =         new int[]{-10, -7, -7, -7, -7, -7, -11, -9, -3, -10, -5, -10, -6, -14, -8, -5, -7, -9, -9, -9, -9, -8, -10, -9, -8, -11, -18, -6, -7, -6, -9, -4, -6, -9, -8, -9, -7, -7, -6, -7, -7, -7, -5, -7, -6, -9, -7, -6, -6};

        // menuItems holds MenuEntry objects. seatEntries and menuStates hold int arrays keyed by
        // their first element.
        menuItems = new Vector();
        seatEntries = new Vector();
        menuStates = new Vector();
    }

    public static int firstSlotIndex;
    /**
     * paintSeat treats a head equal to this value as having no sign shift of its own.
     */
    public static int lastSlotIndex;

    // coin values used to split an amount into images
    private static int[] powerSteps;
    //value of bets
    public static int[] thresholds;
    // head offsets, indexed by head id - 1
    public static int[] anchorOffsets;
    // body heights, indexed by body id - 1
    public static int[] sizeTable;
    // sign offsets by head id - 1 for display mode 3
    private static int[] shiftsX;
    // sign offsets by head id - 1 for other display modes
    private static int[] shiftsY;

    private int tableId;
    private String label;
    /**
     * -1 means no amount has been set yet, and paintLabel then draws nothing. After setAmount the
     * value is always non-negative.
     */
    private int amount = -1;
    /**
     * A status of 0 makes hitTest fail. setStatus moves the old value into previousStatus.
     */
    private int status = 0;
    private int previousStatus = 0;
    private String name;
    private int rank;
    private int suit;
    /**
     * Mode 3 draws seatIcon and uses shiftsX. Mode 4 draws bonusIcon. Any other mode draws no sign
     * and uses shiftsY.
     */
    private int displayMode = 2;
    private boolean negative;
    private boolean flashing;
    /**
     * ready2 is set by startRound and joined by join. While either is true the seat counts as
     * animating and paintActive draws it in place of paintPanels.
     */
    private boolean ready2;
    private boolean joined;
    /**
     * Stamped by setCredit, startRound, join and startFlash. The flash timer and the bob of the
     * hint image are both measured from it.
     */
    private long lastActionTime;
    /**
     * Half-width of the bar in pixels. update grows it in steps of 2 to 24 and then shrinks it
     * back to 0.
     */
    private int animFrame;
    private int animPhase;
    private boolean blinkState;

    /**
     * -1 means no colours have been chosen. resetState calls setColors only while it is still -1.
     */
    private int highlightColor = -1;
    private int textColor;
    private int borderColor;

    private SpriteView topSprite;
    private SpriteView bottomSprite;

    private static Image busyIcon;
    private static Image bonusIcon;
    private static Image seatIcon;
    private static Image blankIcon;

    private Image leftImage;
    private Image rightImage;
    private Image hintImage;

    /**
     * Set by buildSeat and cleared by resetLayout. While true, paintSeat draws the two sprites and
     * update repositions the head.
     */
    private boolean layoutReady;
    
    private long lastSpinTime;
    /**
     * Milliseconds between steps of the spin marker.
     */
    private long spinInterval = 30;
    
    private static int[] tickOffsets;
    private static int[] tickHeights;
    
    /**
     * -1 means no spin. Otherwise it indexes tickOffsets and tickHeights.
     */
    private int spinIndex = -1;
    private int spinStep;
    
    private static Icon smallFrame;
    private static Icon bigFrame;

    private int credit;
    private AnimatedGroup overlay;
    
    private static Vector menuItems;
    private static Vector seatEntries;
    private static Vector menuStates;
    
    private static int imageWidth;
    private static int imageHeight;

    /**
     * Bits that hide parts of the seat: 1 head, 2 body or blank icon, 4 inherited panels, 8 the
     * whole label, 0x10 bonusIcon, 0x20 seatIcon, 0x40 hint image and hit test, 0x80 spin marker.
     */
    private int hideFlags;
    
    public TableSeat() {
        count = 1;

        // The first instance loads the shared icons. Any instance does so again after
        // staticSuperCleaningRoutine has set busyIcon to null.
        if (busyIcon == null) {
            busyIcon = ImageCache2.getImage(ImageCache2.placeholderSlot);
            bonusIcon = ImageCache2.getImage(ImageCache2.firstSlot);
            seatIcon = ImageCache2.getImage(ImageCache2.animSlotA);
            blankIcon = ImageCache2.getImage(ImageCache2.shirtSlot);
            smallFrame = ImageCache2.getImageHolder(ImageCache2.hatSlot, true, false);
            bigFrame = ImageCache2.getImageHolder(ImageCache2.weaponSlot, true, false);
            imageWidth = busyIcon.getWidth();
            imageHeight = busyIcon.getHeight();
        }

        // Every construction puts key 0 back to menu state id 0, replacing the entry left by an
        // earlier seat.
        putMenuState(0, 0);
    }

    public static void clearSeatLists() {
        seatEntries.removeAllElements();
        menuStates.removeAllElements();
        menuItems.removeAllElements();
    }
    
    public final long getLastActionTime() {
        return lastActionTime;
    }

    public final void setText(String string) {
        // The prefixes are checked in order: "+@x" ends in mode 4 with text "x", while "@+x" gives
        // mode 4 with text "+x". Without a prefix the current mode is kept, not reset to 2.
        if (string.startsWith("+")) {
            displayMode = 3;
            string = string.substring(1);
        }
        if (string.startsWith("@")) {
            displayMode = 4;
            string = string.substring(1);
        }        
        
        text = TextWrapper.normalizeText(string);
    }

    public final void setLabel(String label) {
        // A single "-" means no label.
        if (label.equals("-")) label = null;
        this.label = TextWrapper.normalizeText(label);
    }
    
    public final String getLabel() {
        return label;
    }
    
    public final void setTableId(int tableId) {
        this.tableId = tableId;
    }    
    
    public final int getTableId() {
        return tableId;
    }

    public final void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public final int getDisplayMode() {
        return displayMode;
    }
    public final void setAmount(int amount) {
        this.amount = amount;
        
        // The sign is stored before clamping. For example, -150 is below -100, becomes 100 with
        // negative still true, reaches thresholds[0], and so shows blankIcon.
        negative = this.amount < 0;
        
        if (this.amount < -100) {
            this.amount = 100;
        }
        this.amount = Math.abs(this.amount);
        
        int j = -1, k = -1;
        
        leftImage = null;
        rightImage = null;
        // Thresholds are ascending, so this ends with the highest index reached.
        for (int i = 0; i < thresholds.length; i++) {
            if (this.amount >= thresholds[i]) {
                k = i;
            }
        }
            
        // Small badges apply only below 100. For example, 30 gives j = 3 and 9 gives no left
        // image.
        if (k == -1) {
            if (this.amount >= 50) {
                j = 4;
            } else
            if (this.amount >= 25) {
                j = 3;
            } else                
            if (this.amount >= 20) {
                j = 2;
            } else                
            if (this.amount >= 15) {
                j = 1;
            } else
            if (this.amount >= 10) {
                j = 0;
            }
        }

        int x;
        // Negative amounts take the face images and positive amounts the pants images. Only
        // positive amounts get a right image.
        if (j >= 0) {
            if (negative) {
                x = ImageCache2.faceSlot + j;
            } else {
                x = ImageCache2.pantsSlot + j;
            }
            leftImage = ImageCache2.getImage(x);
        }
        if (k >= 0) {
            if (!negative) {
                x = ImageCache2.shoesSlot + k;
                rightImage = ImageCache2.getImage(x);
            }
        }
        // An amount whose magnitude is 100 up to 499 and that was negative (including every value
        // below -100, clamped to 100) shows blankIcon. paintSeat then draws blankIcon in place of
        // the sprites.
        if (k == 0 && negative) {
            leftImage = blankIcon;
        }
    }

    public final int recomputeBounds() {
        // Returns the stored magnitude, or -1 if setAmount was never called.
        return amount;
    }
    
    public final void setStatus(int status) {
        previousStatus = this.status;
        this.status = status;
        // The hint image follows the new status and is drawn above the head by paintSeat.
        hintImage = SmilePicker.getSmileImage(status);
    }
    
    public final int getStatus() {
        return status;
    }
    
    public final int getPreviousStatus() {
        return previousStatus;
    }

    public final void setName(String name) {
        this.name = name;
    }
    
    public final String getName() {
        return name;
    }

    public final AnimatedGroup buildSeat(int head, int body) {
        // Drops the old panels and sprites first, so calling this again replaces the seat rather
        // than stacking a second one.
        clearPanels();

        // Body 1000 is treated as body 53. Body 53 takes an image holder where every other body
        // takes a body image.
        if (body == 1000) {
            body = 53;
        }
        rank = head;
        suit = body;

        AnimatedGroup e = new AnimatedGroup();

        boolean blankHolder = (body == 53);
        topSprite = new SpriteView(ImageCache2.getHeadImage(head));
        Icon img;
        if (!blankHolder) {
            img = ImageCache2.getBodyImage(body);
        } else {
            img = ImageCache2.getImageHolder(body, true, false);
        }
        bottomSprite = new SpriteView(img);

        // The seat is marked for a panel refresh if either sprite has exactly three frames.
        if (topSprite.getFrameCount() == 3 || bottomSprite.getFrameCount() == 3) {
            pressed = true;
        }

        // Runs only after rank and suit are stored, because the head position is derived from
        // them.
        updateBounds();
        
        e.addItem(topSprite);
        e.addItem(bottomSprite);
        addPanel(e);
        layoutReady = true;
        return e;
    }

    // places the head on top of the body
    private void updateBounds() {
        if (topSprite == null || bottomSprite == null) return;
        int labelHeightShift = 0;
        int suitIndex = suit - 1;
        int rankIndex = rank - 1;
        int sizeLabel;
        if (suitIndex >= 0 && suitIndex < TableSeat.sizeTable.length) {
            sizeLabel = TableSeat.sizeTable[suitIndex];
        } else {
            // When a body id has no table entry, the body sprite's own height minus one is used.
            sizeLabel = bottomSprite.getHeight() - 1;
        }

        if (rankIndex >= 0 && rankIndex < TableSeat.anchorOffsets.length) {
            labelHeightShift = TableSeat.anchorOffsets[rankIndex];
        } else {
            // An unknown head gets no offset, and rank 0 makes paintSeat use its default sign
            // shifts.
            rank = 0;
        }
        topSprite.setPosition(0, -(labelHeightShift + sizeLabel));
    }
    
    public final void clearPanels() {
        super.clearPanels();
        // Setting these to null makes updateBounds and paintSeat skip the sprites until buildSeat
        // runs again.
        topSprite = null;
        bottomSprite = null;
    }

    public final void resetLayout(boolean flag) {
        // The flag is ignored. Clearing layoutReady makes paintSeat fall back to the inherited
        // panel painting.
        layoutReady = false;
    }
    
    public final int getCredit() {
        return credit;
    }
    public final void setCredit(int credit) {
        this.credit = credit;
        lastActionTime = System.currentTimeMillis();
    }
    /**
     * Starts the bar animation with colour code c. update returns 1 once, on the frame it
     * finishes.
     */
    public final void startRound(int c) {
        ready = true;
        ready2 = true;
        joined = false;
        blinkState = true;
        resetState(c);

        lastActionTime = System.currentTimeMillis();
    }
    public final void join() {
        visible = true;
        // A join starts only when no animation is running. Otherwise it only fills in colours that
        // were never set and logs the event.
        if (!joined && !ready2) {
            joined = true;
            ready2 = false;
            blinkState = false;
            resetState(4);
            lastActionTime = System.currentTimeMillis();
        } else {
            if (highlightColor == -1) {
                setColors(4);
            } 
            GameMidlet.sout("JOIN while join");
        }
    }
    /**
     * For 1500 ms from now, update switches the head offset between 0 and 2.
     */
    public final void startFlash() {
        flashing = true;
        lastActionTime = System.currentTimeMillis();
    }

    public final void show(int c, boolean b) {
        if (b) {
            // Moves the seat to x = c, y = 0, either by tween or at once.
            tweenTo(c, 0, -1, -1);
        } else {
            jumpTo(c, 0);
        }
    }
    /**
     * Restarts the bar at zero width in its growing phase.
     */
    private void resetState(int c) {
        animFrame = 0;
        animPhase = 0;
        if (highlightColor == -1) {
            setColors(c);
        }
    }
    
    /**
     * Sets colours outright. A later resetState keeps them unless the highlight passed here is -1.
     */
    public final void setHighlight(int i, int j, int k, int l) {
        highlightColor = i;
        textColor = j;
        borderColor = k;
    }
    private void setColors(int c) {
        // Codes 1 and 4 give white and codes 2 and 3 give red. Any other code leaves the highlight
        // unchanged, but text and border colours are always reset.
        if (c == 4 || c == 1) {
            highlightColor = 0xffffff;
        } else        
        if (c == 2) {
            highlightColor = 0xff0000;
        } else 
        if (c == 3) {
            highlightColor = 0xff0000;
        }
        textColor = 0x6262ff;
        borderColor = 0x000000;
    }

    public final boolean isAnimating() {
        return joined || ready2;
    }

    public final int update() {
        // The dirty flag is read before super.update so the code can tell whether that call
        // cleared it.
        boolean flag = super.dirty;

        int result = super.update();
        if (layoutReady) {
            // When super.update clears dirty on a built seat, the head is placed again on the
            // body.
            if (flag && super.dirty == false) {
                updateBounds();
            }
        }
        if (result != 0) {
            return result;
        }
        
        long millis = System.currentTimeMillis();
        // The bar grows by 2 per call until it passes 22, which takes 12 calls. blinkState then
        // flips and the bar shrinks for 12 calls. animPhase stays 1 afterwards until resetState.
        if (joined || ready2) {
            if (animPhase == 0) {
                animFrame += 2;
                if (animFrame > 22) {
                    animPhase = 1;
                    blinkState = !blinkState;
                }
            } else {
                animFrame -= 2;
                if (animFrame <= 0) {
                    joined = false;
                    // Only an animation started by startRound reports its end. A join ends
                    // silently.
                    if (ready2) {
                        ready2 = false;
                        return 1;
                    }
                }
            }
        }
        
        if (flashing) {
            if ((millis - lastActionTime) > 1500) {
                flashing = false;
                setSpriteFrame(0);
            } else
            if (((millis - lastActionTime) % 200) > 100) {
                setSpriteFrame(2);
            } else {
                setSpriteFrame(0);
            }
        }
        
        if (isSpinning()) {
            long now = System.currentTimeMillis();
            // The marker moves one position per interval and wraps at both ends of the 13
            // positions, so it can turn either way.
            if (now - lastSpinTime >= spinInterval) {
                spinIndex += spinStep;
                if (spinIndex < 0) spinIndex = tickOffsets.length-1;
                if (spinIndex >= tickOffsets.length) spinIndex = 0;
                lastSpinTime = now;
            }
        }
                
        return 0;
    }
    
    private void setSpriteFrame(int frame) {
        if (topSprite != null) {
            // Only the head sprite is shifted, and only vertically.
            topSprite.setOffsetY(frame);
        }
    }

    public final void paintPanels(Graphics g, int offsetX, int offsetY) {
        // An animating seat is skipped here because paintActive draws it.
        if (!visible || joined || ready2) {
            return;
        }
        
        paintSeat(g, offsetX, offsetY);
    }

    public final void paintActive(Graphics g, int offsetX, int offsetY) {
        if (!visible || (!joined && !ready2)) {
            return;
        }    
        
        // The seat shows only while blinkState is true, and blinkState flips once per animation at
        // the widest point.
        if (blinkState) {
            paintSeat(g, offsetX, offsetY);
        }

        // The bar is centred on the seat's x with total width animFrame. It runs from y 0 down to
        // offsetY and carries 45 random streaks.
        drawBar(g, offsetX + x - (animFrame / 2), offsetX + x + (animFrame / 2), 0, offsetY, 0x2d, highlightColor, textColor, borderColor);
    }
    
    /**
     * Paint order is overlay behind, seat, sign, hint, overlay in front, and spin marker last.
     */
    private void paintSeat(Graphics g, int offsetX, int offsetY) {
        // overlays with negative depth are painted behind the seat
        if (overlay != null && overlay.getDepth() < 0) {
            overlay.paint(g, offsetX + x, offsetY + y);
        }
        
        if (!dirty) {
            // blankIcon replaces both sprites and the inherited panels.
            if (leftImage != blankIcon) {
                if (layoutReady) {
                    if (bottomSprite != null && (hideFlags & 2) == 0) {
                        bottomSprite.paint(g, offsetX + x, offsetY + y);
                    }
                    if (topSprite != null && (hideFlags & 1) == 0) {
                        topSprite.paint(g, offsetX + x, offsetY + y);
                    }
                } else
                if ((hideFlags & 4) == 0) {
                    super.paintPanels(g, offsetX, offsetY);
                }
            } else
            if ((hideFlags & 2) == 0) {
                g.drawImage(blankIcon, offsetX + x, offsetY + y, Graphics.BOTTOM | Graphics.HCENTER);
            }

            // vertical position of the bet type sign
            int y2 = 0;
            if (leftImage != blankIcon) {
                if (activePanel != null) {
                    y2 = activePanel.getY();
                }
            } else {
                y2 = -blankIcon.getHeight();
            }
            if (layoutReady) {
                if (displayMode == 3) {
                    // These tables are indexed without a range check. updateBounds has already
                    // reset any head beyond their 49 entries to 0.
                    if (rank > 0 && rank != lastSlotIndex) {
                        y2 -= shiftsX[rank - 1];
                    } else {
                        y2--;
                    }
                } else {
                    if (rank > 0 && rank != lastSlotIndex) {
                        y2 -= shiftsY[rank - 1];
                    } else {
                        y2 += 5;
                    }
                    if (activePanel != null) {
                        y2 += activePanel.getOffsetY();
                    }
                }
            } else {
                y2--;
            }

            if (displayMode == 4) {
                if ((hideFlags & 0x10) == 0) {
                    g.drawImage(bonusIcon, offsetX + x, offsetY + y + y2, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } 
            else if (displayMode == 3) {
                if ((hideFlags & 0x20) == 0) {
                    g.drawImage(seatIcon, offsetX + x, offsetY + y + y2, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            if (hintImage != null && (hideFlags & 0x40) == 0) {
                int shift = 0;
                // The hint bobs down 1 pixel during the second half of every 500 ms.
                if (((System.currentTimeMillis() - lastActionTime) % 500) > 250) {
                    shift = 1;
                }
                // The anchor 0 places the image's top-left corner at (x + 9, y - 57), the same
                // square that hitTest checks.
                g.drawImage(hintImage, offsetX + x + 9, offsetY + y - 57 + shift, 0);
            }
        } else {
            // While dirty, the busy icon is shown with a spinner that cycles 8 frames, one every
            // 150 ms.
            g.drawImage(busyIcon, offsetX + x, offsetY + y, Graphics.BOTTOM | Graphics.HCENTER);
            int i = (int)(System.currentTimeMillis() / 150 % 8);
            ImageCache2.drawIcon(g, offsetX + x, offsetY + y - 9, Graphics.BOTTOM | Graphics.HCENTER, i);
        }

        if (overlay != null && overlay.getDepth() >= 0) {
            overlay.paint(g, offsetX + x, offsetY + y);
        }
        
        if (isSpinning()) {
            int x2 = offsetX + x + tickOffsets[spinIndex] + 3;
            if (spinIndex >= 6 && spinIndex <=9) {
                bigFrame.draw(g, x2, offsetY + y - tickHeights[spinIndex], Graphics.HCENTER | Graphics.VCENTER);
            } else {
                smallFrame.draw(g, x2, offsetY + y - tickHeights[spinIndex], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public final void paintLabel(Graphics g, int offsetX, int offsetY) {
        // No label is drawn while the amount is unset, while dirty, or when bit 8 hides it.
        if (!visible || amount == -1 || dirty || (hideFlags & 8) != 0) {
            return;
        }

        // During an animation the badges blink together with the seat.
        if ((!joined && !ready2) || blinkState) {
            paintHints(g, offsetX, offsetY);
        }
    }

    private void paintHints(Graphics g, int offsetX, int offsetY) {
        if (!negative && rightImage != null) {
            g.drawImage(rightImage, (offsetX + x), (offsetY + y), Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (leftImage != null && leftImage != blankIcon) {
            int y2 = 0;
            if (activePanel != null) {
                // The left badge sits 1 pixel above the top of the active panel.
                y2 = activePanel.getY() - 1;
            }
            g.drawImage(leftImage, offsetX + x, offsetY + y + y2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    
    /**
     * Hits only the hint image square, sized by the SmilePicker frame width on both sides. A seat
     * with status 0 or with bit 0x40 set never hits.
     */
    public final boolean hitTest(int penx, int peny, int offsetX, int offsetY) {
        if (status == 0) {
            return false;
        }
        if ((hideFlags & 0x40) != 0) {
            return false;
        }
        return Rect.contains(offsetX + x + 9, offsetY + y - 57,
                SmilePicker.getFrameWidth(), SmilePicker.getFrameWidth(),
                penx, peny);
    }
    
    public static void drawBar(Graphics g, int startX0, int endX1, int startY0, int endY1, int points, int highlight, int textColor, int borderColor) {
        // The fill covers startX0 to endX1 and startY0 to endY1. The two 2-pixel strips in
        // textColor lie just outside its left and right edges.
        int lineW = endX1 - startX0;
        int lineH = endY1 - startY0;
        
        g.setColor(highlight);
        g.fillRect(startX0, startY0, lineW, lineH);

        int topY = startY0;
        int indent = 2;

        g.setColor(textColor);
        g.fillRect(startX0 - indent, topY, indent, lineH);
        g.fillRect(endX1, topY, indent, lineH);

        g.setColor(borderColor);
        // Each of the points streaks is a 5-pixel vertical line in borderColor at a random spot.
        for (int i = 0; i < points; i++) {
            int x0 = Utils.randomRange(startX0, endX1);
            int y0 = Utils.randomRange(startY0, endY1 - 5);
            int spanHeight = 5;
            g.drawLine(x0, y0, x0, y0 + spanHeight);
        }
    }
    
    /**
     * Builds one markup tag per coin, greedily from the largest value down. For example, 100 gives
     * one 75 coin (slot + 2) and one 25 coin (slot + 1). A remainder below 5 is dropped, and 0
     * returns an empty vector.
     */
    public static Vector buildAnimationFrames(int amount) {
        Vector v2 = new Vector();
        
        int[] powersX = powerSteps;
        boolean minus = false;

        int firstSlot = 0;
        if (amount > 0) {
            firstSlot = ImageCache2.animSlotB;
        } else
        if (amount < 0) {
            minus = true;
            firstSlot = ImageCache2.faceSlot;
        } else {
            return v2;
        }
        amount = Math.abs(amount);
        
        for (int i = powersX.length - 1; i >= 0; i--) {
            // negative amounts use only the first five steps
            if (minus && i > 4) {
                continue;
            }
            if (amount < powersX[i]) {
                continue;
            }
            
            int quant = amount / powersX[i];
            if (quant > 0) {
                int slot = firstSlot + i;
                Image img = ImageCache2.getImage(slot);
                int w = img.getWidth();
                int h = img.getHeight();
                for (int j = 0; j < quant; j++) {
                    String ss;
                    // Only the top coin value, reachable only for positive amounts, is animated
                    // from three consecutive slots shown in the order 0, 1, 2, 1.
                    if (i == powersX.length - 1) {
                        ss = new StringBuffer().append("<a image_anim=\"1\" src=\"").append(String.valueOf(slot))
                                .append("~").append(String.valueOf(slot + 1)).append("~")
                                .append(String.valueOf(slot + 2)).append("\" w=\"").append(String.valueOf(w))
                                .append("\" h=\"").append(String.valueOf(h))
                                .append("\" frames_delay=\"270:270:270:270\" frames_seq=\"0:1:2:1\"></a>")
                                .toString();
                    } else {
                        ss = new StringBuffer().append("<a image=\"1\" src=\"").append(String.valueOf(slot))
                                .append("\" w=\"").append(String.valueOf(w)).append("\" h=\"")
                                .append(String.valueOf(h)).append("\"></a>").toString();
                    }
                    
                    v2.addElement(ss);
                }
            }

            amount %= powersX[i];
        }
        
        return v2;
    }
    

    public final void startSpin(int id) {
        // Id 0 stops the spin. Any other id starts it at a random position with a random
        // direction.
        if (id == 0) {
            spinIndex = -1;
            return;
        }
        lastSpinTime = System.currentTimeMillis();
        spinIndex = Utils.randomBelow(tickOffsets.length);
        if (Utils.randomBelow(100) < 50) {
            spinStep = 1;
        } else {
            spinStep = -1;
        }
    }
    
    private boolean isSpinning() {
        return spinIndex != -1 && (hideFlags & 0x80) == 0;
    }
    
    
    public final void setOverlay(int key, int id, int flags, int overlayId) {
        // The seat's listeners and overlay are cleared and the hide flags are stored even when no
        // overlay is given. Only a nonzero overlay id records the menu state.
        listeners.removeAllElements();
        overlay = null;
        
        this.hideFlags = flags;
        
        if (overlayId == 0) {
            return;
        }
        
        putMenuState(key, id);

        overlay = ImageCache2.getViewHolder(overlayId);
    }
    
    /**
     * Keeps at most one entry per key by removing the old one, so the new entry always goes to the
     * end.
     */
    private static void putMenuState(int key, int id) {
        for (int i = 0; i < menuStates.size(); i++) {
            int ai[] = (int[])menuStates.elementAt(i);
            if (ai[0] == key) {
                menuStates.removeElementAt(i);
                break;
            }
        }
        int ai[] = new int[] {key, id};
        menuStates.addElement(ai);
    }
    
    private static int[] findMenuState(int key) {
        for (int i = 0; i < menuStates.size(); i++) {
            int ai[] = (int[])menuStates.elementAt(i);
            if (ai[0] == key) {
                return ai;
            }
        }
        return null;
    }
    
    public static int getSizeFor(int rank) {
        // Wraps any rank into the table and takes the absolute remainder. For example, -3 maps to
        // index 3 (29), and 51 maps to index 0. updateBounds instead uses rank - 1.
        return sizeTable[Math.abs(rank % TableSeat.sizeTable.length)];
    }
    
    public final Vector fillMenu(ScrollableMenu menu) {
        // For each link id, the stored state id (default 0) and the link key select a seat entry.
        // Items from that entry go into both the shared menuItems and this seat's listeners.
        Vector keys = PlanetMap2.getLinkIds();
        for (int i = 0; i < keys.size(); i++) {
            String key = (String)keys.elementAt(i);
            int keyInt = Utils.parseIntSafe(key);
            
            GameMidlet.sout("fillMenu. objType = " + keyInt);
            
            int ai[] = findMenuState(keyInt);
            int idInt = 0;
            if (ai != null) {
                idInt = ai[1];
            }
            
            GameMidlet.sout("fillMenu. menuStatus = " + idInt);
            
            ai = findSeatEntry(idInt, keyInt);
            if (ai != null) {
                int itsMine = 0;
                MapLink e = PlanetMap2.findLinkById(keyInt);
                // itsMine is 1 when the link's finishTween value equals the current user id.
                if (e.finishTween() == GalaxyCanvas.userId) {
                    itsMine = 1;
                }
                galaxy.MenuEntry.addCheckedItems(menu, menuItems, keyInt, ai, itsMine);
                galaxy.MenuEntry.addCheckedItems(menu, listeners, keyInt, ai, itsMine);
            }
        }

        // Returns the shared static vector, not a copy.
        return menuItems;
    }
    
    private static int[] findSeatEntry(int key, int id) {
        for (int i = 0; i < seatEntries.size(); i++) {
            int ai[] = (int[])seatEntries.elementAt(i);
            // Matches the state id against element 0 and the link key against element 1, as laid
            // out by addSeatEntry.
            if (ai[0] == key && ai[1] == id) {
                return ai;
            }
        }
        return null;
    }
    
    // entry layout: second token, first token, then as many values as the third token says
    public static void addSeatEntry(String s) {
        // For example, tokens 7 2 3 10 20 30 give n = 5 and the array {2, 7, 10, 20, 30}.
        String[] as = Utils.tokenize(s);
        int i = 0;
        
        int keyInt = Utils.parseIntSafe(as[i++]);
        int idInt = Utils.parseIntSafe(as[i++]);
        int n = 2 + Utils.parseIntSafe(as[i++]);
        int ai[] = new int[n]; 
        ai[0] = idInt;
        ai[1] = keyInt;
        for (int j = 2; j < n; j++) {
            ai[j] = Utils.parseIntSafe(as[i++]);
        }
        seatEntries.addElement(ai);
    }

    public final boolean isActive() {
        // True when either the shared menu or this seat's listeners hold entries.
        return !menuItems.isEmpty() || !listeners.isEmpty();
    }
    
    public static void addMenuItem(int id, String key, String caption) {
        galaxy.MenuEntry itemNew = new galaxy.MenuEntry(id, key, caption);

        String checkKey = itemNew.getName();
        // An item is skipped when an entry with the same group and name already exists.
        for (int i = 0; i < menuItems.size(); i++) {
            galaxy.MenuEntry itemOld = (galaxy.MenuEntry)menuItems.elementAt(i);
            String key2 = itemOld.getName();
            if (itemOld.getGroup() == id && key2.equals(checkKey)) {
                GameMidlet.sout("duplicate = " + caption);
                return;
            }
        }

        menuItems.addElement(itemNew);
    }
    
    public static void refreshMenu(int id) {
        galaxy.MenuEntry.removeGroup(id, menuItems);
    }
    
    public final void refreshSize() {
        // The bounds are the busy icon's size. They are 0 after staticSuperCleaningRoutine until a
        // constructor loads the icons again.
        setBounds(imageWidth, imageHeight);
    }
    
    /**
     * Rebuilds the static tables and replaces all three registries with empty vectors. Icons
     * reload only through a constructor.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cu");

        firstSlotIndex = ImageCache2.bodyDefaultSlot;
        lastSlotIndex = ImageCache2.headDefaultSlot;

        powerSteps =      new int[]{5, 25, 75, 375, 1875, 9375, 46875, 234375};
        thresholds =      new int[]{100, 500, 1000, 5000, 10000};

        sizeTable =       new int[]{28, 30, 28, 29, 28, 29, 26, 26, 28, 26, 26, 28, 27, 27, 29, 30, 27, 27, 13, 28, 28, 17, 26, 28, 26, 24, 33, 29, 28, 28, 28, 28, 27, 29, 27, 28, 29, 29, 29, 30, 29, 29, 28, 30, 28, 29, 28, 28, 29, 30, 18};
        anchorOffsets =   new int[]{-5, -3, -3, -1, -1, -2, -1, -2, -2, -2, -4, -2, -6, -2, -3, -2, -2, -2, -5, -5, -1, -2, -2, -1, -1, -1, -2, -10, -3, -2, -9, -8, -6, -4, -6, -2, -3, -4, -1, -5, -2, -1, -2, -2, -3, -2, -1, -1, -1};

        tickOffsets =     new int[]{1000, 1000, -17, -19, -22, -21, -16, -8, 3, 10, 14, 12, 10};
        tickHeights =     new int[]{1000, 1000, 27, 26, 22, 18, 13, 11, 13, 17, 22, 25, 26};

        shiftsX =         new int[]{-2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, -5, 0, 0, 1, 1, 1, 1, 1, -1, 1, 1, 1, 1, -10, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -3, 1, 1, 1};
        shiftsY =         new int[]{-10, -7, -7, -7, -7, -7, -11, -9, -3, -10, -5, -10, -6, -14, -8, -5, -7, -9, -9, -9, -9, -8, -10, -9, -8, -11, -18, -6, -7, -6, -9, -4, -6, -9, -8, -9, -7, -7, -6, -7, -7, -7, -5, -7, -6, -9, -7, -6, -6};

        menuItems = new Vector();
        seatEntries = new Vector();
        menuStates = new Vector();
    }
    
    /**
     * Leaves powerSteps, thresholds, sizeTable, anchorOffsets and the slot indices set.
     * staticClinitSuperClone has to run before the registries or the spin tables are used again.
     */
    public static void staticSuperCleaningRoutine() {
        shiftsX = null;
        shiftsY = null;
        busyIcon = null;
        bonusIcon = null;
        seatIcon = null;
        blankIcon = null;
        tickOffsets = null;
        tickHeights = null;
        smallFrame = null;
        bigFrame = null;
        menuItems = null;
        seatEntries = null;
        menuStates = null;
        imageWidth = 0;
        imageHeight = 0;
    }
}
