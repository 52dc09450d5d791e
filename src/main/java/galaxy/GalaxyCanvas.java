package galaxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

import unnamed.AlertDialog;
import unnamed.ConnectionLogger;
import unnamed.FontFactory;
import unnamed.ImageCache2;
import unnamed.KeyState;
import unnamed.Overlay;
import unnamed.PointerInput;
import unnamed.RmsImageCache;

/**
 * The game's canvas: it owns the screens, the input and the server session, and paints the
 * current screen from its loop. Almost everything is static; instance points at the live canvas.
 */
public final class GalaxyCanvas extends Canvas implements Runnable {

    public static GalaxyCanvas instance;
    /** The soft-key bar; pages show their presets on it. */
    public static u audioPlayer;
    public static int screenWidth;
    public static int screenHeight;
    /** The HTTP hosts, tried in turn from activeSlot when a request fails. */
    public static String[] menuLabels;
    public static int activeSlot;
    public static int userId;
    /** The clipboard text that the text box pastes. */
    public static String statusText = "";
    /** Dialogs show the corner arrow icon, a tap target. */
    public static boolean exitFlag;
    /** Animated smiles are laid over the static sheet on large screens. */
    public static boolean premium;
    /** Planets may carry custom sprites from the server. */
    public static boolean soundEnabled;
    public static long elapsedTotal;
    public static long frameDelta = 1;
    /** Sent as the HTTP header p2. */
    public static int appVersion2;

    private final GameMidlet midlet;
    private final KeyState keys;
    private final PointerInput pointer;
    private u softKeys;
    /** The dialog over the map: a progress box while connecting, then messages and pages. */
    private AlertDialog dialog;
    private Thread loop;
    private volatile boolean running;
    private ConnectionLogger session;
    private Overlay chatView;
    private int connectResult;
    private int loadLimit;
    private int loadCount;
    private long lastRepaint;

    static {
        CalraRel.classLoaded("galaxy.y");
    }

    public GalaxyCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        keys = new KeyState(this);
        pointer = new PointerInput();
    }

    /** Reads the settings, loads fonts, images and the skin, shows the canvas and starts the loop. */
    public void start2() {
        GameMidlet.SERVER_PORT = midlet.getAppProperty("Server-Port");
        String hosts = midlet.getAppProperty("Http-Hosts");
        if (hosts != null) {
            menuLabels = Utils.tokenize(hosts);
        }
        new FontFactory();
        FontFactory.loadSlots(new int[] {1, 2, 3}, new String[] {"1", "2", "3"}, "/res/fonts/");
        new RmsImageCache();
        new ImageCache2();
        new Theme(true);
        softKeys = new u(screenWidth, screenHeight);
        audioPlayer = softKeys;
        dialog = new AlertDialog(screenWidth - 20, screenHeight / 3, this, keys, pointer, softKeys);
        dialog.setState(3);
        dialog.setCaption(midlet.getAppProperty("MIDlet-Name"));
        dialog.showMessage("");
        dialog.layoutCenter();
        dialog.show();
        softKeys.showPreset(11);
        resume();
    }

    public void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    public void pause() {
        running = false;
    }

    public void shutdown() {
        running = false;
        midlet.notifyDestroyed();
    }

    /** The loop: input, the text box's result, ticks and a repaint, about 20 times a second. */
    public void run() {
        Thread self = Thread.currentThread();
        while (running && loop == self) {
            if (chatView != null) {
                chatView.dispatchResult();
            }
            int key = keys.getState();
            // The progress box's soft-key bar shows Exit on the right soft key.
            if (KeyState.isRightSide(key) && dialog.getState() == 3) {
                shutdown();
                return;
            }
            if (dialog.update() == 2) {
                dialog.dismiss();
            }
            dialog.tick();
            keys.resetState();
            repaint();
            Utils.sleep(50);
        }
    }

    protected void paint(Graphics g) {
        applyClip(g);
        Theme.drawBackground(g, 0, 0, screenWidth, screenHeight);
        if (dialog != null) {
            dialog.paint(g);
            applyClip(g);
        }
        if (softKeys != null) {
            softKeys.draw(g);
        }
    }

    protected void keyPressed(int keyCode) {
        keys.press(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keys.release(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        pointer.begin(x, y);
        if (softKeys.hitsLeft(x, y)) {
            keys.setState(131072);
        } else if (softKeys.hitsRight(x, y)) {
            keys.setState(262144);
        }
    }

    protected void pointerDragged(int x, int y) {
        pointer.setPosition(x, y);
    }

    protected void pointerReleased(int x, int y) {
        pointer.setPosition(x, y);
        pointer.release();
    }

    public void showBrowserLinks(String title, String[] names, String[] values, String kind) {
    }

    public void openBrowserPanel(String id, int head, int body, boolean changeHead, boolean changeBody, boolean showDefault) {
    }

    /** Resets the clip to the whole screen. */
    public static void applyClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** Repaints during long work, at most every 200 ms. */
    public static void repaintThrottled() {
        long now = System.currentTimeMillis();
        if (instance != null && now - instance.lastRepaint > 200) {
            instance.lastRepaint = now;
            repaintNow();
        }
    }

    public static void repaintNow() {
        if (instance != null) {
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    /** Shows the text box. */
    public static void setCurrentScreen(Displayable screen) {
        Display.getDisplay(instance.midlet).setCurrent(screen);
    }

    /** Closes the text box and shows the canvas again. */
    public static void closeDialog() {
        Display.getDisplay(instance.midlet).setCurrent(instance);
    }

    public static void showCurrentScreen() {
        repaintNow();
    }

    public static Overlay getChatView() {
        if (instance.chatView == null) {
            instance.chatView = new Overlay(null, instance);
        }
        return instance.chatView;
    }

    public static ConnectionLogger getSession(GalaxyCanvas canvas) {
        return canvas.session;
    }

    /** The game server's host. */
    public static String getHost(GalaxyCanvas canvas) {
        return canvas.midlet.getAppProperty("Server-Host");
    }

    /** The game server's port. */
    public static String getPort() {
        return GameMidlet.SERVER_PORT;
    }

    /** Records the connect result: 1 connected, -1 failed. */
    public static void setSelectionIndex(int result) {
        instance.connectResult = result;
    }

    /** Loading progress: the number of images in the pack being read. */
    public static void setLimit(int total) {
        instance.loadLimit = total;
        instance.loadCount = 0;
    }

    public static void advanceCounter(int n) {
        instance.loadCount += n;
    }

    /** Delivers the yes or no answer of the open confirmation. */
    public static void setBannerVisible(boolean yes) {
    }

    public static boolean isLargeScreen() {
        return screenWidth >= 200;
    }

    public static boolean canSend() {
        return screenHeight >= 200;
    }

    public static boolean canRefresh() {
        return isLargeScreen() && canSend();
    }

    /** While true, dialogs leave the soft-key labels alone. */
    public static boolean isSoundEnabled() {
        return false;
    }

    /** The device has a QWERTY keyboard. */
    public static boolean hasActivation() {
        return false;
    }

    public static boolean hasFeature() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static boolean isStateFour() {
        return false;
    }

    /** The own team id. */
    public static int getLevel() {
        return userId;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.y");
        statusText = "";
        frameDelta = 1;
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
        audioPlayer = null;
        screenWidth = 0;
        screenHeight = 0;
        menuLabels = null;
        activeSlot = 0;
        userId = 0;
        statusText = null;
        exitFlag = false;
        premium = false;
        soundEnabled = false;
        elapsedTotal = 0;
        frameDelta = 0;
        appVersion2 = 0;
    }
}
