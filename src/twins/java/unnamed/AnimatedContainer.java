/*
 * Holds up to ten Slot children drawn at the container's position, keeps the union of their bounds
 * for hit testing, and can move itself toward a target over time. Callers drive it by calling
 * update once per frame. Each update advances every child, clears layoutPending and rebuilds
 * bounds once every child sprite reports loaded, and steps any running move. It returns 2 on the
 * frame a move ends or after jumpTo, and 0 otherwise. requestLayout followed by applyLayout
 * restarts the loading wait, and the static animMode, shared by all instances, is read both when a
 * move starts and on every step.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public abstract class AnimatedContainer extends Rect {
    /**
     * Fixed capacity of 10; only indexes below childCount hold live children.
     */
    private Slot[] children;
    private int childCount;
    protected int index;
    protected String label = "";
    protected boolean needsRefresh;
    protected boolean layoutPending;
    /**
     * Sprite 0 of the slot at index 0, refreshed by every addChild and left unchanged by
     * clearChildren.
     */
    protected Sprite firstChild;
    private boolean enabled = true;
    protected boolean visible = true;
    protected boolean focused;
    protected int pageSize;
    protected Vector pending = new Vector();
    /**
     * Copied into animState by animateTo and compared with it in update. Equal values select the
     * timed arc; a change while a move runs switches that move to the 30-step linear path.
     */
    private static int animMode;
    private int animState;
    private boolean animating;
    private double animSpeed;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private double curveA;
    private double curveB;
    private double deltaX;
    /**
     * Frame count for the linear path, which moves 1/30 of the distance on each update call.
     */
    private int steps = 30;
    private int stepIndex;
    private long animStart;
    private long duration;
    private boolean finishedFlag;
    /**
     * Child-union box relative to the container's x and y; hitTest shifts it to absolute
     * coordinates and back.
     */
    private Rect bounds = new Rect();
    protected int tag = 0;

    public AnimatedContainer() {
        this.children = new Slot[10];
        this.width = 30;
        this.height = 30;
    }

    /**
     * Appends without a capacity check, so an eleventh child throws
     * ArrayIndexOutOfBoundsException. Bounds are recomputed at once from the child bounds as they
     * stand now.
     */
    public final Slot addChild(Slot slot) {
        this.children[this.childCount] = slot;
        ++this.childCount;
        // childCount is at least 1 here, so this always takes the slot at index 0.
        Slot first = 0 > this.childCount - 1 ? null : this.children[0];
        this.firstChild = first == null ? null : first.getSprite(0);
        this.updateBounds();
        return slot;
    }

    public final boolean isFocused() {
        return this.focused;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int getPageSize() {
        return this.pageSize;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public void setLabel(String label) {
        this.label = TextFormatter.transliterate(label);
    }

    public final String getLabel() {
        return this.label;
    }

    public void paint(Graphics g, int depth, int offset) {
        // Paints from the last child to the first, so index 0 is drawn last and ends on top; child
        // offsets add the container's x and y.
        for(int i = this.childCount - 1; i >= 0; --i) {
            this.children[i].paint(g, depth + this.x, offset + this.y);
        }

    }

    /**
     * Drops the references and resets the count; bounds and firstChild keep their previous values.
     */
    public void clearChildren() {
        for(int i = 0; i < this.childCount; ++i) {
            this.children[i] = null;
        }

        this.childCount = 0;
    }

    public int update() {
        boolean waiting = false;

        for(int i = 0; i < this.childCount; ++i) {
            this.children[i].advance();
            // The first child with no sprites or with an unloaded sprite sets waiting. Later
            // children are still advanced but no longer checked.
            if (this.layoutPending && !waiting) {
                int frameCount = this.children[i].getSpriteCount();
                if (frameCount == 0) {
                    waiting = true;
                    continue;
                }

                for(int f = 0; f < frameCount; ++f) {
                    if (!this.children[i].getSprite(f).isLoaded()) {
                        waiting = true;
                    }
                }
            }
        }

        // layoutPending stays set until a pass finds every sprite loaded; only then are bounds
        // rebuilt from the loaded sizes.
        if (this.layoutPending) {
            this.layoutPending = waiting;
            if (!waiting) {
                this.updateBounds();
            }
        }

        int result;
        if (this.animating) {
            boolean done;
            // Arc mode, which is what animateTo sets: x moves linearly with elapsed time and y
            // follows the fitted parabola, or a straight line when deltaX is 0. Returns 2 on the
            // frame that finishes.
            if (this.animState == animMode) {
                long elapsed = System.currentTimeMillis() - this.animStart;
                double t = this.deltaX * elapsed / this.duration;
                this.x = this.startX + (int)t;
                this.y = this.deltaX == 0.0D ? this.startY + (int)((this.targetY - this.startY) * elapsed / this.duration)
                        : this.startY - (int)(this.curveA * t * t + this.curveB * t);
                ++this.stepIndex;
                done = elapsed >= this.duration;
                if (done) {
                    this.finishAnimation();
                    result = 2;
                } else {
                    result = 0;
                }
            } else {
                // Linear path, taken only when animMode has changed since animateTo. stepIndex
                // runs from 1 to 30, so a move from x 0 to 60 gives 2, 4, ... 60. The frame where
                // stepIndex reaches 30 snaps to the target and returns 2.
                this.x = this.startX + this.stepIndex * (this.targetX - this.startX) / this.steps;
                this.y = this.startY + this.stepIndex * (this.targetY - this.startY) / this.steps;
                done = this.stepIndex >= this.steps;
                if (done) {
                    this.finishAnimation();
                    result = 2;
                } else {
                    ++this.stepIndex;
                    result = 0;
                }
            }

            // A finished move returns here, so any finishedFlag is left for a later call.
            if (result != 0) {
                return result;
            }
        }

        // finishedFlag, set by jumpTo or by animateTo cutting a move short, yields a single 2 and
        // is then cleared.
        if (this.finishedFlag) {
            this.finishedFlag = false;
            return 2;
        } else {
            return 0;
        }
    }

    public final boolean isBusy() {
        return this.layoutPending;
    }

    /**
     * Only marks the container; isRoot is not read, and nothing changes until applyLayout.
     */
    public final void requestLayout(boolean isRoot) {
        this.needsRefresh = true;
    }

    /**
     * Flushes every child and arms layoutPending so update waits for sprites again. Does nothing
     * unless requestLayout was called since the last apply.
     */
    public final void applyLayout() {
        if (this.needsRefresh) {
            for(int i = 0; i < this.childCount; ++i) {
                this.children[i].flush();
            }

            this.needsRefresh = false;
            this.layoutPending = true;
        }
    }

    /**
     * Orders children by descending getPriority, then by descending getOrder within each run of
     * equal priority. With paint's reverse order, the highest priority draws last. Example:
     * priorities 1, 3, 3 become 3, 3, 1 with run lengths 2 and 1, and only the first run is
     * re-sorted by order.
     */
    public final void sortChildren() {
        if (this.childCount >= 2) {
            int[] buckets = new int[this.childCount];
            int prio = 0;
            int bucket = 0;

            int j;
            int p;
            int i;
            // Each pass swaps the largest remaining priority into index i, and curPrio ends as
            // that maximum.
            for(i = 0; i < this.childCount; ++i) {
                int curPrio = this.children[i].getPriority();

                for(j = i + 1; j < this.childCount; ++j) {
                    p = this.children[j].getPriority();
                    if (p > curPrio) {
                        Slot tmp = this.children[j];
                        this.children[j] = this.children[i];
                        this.children[i] = tmp;
                        curPrio = p;
                    }
                }

                // A new run starts whenever the priority at i differs from the one before it;
                // buckets[bucket] counts that run's length.
                if (i > 0 && curPrio != prio) {
                    ++bucket;
                }

                ++buckets[bucket];
                prio = curPrio;
            }

            i = 0;

            // within each run of equal priority, order by descending order value
            for(int idx = 0; i < this.childCount; ++idx) {
                // Runs of length 1 need no ordering; j is the exclusive end of the run that starts
                // at i.
                if (buckets[idx] >= 2) {
                    j = i + buckets[idx];

                    for(p = i; p < j; ++p) {
                        int curOrder = this.children[p].getOrder();

                        for(int k = p + 1; k < j; ++k) {
                            int order = this.children[k].getOrder();
                            if (order > curOrder) {
                                Slot t = this.children[k];
                                this.children[k] = this.children[p];
                                this.children[p] = t;
                                curOrder = order;
                            }
                        }
                    }
                }

                i += buckets[idx];
            }

        }
    }

    /**
     * Adds each non-null frame name from every child's sprites and skips names already in out by
     * equals, so a name repeated across children appears once.
     */
    public final void collectLabels(Vector out) {
        for(int i = 0; i < this.childCount; ++i) {
            Slot child = this.children[i];
            int frameCount = child.getSpriteCount();

            for(int j = 0; j < frameCount; ++j) {
                Sprite frame = child.getSprite(j);
                String label = frame.getFrameName();
                if (label != null && out.indexOf(label) < 0) {
                    out.addElement(label);
                }
            }
        }

    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Reports on the pending Vector only; the children array is not consulted.
     */
    public boolean hasChildren() {
        return !this.pending.isEmpty();
    }

    /**
     * Starts a timed arc from the current position to the target, with its apex v0 above the
     * start. Passing -1 as duration gives 600 ms, and passing -1 as speed derives it from the
     * horizontal distance. Example: from (0,100) to (40,100) with both -1, speed is 40/2 = 20 and
     * the curve's height is 2t - 0.05t². That peaks 20 above the start at t = 20 and returns to
     * the start height at t = 40.
     */
    public final void animateTo(int targetX, int targetY, int speed, int duration) {
        // A move already running is snapped to its target, and finishedFlag makes the next update
        // report 2 for it.
        if (this.animating) {
            this.finishedFlag = true;
            this.finishAnimation();
        }

        // When the target equals the current position no move starts, and a finishedFlag set just
        // above is kept.
        if (targetX != this.x || targetY != this.y) {
            this.finishedFlag = false;
            this.startX = this.x;
            this.startY = this.y;
            this.targetX = targetX;
            this.targetY = targetY;
            this.duration = (long)duration;
            if (this.duration == -1L) {
                this.duration = 600L;
            }

            this.animSpeed = (double)speed;
            this.deltaX = (double)(this.targetX - this.startX);
            // Derived speed is the distance capped at 40, or half the distance when it is 40 or
            // less: 100 gives 40 and 30 gives 15.
            if (this.animSpeed == -1.0D) {
                this.animSpeed = Math.abs(this.deltaX);
                if (this.animSpeed > 40.0D) {
                    this.animSpeed = 40.0D;
                } else {
                    this.animSpeed /= 2.0D;
                }
            }

            this.stepIndex = 1;
            double v0 = this.animSpeed;
            // The 0.1 floor keeps v0 away from zero, which the divisions below need.
            if (v0 < 0.1D) {
                v0 = 0.1D;
            }

            // fit a parabolic arc from the start to the target with the given apex height
            double fx = (double)this.startX;
            double fy = (double)this.startY;
            double dx = (double)this.targetX - fx;
            double dy = -((double)this.targetY - fy);
            // dy is positive when the target is above the start on screen. Adding it keeps q = 1 -
            // dy/v0 above zero, so the square root stays real, and the apex then sits at the
            // original v0 above the target.
            if (dy > 0.0D) {
                v0 += dy;
            }

            // The two roots give two candidate parabolas. The one whose vertex lies between the
            // start and target x is used. A horizontal distance of 0 gives no parabola: update moves
            // y straight.
            double q = 1.0D - dy / v0;
            double root = Math.sqrt(q);
            double t1 = (root + 1.0D) * v0 * 2.0D / dx;
            double t2 = (1.0D - root) * v0 * 2.0D / dx;
            double a1 = -(t1 * t1) / (v0 * 4.0D);
            double a2 = -(t2 * t2) / (v0 * 4.0D);
            double peak = -t1 / (a1 * 2.0D) + fx;
            double xMin = Math.min(fx, fx + dx);
            double xMax = Math.max(fx, fx + dx);
            if (peak >= xMin && peak <= xMax) {
                this.curveA = a1;
                this.curveB = t1;
            } else {
                this.curveA = a2;
                this.curveB = t2;
            }

            // Storing the current animMode ties this move to the arc branch in update for as long
            // as animMode stays the same.
            this.animState = animMode;
            this.animating = true;
            this.animStart = System.currentTimeMillis();
        }
    }

    /**
     * Snaps to the target and leaves finishedFlag as the caller set it.
     */
    private void finishAnimation() {
        this.x = this.targetX;
        this.y = this.targetY;
        this.animating = false;
    }

    /**
     * Moves at once without touching a running move; finishedFlag makes the next update return 2.
     */
    public final void jumpTo(int x, int y) {
        this.x = x;
        // y is set to the y argument.
        this.y = y;
        this.finishedFlag = true;
    }

    public final void setBoundsSize(int w, int h) {
        // Centres the bounds horizontally on the origin and places them above it.
        this.bounds.set(-w / 2, -h, w, h);
    }

    /**
     * Union of all child boxes from getBounds(true); with no children the previous bounds, such as
     * those from setBoundsSize, are kept.
     */
    private void updateBounds() {
        if (this.childCount != 0) {
            Rect b = this.children[0].getBounds(true);
            int minX = b.getLeft();
            int minY = b.getTop();
            int maxX = b.getRight();
            int maxY = b.getBottom();

            for(int i = 1; i < this.childCount; ++i) {
                b = this.children[i].getBounds(true);
                if (b.getLeft() < minX) {
                    minX = b.getLeft();
                }

                if (b.getTop() < minY) {
                    minY = b.getTop();
                }

                if (b.getRight() > maxX) {
                    maxX = b.getRight();
                }

                if (b.getBottom() > maxY) {
                    maxY = b.getBottom();
                }
            }

            this.bounds.set(minX, minY, maxX - minX, maxY - minY);
        }
    }

    public final int getBoundsLeft() {
        return this.x + this.bounds.getLeft();
    }

    public final int getBoundsRight() {
        return this.x + this.bounds.getRight();
    }

    /**
     * Tests a point against the bounds placed at x + offsetX, y + offsetY. The box is moved back
     * afterwards so later callers see the relative box again.
     */
    public final boolean hitTest(int px, int py, int offsetX, int offsetY) {
        int dx = this.x + offsetX;
        int dy = this.y + offsetY;
        this.bounds.move(dx, dy);
        boolean result = this.bounds.contains(px, py);
        this.bounds.move(-dx, -dy);
        return result;
    }

    public final int getTag() {
        return this.tag;
    }

    /**
     * Re-runs the static setup, restoring animMode to 1. After staticSuperCleaningRoutine sets it
     * to 0, moves started before it take the linear path.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("as");
        animMode = 1;
    }

    public static void staticSuperCleaningRoutine() {
        animMode = 0;
    }

    static {
        CalraRel.classLoaded("as");
        animMode = 1;
    }
}
