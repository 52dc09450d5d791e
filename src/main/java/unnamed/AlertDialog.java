/*
 * Shows a modal alert box with a title bar, HTML content, an optional corner arrow icon and, in
 * state 3, an animated three-box progress indicator. The state field picks the variant: 2 is an
 * OK/close message, 3 is progress and 4 is a yes/no confirmation built by showConfirm. update and
 * pointerReleased turn key and pointer input into a resultCode, which isConfirmed and isAborted
 * read. tick re-enables dismissal once hideDelay milliseconds have passed since
 * setAutoClose(false). layoutCenter must run after the content is set, because paint uses the top,
 * dotsX and dotsY values it computes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GalaxyCanvas;
import galaxy.Messages;
import galaxy.SoftKeys;
import galaxy.Theme;
import galaxy.Utils;
import calrarel.CalraRel;

public final class AlertDialog
extends Screen {
    /**
     * Time setAutoClose(false) was last called; tick measures hideDelay from it.
     */
    private long lastHideTime;
    /**
     * Milliseconds, 2000 by default, that keys stay unable to dismiss a state 2 or 4 dialog after
     * setAutoClose(false).
     */
    private long hideDelay;
    private int level;
    /**
     * 2 gives OK/close labels, 3 shows the progress boxes and hides the icon, 4 is a yes/no
     * confirmation with its soft keys cleared.
     */
    private int state;
    private int phase;
    /**
     * The static box sizes are shared by every instance, so the last constructor to run decides
     * them for all dialogs.
     */
    private static int boxWidth;
    private static int boxHeight;
    private static int boxGap;
    private static int totalWidth;
    /**
     * Which progress box is filled: cycles 0..3, and 0 fills none of boxes 1..3.
     */
    private int frame;
    private long lastFrameTime;
    private long frameInterval;
    private int dotsX;
    private int dotsY;
    private boolean dismissable;
    private boolean keepOpen;
    private String leftLabel;
    private String rightLabel;
    private boolean showIcon;
    private Object parent;
    /**
     * 4 makes both isConfirmed and isAborted true; update clears it to 0 on each call.
     */
    private int resultCode;
    private String caption;
    private String pendingText;
    private String messageHtml;
    private String footer;
    private String extra;

    public AlertDialog(int id, int height, GalaxyCanvas galaxyCanvas, KeyState keyState, PointerInput pointerInput, SoftKeys softKeys) {
        super(id, height, galaxyCanvas, keyState, pointerInput, softKeys);
        this.frame = 0;
        this.lastFrameTime = 0L;
        this.hideDelay = 2000L;
        this.frameInterval = 250L;
        this.dismissable = true;
        this.keepOpen = true;
        this.showIcon = true;
        this.height = height;
        // The large layout gives 16/8/8, so totalWidth becomes 3*16+2*8 = 64 instead of 32.
        if (GalaxyCanvas.isLargeScreen() && GalaxyCanvas.isTallScreen()) {
            boxWidth = 16;
            boxHeight = 8;
            boxGap = 8;
        } else {
            boxWidth = 8;
            boxHeight = 4;
            boxGap = 4;
        }
        totalWidth = 3 * boxWidth + 2 * boxGap;
        this.active = true;
        // Overrides the true set above: the icon shows only when GalaxyCanvas.cornerIconShown is set.
        this.showIcon = GalaxyCanvas.cornerIconShown;
        if (Dialog.arrowIcon != null) {
            // The hit area is 2 pixels wider than the icon on each side, which is why paint draws
            // the icon at an offset of 2.
            this.bounds.setSize(Dialog.arrowIcon.getWidth() + 4, Dialog.arrowIcon.getHeight() + 4);
        }
    }

    public final void refreshLabels() {
        // Any state other than 2 or 4 clears both labels, so no soft-key text is shown.
        if (this.state == 2) {
            this.leftLabel = "OK";
            this.rightLabel = Messages.get(Messages.closeKey);
        } else if (this.state == 4) {
            this.leftLabel = Messages.get(Messages.yesKey);
            this.rightLabel = Messages.get(Messages.noKey);
        } else {
            this.leftLabel = null;
            this.rightLabel = null;
        }
    }

    public final void notifyListener(boolean force) {
        // Soft keys are only relabelled when forced or when GalaxyCanvas.keepsSoftKeyLabels() returns
        // false; a confirmation always gets blank soft keys because its buttons are in the
        // content.
        if (force || !GalaxyCanvas.keepsSoftKeyLabels()) {
            if (this.state == 4) {
                this.softKeys.setLabels(null, null);
            } else {
                this.softKeys.setLabels(this.leftLabel, this.rightLabel);
            }
        }
    }

    public final void showMessage(String text) {
        if (text == null) {
            return;
        }
        // Any exception from setText is swallowed, so bad markup leaves the previous content in
        // place.
        try {
            this.setText(text);
            return;
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    public final int paint(Graphics graphics) {
        int result = 0;
        if ((result = super.paint(graphics)) == -1) {
            return -1;
        }
        // The frame is drawn 3 pixels outside the box on every side, so it adds 6 to the width and
        // to the height.
        int frameX = this.x - 3;
        int frameY = this.top - 3;
        int frameWidth = this.width + 6;
        int frameHeight = this.height + 6;
        Theme.drawFrame(graphics, frameX, frameY, frameWidth, frameHeight);
        Theme.drawTitledPanel(graphics, this.caption, this.x, this.top, this.width, 0, 3);
        if (this.state == 3) {
            // animated progress indicator: three boxes, the current frame's box is filled
            int dotX = this.dotsX;
            int dotY = this.dotsY;
            AlertDialog alertDialog = this;
            // The frame advances at most once per frameInterval (250 ms), so a full cycle through
            // the four frames takes about one second whatever the repaint rate.
            if (System.currentTimeMillis() - alertDialog.lastFrameTime >= alertDialog.frameInterval) {
                alertDialog.frame = ++alertDialog.frame % 4;
                alertDialog.lastFrameTime = System.currentTimeMillis();
            }
            // The row ends at dotsX. With 8/4 sizes and dotsX = x+width-10, the boxes start at
            // x+width-42 and are spaced 12 apart.
            dotX -= totalWidth;
            int box = 1;
            while (box <= 3) {
                graphics.setColor(Theme.colorFaceDefault);
                if (box == alertDialog.frame) {
                    // fillRect is one pixel larger because drawRect covers width+1 by height+1
                    // pixels, so a filled box matches an outlined one.
                    graphics.fillRect(dotX, dotY, boxWidth + 1, boxHeight + 1);
                } else {
                    graphics.drawRect(dotX, dotY, boxWidth, boxHeight);
                }
                box += 1;
                dotX += boxWidth + boxGap;
            }
        }
        if (this.showIcon) {
            Dialog.arrowIcon.draw(graphics, this.bounds.getX() + 2, this.bounds.getY() + 2, 0);
        }
        return 0;
    }

    public final void layoutCenter() {
        int newHeight = this.height;
        if (this.content != null) {
            // The height is content height plus the title panel plus a 10 pixel margin.
            newHeight = this.content.getContentHeight() + Theme.getPanelHeight() + 10;
        }
        // only ever shrink the dialog to fit its content
        if (newHeight < this.height) {
            this.height = newHeight;
        }
        this.centerBox();
        // top keeps the box's outer top edge, and y is moved below the title panel to where the
        // content starts.
        this.top = this.y;
        this.y += Theme.getPanelHeight();
        this.contentHeight = this.height - Theme.getPanelHeight();
        if (this.content != null) {
            this.content.setViewport(this.y, this.contentHeight);
        }
        AlertDialog alertDialog = this;
        // Places the icon hit area at the top-right corner of the box, flush with the title bar.
        alertDialog.bounds.setPosition(alertDialog.x + alertDialog.width - alertDialog.bounds.getWidth2(), alertDialog.top);
        // Centres the progress boxes vertically in the content area.
        int offset = (this.contentHeight - boxHeight) / 2;
        this.dotsX = this.x + this.width - 10;
        this.dotsY = this.y + offset;
    }

    public final int centerBox() {
        int oldY = this.y;
        // Centres the box on screen and returns how far y moved, for example -20 if the box grew
        // by 40.
        this.x = (GalaxyCanvas.screenWidth - this.width) / 2;
        this.y = (GalaxyCanvas.screenHeight - this.height) / 2;
        return this.y - oldY;
    }

    @Override
    public final void dismiss() {
        this.setActive(false);
    }

    @Override
    public final int update() {
        int result = 0;
        // While in progress state a right-side key is cleared first, so it cannot cancel the
        // progress below.
        if (this.state == 3 && KeyState.isRightSide(this.keys.getState())) {
            this.keys.clearAll();
        }
        if (KeyState.isRightSide(this.keys.getState())) {
            // A right-side key ends the dialog at once with resultCode 4, before the base class
            // sees input.
            this.resultCode = 4;
            return 2;
        }
        // phase and resultCode are reset on every update, so a result set by an earlier call lasts
        // only until the next one.
        this.phase = 1;
        this.resultCode = 0;
        if ((result = super.update()) == -1) {
            return 0;
        }
        // A non-zero resultCode here was set by something called during super.update, and it
        // closes the dialog.
        if (this.resultCode != 0) {
            return 2;
        }
        int keyState = this.keys.getState();
        if (!this.content.isLoaded()) {
            // While the content has no selectable element, the base result is ignored so that only
            // the dismiss check below can end the dialog.
            result = 0;
        }
        // Action A or a left-side key dismisses the dialog only when dismissal is allowed and the
        // content has no buttons.
        if (result == 0 && this.dismissable && this.content != null && !this.content.hasButtons() && (KeyState.isActionA(keyState) || KeyState.isLeftSide(keyState))) {
            this.resultCode = 4;
            return 2;
        }
        return result;
    }

    public final void show() {
        this.applyShow(true);
    }

    private void applyShow(boolean refresh) {
        super.show();
        if (refresh) {
            this.refreshLabels();
            // When refresh is true, confirmations start out not dismissable; the setAutoClose call
            // below then sets dismissable from keepOpen.
            if (this.state == 4) {
                this.dismissable = false;
            }
        }
        if (this.state == 3) {
            this.showIcon = false;
        }
        this.setAutoClose(this.keepOpen);
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return this.level;
    }

    @Override
    public final int tick() {
        int result = 0;
        if ((result = super.tick()) == -1) {
            return -1;
        }
        // 1: a new page has come, which the box is fitted to.
        if (result == 1) {
            this.layoutCenter();
        }
        if (!this.dismissable) {
            AlertDialog alertDialog = this;
            // Only states 2 and 4 become dismissable again, and only after hideDelay has passed
            // since lastHideTime; the soft keys are then restored unforced.
            alertDialog.dismissable = (alertDialog.state == 2 || alertDialog.state == 4) && System.currentTimeMillis() - alertDialog.lastHideTime >= alertDialog.hideDelay;
            if (this.dismissable) {
                alertDialog = this;
                alertDialog.notifyListener(false);
            }
        }
        return 0;
    }

    public final int getPhase() {
        return this.phase;
    }

    public final AlertDialog getTopParent() {
        AlertDialog alertDialog = null;
        Object current = this.parent;
        // Walks up while parents are AlertDialogs and returns the outermost one, or null when the
        // direct parent is not an AlertDialog.
        while (current != null && current instanceof AlertDialog) {
            alertDialog = (AlertDialog)current;
            current = alertDialog.parent;
        }
        return alertDialog;
    }

    public final Object getParent() {
        return this.parent;
    }

    public final void setParent(Object parent) {
        this.parent = parent;
    }

    public final void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    public final void setAutoClose(boolean enabled) {
        this.dismissable = enabled;
        if (this.dismissable) {
            this.notifyListener(false);
        } else {
            // While dismissal is off, the left label is hidden and the right one kept;
            // lastHideTime then starts the hideDelay countdown that tick checks.
            if (!GalaxyCanvas.keepsSoftKeyLabels()) {
                if (this.state == 4) {
                    this.softKeys.setLabels(null, null);
                } else {
                    this.softKeys.setLabels(null, this.rightLabel);
                }
            }
            this.lastHideTime = System.currentTimeMillis();
        }
    }

    @Override
    public final int pointerReleased() {
        int pointerX = this.pointer.getStartX();
        int pointerY = this.pointer.getStartY();
        // A press that starts inside the icon area and is released becomes a synthetic key state,
        // and 1 tells the caller the input was consumed.
        if (this.pointer.isReleased() && this.bounds.contains(pointerX, pointerY)) {
            this.pointer.reset();
            this.keys.setState(262144);
            return 1;
        }
        AlertDialog alertDialog = this;
        // Other pointer events reach the base class only when the press started inside the box,
        // title included.
        if (Rect.contains(alertDialog.x, alertDialog.top, alertDialog.width, alertDialog.height, pointerX, pointerY)) {
            super.pointerReleased();
        }
        if (this.pointer.isReleased()) {
            this.pointer.reset();
        }
        return 0;
    }

    public final boolean isConfirmed() {
        return this.resultCode == 2 || this.resultCode == 4;
    }

    public final boolean isAborted() {
        return this.resultCode == 3 || this.resultCode == 4;
    }

    public final void setCaption(String text) {
        if (text == null) {
            return;
        }
        AlertDialog alertDialog = this;
        int maxWidth = alertDialog.width - 10 - alertDialog.bounds.getWidth2();
        // The caption is wrapped to the width left after a 10 pixel margin and the icon, and only
        // the first line is kept.
        String[] lines = FontFactory.wrapText(TextWrapper.normalizeText(text), maxWidth, 1, 3);
        this.caption = lines[0];
    }

    public final void setPendingText(String text) {
        this.pendingText = text;
    }

    public final boolean matchesPending(String text) {
        return Utils.isSameText(this.pendingText, text);
    }

    public final void showConfirm(String message, String yesLabel, String noLabel, String footer, String extra, boolean show) {
        this.state = 4;
        this.messageHtml = message;
        this.footer = footer;
        this.extra = extra;
        AlertDialog alertDialog = this;
        alertDialog.leftLabel = yesLabel;
        alertDialog.rightLabel = noLabel;
        // If either label is missing, both are replaced by the localised yes/no texts, because
        // state is already 4.
        if (alertDialog.leftLabel == null || alertDialog.rightLabel == null) {
            alertDialog.refreshLabels();
        }
        // The message is followed by a half-height spacer and a centred table holding the two
        // buttons, with ids confirm_yes and confirm_no.
        String html = new StringBuffer().append(this.messageHtml).append("<br><space h=\"50%\" /><table align=\"center\"><tr><td>").toString();
        html = new StringBuffer().append(html).append(BrowserPage.makeButtonTag(this.leftLabel, null, "confirm_yes")).toString();
        html = new StringBuffer().append(html).append(" ").append(BrowserPage.makeButtonTag(this.rightLabel, null, "confirm_no")).toString();
        this.showMessage(new StringBuffer().append(html).append("</td></tr></table>").toString());
        // Scroll position is reset before layout so the new message starts at its top.
        this.content.scrollToTop();
        this.layoutCenter();
        if (show) {
            // applyShow(false) keeps the custom labels instead of calling refreshLabels.
            this.applyShow(false);
        }
        // Always called last, so even an unshown confirmation waits hideDelay before keys can
        // dismiss it.
        this.setAutoClose(false);
    }

    public final void showProgress() {
        // Both progress calls set resultCode 4 and differ only in the phase they leave.
        this.phase = 2;
        this.resultCode = 4;
    }

    public final void hideProgress() {
        this.phase = 1;
        this.resultCode = 4;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getFooter() {
        return this.footer;
    }

    /**
     * Re-runs the static initialiser, restoring the small box sizes.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bi");
        AlertDialog.boxWidth = 8;
        AlertDialog.boxHeight = 4;
        AlertDialog.boxGap = 4;
        AlertDialog.totalWidth = 3 * AlertDialog.boxWidth + 2 * AlertDialog.boxGap;
    }

    public static void staticSuperCleaningRoutine() {
        // Zeros the shared box sizes; a constructor or staticClinitSuperClone must run before the
        // progress indicator is painted again.
        AlertDialog.boxWidth = 0;
        AlertDialog.boxHeight = 0;
        AlertDialog.boxGap = 0;
        AlertDialog.totalWidth = 0;
    }

    static {
        CalraRel.classLoaded("bi");
        boxWidth = 8;
        boxHeight = 4;
        boxGap = 4;
        totalWidth = 3 * boxWidth + 2 * boxGap;
    }
}
