/*
 * Shows a live camera view over the game canvas when constructed, takes one snapshot on request
 * and passes its bytes, with the stored file name, path and MIME type, to the Screen's onCapture.
 * The player is released after a snapshot or on cancel, so each instance captures at most once.
 */
package galaxy;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import calrarel.CalraRel;

import unnamed.Screen;

public final class VideoCapture2 {

	private Player player;
	private VideoControl videoControl;
	private String fileName;
	private String filePath;
	private String mimeType;
	private Screen listener;
	
	static {
		CalraRel.classLoaded("galaxy.x");
	}
	
	public VideoCapture2(Screen screen, String filename, String filepath, String mimetype) {
		// When capture is unsupported every field stays null, and captureSnapshot then fails
		// inside its try and returns false.
		if (!isSupported()) return;
		mimeType = mimetype;
		filePath = filepath;
		fileName = filename;
		listener = screen;
		try {
			try {
				// Image capture is tried first and video capture second; any later setup failure
				// is swallowed and leaves the view partly set up.
				player = Manager.createPlayer("capture://image");
			} catch (Exception e) {
				player = Manager.createPlayer("capture://video");
			}
			player.realize();
			videoControl = (VideoControl)player.getControl("VideoControl");
			videoControl.initDisplayMode(1, GalaxyCanvas.instance);
			videoControl.setDisplayLocation(2, 2);
			// The view sits 2 pixels in from the left, right and top, with 16 pixels left free
			// below it.
			videoControl.setDisplaySize(GalaxyCanvas.screenWidth - 4, GalaxyCanvas.screenHeight - 18);
			videoControl.setVisible(true);
			player.start();
		} catch (Exception e) {
		}
	}
	
	public static boolean isSupported() {
		return ("true".equals(System.getProperty("supports.video.capture")));
	}
	
	private void release() {
		if (player != null)
			try {
				if (videoControl != null)
					videoControl.setVisible(false);
				player.deallocate();
				player.close();
				player = null;
				videoControl = null;
			} catch (Exception e) {
			}
	}
	
	public final boolean captureSnapshot() {
		byte[] jpg;
		try {
			String encodings = System.getProperty("video.snapshot.encodings");
			if (encodings == null)
				encodings = "";
			String encoding = null;
			// A null encoding makes getSnapshot use the device's default format.
			if (encodings.indexOf("jpeg") != -1) encoding = "encoding=jpeg";
			else if (encodings.indexOf("jpg") != -1) encoding = "encoding=jpg";
			jpg = videoControl.getSnapshot(encoding);
		} catch (Exception e) {
			release();
			return false;
		}
		// The camera is freed before onCapture runs, so the listener can start other media.
		release();
		listener.onCapture(fileName,filePath,mimeType,jpg);
		return true;
	}
	
	public final void cancel() {
		release();
	}
	
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("galaxy.x");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
