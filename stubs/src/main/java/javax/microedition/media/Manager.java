/*
 * STAND-IN for the phone's MMAPI Manager (javax.microedition.media.Manager). MicroEmulator
 * 2.0.4's own Manager (microemu-midp) is wired to its audio players only and answers null for
 * video. This copy does for audio exactly what MicroEmulator's does (SampledAudioPlayer for
 * audio/x-wav, audio/basic and audio/mpeg, MidiAudioPlayer for audio/midi, PCTone for playTone)
 * and hands "video/..." content to the phone's video decoder stand-in, VideoPlayer.
 * It must come BEFORE microemu-midp-2.0.4.jar on the emulator's classpath (the MIDlet class
 * loader takes javax.microedition.* from the system class path, first match wins).
 * Never in the MIDlet jar.
 */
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
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.startsWith("video/")) {
            VideoPlayer player = new VideoPlayer(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
