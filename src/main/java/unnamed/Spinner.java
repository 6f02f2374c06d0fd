/*
 * Draws a ring of dots whose shades rotate. A java.util.Timer started on paint or on focus runs
 * SpinnerTask every 100 ms, which advances step modulo 12 and repaints. The timer starts only
 * while the host screen is current and stop has not been called; losing focus or stop cancels it,
 * and a later paint or focus may start a new one unless stopped.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class Spinner extends Widget {
    private BaseScreen host;
    private double widthRatio;
    private double angleOffset;
    private int offset;
    private int step;
    private Timer timer;
    private boolean stopped;
    private boolean splashStyle;

    public Spinner(BaseScreen host, int mode, boolean animate) {
        this.widthRatio = 0.9;
        this.angleOffset = 0.0;
        this.host = host;
        this.setAlignment(Graphics.HCENTER);
        this.splashStyle = false;
        this.stopped = false;
        this.offset = 0;
    }

    public final void stop() {
        this.stopped = true;
        this.stopTimer();
    }

    protected final void paintContent(Graphics graphics, Theme theme, int width, int height, boolean selected) {
        this.startTimer();
        // For width 200 and height 48: size 48, dotSize 12, radius 16, inset 18, y 11, and
        // centring puts x at 18 + 76 - 6 = 88.
        int size = Math.min(width, height);
        int dotSize = size / 4;
        double radius = size / 3;
        int inset = size / 2 - dotSize / 2;
        int x = inset;
        int y = inset / 2 + 2;
        int alignment;
        if ((alignment = this.getAlignment()) == Graphics.HCENTER) {
            x = x + (width / 2 - size / 2) - dotSize / 2;
        } else if (alignment == Graphics.RIGHT) {
            x += width - size;
        }

        int startColor = theme.getColor(Theme.splashSpinnerStart);
        int endColor = theme.getColor(Theme.splashSpinnerEnd);
        // The splash colours read above are replaced by the progress-spinner colours while
        // splashStyle is false.
        if (!this.splashStyle) {
            startColor = theme.getColor(Theme.progressSpinnerStart);
            endColor = theme.getColor(Theme.progressSpinnerEnd);
        }

        int endRed = endColor >> 16 & 255;
        int endGreen = endColor >> 8 & 255;
        int endBlue = endColor & 255;
        int startRed = startColor >> 16 & 255;
        int startGreen = startColor >> 8 & 255;
        int startBlue = startColor & 255;
        // Each component moves one twelfth of the start-to-end difference per shade step; integer
        // division drops the remainder.
        int stepRed = (startRed - endRed) / 12;
        int stepGreen = (startGreen - endGreen) / 12;
        int stepBlue = (startBlue - endBlue) / 12;

        // Dots sit on a circle in 60 degree steps; the shade rotates with the current step.
        for(int i = 0; i <= 12; i += 2) {
            // i 0 gives 90 degrees, the top; i 6 gives -90 + 360 = 270, the bottom. dy is negated
            // because screen y grows downward.
            double angle = Math.toRadians(((i - 3) * -30 + 360) % 360);
            int dx = (int)UsageTracker.roundToLong(Math.cos(angle) * radius);
            int dy = -(int)UsageTracker.roundToLong(Math.sin(angle) * radius);
            // Shade 0 gets the end colour and higher shades move toward the start colour; with
            // step 4, dot i 4 is shade 0 and dot i 2 is shade 10.
            int shade = (i - this.step + 12) % 12;
            graphics.setColor(endRed + shade * stepRed, endGreen + shade * stepGreen, endBlue + shade * stepBlue);
            graphics.fillArc(x + dx + dotSize / 2, y + dy + dotSize / 2, dotSize, dotSize, 0, 360);
        }

    }

    public final int[] computeSize(Theme theme, int width, int height) {
        // 90 percent of the offered width and 3.5 font lines tall, e.g. 42 for a 12-pixel font.
        return new int[]{(int)(width * this.widthRatio), (int)(theme.getFont(Theme.defaultFont, true).getHeight() * 3.5)};
    }

    private final void startTimer() {
        // The null check keeps repeated paints from stacking timers.
        if (this.timer == null && UIManager.getCurrentScreen() == this.host && !this.stopped) {
            this.timer = new Timer();
            this.timer.schedule(new SpinnerTask(this), 0L, 100L);
        }

    }

    private final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    protected final void onFocusGained() {
        this.startTimer();
    }

    protected final void onFocusLost() {
        this.stopTimer();
    }

    /**
     * These static accessors give SpinnerTask access to the spinner's private state.
     */
    static BaseScreen getHost(Spinner spinner) {
        return spinner.host;
    }

    static boolean isStopped(Spinner spinner) {
        return spinner.stopped;
    }

    static void haltTimer(Spinner spinner) {
        spinner.stopTimer();
    }

    static int setStep(Spinner spinner, int step) {
        return spinner.step = step;
    }

    static int getStep(Spinner spinner) {
        return spinner.step;
    }
}
