/*
 * Runs one load on a background thread. The owner screen's input state loads from the screen's
 * host under the network name with argument 2048. GameScreen.setSelectedIndex then receives 1 on
 * success or -1 on failure.
 */
package galaxy;

import calrarel.CalraRel;

final class LoadThread extends Thread {

    private final GameScreen owner;
    
    LoadThread(GameScreen screen) {
        owner = screen;
    }
    
    public final void run() {
        GameScreen.setSelectedIndex(GameScreen.getInputState(owner).load(GameScreen.hostOf(owner), GameScreen.getNetworkName(), 2048)?1:-1);
    }

    static {
        CalraRel.classLoaded("galaxy.l");
    }
    
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.l");
    }
    
    public static void staticSuperCleaningRoutine() {
    }
    
}
