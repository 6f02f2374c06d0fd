/*
 * Briefly highlights a progress bar on its own thread: in dev mode it sets the bar's paused flag,
 * repaints, sleeps 100 ms, then clears the flag and repaints again.
 */
package unnamed;

final class BlinkTask implements Runnable {
    private final ProgressBar progressBar;

    BlinkTask(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final void run() {
        if (ProgressBar.getProfile(this.progressBar).isDevMode()) {
            this.progressBar.paused = true;
        }

        this.progressBar.requestRepaint();

        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        if (ProgressBar.getProfile(this.progressBar).isDevMode()) {
            this.progressBar.paused = false;
        }

        this.progressBar.requestRepaint();
    }
}
