package unnamed;

import java.util.TimerTask;

/**
 * Repaints the player screen so its progress moves.
 */
final class ProgressTask extends TimerTask {
    private final PlayerCanvas canvas;

    ProgressTask(PlayerCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.repaint();
    }
}
