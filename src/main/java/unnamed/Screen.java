package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Vector;

import calrarel.CalraRel;

import galaxy.GalaxyCanvas;
import galaxy.Theme;
import galaxy.Utils;
import galaxy.VideoCapture2;
import galaxy.SmsSender;
import galaxy.SoftKeys;

/**
 * The HTML screen: a box that hosts a BrowserPage, forwards input to it and carries out the
 * actions of its elements. AlertDialog is its one subclass.
 */
public class Screen implements ItemCallback {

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
    protected SoftKeys softKeys;
    protected KeyState keys;
    protected PointerInput pointer;
    /** The page shown; null until setText has loaded one. */
    protected BrowserPage content;
    Font font = Font.getDefaultFont();
    protected GalaxyCanvas canvas;
    /** The drop-down list of the page's select fields. */
    private PopupMenu popup = new PopupMenu(this);
    /** The page being loaded over HTTP; null when none is. */
    private HttpTask2 task;
    /** The height given at construction, which a page loaded over HTTP may fill again. */
    private int fullHeight;
    /** The camera while its view shows over the canvas; null when none does. */
    private VideoCapture2 camera;
    /** The SMS being sent for a button; null when none is. */
    private SmsSender sms;
    /** The value of the HTTP header p1, which the server sets. */
    public static int clientParam;

    static {
        CalraRel.classLoaded("cp");
    }

    public Screen(int width, int height, GalaxyCanvas canvas, KeyState keys, PointerInput pointer, SoftKeys softKeys) {
        this.width = width;
        this.height = height;
        this.fullHeight = height;
        // Centred like AlertDialog.centerBox, because a page takes its left edge from x when built.
        this.x = (GalaxyCanvas.screenWidth - width) / 2;
        this.canvas = canvas;
        this.keys = keys;
        this.pointer = pointer;
        this.softKeys = softKeys;
    }

    /** Returns -1 when inactive; otherwise draws the box, the page and an open drop-down. */
    public int paint(Graphics g) {
        if (!active)
            return -1;
        Theme.drawButton(g, x, top, width, height);
        if (content != null)
            content.paint(g);
        popup.paint(g);
        return 0;
    }

    /**
     * Returns -1 when inactive or without a page, 1 when a key moved the focus or activated an
     * element, and 0 when the key was left to the caller.
     */
    public int update() {
        if (!active || content == null)
            return -1;
        int key = keys.getState();
        if (key == 0)
            return 0;
        // KeyState's isRight() is the down key and isDown() the up key.
        boolean next = keys.isRight();
        boolean previous = keys.isDown();
        boolean fire = KeyState.isActionA(key) || KeyState.isLeftSide(key);
        if (camera != null) {
            // Fire takes the snapshot, which onCapture uploads; the camera is released either way.
            if (fire) {
                camera.captureSnapshot();
                camera = null;
            }
            return 1;
        }
        if (popup.isOpen()) {
            if (next)
                popup.moveDown();
            else if (previous)
                popup.moveUp();
            else if (fire)
                popup.selectCurrent();
            return 1;
        }
        if (next)
            content.moveNext(font.getHeight());
        else if (previous)
            content.movePrevious(font.getHeight());
        else if (fire)
            return content.pressSelected(false) ? 1 : 0;
        else
            return 0;
        return 1;
    }

    /**
     * Shows the page that a link loaded once it has come (returning 1, so the box lays itself out
     * again), then loads the page's pending images and advances its animations and refresh.
     */
    public int tick() {
        if (!active)
            return -1;
        if (task != null && task.isFinished()) {
            byte[] data = task.takeData();
            task = null;
            // As in AlertDialog.showMessage, markup that fails to build keeps the page shown.
            if (data != null) {
                try {
                    setText(Node.readUtf(data, 0, data.length));
                    height = fullHeight;
                    return 1;
                } catch (Exception e) {
                }
            }
        }
        if (sms != null && sms.isFinished()) {
            // The sender's description once sent, else its error text (none for a refused address).
            String result = sms.isSent() ? sms.getDescription() : sms.getResult();
            sms = null;
            if (result != null) {
                setText(result);
                return 1;
            }
        }
        if (content != null)
            content.refreshImages();
        return 0;
    }

    /** A tap picks a row of the open drop-down, or selects and activates an element of the page. */
    public int pointerReleased() {
        if (!active || content == null || !pointer.isReleased() || camera != null)
            return 0;
        int px = pointer.getStartX();
        int py = pointer.getStartY();
        if (popup.isOpen()) {
            popup.onPointer(px, py);
            popup.confirm();
            return 1;
        }
        content.selectAt(px, py);
        return content.pressSelected(true) ? 1 : 0;
    }

    public void show() {
        setActive(true);
    }

    /** startRefresh pauses the page's refresh and stopRefresh resumes it. */
    public void setActive(boolean active) {
        this.active = active;
        // Closing the screen cancels its camera, which releases it.
        if (!active && camera != null) {
            camera.cancel();
            camera = null;
        }
        if (content != null) {
            if (active)
                content.stopRefresh();
            else
                content.startRefresh();
        }
    }

    public void dismiss() {
        setActive(false);
    }

    /**
     * The page is kept only once it has loaded, so markup that fails to parse leaves the previous
     * page in place.
     */
    public void setText(String html) {
        BrowserPage page = new BrowserPage(this);
        page.load(PopupMenu.wrapBody(html), null);
        content = page;
        notifyChanged();
    }

    /** The renderer of FontFactory's slot: 0 the system font, 1 to 3 bitmap fonts, 4 temporary. */
    public static TextWrapper getTextWrapper(int font) {
        return FontFactory.getSlot(font);
    }

