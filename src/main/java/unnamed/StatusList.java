/*
 * Shows a menu of status texts whose rows are keyed for SmilePicker. When the selected row is
 * above index 0, it draws a blinking icon on that row and lets the user clear or restore that
 * row's text, or edit it. pollUpdate acts on key states while the menu is neither active nor
 * highlighted, and side-zone taps from handlePointer reach it as keys 1024 and 2048. Editing opens
 * the shared text box with this list as its callback, and onEvent applies the result. Once the
 * menu is active or highlighted, empty items are refilled from saved texts, everything is saved,
 * and 2 is returned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GalaxyCanvas;
import galaxy.GameMidlet;
import galaxy.Messages;
import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

/**
 * Dialog for selection of one of the default status messages.
 */
public final class StatusList extends ScrollableMenu implements ItemCallback {

    /**
     * Shared by every instance. loadIcon must have run before paint, and
     * staticSuperCleaningRoutine clears it.
     */
    private static Icon statusIcon;

    static {
        CalraRel.classLoaded("cl");
    }

    public StatusList(KeyState ks) {
        super(ks);
        loadIcon();
        dirty = true;
    }

    public static void loadIcon() {
        statusIcon = Theme.getSprite(Theme.buttonIndex);
    }

    public final int paint(Graphics g) {
        int headerHeight = super.paint(g);
        if (headerHeight == -1) {
            return -1;
        }

        // Gives the top of the selected row. For example, with getPreferredWidth() 20,
        // selectedIndex 4, scrollPos 2 and rowSpacing 16, contentY is 52, and the icon is drawn 8
        // px lower.
        this.contentY = this.getPreferredWidth() + (this.selectedIndex - this.scrollPos) * this.rowSpacing;

        if (this.selectedIndex > 0) {
            // Blinking icon: shown for 1.5 s of every 2 s
            long flashPeriod = 2000L;
            long elapsed = System.currentTimeMillis() % flashPeriod;
            long flashDuration = 1500L;

            if (elapsed < flashDuration) {
                statusIcon.draw(g, this.left + this.width - 20, this.contentY + this.rowSpacing / 2, 6);
            }
        }

        return 0;
    }

    /**
     * Only taps the base class handled with a positive result are checked. The side zones are
     * SmilePicker.getSmileWidth() wide, and a hit also turns the result into 0.
     */
    public final int handlePointer(int x, int y) {
        int baseResult = super.handlePointer(x, y);
        if (baseResult > 0) {
            // Taps in the left or right side zone become keys 1024 and 2048, which pollUpdate
            // treats as clear and edit.
            int h = SmilePicker.getSmileWidth();

            if (x > this.contentX && x < this.contentX + h) {
                this.screen.setState(1024);
                baseResult = 0;
            }

            if (x > this.contentX + this.contentWidth - h && x < this.contentX + this.contentWidth) {
                this.screen.setState(2048);
                baseResult = 0;
            }
        }

        return baseResult;
    }

    public final int pollUpdate() {
        state = super.pollUpdate();
        if (!this.isActive() && !this.isHighlighted()) {
            int ka = this.screen.getState();
            boolean clear = false;
            String value;
            String editorValue;
            if (this.selectedIndex > 0) {
                // Key 16 or 1024 toggles the text: a non-empty status is emptied, and an empty one
                // is restored from the saved text for the item's key. applyStatus then stores the
                // new value, which is "" when clearing.
                clear = ka == 16 || ka == 1024;
                if (clear) {
                    value = this.getStatus();
                    editorValue = "";
                    if (value.equals("")) {
                        if (this.selectedItem != null) {
                            editorValue = SmilePicker.getSavedSmileText(this.selectedItem.getKeyValue());
                            this.setStatus(editorValue);
                        }
                    } else {
                        this.setStatus("");
                    }

                    this.applyStatus(editorValue, value);
                }
            }

            boolean edit = false;
            if (this.selectedIndex > 0) {
                // Key 64 or 2048 opens the text box on the current text. Passing this to open
                // makes onEvent receive the result.
                edit = ka == 64 || ka == 2048;
                if (edit) {
                    value = this.getStatus();
                    GalaxyCanvas.getTextBox().setup(Messages.get(Messages.statusMessage), value, 40, 0);
                    GalaxyCanvas.getTextBox().setInsertEnabled(false);
                    GalaxyCanvas.getTextBox().open(this);
                }
            }

            return state;
        } else {
            StatusList list = this;
            // Any item with blank text gets its saved text back, both on screen and in
            // SmilePicker, before all texts are saved.
            for (int i = 0; i < list.scrollMax; i++) {
                String statusString;
                statusString = list.items[i].getText();
                if (statusString == null || statusString.trim().length() == 0) {
                    statusString = SmilePicker.getSavedSmileText(list.items[i].getKeyValue());

                    list.items[i].setText(statusString);
                    SmilePicker.setSmileText(statusString, list.items[i].getKeyValue());

                    GameMidlet.sout("set default status: " + statusString);
                    continue;
                }
            }

            GameMidlet.sout("save emo statuses");
            SmilePicker.saveSmileTexts();

            return 2;
        }
    }

    private void setStatus(String value) {
        if (this.selectedItem != null) {
            this.selectedItem.setText(value);
        }

    }

    private String getStatus() {
        return this.selectedItem != null ? this.selectedItem.getText() : null;
    }

    public final void onEvent(String action, int id, int result) {
        // Only id 1 applies the entered text, with "<" spaced out before normalizing. The dialog
        // closes in every case.
        if (id == 1) {
            action = TextWrapper.normalizeText(Utils.replace(action, "<", "< "));
            this.applyStatus(action, null);
        }

        GalaxyCanvas.closeDialog();
    }

    /**
     * An empty new status is only logged and is still applied. A null oldStatus is read from the
     * selected item, and the text is stored under the item's key only when it differs from the old
     * one.
     */
    private void applyStatus(String newStatus, String oldStatus) {
        if (newStatus == null || newStatus.trim().length() == 0) {
            GameMidlet.sout("status.len is null");
        }

        if (oldStatus == null) {
            oldStatus = getStatus();
        }

        if (oldStatus == null || !oldStatus.equals(newStatus)) {
            setStatus(newStatus);
            SmilePicker.setSmileText(newStatus, selectedItem.getKeyValue());
        }

    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cl");
    }

    public static void staticSuperCleaningRoutine() {
        statusIcon = null;
    }
}
