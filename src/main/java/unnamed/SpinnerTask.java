/*
 * Timer task for Spinner: each run halts the spinner's timer if its host is no longer the current
 * screen or it was stopped, then advances step through 0..11 and requests a repaint.
 */
package unnamed;

import java.util.TimerTask;

final class SpinnerTask extends TimerTask {
    private final Spinner spinner;

    private SpinnerTask(Spinner spinner, byte unused) {
        this.spinner = spinner;
    }

    public final void run() {
        if (Spinner.getHost(this.spinner) != UIManager.getCurrentScreen() || Spinner.isStopped(this.spinner)) {
            Spinner.haltTimer(this.spinner);
        }

        Spinner.setStep(this.spinner, (Spinner.getStep(this.spinner) + 1) % 12);
        this.spinner.requestRepaint();
    }

    SpinnerTask(Spinner spinner) {
        this(spinner, (byte)0);
    }
}
