package unnamed;

/**
 * Stops the player off the event thread, since closing its connections may take a while.
 */
final class PlaybackThread extends Thread {
    private final PlayerCanvas canvas;

    PlaybackThread(PlayerCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        PlayerCanvas.getControl(canvas).stop();
    }
}
