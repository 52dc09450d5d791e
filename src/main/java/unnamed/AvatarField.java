/*
 * Shows a fixed 75 by 75 tile with a body image and a head image stacked on top, chosen by head
 * and body ids. setAvatar clamps the ids, loads both images from ImageCache2 and takes the
 * stacking offsets from the TableSeat tables, which paint then reads. update passes the current
 * ids and edit flags to the avatar picker opened through GalaxyCanvas. onOpen and onClose set the
 * pressed flag that paint outlines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class AvatarField extends Node implements Listener {
    private boolean pressed;
    private String fieldName;
    private int head;
    private int body;
    private boolean changeHead;
    private boolean changeBody;
    private boolean showDefault;
    private Icon headSprite;
    private Icon bodySprite;
    private int stackOffset;
    private int baseOffset;

    static {
        CalraRel.classLoaded("dg");
    }

    public AvatarField(String fieldName, int head, int body, boolean changeHead, boolean changeBody, boolean showDefault, Screen screen) {
        super(screen);
        this.fieldName = fieldName;
        this.changeHead = changeHead;
        this.changeBody = changeBody;
        this.showDefault = showDefault;
        // setAvatar runs last because it reads showDefault, which is assigned just above.
        this.setAvatar(head, body);
    }

    /**
     * The width argument is ignored; the tile is placed 4 px below y at a fixed size.
     */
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
        // The picker id joins a prefix and the field name, so field "look" gives "browser_look".
        galaxy.GalaxyCanvas.instance.openAvatarPicker("browser_" + this.fieldName, this.head, this.body, this.changeHead, this.changeBody, this.showDefault);
    }

    public final String getTitle() {
        return this.fieldName;
    }

    public final String getHint() {
        String hint = "";
        // For example head 12 and body 3 give the hint "12:3".
        hint = hint + this.head + ":" + this.body;
        return hint;
    }

    public final void paint(Graphics g) {
        this.bounds.fillRoundedBox(g, 10, 10, 8947848);

        if (this.pressed) {
            this.bounds.drawOutline(g, -2, -2, galaxy.Theme.colorFaceDefault);
        }

        int midX = this.bounds.getX() + this.bounds.getWidth2() / 2;
        // The body's bottom edge sits 5 px above the tile bottom and is centred horizontally.
        int bodyY = this.bounds.getBottom() - 5;

        this.bodySprite.draw(g, midX, bodyY, Graphics.HCENTER | Graphics.BOTTOM);

        // The head sprite is drawn raised by the stack offset so it sits on the body sprite.
        int headY = bodyY - this.stackOffset;
        this.headSprite.draw(g, midX, headY, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Without showDefault a field never keeps 0, so it never gets the default images; negative values
     * choose a random part.
     */
    public final void setAvatar(int id, int body) {
        if (!this.showDefault) {
            if (id == 0) {
                id = 1;
            }
            if (body == 0) {
                body = 1;
            }
        }

        int headpos = id;
        int bodypos = body;
        // Heads are limited to 1-49 and bodies to 1-51; values at or above the limit are set to
        // the limit.
        if (id < 0) {
            headpos = 1 + galaxy.Utils.randomBelow(49);
            // The random pick is stored back, so getHint and update report the chosen head.
            id = headpos;
        } else if (id == 0) {
            // Head id 0 is kept as 0 but loads the default slot image.
            headpos = ImageCache2.headDefaultSlot;
        } else if (id >= 49) {
            id = 49;
            headpos = 49;
        }

        if (body < 0) {
            bodypos = 1 + galaxy.Utils.randomBelow(51);
            body = bodypos;
        } else if (body == 0) {
            bodypos = ImageCache2.bodyDefaultSlot;
        } else if (body >= 51) {
            body = 51;
            bodypos = 51;
        }

        this.head = id;
        this.body = body;

        // Id 0 gives index -1, which skips the table lookups below.
        int headIndex = id - 1;
        int bodyIndex = body - 1;

        this.headSprite = ImageCache2.getHeadImage(headpos);
        this.bodySprite = ImageCache2.getBodyImage(bodypos);

        // The base offset comes from a size table indexed from one; the head is stacked on that
        // offset plus its own anchor offset.
        if (body == 0) {
            this.baseOffset = this.bodySprite.getHeight();
        } else if (bodyIndex >= 0) {
            // For example body 3 reads sizeTable[2]; head 5 then gives stackOffset
            // anchorOffsets[4] plus that value.
            this.baseOffset = TableSeat.sizeTable[bodyIndex];
        }

        if (id == 0) {
            // Default head 0 sits directly on the base offset with no anchor added.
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
