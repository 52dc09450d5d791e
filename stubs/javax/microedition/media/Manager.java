// Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager (microemu-midp), which it
// shadows on the class path (the application's classes come first): the phone's camera is a
// device this host lacks, and the emulator's createPlayer(locator) always returns null. A
// "capture://" locator gets the camera stand-in, CameraPlayer; every other call does what the
// emulator's Manager does, handing the InputStream forms on to its audio players. Its MIDI player
// answers getControls() with null, where MMAPI returns an array, so the one handed out lists its
// VolumeControl; and a null stream (a missing resource) is refused with IllegalArgumentException,
// as MMAPI says, where the emulator hands out a player.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://")) {
            return new CameraPlayer();
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) throw new IllegalArgumentException("stream is null");
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer() {
                public Control[] getControls() {
                    return new Control[] {getControl("VolumeControl")};
                }
            };
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
