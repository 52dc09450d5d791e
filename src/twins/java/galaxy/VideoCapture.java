/*
 * Shows a live camera viewfinder on GameScreen. On capture it takes one snapshot, shuts the camera
 * down and passes the bytes, with the stored tag, file name and upload URL, to the listener's
 * onSnapshot. The constructor returns at once when the platform does not report video capture
 * support. Any failure while opening the camera leaves the player and control null. capture and
 * cancel both release the camera, so a second capture finds no control and returns false.
 */
package galaxy;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import calrarel.CalraRel;

import unnamed.Screen2;

public final class VideoCapture {

    private Player player;
    private VideoControl videoControl;
    private String uploadUrl;
    private String fileName;
    private String tag;
    private Screen2 listener;
    
    public VideoCapture(Screen2 listener, String tag, String fileName, String uploadUrl) {
        if(!isSupported()) {
            return;
        }
        this.uploadUrl = uploadUrl;
        this.fileName = fileName;
        this.tag = tag;
        this.listener = listener;
        try {
            try {
                // Tries the still-image capture locator first and falls back to the video locator
                // when the platform rejects it.
                player = Manager.createPlayer("capture://image");
            } catch (Exception e) {
                player = Manager.createPlayer("capture://video");
            }
            player.realize();
            videoControl = (VideoControl)player.getControl("VideoControl");
            // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which draws the preview straight onto the
            // GameScreen canvas.
            videoControl.initDisplayMode(1, GameScreen.instance);
            videoControl.setDisplayLocation(2, 2);
            // The preview is inset 2 pixels from the top-left. On a 240 by 320 screen it is 236 by
            // 302, leaving 16 rows below it.
            videoControl.setDisplaySize(GameScreen.screenWidth - 4, GameScreen.screenHeight - 18);
            videoControl.setVisible(true);
            player.start();
        } catch (Exception e) {
            if(player != null) {
                player.close();
                player = null;
            }
            videoControl = null;
            return;
        }
    }
    
    public static boolean isSupported() {
        // Support is claimed only when the system property equals the exact string "true". A
        // missing property counts as unsupported.
        return "true".equals(System.getProperty("supports.video.capture"));
    }
    
    private void stopPlayer() {
        if(player != null) {
            try {
                videoControl.setVisible(false);
                player.deallocate();
                player.close();
                player = null;
                videoControl = null;
            } catch (Exception e) {
                return;
            }
        }
    }
    
    public final boolean capture() {
        byte snapshot[] = null;
        try {
            String s;
            // Picks the snapshot encoding from the platform list, preferring jpeg and then jpg.
            // null asks getSnapshot for the platform's default format.
            if((s = System.getProperty("video.snapshot.encodings")) == null) {
                s = "";
            }
            String s2;
            if(s.indexOf("jpeg") != -1) {
                s2 = "encoding=jpeg";
            } else if(s.indexOf("jpg") != -1) {
                s2 = "encoding=jpg";
            } else {
                s2 = null;
            }
            snapshot = videoControl.getSnapshot(s2);
        } catch(Exception e) {
            // On failure the camera is still released, and the listener is not called.
            stopPlayer();
            return false;
        }
        // The camera is shut down before the listener runs, so the listener can switch screens
        // freely.
        stopPlayer();
        listener.onSnapshot(tag, fileName, uploadUrl, snapshot);
        return true;
    }
    
    public final void cancel() {
        stopPlayer();
    }

    static {
        CalraRel.classLoaded("galaxy.j");
    }
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.j");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
    
}
