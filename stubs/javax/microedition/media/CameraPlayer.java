// Stand-in for a phone's camera, a device this host lacks: the Player that
// Manager.createPlayer("capture://...") gives, which is its own VideoControl. While it is started
// and its view is visible, it draws a generated frame (colour bars, a moving block and the time)
// over the canvas after each paint of the emulator's display; getSnapshot draws the same frame
// and encodes it as JPEG ("encoding=jpeg" or "encoding=jpg") or PNG. It sends no events.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

final class CameraPlayer implements Player, VideoControl, InvocationHandler {

    private static final Color[] BARS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA,
            Color.RED, Color.BLUE};

    private volatile int state = UNREALIZED;
    private Canvas canvas;
    private int x, y, width, height;
    /** The emulator's display, and the wrapper that draws the view over it while it is visible. */
    private DisplayAccess display;
    private volatile DisplayAccess view;

    public void realize() throws MediaException {
        if (state == CLOSED) throw new IllegalStateException("closed");
        if (state == UNREALIZED) state = REALIZED;
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public void start() throws MediaException {
        prefetch();
        if (state == STARTED) return;
        state = STARTED;
        // A camera's view moves on its own: the canvas is repainted while the camera runs.
        Thread frames = new Thread() {
            public void run() {
                while (state == STARTED) {
                    if (view != null) canvas.repaint();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        frames.setDaemon(true);
        frames.start();
    }

    public void stop() {
        if (state == STARTED) state = PREFETCHED;
    }

    /** Releases the camera. */
    public void deallocate() {
        stop();
        if (state == PREFETCHED) state = REALIZED;
    }

    public void close() {
        setVisible(false);
        state = CLOSED;
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("a live camera cannot seek");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-raw";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return type.equals("VideoControl") || type.equals(VideoControl.class.getName()) ? this : null;
    }

    /** Only USE_DIRECT_VIDEO (1) is offered: the view is drawn over the given Canvas. */
    public Object initDisplayMode(int mode, Object arg) {
        if (mode != 1) throw new IllegalArgumentException("only USE_DIRECT_VIDEO");
        canvas = (Canvas) arg;
        width = canvas.getWidth();
        height = canvas.getHeight();
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Showing the view wraps the emulator's display, so that its paint also draws the view. */
    public synchronized void setVisible(boolean visible) {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (visible && view == null) {
            display = access.getDisplayAccess();
            view = (DisplayAccess) Proxy.newProxyInstance(DisplayAccess.class.getClassLoader(),
                    new Class[] {DisplayAccess.class}, this);
            access.setDisplayAccess(view);
        } else if (!visible && view != null) {
            if (access.getDisplayAccess() == view) access.setDisplayAccess(display);
            view = null;
            canvas.repaint();
        }
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            result = method.invoke(display, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        boolean shown = proxy == view && state == STARTED && display.getCurrent() == canvas;
        if (method.getName().equals("paint") && shown) {
            Graphics g = (Graphics) args[0];
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(x, y, width, height);
            int[] rgb = frame().getRGB(0, 0, width, height, null, 0, width);
            g.drawRGB(rgb, 0, width, x, y, width, height, false);
        }
        return result;
    }

    public byte[] getSnapshot(String type) throws MediaException {
        boolean jpeg = "encoding=jpeg".equals(type) || "encoding=jpg".equals(type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(frame(), jpeg ? "jpeg" : "png", out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    /** The camera's current picture, the size of the view. */
    private BufferedImage frame() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < BARS.length; i++) {
            g.setColor(BARS[i]);
            int left = i * width / BARS.length;
            g.fillRect(left, 0, (i + 1) * width / BARS.length - left, height);
        }
        long now = System.currentTimeMillis();
        g.setColor(Color.BLACK);
        g.fillRect((int) (now / 20 % (width + 20)) - 20, height / 3, 20, height / 3);
        g.fillRect(0, height - 16, width, 16);
        g.setColor(Color.WHITE);
        g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date(now)), 4, height - 4);
        g.dispose();
        return image;
    }
}
