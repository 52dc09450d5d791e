/*
 * Runs the session connect on its own thread using the canvas's nick, the default nick and 2048,
 * then reports the result as selection index 1 on success or -1 on failure.
 */
package galaxy;

import calrarel.CalraRel;

final class ConnectThread extends Thread {
	private final GalaxyCanvas canvas;
	
    ConnectThread( GalaxyCanvas canvas ) { this.canvas = canvas; }
    public final void run() {
        boolean successful = GalaxyCanvas.getSession(this.canvas).connect( GalaxyCanvas.getNickOf(this.canvas), GalaxyCanvas.getDefaultNick(), 2048 );
        GalaxyCanvas.setSelectionIndex( successful ? 1 : -1);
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
