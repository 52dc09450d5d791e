/*
 * Plays one MIDI resource on demand. The Player is created and prefetched on the first play; each
 * later play stops it, reapplies the volume, rewinds to the start and starts again. A class-wide
 * timestamp throttles starts across all instances, so once resetInterval sets a gap, calls that
 * arrive sooner are dropped. stop(true) frees the player, so the next play reloads the resource.
 * Media API failures are caught and end the call quietly.
 */
package galaxy;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import calrarel.CalraRel;

public final class MidiPlayer2 implements PlayerListener {

    private Player player;
    private int volume;
    private String fileName;
    /**
     * lastPlayTime and minInterval are static, so the throttle is shared by every MidiPlayer2
     * instance rather than kept per sound.
     */
    private static long lastPlayTime = 0L;
    private static long minInterval = 0L;

    static {
        CalraRel.classLoaded("galaxy.m");
    }
    
    public MidiPlayer2(String s, int i) {
        // The default of 50 is replaced by i on the next lines. The 0 to 100 range is enforced
        // only later, in setVolume.
        volume = 50;
        fileName = s;
        volume = i;
    }
    
    private Player createPlayer(String s) {
        Player player = null;
        InputStream inputstream = null;
        try {
            (player = Manager.createPlayer(inputstream = CalraRel.getResourceAsStream(getClass(), s, "galaxy.m"), "audio/midi")).prefetch();
        }
        catch(MediaException mediaexception) {
            // The stream is closed here only when createPlayer itself failed. If prefetch failed,
            // the Player already exists and is still returned, holding the stream.
            if(player == null) {
                closeStream(inputstream);
            }
        }
        catch(IOException ioexception) {
            if(player == null) {
                closeStream(inputstream);
            }
        }
        return player;
    }

    private static void closeStream(InputStream in) {
        if(in == null) {
            return;
        }
        try {
            in.close();
        }
        catch(IOException e) {
        }
    }
    
    public final void play() {
        if(player == null) {
            if((player = createPlayer(fileName)) == null) return;
        }
        // With minInterval 4000 and the last start at 10000 ms, a call at 12500 gives 2500 < 4000
        // and returns silently. With the initial 0 this check never blocks.
        if(System.currentTimeMillis() - lastPlayTime < minInterval) {
            return;
        }
        try {
            // Stopping without freeing keeps the prefetched player, so setMediaTime(0) can rewind
            // it for a replay.
            stop(false);
            setVolume(volume);
            player.setMediaTime(0L);
            player.start();
            // The timestamp is updated only after a successful start, so a failed attempt does not
            // hold back the next call.
            lastPlayTime = System.currentTimeMillis();
        }
        catch(IllegalStateException illegalstateexception) {
            return;
        }
        catch(MediaException mediaexception) {
            return;
        }
    }
    
    public final void stop(boolean flag) {
        if(player == null) {
            return;
        }
        try {
            player.stop();
            // true also deallocates and closes the player and nulls the field, so the next play
            // rebuilds it from fileName.
            if(flag) {
                player.deallocate();
                player.close();
                player = null;
            }
        }
        catch(MediaException mediaexception) {
            return;
        }
    }

    public final void playerUpdate(Player player, String s, Object obj) {
        if(player != this.player) {
            return;
        }
    }
    
    private void setVolume(int i) {
        volume = i;
        // Clamps the level to 0..100, the range VolumeControl.setLevel takes. For example, 130
        // becomes 100 and -5 becomes 0.
        if(volume < 0) {
            volume = 0;
        }
        if(volume > 100) {
            volume = 100;
        }
        if(player == null) {
            return;
        }
        try {
            Control controls[] = player.getControls();
            // Only the first VolumeControl found is set. If the player has none, the level is
            // simply not applied.
            for(int j = 0; j < controls.length; j++) {
                if(controls[j] instanceof VolumeControl) {
                    ((VolumeControl)controls[j]).setLevel(volume);
                    break;
                }
            }

        }
        catch(IllegalArgumentException e) {
            return;
        }
        catch(IllegalStateException e) {
            return;
        }
    }

    public static void resetInterval(int i) {
        // Sets the shared minimum gap between starts to 4000 ms for every instance.
        minInterval = 4000L;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.m");
        lastPlayTime = 0L;
        minInterval = 0L;
    }

    public static void staticSuperCleaningRoutine() {
        lastPlayTime = 0L;
        minInterval = 0L;
    }
    
}
