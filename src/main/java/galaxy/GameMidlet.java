/*
 * Starts the game and sends lifecycle events to it. A static version code selects partner and SMS
 * settings when the app starts. The first start then builds one GalaxyCanvas, and later starts
 * resume it. pauseApp and destroyApp reach the same canvas through the static game field, so every
 * lifecycle call acts on that one instance. Two static routines restore the initial static values
 * or clear every static reference, including the canvas.
 */
package galaxy;

import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class GameMidlet extends FakeMIDlet {

    public static final boolean DEBUG = false;
    public static final boolean SOUT = false;
    public static final int VERSION_DEFAULT = 0;
    public static final int VERSION_OVI = 1;
    public static final int VERSION_KCELL = 2;
    public static final int VERSION_IFREE = 3;
    /**
     * Free memory in kilobytes, as reported by Utils.freeMemoryKb just before the canvas is first
     * built.
     */
    public static int memoryFreeAtStart;
    public static GalaxyCanvas game;
    public static GameMidlet instance;
    /**
     * Compared with the VERSION_ constants by the fnIsVersion checks. It starts at 0, so the
     * default branch applies unless this is reassigned.
     */
    private static int version = 0;
    public static String SERVER_PORT;
    public static String PARTNER_ID;
    public static String SMS_PHONE_NUMBER;
    public static String SMS_TEXT;
    public static boolean BROWSER_ADDRESS_PANEL = false;

    static {
        CalraRel.classLoaded("galaxy.n");
    }
    
    public static boolean fnIsCopyEnabled() {
        return true;
    }
    
    public static boolean fnIsVersionDefault() {
        if(version == 0) return true;
        else return false;
    }
    
    public static boolean fnIsVersionIFree() {
        if(version == 3) return true;
        else return false;
    }
    
    public static boolean fnIsVersionOvi() {
        if(version == 1) return true;
        else return false;
    }
    
    public static boolean fnIsVersionKCell() {
        if(version == 2) return true;
        else return false;
    }
    
    public static void sout(String s) {
        if(!SOUT) return;
    }
    
    public void startApp() {
        instance = this;
        // Version 0 has no case, so PARTNER_ID and the SMS fields keep whatever they already held,
        // which is null after either static reset routine.
        switch (version) {  //switch by version
            case 3:
            PARTNER_ID = "20";
            SMS_PHONE_NUMBER = "1111";
            SMS_TEXT = "HMGALAXY";
            break;
            
            case 1:
            PARTNER_ID = "366";
            break;
            
            case 2:
            PARTNER_ID = "354";
            break;
        }
        // A null canvas means a first start or a start after staticSuperCleaningRoutine. Otherwise
        // this call follows pauseApp, and the existing game state is kept.
        if(game == null) {
            memoryFreeAtStart = Utils.freeMemoryKb();
            game = new GalaxyCanvas(this);
            game.startGame();
        } else {
            game.resume();
        }
    }
    
    public void pauseApp() {
        if(game != null) {
            game.pause();
        }
    }
    
    public void destroyApp(boolean flag) {
        if(game != null) {
            game.shutdown();
        }
    }
    
    /**
     * Reassigns the values set by the field initializers and static block. It leaves game,
     * instance and memoryFreeAtStart as they are.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.n");
        version = 0;
        SERVER_PORT = null;
        PARTNER_ID = null;
        SMS_PHONE_NUMBER = null;
        SMS_TEXT = null;
        BROWSER_ADDRESS_PANEL = false;
    }
    
    public static void staticSuperCleaningRoutine() {
        memoryFreeAtStart = 0;
        game = null;
        instance = null;
        version = 0;
        PARTNER_ID = null;
        SMS_PHONE_NUMBER = null;
        SMS_TEXT = null;
        BROWSER_ADDRESS_PANEL = false;
    }
    
}
