/*
 * Models one player figure as a body sprite and a head sprite stacked by per-column and per-row
 * offset tables, with range, mode and status icons drawn around them. Callers set state through
 * setRange, setLevel, setLabel and createLayout, advance time with update, and draw with paint for
 * idle figures, paintJoin for figures in a start or join blink cycle, and paintRange for the range
 * icons. Static vectors shared by every instance hold menu definitions from parseMenuItem,
 * per-object statuses from storeMenuStatus, and the list that fillMenu and addMessage fill.
 * staticSuperCleaningRoutine releases static images and vectors, and staticClinitSuperClone
 * recreates the tables and vectors, so it must run before the static menu methods are used again.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.MessageRecord;
import galaxy.Midlet;
import galaxy.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class PlayerSprite extends AnimatedContainer {
    static {
        CalraRel.classLoaded("m");
    }

    /**
     * paintSprite compares column against this value, and a matching column gets fixed icon
     * offsets instead of a table lookup.
     */
    public static int baseImageIdA = ImageCache.bodySlot;
    public static int baseImageIdB = ImageCache.headSlot;
    /**
     * Denominations for buildStatusMarkup, walked from largest to smallest; the largest gets
     * animated markup, and negative amounts use only the first five.
     */
    private static int[] tierThresholds = new int[]{5, 25, 75, 375, 1875, 9375, 46875, 234375};
    /**
     * Ascending cut-offs for setRange: the highest entry not above range selects the ninthSlot
     * backing image, e.g. 1200 reaches 1000 at index 2.
     */
    public static int[] countTiers = new int[]{100, 500, 1000, 5000, 10000};
    /**
     * Indexed by column - 1 in alignSprites; it has 49 entries, the same count as slotDeltas and
     * slotOffsets, which paintSprite indexes by the same column.
     */
    public static int[] leftShifts = new int[]{
            -5, -3, -3, -1, -1, -2, -1, -2, -2, -2, -4, -2, -6, -2, -3, -2, -2, -2, -5, -5, -1, -2, -2, -1,
            -1, -1, -2, -10, -3, -2, -9, -8, -6, -4, -6, -2, -3, -4, -1, -5, -2, -1, -2, -2, -3, -2, -1, -1, -1
    };
    /**
     * Indexed by row - 1 in alignSprites and by getRightShift; 51 entries, and rows outside that
     * range fall back to the head sprite height minus one.
     */
    public static int[] rightShifts = new int[]{
            28, 30, 28, 29, 28, 29, 26, 26, 28, 26, 26, 28, 27, 27, 29, 30, 27, 27, 13, 28, 28, 17, 26, 28,
            26, 24, 33, 29, 28, 28, 28, 28, 27, 29, 27, 28, 29, 29, 29, 30, 29, 29, 28, 30, 28, 29, 28, 28, 29, 30,
            18
    };
    /**
     * Subtracted from the icon offset for mode 3 figures, at index column - 1.
     */
    private static int[] slotDeltas = new int[]{
            -2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, -5, 0, 0, 1, 1, 1, 1, 1, -1, 1, 1, 1, 1, -10, 1, 1, 1, 1,
            0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -3, 1, 1, 1
    };
    /**
     * Subtracted from the icon offset for figures not in mode 3, at index column - 1.
     */
    private static int[] slotOffsets = new int[]{
            -10, -7, -7, -7, -7, -7, -11, -9, -3, -10, -5, -10, -6, -14, -8, -5, -7, -9, -9, -9, -9, -8,
            -10, -9, -8, -11, -18, -6, -7, -6, -9, -4, -6, -9, -8, -9, -7, -7, -6, -7, -7, -7, -5, -7, -6, -9, -7,
            -6, -6
    };
    private int playerId;
    private String playerName;
    /**
     * -1 until setRange runs, and paintRange draws nothing while it is -1; setRange stores an
     * absolute value, so it never returns to -1.
     */
    private int range = -1;
    private int level = 0;
    private int previousLevel = 0;
    private String label2;
    private int column;
    private int row;
    /**
     * Default 2; setLabel prefixes select 3 or 4, and paintSprite draws vipIcon for 3 and hostIcon
     * for 4, and uses slotDeltas instead of slotOffsets for 3.
     */
    private int mode = 2;
    /**
     * True when the last setRange value was negative; it selects sixthSlot images and suppresses
     * the backing image.
     */
    private boolean smallRange;
    private boolean flashing;
    /**
     * start sets joining and join sets joined; while either is true, update runs the blink cycle,
     * paint skips the figure and paintJoin draws it.
     */
    private boolean joining;
    private boolean joined;
    private long lastUpdateTime;
    /**
     * Grows by 2 up to 24, then shrinks to 0, and doubles as the width of the bar drawn by
     * paintJoin.
     */
    private int blinkStep;
    private int blinkDirection;
    private boolean blink;
    /**
     * -1 means no colors chosen yet; setupState and join call applyColors only then, so the first
     * state applied, or setColors, fixes the colors for later cycles.
     */
    private int highlightColor = -1;
    private int backgroundColor;
    private int shadowColor;
    private Sprite bodySprite;
    private Sprite headSprite;
    /**
     * Shared by all instances and loaded by the constructor only while avatarImage is null.
     */
    private static Image avatarImage;
    private static Image hostIcon;
    private static Image vipIcon;
    private static Image emptyIcon;
    private Image rangeIcon;
    private Image rangeBackIcon;
    private Image statusIcon;
    private boolean layoutReady;
    private long lastSwayTime;
    private long swayInterval = 30L;
    /**
     * Thirteen offsets per axis indexed by swayIndex; paintSprite adds swayX to x and subtracts
     * swayY from y.
     */
    private static int[] swayX = new int[]{1000, 1000, -17, -19, -22, -21, -16, -8, 3, 10, 14, 12, 10};
    private static int[] swayY = new int[]{1000, 1000, 27, 26, 22, 18, 13, 11, 13, 17, 22, 25, 26};
    /**
     * -1 means not swaying; startSway sets it.
     */
    private int swayIndex = -1;
    private int swayStep;
    private static NamedImage normalSprite;
    private static NamedImage altSprite;
    private int score;
    private SpriteGroup overlay;
    /**
     * Shared by every instance: fillMenu and addMessage add to it, fillMenu returns it, and
     * finishAnimation and removeMessagesFor remove from it.
     */
    private static Vector menuItems = new Vector();
    /**
     * Entries from parseMenuItem laid out as [menuStatus, objType, values...].
     */
    private static Vector menuStatusList = new Vector();
    /**
     * [objType, menuStatus] pairs. Only storeMenuStatus adds to this list, and it removes an
     * existing entry for the same objType first, so the list has at most one entry per objType.
     */
    private static Vector pendingMenuStatus = new Vector();
    private static int canvasWidth;
    private static int canvasHeight;
    /**
     * Bit mask from setOverlay, where each set bit suppresses one drawing step: 1 body, 2 head or
     * emptyIcon, 4 fallback container paint, 8 range icons, 16 hostIcon, 32 vipIcon, 64 status
     * icon and its hit test, 128 sway sprite.
     */
    private int flags;

    public PlayerSprite() {
        this.pageSize = 1;
        // After staticSuperCleaningRoutine nulls avatarImage, the next constructor reloads every
        // shared image and the canvas size.
        if (avatarImage == null) {
            avatarImage = ImageCache.getImage(ImageCache.placeholderSlot);
            hostIcon = ImageCache.getImage(ImageCache.firstSlot);
            vipIcon = ImageCache.getImage(ImageCache.secondSlot);
            emptyIcon = ImageCache.getImage(ImageCache.seventhSlot);
            normalSprite = ImageCache.getEntry(ImageCache.tenthSlot, true, false);
            altSprite = ImageCache.getEntry(ImageCache.eleventhSlot, true, false);
            canvasWidth = avatarImage.getWidth();
            canvasHeight = avatarImage.getHeight();
        }

        // Each construction records status 0 for objType 0, replacing any earlier objType 0 entry.
        this.storeMenuStatus(0, 0);
    }

    /**
     * Clears the three shared vectors for every instance, including the objType 0 entry that
     * constructors add.
     */
    public static void finishAnimation() {
        menuStatusList.removeAllElements();
        pendingMenuStatus.removeAllElements();
        menuItems.removeAllElements();
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public final void setLabel(String text) {
        // a leading "+" or "@" selects the label mode and is stripped
        if (text.startsWith("+")) {
            this.mode = 3;
            text = text.substring(1);
        }

        // This check runs after the "+" check, so "+@name" ends in mode 4 with label "name", while
        // "@+name" gives mode 4 with label "+name".
        if (text.startsWith("@")) {
            this.mode = 4;
            text = text.substring(1);
        }

        this.label = TextFormatter.transliterate(text);
    }

    public final void setPlayerName(String name) {
        // A lone "-" becomes null before transliteration.
        if (name.equals("-")) {
            name = null;
        }

        this.playerName = TextFormatter.transliterate(name);
    }

    public final String getPlayerName() {
        return this.playerName;
    }

    public final void setPlayerId(int id) {
        this.playerId = id;
    }

    public final int getPlayerId() {
        return this.playerId;
    }

    public final void setMode(int newMode) {
        this.mode = newMode;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setRange(int value) {
        this.range = value;
        this.smallRange = this.range < 0;
        // Values below -100 become 100 but keep smallRange, so -150 and -100 both end at range
        // 100, tier 0 and emptyIcon, while -50 gives range 50 and the image at sixthSlot + 4.
        if (this.range < -100) {
            this.range = 100;
        }

        this.range = Math.abs(this.range);
        int iconIndex = -1;
        int tierIndex = -1;
        this.rangeIcon = null;
        this.rangeBackIcon = null;

        // Keeps the last matching index, which is the highest tier reached because countTiers
        // ascends.
        for (int tier = 0; tier < countTiers.length; ++tier) {
            if (this.range >= countTiers[tier]) {
                tierIndex = tier;
            }
        }

        // The icon index is chosen only below 100: 10–14 gives 0, 15–19 gives 1, 20–24 gives 2,
        // 25–49 gives 3 and 50–99 gives 4; below 10 no icon is set.
        if (tierIndex == -1) {
            if (this.range >= 50) {
                iconIndex = 4;
            } else if (this.range >= 25) {
                iconIndex = 3;
            } else if (this.range >= 20) {
                iconIndex = 2;
            } else if (this.range >= 15) {
                iconIndex = 1;
            } else if (this.range >= 10) {
                iconIndex = 0;
            }
        }

        if (iconIndex >= 0) {
            int imageId;
            if (this.smallRange) {
                imageId = ImageCache.sixthSlot + iconIndex;
            } else {
                imageId = ImageCache.eighthSlot + iconIndex;
            }

            this.rangeIcon = ImageCache.getImage(imageId);
        }

        if (tierIndex >= 0 && !this.smallRange) {
            this.rangeBackIcon = ImageCache.getImage(ImageCache.ninthSlot + tierIndex);
        }

        // Any value of -100 or lower therefore shows emptyIcon, which paintSprite draws in place
        // of the sprites.
        if (tierIndex == 0 && this.smallRange) {
            this.rangeIcon = emptyIcon;
        }

    }

    /**
     * Returns the stored range, which is non-negative after the first setRange and -1 before it.
     */
    public final int updateBounds() {
        return this.range;
    }

    public final void setLevel(int newLevel) {
        // previousLevel holds the value from before this call; the status icon comes from
        // Layout.getStatusIcon.
        this.previousLevel = this.level;
        this.level = newLevel;
        this.statusIcon = Layout.getStatusIcon(newLevel);
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getPreviousLevel() {
        return this.previousLevel;
    }

    public final void setLabel2(String text) {
        this.label2 = text;
    }

    public final String getLabel2() {
        return this.label2;
    }

    /**
     * Replaces all children with a new group of two sprites. Row 1000 is treated as 53, and row 53
     * loads through getEntry instead of getBodyEntry. A frame index of 3 on either sprite sets
     * needsRefresh, and layoutReady makes paintSprite draw the two sprites directly instead of the
     * container's paint.
     */
    public final SpriteGroup createLayout(int newColumn, int newRow) {
        this.clearChildren();
        if (newRow == 1000) {
            newRow = 53;
        }

        this.column = newColumn;
        this.row = newRow;
        SpriteGroup group = new SpriteGroup();
        boolean useEntry = newRow == 53;
        NamedImage bodyImage = ImageCache.getHeadEntry(newColumn);
        this.bodySprite = new Sprite(bodyImage);
        NamedImage headImage;
        if (!useEntry) {
            headImage = ImageCache.getBodyEntry(newRow);
        } else {
            headImage = ImageCache.getEntry(newRow, true, false);
        }

        this.headSprite = new Sprite(headImage);
        if (this.bodySprite.getFrameIndex() == 3 || this.headSprite.getFrameIndex() == 3) {
            this.needsRefresh = true;
        }

        this.alignSprites();
        group.add(this.bodySprite);
        group.add(this.headSprite);
        this.addChild(group);
        this.layoutReady = true;
        return group;
    }

    /**
     * Lifts bodySprite to y = -(leftShifts[column-1] + rightShifts[row-1]); for column 1 and row 1
     * that is -(-5 + 28) = -23. An out-of-range row uses the head height minus 1. An out-of-range
     * column uses a shift of 0 and resets column to 0, which keeps the later slotDeltas and
     * slotOffsets lookups within their 49 entries.
     */
    private void alignSprites() {
        if (this.bodySprite != null && this.headSprite != null) {
            int shift = 0;
            int rowIndex = this.row - 1;
            int columnIndex = this.column - 1;
            int baseOffset;
            if (rowIndex >= 0 && rowIndex < rightShifts.length) {
                baseOffset = rightShifts[rowIndex];
            } else {
                baseOffset = this.headSprite.getHeight() - 1;
            }

            if (columnIndex >= 0 && columnIndex < leftShifts.length) {
                shift = leftShifts[columnIndex];
            } else {
                this.column = 0;
            }

            this.bodySprite.setPosition(0, -(shift + baseOffset));
        }
    }

    public final void clearChildren() {
        // Dropping both sprite references makes alignSprites and setBodyFrame do nothing until the
        // next createLayout.
        super.clearChildren();
        this.bodySprite = null;
        this.headSprite = null;
    }

    public final void resetLayout(boolean flag) {
        // Clearing layoutReady makes paintSprite fall back to the container's paint and to an icon
        // offset of -1.
        this.layoutReady = false;
    }

    public final int getScore() {
        return this.score;
    }

    public final void setScore(int newScore) {
        this.score = newScore;
        // Also restarts the flash timer and the status icon bob phase, because both are measured
        // from lastUpdateTime.
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public final void start(int state) {
        // The cycle starts with the sprite shown while the bar grows; update returns 1 once it
        // ends, clearing joining.
        this.focused = true;
        this.joining = true;
        this.joined = false;
        this.blink = true;
        this.setupState(state);
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public final void join() {
        // A new join cycle starts hidden and shows the sprite after the bar peaks. A join during
        // any running cycle only logs, and applies state-4 colors if none were chosen yet.
        this.visible = true;
        if (!this.joined && !this.joining) {
            this.joined = true;
            this.joining = false;
            this.blink = false;
            this.setupState(4);
            this.lastUpdateTime = System.currentTimeMillis();
        } else {
            if (this.highlightColor == -1) {
                this.applyColors(4);
            }

            Midlet.sout("JOIN while join");
        }

    }

    public final void flash() {
        this.flashing = true;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public final void moveTo(int target, boolean animated) {
        if (animated) {
            this.animateTo(target, 0, -1, -1);
        } else {
            this.jumpTo(target, 0);
        }

    }

    private void setupState(int state) {
        // Restarts the bar at width 0 and growing.
        this.blinkStep = 0;
        this.blinkDirection = 0;
        if (this.highlightColor == -1) {
            this.applyColors(state);
        }

    }

    public final void setColors(int highlight, int background, int shadow, int extra) {
        this.highlightColor = highlight;
        this.backgroundColor = background;
        this.shadowColor = shadow;
    }

    private void applyColors(int state) {
        // States 1 and 4 share one highlight and states 2 and 3 share another; any other state
        // leaves highlightColor as it was, possibly -1, while background and shadow are always
        // overwritten.
        if (state == 4 || state == 1) {
            this.highlightColor = 16777215;
        } else if (state == 2) {
            this.highlightColor = 16711680;
        } else if (state == 3) {
            this.highlightColor = 16711680;
        }

        this.backgroundColor = 6447871;
        this.shadowColor = 0;
    }

    public final boolean isActive() {
        return this.joined || this.joining;
    }

    public final int update() {
        boolean wasPending = this.layoutPending;
        int result = super.update();
        // Re-aligns the sprites on the tick when the container finishes its pending layout.
        if (this.layoutReady && wasPending && !this.layoutPending) {
            this.alignSprites();
        }

        // A nonzero container result is passed straight up and skips the blink, flash and sway
        // steps for this tick.
        if (result != 0) {
            return result;
        } else {
            long now = System.currentTimeMillis();
            if (this.joined || this.joining) {
                // There are 12 ticks growing by 2 until blinkStep is 24, one blink toggle, then 12
                // ticks shrinking to 0. A start cycle then returns 1, while a join cycle ends and
                // the tick continues.
                if (this.blinkDirection == 0) {
                    this.blinkStep += 2;
                    if (this.blinkStep > 22) {
                        this.blinkDirection = 1;
                        this.blink = !this.blink;
                    }
                } else {
                    this.blinkStep -= 2;
                    if (this.blinkStep <= 0) {
                        this.joined = false;
                        if (this.joining) {
                            this.joining = false;
                            return 1;
                        }
                    }
                }
            }

            if (this.flashing) {
                // For 1500 ms from lastUpdateTime the body offset alternates every 100 ms: at 350
                // ms elapsed, 350 % 200 = 150 > 100 gives offset 2, and at 250 ms, 50 gives offset
                // 0. After that the offset resets to 0 and flashing stops.
                if (now - this.lastUpdateTime > 1500L) {
                    this.flashing = false;
                    this.setBodyFrame(0);
                } else if ((now - this.lastUpdateTime) % 200L > 100L) {
                    this.setBodyFrame(2);
                } else {
                    this.setBodyFrame(0);
                }
            }

            // Moves at most one step per swayInterval of 30 ms and wraps both ways over the 13
            // entries, e.g. stepping -1 from 0 lands on 12.
            if (this.isSwaying() && (now = System.currentTimeMillis()) - this.lastSwayTime >= this.swayInterval) {
                this.swayIndex += this.swayStep;
                if (this.swayIndex < 0) {
                    this.swayIndex = swayX.length - 1;
                }

                if (this.swayIndex >= swayX.length) {
                    this.swayIndex = 0;
                }

                this.lastSwayTime = now;
            }

            return 0;
        }
    }

    private void setBodyFrame(int frame) {
        if (this.bodySprite != null) {
            // Moves the body sprite vertically; flash uses offsets 0 and 2.
            this.bodySprite.setOffsetY(frame);
        }

    }

    public final void paint(Graphics g, int x, int y) {
        // paintJoin draws the figures in a blink cycle, so a frame that calls both methods draws
        // each figure once.
        if (this.visible && !this.joined && !this.joining) {
            this.paintSprite(g, x, y);
        }
    }

    public final void paintJoin(Graphics g, int x, int y) {
        if (this.visible && (this.joined || this.joining)) {
            if (this.blink) {
                this.paintSprite(g, x, y);
            }

            // The bar is centered on posX with width blinkStep, spans from y 0 down to y, and has
            // 45 random drops.
            drawBar(g, x + this.posX - this.blinkStep / 2, x + this.posX + this.blinkStep / 2, 0, y, 45,
                    this.highlightColor, this.backgroundColor, this.shadowColor);
        }
    }

    private void paintSprite(Graphics g, int x, int y) {
        // Overlays with negative depth are drawn under the figure, and the others are drawn over
        // it at the end.
        if (this.overlay != null && this.overlay.getDepth() < 0) {
            this.overlay.paint(g, x + this.posX, y + this.posY);
        }

        // While a layout is pending, only the placeholder avatar and an animated busy icon are
        // drawn.
        if (!this.layoutPending) {
            if (this.rangeIcon != emptyIcon) {
                if (this.layoutReady) {
                    if (this.headSprite != null && (this.flags & 2) == 0) {
                        this.headSprite.paint(g, x + this.posX, y + this.posY);
                    }

                    if (this.bodySprite != null && (this.flags & 1) == 0) {
                        this.bodySprite.paint(g, x + this.posX, y + this.posY);
                    }
                } else if ((this.flags & 4) == 0) {
                    super.paint(g, x, y);
                }
            } else if ((this.flags & 2) == 0) {
                // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the image is centered on the
                // figure's point and its bottom edge sits on it.
                g.drawImage(emptyIcon, x + this.posX, y + this.posY, 33);
            }

            // For example, in mode 2 with column 1, a first child of height 40 and offset 0, the
            // offset is 40 - (-10) = 50; in mode 3 the same figure gives 40 - (-2) = 42.
            int iconOffsetY = 0;
            if (this.rangeIcon != emptyIcon) {
                if (this.firstChild != null) {
                    iconOffsetY = this.firstChild.getHeight();
                }
            } else {
                iconOffsetY = -emptyIcon.getHeight();
            }

            if (this.layoutReady) {
                if (this.mode == 3) {
                    if (this.column > 0 && this.column != baseImageIdB) {
                        iconOffsetY -= slotDeltas[this.column - 1];
                    } else {
                        --iconOffsetY;
                    }
                } else {
                    if (this.column > 0 && this.column != baseImageIdB) {
                        iconOffsetY -= slotOffsets[this.column - 1];
                    } else {
                        iconOffsetY += 5;
                    }

                    if (this.firstChild != null) {
                        iconOffsetY += this.firstChild.getOffset();
                    }
                }
            } else {
                --iconOffsetY;
            }

            if (this.mode == 4) {
                if ((this.flags & 16) == 0) {
                    g.drawImage(hostIcon, x + this.posX, y + this.posY + iconOffsetY, 33);
                }
            } else if (this.mode == 3 && (this.flags & 32) == 0) {
                g.drawImage(vipIcon, x + this.posX, y + this.posY + iconOffsetY, 33);
            }

            if (this.statusIcon != null && (this.flags & 64) == 0) {
                int bob = 0;
                // The icon sits 1 pixel lower during the second half of each 500 ms period from
                // lastUpdateTime.
                if ((System.currentTimeMillis() - this.lastUpdateTime) % 500L > 250L) {
                    bob = 1;
                }

                // Anchor 0 puts the icon's top-left corner at posX + 9, posY - 57; hitTest2 tests
                // the same corner, so both must change together.
                g.drawImage(this.statusIcon, x + this.posX + 9, y + this.posY - 57 + bob, 0);
            }
        } else {
            g.drawImage(avatarImage, x + this.posX, y + this.posY, 33);
            // Eight busy frames of 150 ms each.
            int frame = (int) (System.currentTimeMillis() / 150L % 8L);
            ImageCache.drawIcon(g, x + this.posX, y + this.posY - 9, 33, frame);
        }

        if (this.overlay != null && this.overlay.getDepth() >= 0) {
            this.overlay.paint(g, x + this.posX, y + this.posY);
        }

        if (this.isSwaying()) {
            // Indices 6 to 9 draw altSprite and the rest draw normalSprite, 3 pixels right of the
            // swayed point.
            int swayBaseX = x + this.posX + swayX[this.swayIndex];
            int drawX = swayBaseX + 3;
            if (this.swayIndex >= 6 && this.swayIndex <= 9) {
                altSprite.drawImage(g, drawX, y + this.posY - swayY[this.swayIndex], 3);
            } else {
                normalSprite.drawImage(g, drawX, y + this.posY - swayY[this.swayIndex], 3);
            }
        }

    }

    public final void paintRange(Graphics g, int x, int y) {
        // Skipped before any setRange, while a layout is pending, or with flag 8; during a blink
        // cycle the icons are drawn only while blink is true.
        if (this.visible && this.range != -1 && !this.layoutPending && (this.flags & 8) == 0) {
            if (!this.joined && !this.joining || this.blink) {
                this.paintIcons(g, x, y);
            }

        }
    }

    private void paintIcons(Graphics g, int x, int y) {
        int offsetY = 0;
        // The backing image sits on the figure's point, and the range icon is lowered by the first
        // child's height minus one.
        if (!this.smallRange && this.rangeBackIcon != null) {
            g.drawImage(this.rangeBackIcon, x + this.posX, y + this.posY, 33);
        }

        if (this.rangeIcon != null && this.rangeIcon != emptyIcon) {
            if (this.firstChild != null) {
                offsetY = this.firstChild.getHeight() - 1;
            }

            g.drawImage(this.rangeIcon, x + this.posX, y + this.posY + offsetY, 33);
        }

    }

    public final boolean hitTest2(int px, int py, int originX, int originY) {
        // The test is gated on level, not on statusIcon, and checks a square of
        // Layout.getCellSize() at the status icon corner.
        if (this.level != 0 && (this.flags & 64) == 0) {
            int iconX = originX + this.posX + 9;
            int iconY = originY + this.posY - 57;
            return Bounds.contains(iconX, iconY, Layout.getCellSize(), Layout.getCellSize(), px, py);
        } else {
            return false;
        }
    }

    /**
     * Fills right - left wide from top to bottom, adds 2-pixel strips just outside both sides,
     * then draws the given number of 5-pixel vertical lines at positions from Util.randomBetween.
     */
    public static void drawBar(Graphics g, int left, int right, int top, int bottom, int drops, int fillColor, int edgeColor, int dropColor) {
        int width = right - left;
        int height = bottom - top;
        g.setColor(fillColor);
        g.fillRect(left, top, width, height);
        g.setColor(edgeColor);
        g.fillRect(left - 2, top, 2, height);
        g.fillRect(right, top, 2, height);
        g.setColor(dropColor);

        for (int drop = 0; drop < drops; ++drop) {
            int dropX = Util.randomBetween(left, right);
            int dropY = Util.randomBetween(top, bottom - 5);
            g.drawLine(dropX, dropY, dropX, dropY + 5);
        }

    }

    /**
     * Greedily splits amount into tierThresholds denominations and emits one markup string per
     * unit, using thirdSlot images for positive amounts, sixthSlot images for negative ones and
     * nothing for zero.
     */
    public static Vector buildStatusMarkup(int amount) {
        Vector result = new Vector();
        int[] thresholds = tierThresholds;
        boolean negative = amount < 0;
        int baseSlot;
        if (amount > 0) {
            baseSlot = ImageCache.thirdSlot;
        } else {
            if (amount >= 0) {
                return result;
            }

            baseSlot = ImageCache.sixthSlot;
        }

        // Math.abs(Integer.MIN_VALUE) stays negative, so no tier matches and the result is empty.
        amount = Math.abs(amount);

        // Example: -10000 skips tiers 7 to 5, then gives 5 × 1875 (remainder 625), 1 × 375 (250),
        // 3 × 75 (25) and 1 × 25, for 10 strings in all; a remainder below 5 is dropped.
        for (int tier = thresholds.length - 1; tier >= 0; --tier) {
            if (!negative || tier <= 4) {
                if (amount >= thresholds[tier]) {
                    int count = amount / thresholds[tier];
                    if (count > 0) {
                        int imageId = baseSlot + tier;
                        Image image = ImageCache.getImage(imageId);
                        int width = image.getWidth();
                        int height = image.getHeight();

                        for (int n = 0; n < count; ++n) {
                            String markup;
                            // Only the top tier animates, cycling images imageId, +1 and +2 in the
                            // order 0, 1, 2, 1, with each frame's size taken from imageId.
                            if (tier != thresholds.length - 1) {
                                markup
                                        = (new StringBuffer()).append("<a image=\"1\" src=\"").append(String.valueOf(imageId))
                                        .append("\" w=\"").append(String.valueOf(width)).append("\" h=\"")
                                        .append(String.valueOf(height)).append("\"></a>").toString();
                            } else {
                                markup
                                        = (new StringBuffer()).append("<a image_anim=\"1\" src=\"").append(String.valueOf(imageId))
                                        .append("~").append(String.valueOf(imageId + 1)).append("~")
                                        .append(String.valueOf(imageId + 2)).append("\" w=\"").append(String.valueOf(width))
                                        .append("\" h=\"").append(String.valueOf(height))
                                        .append("\" frames_delay=\"270:270:270:270\" frames_seq=\"0:1:2:1\"></a>")
                                        .toString();
                            }

                            result.addElement(markup);
                        }
                    }

                    amount %= thresholds[tier];
                }
            }
        }

        return result;
    }

    public final void startSway(int enabled) {
        // Zero stops the sway; any other value starts at a random index with a random direction of
        // +1 or -1.
        if (enabled == 0) {
            this.swayIndex = -1;
        } else {
            this.lastSwayTime = System.currentTimeMillis();
            this.swayIndex = Util.randomBelow(swayX.length);
            if (Util.randomBelow(100) < 50) {
                this.swayStep = 1;
            } else {
                this.swayStep = -1;
            }

        }
    }

    private boolean isSwaying() {
        return this.swayIndex != -1 && (this.flags & 128) == 0;
    }

    public final void setOverlay(int objType, int menuStatus, int newFlags, int overlayId) {
        // Flags are replaced even when overlayId is 0, which leaves no overlay and records no
        // status.
        this.menuEntries.removeAllElements();
        this.overlay = null;
        this.flags = newFlags;
        if (overlayId != 0) {
            storeMenuStatus(objType, menuStatus);
            this.overlay = ImageCache.getView(overlayId);
        }

    }

    /**
     * Removes the first entry with the same objType, then appends, so the newest status is last
     * and each objType appears at most once.
     */
    private static void storeMenuStatus(int objType, int menuStatus) {
        for (int index = 0; index < pendingMenuStatus.size(); ++index) {
            int[] entry = (int[]) pendingMenuStatus.elementAt(index);
            if (entry[0] == objType) {
                pendingMenuStatus.removeElementAt(index);
                break;
            }
        }

        pendingMenuStatus.addElement(new int[]{objType, menuStatus});
    }

    private static int[] findMenuStatus(int objType) {
        for (int index = 0; index < pendingMenuStatus.size(); ++index) {
            int[] entry = (int[]) pendingMenuStatus.elementAt(index);
            if (entry[0] == objType) {
                return entry;
            }
        }

        return null;
    }

    public static int getRightShift(int index) {
        // Taking abs of the remainder wraps negative indices: -1 and 52 both map to index 1, which
        // is 30.
        return rightShifts[Math.abs(index % rightShifts.length)];
    }

    public final Vector fillMenu(ListBox list) {
        // For each ship id, looks up its recorded status, defaulting to 0, and finds the parsed
        // entry for that status and objType. Matches are added to both the shared menuItems and
        // this figure's menuEntries, with coinType 1 when the ship type equals
        // GameScreen.coinCount.
        Vector shipIds = PlanetMap.listShipIds();

        for (int index = 0; index < shipIds.size(); ++index) {
            String idText = (String) shipIds.elementAt(index);
            int objType = Util.parseInt(idText);
            Midlet.sout((new StringBuffer()).append("fillMenu. objType = ").append(objType).toString());
            int[] status = findMenuStatus(objType);
            int menuStatus;
            if (status != null) {
                menuStatus = status[1];
            } else {
                menuStatus = 0;
            }

            Midlet.sout((new StringBuffer()).append("fillMenu. menuStatus = ").append(menuStatus).toString());
            int[] item = findMenuItem(menuStatus, objType);
            if (item != null) {
                int coinType = 0;
                MenuItem2 ship = PlanetMap.findShip(objType);
                if (ship.getType() == GameScreen.coinCount) {
                    coinType = 1;
                }

                MessageRecord.addOwnedItems(list, menuItems, objType, item, coinType);
                MessageRecord.addOwnedItems(list, this.menuEntries, objType, item, coinType);
            }
        }

        return menuItems;
    }

    private static int[] findMenuItem(int menuStatus, int objType) {
        for (int index = 0; index < menuStatusList.size(); ++index) {
            int[] entry = (int[]) menuStatusList.elementAt(index);
            if (entry[0] == menuStatus && entry[1] == objType) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Fields hold objType, menuStatus and a count n, followed by n values; e.g. fields 7, 2, 3,
     * 10, 20, 30 give the entry {2, 7, 10, 20, 30}. Entries are appended without deduplication,
     * and findMenuItem returns the first match.
     */
    public static void parseMenuItem(String line) {
        int index = 0;
        String[] parts = Util.split(line);
        ++index;
        String field = parts[0];
        int objType = Util.parseInt(field);
        ++index;
        field = parts[1];
        int menuStatus = Util.parseInt(field);
        ++index;
        field = parts[2];
        int length = Util.parseInt(field) + 2;
        int[] entry = new int[length];
        entry[0] = menuStatus;
        entry[1] = objType;

        for (int slot = 2; slot < length; ++slot) {
            field = parts[index++];
            entry[slot] = Util.parseInt(field);
        }

        menuStatusList.addElement(entry);
    }

    public final boolean hasChildren() {
        return !menuItems.isEmpty() || !this.menuEntries.isEmpty();
    }

    public static void addMessage(int groupId, String sender, String text) {
        MessageRecord record = new MessageRecord(groupId, sender, text);
        String key = record.getKey();

        // A record with the same groupId and key as an existing one is logged and dropped.
        for (int index = 0; index < menuItems.size(); ++index) {
            MessageRecord other = (MessageRecord) menuItems.elementAt(index);
            String otherKey = other.getKey();
            if (other.getGroupId() == groupId && otherKey.equals(key)) {
                Midlet.sout((new StringBuffer()).append("duplicate = ").append(text).toString());
                return;
            }
        }

        menuItems.addElement(record);
    }

    public static void removeMessagesFor(int groupId) {
        MessageRecord.removeGroup(groupId, menuItems);
    }

    public final void repaintCanvas() {
        // Sizes the bounds to the placeholder avatar measured by the first constructor.
        this.setBoundsSize(canvasWidth, canvasHeight);
    }

    /**
     * Recreates the static tables and the empty shared vectors with the same values as the
     * initializers; the images are reloaded by the next constructor instead.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("m");
        baseImageIdA = ImageCache.bodySlot;
        baseImageIdB = ImageCache.headSlot;
        tierThresholds = new int[]{5, 25, 75, 375, 1875, 9375, 46875, 234375};
        countTiers = new int[]{100, 500, 1000, 5000, 10000};
        leftShifts = new int[]{
                -5, -3, -3, -1, -1, -2, -1, -2, -2, -2, -4, -2, -6, -2, -3, -2, -2, -2, -5, -5, -1, -2, -2, -1,
                -1, -1, -2, -10, -3, -2, -9, -8, -6, -4, -6, -2, -3, -4, -1, -5, -2, -1, -2, -2, -3, -2, -1, -1, -1
        };
        rightShifts = new int[]{
                28, 30, 28, 29, 28, 29, 26, 26, 28, 26, 26, 28, 27, 27, 29, 30, 27, 27, 13, 28, 28, 17, 26, 28,
                26, 24, 33, 29, 28, 28, 28, 28, 27, 29, 27, 28, 29, 29, 29, 30, 29, 29, 28, 30, 28, 29, 28, 28, 29, 30,
                18
        };
        slotDeltas = new int[]{
                -2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, -5, 0, 0, 1, 1, 1, 1, 1, -1, 1, 1, 1, 1, -10, 1, 1, 1, 1,
                0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -3, 1, 1, 1
        };
        slotOffsets = new int[]{
                -10, -7, -7, -7, -7, -7, -11, -9, -3, -10, -5, -10, -6, -14, -8, -5, -7, -9, -9, -9, -9, -8,
                -10, -9, -8, -11, -18, -6, -7, -6, -9, -4, -6, -9, -8, -9, -7, -7, -6, -7, -7, -7, -5, -7, -6, -9, -7,
                -6, -6
        };
        swayX = new int[]{1000, 1000, -17, -19, -22, -21, -16, -8, 3, 10, 14, 12, 10};
        swayY = new int[]{1000, 1000, 27, 26, 22, 18, 13, 11, 13, 17, 22, 25, 26};
        menuItems = new Vector();
        menuStatusList = new Vector();
        pendingMenuStatus = new Vector();
    }

    /**
     * Nulls the images, sway tables, slot tables and shared vectors, leaving the other shift and
     * tier tables in place.
     */
    public static void staticSuperCleaningRoutine() {
        slotDeltas = null;
        slotOffsets = null;
        avatarImage = null;
        hostIcon = null;
        vipIcon = null;
        emptyIcon = null;
        swayX = null;
        swayY = null;
        normalSprite = null;
        altSprite = null;
        menuItems = null;
        menuStatusList = null;
        pendingMenuStatus = null;
        canvasWidth = 0;
        canvasHeight = 0;
    }
}
