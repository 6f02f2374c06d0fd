package unnamed;

import java.util.TimerTask;

/**
 * Runs 4 seconds after the last seek step and resumes playing at the position chosen.
 */
final class SeekTask extends TimerTask {
    private final PlayerCanvas canvas;

    SeekTask(PlayerCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        PlayerCanvas.applySeek(canvas);
    }
}
