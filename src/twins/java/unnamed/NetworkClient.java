/*
 * Shows a centred modal box with a title strip, body text, soft-key labels and an optional corner
 * icon, and reports how the user closed it. The mode field selects the variant: 2 is OK/Cancel, 3
 * draws an animated three-cell progress strip, and 4 is a Yes/No confirm with inline buttons.
 * Closing is gated by closeable, which setDismissable(false) clears and tick restores in modes 2
 * and 4 once retryDelay has passed. update returns 2 with state 4 when the box should close, and
 * resultCode records OK (2) or cancel (1). Parent links let getRoot find the outermost box in a
 * chain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.SkinManager;
import galaxy.SoftKeyBar;
import galaxy.Texts;
import galaxy.Util;
import calrarel.CalraRel;

public final class NetworkClient extends Screen2
{
    private int dotsY;
    private int dotsX;
    private long lastHideTime;
    /**
     * Milliseconds after setDismissable(false) before tick lets a mode 2 or 4 box be closed again.
     */
    private long retryDelay = 2000L;
    private Object parent;
    private int state;
    private String yesLabel;
    private String noLabel;
    private String messageText;
    private String target;
    private String key;
    private String bodyText;
    private String actionName;
    private int mode;
    private int pendingValue;
    private int resultCode;
    private static int cellWidth;
    private static int cellHeight;
    private static int cellGap;
    private static int dotsWidth;
    /**
     * Cycles 0..3, and cells are numbered 1..3, so frame 0 leaves every cell empty.
     */
    private int frameIndex = 0;
    private long lastFrameTime = 0;
    private long frameInterval = 250L;
    private boolean closeable = true;
    private boolean showHint = true;
    private boolean showIcon = true;
    static
    {
        CalraRel.classLoaded("ad");
		cellWidth = 8;
		cellHeight = 4;
		cellGap = 4;
		// With the defaults, 8*3 + 4*2 = 32 pixels for the whole progress strip.
		dotsWidth = NetworkClient.cellWidth * 3 + NetworkClient.cellGap * 2; 
    }

    public NetworkClient(int screenWidth, int stripHeight, GameScreen gameScreen, KeyMapper keyMapper, Mover mover, SoftKeyBar softKeyBar)
    {
        super(screenWidth, stripHeight, gameScreen, keyMapper, mover, softKeyBar);
        this.height = stripHeight;
        // The cell sizes are static, so every new instance overwrites them for all boxes; in high
        // density the strip becomes 16*3 + 8*2 = 64 pixels.
        if (GameScreen.isHighDensity() && GameScreen.isModeOne())
        {
            cellWidth = 16;
            cellHeight = 8;
            cellGap = 8;
        } else
        {
            cellWidth = 8;
            cellHeight = 4;
            cellGap = 4;
        }
        dotsWidth = cellWidth * 3 + cellGap * 2;
        initialized = true;
        
        this.showIcon = GameScreen.gameOver;
        
        // The icon box is 2 pixels larger than the icon on every side, matching the +2 offset used
        // when painting it.
        if (Component2.sharedIcon != null)
        {
            bounds.setSize(Component2.sharedIcon.getWidth() + 4, Component2.sharedIcon.getHeight() + 4);
        }
    }

    public final void loadLabels()
    {
        // Modes other than 2 and 4 get no labels, so their soft keys show nothing.
        if(mode == 2)
        {
            yesLabel = "OK";
            noLabel = Texts.getText(Texts.textCancel);
        } 
        else if(mode == 4)
        {
            yesLabel = Texts.getText(Texts.textYes);
            noLabel = Texts.getText(Texts.textNo);
        } else
        {
            yesLabel = noLabel = null;
        }
    }

    public final void refresh(boolean drawMenu)
    {
        // When drawMenu is false and the game screen is ready, the labels are left untouched.
        if (!drawMenu && GameScreen.isReady()) return;
        
        // A confirm box keeps both soft keys blank because its choices are the inline buttons.
        if(mode == 4)
        {
            softKeys.setLabels(null, null);
            return;
        }
        softKeys.setLabels(yesLabel, noLabel);
    }

    public final void setContent(String content)
    {
        // A null content string leaves the current text unchanged, and any exception from setText
        // is discarded.
        if (content == null) return;
        try
        {
            setText(content);
        }
        catch (Exception exception) { }
    }

    public final int paint(Graphics g)
    {
        // A result of -1 from the base paint skips all drawing of the box.
        int result = super.paint(g);
        if (result == -1) return -1;
        SkinManager.drawButtons(g, x - 3, contentY - 3, width + 6, height + 6);
        SkinManager.drawTitledPanel(g, messageText, x, contentY, width, 0, 3);
        if (mode == 3)
        {
            // With the 250 ms interval each cell stays filled for 250 ms, then the all-empty frame
            // shows, giving a one-second cycle.
            if (System.currentTimeMillis() - lastFrameTime >= frameInterval)
            {
                frameIndex = ++frameIndex % 4;
                lastFrameTime = System.currentTimeMillis();
            }
            // Three-cell progress indicator, the current frame's cell is filled
            int startX = dotsX - dotsWidth;
            for (int cell = 1; cell <= 3; cell++)
            {
                g.setColor(SkinManager.colorTransparent);
                if (cell == frameIndex)
                {
                    g.fillRect(startX, dotsY, cellWidth + 1, cellHeight + 1);
                } else
                {
                    g.drawRect(startX, dotsY, cellWidth, cellHeight);
                }
                startX += cellWidth + cellGap;
            }
        }
        if (showIcon)
        {
            Component2.sharedIcon.paint(g, bounds.getX() + 2, bounds.getY() + 2, 0);
        }
        
        return 0;
    }

    public final void layout()
    {
        // The height can only shrink to fit the menu, never grow past the size given to the
        // constructor.
        int newHeight = height;
        if (menu != null)
        {
            newHeight = menu.getHeight() + SkinManager.getPanelHeight() + 10;
        }
        if (newHeight < height)
        {
            height = newHeight;
        }
        centre();
        // contentY keeps the top of the box for the title panel, and y then moves below it to
        // where the body starts.
        contentY = y;
        y += SkinManager.getPanelHeight();
        innerHeight = height - SkinManager.getPanelHeight();
        if (menu != null)
        {
            menu.setPosition(y, innerHeight);
        }
        // Puts the icon box in the top-right corner of the title strip.
        bounds.setPosition(x + width - bounds.getWidth(), contentY);
        // Centres the cells vertically in the body; for example innerHeight 100 and cellHeight 4
        // give a gap of 48.
        int gap = (innerHeight - NetworkClient.cellHeight) / 2;
        dotsX = x + width - 10;
        dotsY = y + gap;
    }

    public final int centre()
    {
        // Returns how far the box moved vertically, positive when it moved down.
        int oldY = y;
        x = (GameScreen.screenWidth - width) / 2;
        y = (GameScreen.screenHeight - height) / 2;
        return y - oldY;
    }

    public final void hide()
    {
        setVisible(false);
    }

    public final int update()
    {
        int value, code;
        // In mode 3 pending keys are cleared before the same right-soft-key check below reads the
        // current code again.
        if (mode == 3 && KeyMapper.isRightSoftCode(keyMapper.getCurrentCode()))
        {
            keyMapper.clearAll();
        }
        if (KeyMapper.isRightSoftCode(keyMapper.getCurrentCode()))
        {
            state = 4;
            return 2;
        }
        // Defaults to cancel on each call; setResultOk during super.update changes it to 2.
        resultCode = 1;
        state = 0;
        if ((value = super.update()) == -1) return 0;
        // A non-zero state here was set during super.update, for example through setResultOk or
        // setResultCancel, and closes the box.
        if(state != 0) return 2;
        code = keyMapper.getCurrentCode();
        if (menu != null && !menu.isFocused()) value = 0;
        // Fire or left soft closes the box only when the menu did not consume the key, the box is
        // closeable and the input was not a touch.
        if (value == 0 && closeable && menu != null && !menu.isTouched() && (KeyMapper.isFireCode(code) || KeyMapper.isLeftSoftCode(code)))
        {
            state = 4;
            return 2;
        }
        return value;
    }

    public final void onShow()
    {
        showInternal(true);
    }

    private void showInternal(boolean loadLabelsEnabled)
    {
        super.onShow();
        if (loadLabelsEnabled)
        {
            loadLabels();
            if (mode == 4) closeable = false;
        }
        // The progress variant never shows the corner icon, whatever the constructor chose.
        if (mode == 3)
        {
            showIcon = false;
        }
        // showHint decides whether the box can be closed right away or starts the retryDelay wait.
        setDismissable(showHint);
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
    }

    public final int getMode()
    {
        return mode;
    }

    public final void setPendingValue(int pendingValue)
    {
        this.pendingValue = pendingValue;
    }

    public final int getPendingValue()
    {
        return pendingValue;
    }

    public final int tick()
    {
        int value;
        if ((value = super.tick()) == -1) return -1;
        if (!closeable)
        {
            // Only modes 2 and 4 ever become closeable again here; other modes stay locked until
            // setDismissable(true).
            closeable = (mode == 2 || mode == 4) && 
            	System.currentTimeMillis() - lastHideTime >= retryDelay;
            if (closeable) refresh(false);
        }
        return 0;
    }

    public final int getResultCode()
    {
        return resultCode;
    }

    public final NetworkClient getRoot()
    {
        // Walks up the parent chain while it holds NetworkClient objects and returns the outermost
        // one, or null when the direct parent is not a NetworkClient.
        Object current = parent;
        NetworkClient root = null;
        while (current != null && current instanceof NetworkClient)
        {
            root = (NetworkClient) current;
            current = root.parent;
        }
        return root;
    }

    public final Object getParent()
    {
        return parent;
    }

    public final void setParent(Object parent)
    {
        this.parent = parent;
    }

    public final void setRepeatable(boolean repeatable)
    {
        showHint = repeatable;
    }

    public final void setDismissable(boolean dismissable)
    {
        closeable = dismissable;
        if (closeable)
        {
            refresh(false);
            return;
        }
        // While the game screen is not ready, the yes label is hidden (both labels in mode 4) so
        // the box cannot be confirmed during the wait.
        if (!GameScreen.isReady())
        {
            if (mode == 4)
            {
                softKeys.setLabels(null, null);
            } else
            {
                softKeys.setLabels(null, noLabel);
            }
        }
        // Starts the retryDelay timer that tick checks.
        lastHideTime = System.currentTimeMillis();
    }

    public final int handleTouch()
    {
        int currentY, x = mover.getCurrentX();
        currentY = mover.getCurrentY();

        // A finished gesture that ends inside the icon box is turned into a key code and reported
        // as handled with 1.
        if (mover.isFinished() && bounds.contains(x, currentY)) {
            mover.reset();
            keyMapper.setKey(262144);
            return 1;
        }
        // Only touches inside the box's full rectangle, title strip included, reach the base
        // handler.
        if (Bounds.contains(this.x, this.contentY, this.width, this.height, x, currentY)) {
            super.handleTouch();
        }
        // A finished gesture is reset even when it fell outside the box, so it is not handled
        // again.
        if (mover.isFinished())
        {
            mover.reset();
        }
        return 0;
    }

    public final boolean isShowingIcon()
    {
        // True for states 2 and 4, false for every other state.
        if (state != 2 && 
        		state != 4
        	)
        {
            return false;
        }
        return true;
    }

    public final boolean isBusy()
    {
        // True for states 3 and 4, false for every other state.
        if (state != 3 && state != 4)
        {
            return false;
        }
        return true;
    }

    public final void setMessage(String message)
    {
        if (message == null) return;
        message = TextFormatter.transliterate(message);
        // The title width leaves 10 pixels of margin plus the icon box, and only the first wrapped
        // line is kept.
        int availWidth = width - 10;
        availWidth -= bounds.getWidth();
        messageText = FontLoader.wrapText(message, availWidth, 1, 3)[0];
    }

    public final void setKey(String key)
    {
        this.key = key;
    }

    public final boolean matchesKey(String key)
    {
        // The comparison ignores case.
        return Util.equalsIgnoreCase(this.key, key);
    }

    public final void showConfirm(String message, String yesLabel, String noLabel, String target, String actionName, boolean show)
    {
        mode = 4;
        bodyText = message;
        this.target = target;
        this.actionName = actionName;
        this.yesLabel = yesLabel;
        this.noLabel = noLabel;
        // If either label is missing, both are replaced by the stock Yes/No texts.
        if (this.yesLabel == null || this.noLabel == null)
        {
            loadLabels();
        }
       
        // The markup puts a spacer under the body and then one centred row with the yes and no
        // buttons, identified as confirm_yes and confirm_no.
        StringBuffer html = new StringBuffer().append(bodyText);
        html.append("<br><space h=\"50%\" />");
        html.append("<table align=\"center\">");
        html.append("<tr><td>");
        html.append(PageView.buildButton(this.yesLabel, null, "confirm_yes"));
        html.append(" ");
        html.append(PageView.buildButton(this.noLabel, null, "confirm_no"));
        html.append("</td></tr></table>");
        setContent(html.toString());
        
        // Focus starts on the first item.
        menu.setIndex(0);
        layout();
        if (show)
        {
            showInternal(false);
        }
        // Runs after showInternal, so a new confirm box always locks closing for retryDelay even
        // when showHint is true.
        setDismissable(false);
    }

    public final void setResultOk()
    {
        // State 4 makes the next update return 2 once super.update completes.
        resultCode = 2;
        state = 4;
    }

    public final void setResultCancel()
    {
        resultCode = 1;
        state = 4;
    }

    public final String getTarget()
    {
        return target;
    }

    public final String getActionName()
    {
        return actionName;
    }

    /**
     * Resets the static sizes to the same defaults as the static initializer.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("ad");
        cellWidth = 8;
        cellHeight = 4;
        cellGap = 4;
        dotsWidth = 3 * cellWidth + 2 * cellGap;
    }

    /**
     * After this dotsWidth is 0 until a constructor or staticClinitSuperClone sets the sizes
     * again.
     */
    public static void staticSuperCleaningRoutine()
    {
        cellWidth = 0;
        cellHeight = 0;
        cellGap = 0;
        dotsWidth = 0;
    }
}
