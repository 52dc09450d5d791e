/*
 * Base for a screen object built from up to ten panels of sprites, drawn back to front, which can
 * glide to a new position along an arc. update runs once per tick. It advances every panel, keeps
 * dirty set until every sprite has loaded and then recomputes the hit box, and moves x and y along
 * any running tween. It returns 2 on the tick a tween ends, or after jumpTo or an interrupted
 * tween. The private bounds rect is relative to the anchor at x, y; getLeft, getRight2 and
 * containsPoint shift it to screen positions. timedMode is shared by all instances and set by the
 * two static routines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public abstract class TweenGroup extends Rect {
    private AnimatedGroup[] panels;
    private int panelCount;
    protected int x2;
    protected String text = "";
    protected boolean pressed;
    protected boolean dirty;
    protected SpriteView activePanel;
    private boolean enabled = true;
    protected boolean visible = true;
    protected boolean ready;
    protected int count;
    protected Vector listeners = new Vector();

    // Animation state
    private static int timedMode;
    private int activeMode;
    private boolean tweening;
    private double animSpeed;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private double accelA;
    private double accelB;
    private double deltaX;
    private int steps;
    private int step;
    private long tweenStart;
    private long tweenDuration;
    private boolean finished;
    private Rect bounds;

    protected int mode;

    static {
        CalraRel.classLoaded("bx");
        timedMode = 1;
    }

    public TweenGroup() {
        this.steps = 30;
        this.bounds = new Rect();
        this.mode = 0;
        // addPanel stores into this array without growing it, so it holds at most ten panels.
        this.panels = new AnimatedGroup[10];
        this.width = 30;
        this.height = 30;
    }

    public final AnimatedGroup addPanel(AnimatedGroup panel) {
        this.panels[this.panelCount] = panel;
        this.panelCount++;
        // After the add, the count is at least 1, so this resolves to the first sprite of panel 0,
        // or null when panel 0 is null; it does not follow the panel just added.
        this.activePanel = 
            (0 > this.panelCount - 1 ? null : this.panels[0]) == null ? null : 
                (0 > this.panelCount - 1 ? null : this.panels[0]).getItem(0);
        this.recomputeBounds();
        return panel;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int getObjectType() {
        return this.count;
    }

    public final void setX(int x2) {
        this.x2 = x2;
    }

    public final int getX2() {
        return this.x2;
    }

    public void setText(String text) {
        this.text = TextWrapper.normalizeText(text);
    }

    public final String getText() {
        return this.text;
    }

    public void paintPanels(Graphics g, int x, int y) {
        // Reverse order draws panel 0 last, so the panel that sortPanels places first ends up on
        // top.
        for (int i = this.panelCount - 1; i >= 0; i--) {
            this.panels[i].paint(g, x + this.x, y + this.y);
        }
    }

    public void clearPanels() {
        for (int i = 0; i < this.panelCount; i++) {
            this.panels[i] = null;
        }
        this.panelCount = 0;
    }

    public int update() {
        boolean waiting = false;
        int result = 0;

        for (int i = 0; i < this.panelCount; i++) {
            this.panels[i].advanceAnimation();

            // Loading is checked only while dirty, and the check stops at the first panel that is
            // empty or holds an unloaded sprite; animations still advance on every panel.
            if (this.dirty && !waiting) {
                int itemCount = this.panels[i].getItemCount();
                if (itemCount == 0) {
                    waiting = true;
                    continue;
                }

                for (int j = 0; j < itemCount; j++) {
                    if (!this.panels[i].getItem(j).isLoaded()) {
                        waiting = true;
                    }
                }
            }
        }

        if (this.dirty) {
            // dirty clears only when a full pass finds everything loaded, and only then is the hit
            // box rebuilt from the panels' bounds.
            this.dirty = waiting;
            if (!waiting) {
                this.recomputeBounds();
            }
        }

        if (this.tweening) {
            // tweenTo always copies timedMode into activeMode, so the step branch runs only if
            // timedMode has changed since then, for example after staticSuperCleaningRoutine.
            if (this.activeMode == timedMode) {
                // Time-based linear/arc tween
                long elapsed = System.currentTimeMillis() - this.tweenStart;
                // progress is horizontal distance along the path by elapsed time: deltaX 100, 300
                // ms of 600 gives 50. y follows the parabola accelA*p*p + accelB*p, with the sign
                // flipped for screen coordinates; with deltaX 0, y goes straight at an even pace.
                double progress = this.deltaX * (double) elapsed / this.tweenDuration;
                this.x = this.startX + (int) progress;
                // Worked arc: from (0, 100) to (100, 100) with automatic height, accelA is -0.016
                // and accelB is 1.6. At progress 50, y is 100 - (-40 + 80) = 60, a peak 40 pixels
                // above the start.
                this.y = this.deltaX == 0 ? this.startY + (int) ((this.targetY - this.startY) * elapsed / this.tweenDuration)
                        : this.startY - (int) (this.accelA * progress * progress + this.accelB * progress);
                this.step++;

                // Once the duration has passed, the position snaps to the exact target, so
                // rounding cannot leave it short.
                if (elapsed >= this.tweenDuration) {
                    this.finishTween();
                    result = 2;
                }
            } else {
                // Step-based tween
                this.x = this.startX + this.step * (this.targetX - this.startX) / this.steps;
                // With steps 30, start 0 and target 60, step 15 gives 30; the target is reached on
                // the tick where step equals steps.
                this.y = this.startY + this.step * (this.targetY - this.startY) / this.steps;

                if (this.step >= this.steps) {
                    this.finishTween();
                    result = 2;
                } else {
                    this.step++;
                }
            }

            if (result != 0) {
                return result;
            }
        }

        // Set by jumpTo or by tweenTo cutting a running tween short; it is reported as 2 once and
        // then cleared.
        if (this.finished) {
            this.finished = false;
            return 2;
        }

        return 0;
    }

    public final boolean isFinished() {
        // Returns dirty, which layoutPanels sets and update clears once every sprite has loaded.
        return this.dirty;
    }

    public final void setAnimated(boolean pressed) {
        this.pressed = pressed;
    }

    public final void layoutPanels() {
        // Works only after setAnimated(true). It clears that flag and sets dirty, so update waits
        // for the refreshed images before recomputing bounds.
        if (!this.pressed) return;

        for (int i = 0; i < this.panelCount; i++) {
            this.panels[i].refreshImages();
        }

        this.pressed = false;
        this.dirty = true;
    }

    public final void sortPanels() {
        if (this.panelCount < 2) return;

        int prevDepth = 0;
        int[] groupSizes = new int[this.panelCount];
        int groupIdx = 0;

        // Sorts by depth, highest first, and counts runs of equal depth. For example, depths 1, 3,
        // 3, 2 become 3, 3, 2, 1, with group sizes 2, 1, 1; each pass swaps in any later panel
        // deeper than the one currently at i.
        for (int i = 0; i < this.panelCount; i++) {
            int depth = this.panels[i].getDepth();

            for (int j = i + 1; j < this.panelCount; j++) {
                int otherDepth = this.panels[j].getDepth();
                if (otherDepth > depth) {
                    AnimatedGroup tmp = this.panels[j];
                    this.panels[j] = this.panels[i];
                    this.panels[i] = tmp;
                    depth = otherDepth;
                }
            }

            if (i > 0 && depth != prevDepth) {
                groupIdx++;
            }
            groupSizes[groupIdx]++;
            prevDepth = depth;
        }

        // Sub-sort within each depth group by opacity
        int pos = 0;
        int group = 0;
        while (pos < this.panelCount) {
            // A group of one needs no sorting; every counted group holds at least one panel, so
            // pos moves past exactly that group.
            if (groupSizes[group] < 2) {
                pos++;
                group++;
                continue;
            }

            int end = pos + groupSizes[group];
            // Within a group, higher opacity moves toward the front of the array and is therefore
            // painted later, on top.
            for (int i = pos; i < end; i++) {
                int opacity = this.panels[i].getOpacity();
                for (int j = i + 1; j < end; j++) {
                    int otherOpacity = this.panels[j].getOpacity();
                    if (otherOpacity > opacity) {
                        AnimatedGroup tmp = this.panels[j];
                        this.panels[j] = this.panels[i];
                        this.panels[i] = tmp;
                        opacity = otherOpacity;
                    }
                }
            }

            pos = end;
            group++;
        }
    }

    public final void collectNames(Vector names) {
        for (int i = 0; i < this.panelCount; i++) {
            AnimatedGroup panel = this.panels[i];
            int itemCount = panel.getItemCount();

            for (int j = 0; j < itemCount; j++) {
                SpriteView sv = panel.getItem(j);
                String name = sv.getSourceName();
                // Adds each distinct non-null sprite source name once, also skipping names already
                // in the caller's vector.
                if (name != null && names.indexOf(name) < 0) {
                    names.addElement(name);
                }
            }
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public boolean isActive() {
        return this.listeners.isEmpty() ? false : true;
    }

    public final void tweenTo(int targetX, int targetY, int tweenType, int duration) {
        // Finish any active tween first
        if (this.tweening) {
            // An interrupted tween snaps to its old target and sets finished, so update still
            // reports its end.
            this.finished = true;
            this.finishTween();
        }

        // If the object is already at the target, no new tween starts; finished may still be set
        // from the step above.
        if (targetX == this.x && targetY == this.y) return;

        this.finished = false;
        this.startX = this.x;
        this.startY = this.y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.tweenDuration = duration;

        // -1 selects the default duration of 600 ms.
        if (this.tweenDuration == -1L) {
            this.tweenDuration = 600L;
        }

        this.animSpeed = tweenType;
        this.deltaX = this.targetX - this.startX;

        // Automatic arc height comes from the horizontal distance: 60 pixels gives 30, and
        // anything over 80 gives 40.
        if (this.animSpeed == -1.0) {
            this.animSpeed = Math.abs(this.deltaX);
            if (this.animSpeed > 80.0) {
                this.animSpeed = 40.0;
            } else {
                this.animSpeed /= 2.0;
            }
        }

        this.step = 1;

        // Calculate parabolic arc for natural motion
        double speed = this.animSpeed < 0.1 ? 0.1 : this.animSpeed;
        double startXd = this.startX;
        double startYd = this.startY;
        double targetXd = this.targetX;
        double deltaXd = targetXd - startXd;
        double deltaYd = -(this.targetY - startYd);

        // deltaYd is the rise toward the target, with screen y flipped. A rising target adds its
        // height, so the peak, which lies speed above the start, is at least as high as the target
        // and the square root stays real.
        if (deltaYd > 0.0) {
            speed += deltaYd;
        }

        // The two roots give two parabolas through both end points; the one whose top lies between
        // start and target x is chosen. deltaX of zero gives no parabola: update moves y straight.
        double sqrtDisc = Math.sqrt(1.0 - deltaYd / speed);
        // The parabola y = a*p*p + b*p with a = -b*b/(4*speed) peaks at height speed. Making it
        // pass through (deltaX, deltaYd) gives b = 2*speed*(1 ± sqrtDisc)/deltaX, the two roots
        // computed here.
        double arcA = (sqrtDisc + 1.0) * speed * 2.0 / deltaXd;
        double arcB = (1.0 - sqrtDisc) * speed * 2.0 / deltaXd;
        double arcCa = -(arcA * arcA) / (speed * 4.0);
        double arcCb = -(arcB * arcB) / (speed * 4.0);
        double apex = -arcA / (2.0 * arcCa) + startXd;
        double endX = Math.max(startXd, deltaXd + startXd);

        if (apex >= Math.min(startXd, deltaXd + startXd) && apex <= endX) {
            this.accelA = arcCa;
            this.accelB = arcA;
        } else {
            this.accelA = arcCb;
            this.accelB = arcB;
        }

        this.activeMode = timedMode;
        this.tweening = true;
        this.tweenStart = System.currentTimeMillis();
    }

    private void finishTween() {
        this.x = this.targetX;
        this.y = this.targetY;
        this.tweening = false;
    }

    public final void jumpTo(int x, int y) {
        this.x = x;
        this.y = y;
        this.finished = true;
    }

    public final void setBounds(int width, int height) {
        // Anchor-relative box with the anchor at the bottom centre: width 20 and height 30 give
        // (-10, -30) sized 20 x 30. The next recomputeBounds replaces it with the union of the
        // panel bounds.
        this.bounds.setBounds(-width / 2, -height, width, height);
    }

    private void recomputeBounds() {
        // With no panels, the previous box is kept.
        if (this.panelCount == 0) return;

        Rect first = this.panels[0].getBounds(true);
        int left = first.getX();
        int top = first.getY();
        int right = first.getRight();
        int bottom = first.getBottom();

        for (int i = 1; i < this.panelCount; i++) {
            Rect panelBounds = this.panels[i].getBounds(true);
            if (panelBounds.getX() < left) left = panelBounds.getX();
            if (panelBounds.getY() < top) top = panelBounds.getY();
            if (panelBounds.getRight() > right) right = panelBounds.getRight();
            if (panelBounds.getBottom() > bottom) bottom = panelBounds.getBottom();
        }

        // Union of all panel boxes; for example, panels spanning x -10 to 10 and 0 to 30 give a
        // left edge of -10 and a width of 40.
        this.bounds.setBounds(left, top, right - left, bottom - top);
    }

    public final int getLeft() {
        return this.x + this.bounds.getX();
    }

    public final int getRight2() {
        return this.x + this.bounds.getRight();
    }

    public final boolean containsPoint(int px, int py, int offX, int offY) {
        int drawX = this.x + offX;
        int drawY = this.y + offY;
        // Shifts the box to screen space for the test and shifts it back, because the box must
        // stay anchor-relative for later calls.
        this.bounds.move(drawX, drawY);
        boolean hit = this.bounds.contains(px, py);
        this.bounds.move(-drawX, -drawY);
        return hit;
    }

    public final int getMode() {
        return this.mode;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bx");
        timedMode = 1;
    }

    public static void staticSuperCleaningRoutine() {
        // Resets timedMode to 0; staticClinitSuperClone sets it back to 1, and tweenTo copies that
        // value into each new tween.
        timedMode = 0;
    }
}
