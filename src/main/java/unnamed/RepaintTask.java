package unnamed;

/**
 * Started on every pointer press of a ListView. A press still held after 500 ms becomes a drag, so
 * even small moves scroll the list and the release does not select; a tap releases earlier
 * (ListView.isPressed).
 */
final class RepaintTask implements Runnable {
    private final ListView view;

    RepaintTask(ListView view) {
        this.view = view;
    }

    public final void run() {
        // Checked every 50 ms, so the task of an earlier tap ends before the next press.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            if (ListView.isPressed(this.view)) {
                return;
            }
        }
        // No repaint here: the next move records its point first, and its repaint scrolls.
        ListView.setDragging(this.view, true);
    }
}