    public static TextWrapper getFont(int font) {
        return getTextWrapper(font);
    }

    /** Queues the image for the page's refreshImages; a leading '+' asks to store it in RMS. */
    public static void attachImage(Link link, BrowserPage page, boolean store) {
        page.pendingImages.addElement(store ? "+" + link.getImageName() : link.getImageName());
    }

    public static int getClientParam() {
        return clientParam;
    }

    /** The image once it is cached; null while it is still being downloaded. */
    public Image loadImage(String name) {
        Icon holder = ImageCache2.requestImage(name);
        return holder != null ? holder.getImage() : null;
    }

    /**
     * Loads the URL over HTTP into this screen; tick shows the page when it has come. A URL
     * without a host goes to the current one of the settings' HTTP hosts. flag is false from a
     * refresh; both load alike.
     */
    public void openLink(String url, boolean flag) {
        load(url, new HttpTask2());
    }

    private void load(String url, HttpTask2 request) {
        url = substitute(url);
        if (!url.startsWith("http://"))
            url = "http://" + GalaxyCanvas.httpHosts[GalaxyCanvas.httpHostIndex % GalaxyCanvas.httpHosts.length]
                    + (url.startsWith("/") ? "" : "/") + url;
        task = request;
        task.setUrl(url);
        task.start();
    }

    public void openUrl(String url) {
        openLink(url, true);
    }

    /**
     * Sends ACTION action param phone code cmd sms_extra :label to the game server, "-" standing
     * for a missing argument; the action sms sends an SMS instead.
     */
    public void sendAction(String action, String[] args) {
        if (Utils.isSameText(action, "sms")) {
            // An SMS button: galaxy.SmsSender sends its code to its phone; tick shows the result.
            sms = new SmsSender(substitute(args[2]), substitute(args[3]), substitute(args[3]));
            sms.start();
            return;
        }
        StringBuffer line = new StringBuffer("ACTION ").append(action == null ? "-" : action);
        for (int i = 1; i < args.length; i++)
            line.append(' ').append(args[i] == null ? "-" : substitute(args[i]));
        if (args[0] != null)
            line.append(" :").append(substitute(args[0]));
        GalaxyCanvas.getSession(canvas).enqueue(line.toString());
    }

    /**
     * Puts into the text, for each #name#, the value of the page's field of that name (an input,
     * select, check box or avatar: Listener.getTitle and getHint), else of its hlink.
     */
    private String substitute(String text) {
        Vector fields = content.focusables;
        for (int i = 0; i < fields.size(); i++) {
            Listener field = (Listener) fields.elementAt(i);
            // A field without a value puts in the empty one; links carry no value.
            if (field.getTitle() != null && !(field instanceof Link))
                text = Utils.replace(text, "#" + field.getTitle() + "#", field.getHint() == null ? "" : field.getHint());
        }
        return content.substituteNames(text);
    }

    /** The avatar picker's choice goes into the page's <pers> whose panel id it was. */
    public void setAvatar(String id, int head, int body) {
        Vector fields = content.focusables;
        for (int i = 0; i < fields.size(); i++) {
            Object field = fields.elementAt(i);
            if (field instanceof AvatarField && id.equals("browser_" + ((AvatarField) field).getTitle()))
                ((AvatarField) field).setAvatar(head, body);
        }
    }

    /**
     * A link's confirm question (its btn_yes and btn_no labels): the page gives way to a
     * confirmation whose answer names the link's action.
     */
    public void showInfoPanel(String question, String yes, String no, String label, String action) {
        height = fullHeight;
        ((AlertDialog) this).showConfirm(question, yes, no, label, action, true);
    }

    /**
     * Opens the text box for an input field; onEvent gives the text back. maxSize is the field's
     * size (the text box's 255 when none is set), mode the TextField constraints, and noSmiles
     * hides the Insert command.
     */
    public void editItem(String value, int maxSize, int mode, boolean noSmiles) {
        Overlay box = GalaxyCanvas.getTextBox();
        box.setup(null, value, maxSize > 0 ? maxSize : 255, mode);
        box.setInsertEnabled(!noSmiles);
        box.open(this);
    }

    /** Result 1 (OK) puts the text into the focused input field; the text box closes either way. */
    public void onEvent(String text, int result, int mode) {
        if (result == 1 && content != null)
            content.typeText(text);
        GalaxyCanvas.closeDialog();
    }

    public void selectItem(ChoiceItem2 item) {
        popup.open(item, getTextWrapper(2));
    }

    /**
     * Starts the camera over the canvas, when the device supports capture, for a snapshot to be
     * uploaded to url as the file fileName of the form field name; VideoCapture2 hands the three
     * on to onCapture.
     */
    public void capture(String name, String fileName, String url) {
        if (VideoCapture2.isSupported()) {
            camera = new VideoCapture2(this, name, fileName, url);
            softKeys.showPreset(3);
        }
    }

    /**
     * The snapshot goes to url in a multipart POST, with the device's platform; tick shows the
     * page that answers it.
     */
    public void onCapture(String name, String fileName, String url, byte[] data) {
        HttpTask2 upload = new HttpTask2();
        upload.addFileField(name, fileName, data);
        upload.addSystemField("microedition.platform");
        upload.endBody();
        load(url, upload);
    }

    /** While a page loads, the page's images wait. */
    public boolean isBusy() {
        return task != null;
    }

    /** Called when the focus moves: shows the soft-key preset of the focused element. */
    public void notifyChanged() {
        if (content != null)
            content.playFeedback();
        GalaxyCanvas.repaintNow();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cp");
    }

    public static void staticSuperCleaningRoutine() {
        clientParam = 0;
    }
}
