package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import galaxy.GalaxyCanvas;
import galaxy.u;

/**
 * The HTML screen: a box that hosts a BrowserPage, forwards input to it and carries out the
 * actions of its elements. AlertDialog is its one subclass.
 */
public class Screen {

    protected int x;
    protected int y;
    protected int top;
    protected int width;
    protected int height;
    protected int contentHeight;
    /** PopupMenu's last tap: -1 outside, 0 a new row, 1 the selected row again. */
    int pointerResult;
    /** The last tap on the page: 0 a control, 1 the selected control again, -1 a miss. */
    int selectionState;
    protected boolean active;
    boolean compactLayout;
    protected Rect bounds = new Rect();
    protected u softKeys;
    protected KeyState keys;
    protected PointerInput pointer;
    /** The page shown. */
    protected BrowserPage content;
    BrowserPage screenState;
    Font font = Font.getDefaultFont();
    protected GalaxyCanvas canvas;

    static {
        CalraRel.classLoaded("cp");
    }

    public Screen(int id, int height, GalaxyCanvas canvas, KeyState keys, PointerInput pointer, u softKeys) {
        this.height = height;
        this.canvas = canvas;
        this.keys = keys;
        this.pointer = pointer;
        this.softKeys = softKeys;
    }

    public int paint(Graphics g) {
        return active ? 0 : -1;
    }

    public int update() {
        return active ? 0 : -1;
    }

    public int tick() {
        return active ? 0 : -1;
    }

    public int pointerReleased() {
        return 0;
    }

    public void show() {
        active = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void dismiss() {
        setActive(false);
    }

    public void setText(String html) {
    }

    public static TextWrapper getTextWrapper(int font) {
        return null;
    }

    public static TextWrapper getFont(int font) {
        return getTextWrapper(font);
    }

    public static void attachImage(Link link, BrowserPage page, boolean store) {
    }

    public static int getClientParam() {
        return 0;
    }

    public Image loadImage(String name) {
        return null;
    }

    public void openLink(String url, boolean flag) {
    }

    public void openUrl(String url) {
    }

    public void sendAction(String action, String[] args) {
    }

    public void showInfoPanel(String uri, String subject, String body, String label, String action) {
    }

    public void editItem(String value, int index, int mode, boolean editable) {
    }

    public void selectItem(ChoiceItem2 item) {
    }

    public void onCapture(String fileName, String filePath, String mime, byte[] data) {
    }

    public boolean isBusy() {
        return false;
    }

    public void notifyChanged() {
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cp");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
