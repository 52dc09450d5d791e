package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class BrowserLink extends Node implements Listener {
    private boolean pressed;
    private String target;
    private int cellX;
    private int cellY;
    private boolean newWindow;
    private boolean modal;
    private boolean persistent;
    private Icon topSprite;
    private Icon baseSprite;
    private int stackOffset;
    private int baseOffset;

    static {
        CalraRel.classLoaded("dg");
    }

    public BrowserLink(String target, int cellX, int cellY, boolean newWindow, boolean modal, boolean persistent, Screen screen) {
        super(screen);
        this.target = target;
        this.newWindow = newWindow;
        this.modal = modal;
        this.persistent = persistent;
        this.setCell(cellX, cellY);
    }

    public final void layout(int x, int y, int width) {
        this.bounds.setPosition(x, y + 4);
        this.bounds.setSize(75, 75);
    }

    public final void onOpen() {
        this.pressed = true;
    }

    public final void onClose() {
        this.pressed = false;
    }

    public final void update() {
        galaxy.GalaxyCanvas.instance.openBrowserPanel("browser_" + this.target, this.cellX, this.cellY, this.newWindow, this.modal, this.persistent);
    }

    public final String getTitle() {
        return this.target;
    }

    public final String getHint() {
        String hint = "";
        hint = hint + this.cellX + ":" + this.cellY;
        return hint;
    }

    public final void paint(Graphics g) {
        this.bounds.fillRoundedBox(g, 10, 10, 8947848);

        if (this.pressed) {
            this.bounds.drawOutline(g, -2, -2, galaxy.Theme.colorFaceDefault);
        }

        int midX = this.bounds.getX() + this.bounds.getWidth2() / 2;
        int bodyY = this.bounds.getBottom() - 5;

        this.baseSprite.draw(g, midX, bodyY, Graphics.HCENTER | Graphics.BOTTOM);

        // The top sprite is drawn raised by the stack offset so it sits on the base sprite.
        int headY = bodyY - this.stackOffset;
        this.topSprite.draw(g, midX, headY, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Non-persistent links never keep 0, so they never get the default images; negative values
     * choose a random part.
     */
    public final void setCell(int id, int cellY) {
        if (!this.persistent) {
            if (id == 0) {
                id = 1;
            }
            if (cellY == 0) {
                cellY = 1;
            }
        }

        int headpos = id;
        int bodypos = cellY;
        // Heads are limited to 1-49 and bodies to 1-51; values at or above the limit are set to
        // the limit.
        if (id < 0) {
            headpos = 1 + galaxy.Utils.randomBelow(49);
            id = headpos;
        } else if (id == 0) {
            headpos = ImageCache2.headDefaultSlot;
        } else if (id >= 49) {
            id = 49;
            headpos = 49;
        }

        if (cellY < 0) {
            bodypos = 1 + galaxy.Utils.randomBelow(51);
            cellY = bodypos;
        } else if (cellY == 0) {
            bodypos = ImageCache2.bodyDefaultSlot;
        } else if (cellY >= 51) {
            cellY = 51;
            bodypos = 51;
        }

        this.cellX = id;
        this.cellY = cellY;

        int headIndex = id - 1;
        int bodyIndex = cellY - 1;

        this.topSprite = ImageCache2.getHeadImage(headpos);
        this.baseSprite = ImageCache2.getBodyImage(bodypos);

        // The base offset comes from a size table indexed from one; the head is stacked on that
        // offset plus its own anchor offset.
        if (cellY == 0) {
            this.baseOffset = this.baseSprite.getHeight();
        } else if (bodyIndex >= 0) {
            this.baseOffset = TableSeat.sizeTable[bodyIndex];
        }

        if (id == 0) {
            this.stackOffset = this.baseOffset;
        } else if (headIndex >= 0) {
            this.stackOffset = TableSeat.anchorOffsets[headIndex] + this.baseOffset;
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dg");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
