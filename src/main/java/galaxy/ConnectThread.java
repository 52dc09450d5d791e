/*
 * Opens the session on its own thread with the server's host and port and a timeout of 2048,
 * then reports the result as selection index 1 on success or -1 on failure.
 */
package galaxy;

import calrarel.CalraRel;

final class ConnectThread extends Thread {
	private final GalaxyCanvas canvas;
	
    ConnectThread( GalaxyCanvas canvas ) { this.canvas = canvas; }
    public final void run() {
        boolean successful = GalaxyCanvas.getSession(this.canvas).open( GalaxyCanvas.getHost(this.canvas), GalaxyCanvas.getPort(), 2048 );
        GalaxyCanvas.setConnectResult( successful ? 1 : -1);
    }
    
    public static void staticClinitSuperClone() {
    	CalraRel.classLoaded("galaxy.z");
    }
    
    public static void staticSuperCleaningRoutine() {
    	
    }
    
    static {
    	CalraRel.classLoaded("galaxy.z");
    }
}
