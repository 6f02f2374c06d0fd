/*
 * Plays a looping MIDI tone on a background thread and asks whether the user can hear it.
 * Answering yes (onStart) clears the header, closes the player and returns to the parent screen,
 * or contacts the server when standalone. The first no (onPause) sets failed and swaps the content
 * for troubleshooting steps; a second onPause then leaves the same way as yes. The failed flag is
 * shared with run, which may still be preparing the player after the user has answered.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class AudioTestScreen extends ListView implements Runnable {

    private BaseScreen parent;
    private Player player;
    private boolean failed;
    private boolean standalone;

    private AppController app = AppController.getInstance();

    public AudioTestScreen(BaseScreen parentScreen, boolean separate) {
        this.parent = parentScreen;
        this.standalone = separate;
        clear();
        failed = false;
        if (!app.isDevMode()) {
            this.setSubtitles("Yes", "No");
        } else {
            app.showCategories(this, 4);
        }
        setTitle("Audio Test");
        Theme.setTitle("Playing...");
        addItem(new TextLabel("\nCan you hear the music?\n", Graphics.HCENTER));
        ImageItem logo = new ImageItem(ImageLoader.loadLocalizedImage("/logo.png", true), Graphics.HCENTER);
        addItem(logo);
        setFullScreen();
        show();
        // The player is built off the UI thread, so the question is already on screen while the
        // tone loads.
        new Thread(this).start();
    }

    public AudioTestScreen(BaseScreen parentScreen) {
        this(parentScreen, false);
    }

    public final void run() {
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/tone.mid"), "audio/midi");
            // A loop count of -1 repeats the tone until the player is stopped or closed.
            player.setLoopCount(-1);
            player.prefetch();
            player.start();
            // An answer given before the tone was ready found no player to close: close it now.
            if (failed || UIManager.getCurrentScreen() != this) {
                player.close();
            }
        } catch (Exception mediaPlayerError) {
        }
    }

    protected final void onStart() {
        // Once failed, only onPause leaves the screen; onStart does nothing.
        if (!failed) {
            // as onPause: the "Playing..." header goes with this screen
            Theme.setTitle(null);
            if (standalone) {
                app.contactServer();
            } else {
                parent.show();
            }
            if (player != null) {
                player.close();
            }
        }
    }

    protected final void onPause() {
        Theme.setTitle(null);
        if (failed) {
            if (standalone) {
                app.contactServer();
            } else {
                parent.show();
            }
            return;
        }
        // failed is set before the player is closed, so a run still preparing sees it and closes
        // its own player.
        failed = true;
        clear();
        setTitle("Audio not working");
        if (!app.isDevMode()) {
            this.setSubtitles(null, "Ok");
        } else {
            setNavMode(2);
        }
        TextLabel manual = new TextLabel("1) Please check that the phone is not in \"SILENT MODE\".\n2) Profile settings should have \"Application Audio\" or \"Warning Tones\" set to \"ON\".\n3) Media Player on your phone should have volume at maximum.\n4) Please use \"Contact Us\" from Help to reach out to us.");
        addItem(manual);
        if (player != null) {
            player.close();
        }
    }

    public final void onHide() {
        if (player != null) {
            try {
                // Stopped rather than closed here, so hiding the screen silences the tone; errors
                // from stopping are ignored.
                player.stop();
            } catch (Exception stopError) {
            }
        }
        super.onHide();
    }
}
