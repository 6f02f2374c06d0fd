package unnamed;

/**
 * Marks the seek button pressed (0 rewind, 2 forward) as the selected one and repaints.
 */
final class SeekThread implements Runnable {
    private final PlayerCanvas canvas;
    private final int mode;

    SeekThread(PlayerCanvas canvas, int mode) {
        this.canvas = canvas;
        this.mode = mode;
    }

    public final void run() {
        PlayerCanvas.setSeekMode(canvas, mode);
        canvas.repaint();
    }
}
