/*
 * A status row that paints a truncated label, a six-pixel fill bar while percent is known and
 * below 100, and text that depends on state: percent and size for states 1 and 2, "Paused" for
 * state 3. setProgress clamps percent to 0..100 but keeps -1 as unknown. flash hands the bar to
 * BlinkTask, which toggles the paused field read here. Dev mode changes the selection colours, bar
 * position and row height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
    private String label;
    private String statusText;
    private int state;
    private long sizeKb;
    private long percent;
    private AppController profile;
    /**
     * Written by BlinkTask in dev mode; while true the background is refilled in the selected
     * colour.
     */
    protected boolean paused;

    public ProgressBar(String label, int state, int sizeKb, int percent) {
        UIManager.getCurrentScreen().getScreenWidth();
        this.profile = AppController.getInstance();
        this.state = state;
        this.label = label;
        this.setProgress(sizeKb, percent);
        this.markInitialized(true);
    }

    public final void setState(int state) {
        this.state = state;
        this.requestRepaint();
    }

    /**
     * -1 is kept and hides both the bar and the percent text; other values are clamped, so 150
     * becomes 100 and -5 becomes 0. No repaint is requested here.
     */
    public final void setProgress(long sizeKb, long percent) {
        if ((this.percent = percent) != -1L) {
            if (this.percent > 100L) {
                this.percent = 100L;
            } else if (this.percent < 0L) {
                this.percent = 0L;
            }
        }

        this.sizeKb = sizeKb;
    }

    protected final void paintContent(Graphics graphics, Theme theme, int width, int height, boolean selected) {
        graphics.setClip(0, 0, width, height);
        if (selected && !this.profile.isDevMode()) {
            graphics.setColor(theme.getColor(Theme.statusLabelBgSel));
            graphics.fillRect(0, 0, width, height - 1);
        } else {
            graphics.setColor(theme.getColor(Theme.statusLabelBg));
            graphics.fillRect(0, 0, width, height - 1);
        }

        if (this.paused && this.profile.isDevMode()) {
            graphics.setColor(theme.getColor(Theme.statusLabelBgSel));
            graphics.fillRect(0, 0, width, height - 1);
        }

        graphics.setColor(theme.getColor(Theme.statusLabelBorder));
        if (this.profile.isDevMode()) {
            graphics.drawLine(0, height - 1, width, height - 1);
        }

        graphics.drawLine(0, height, width, height);
        if (this.label != null) {
            Font font = theme.getFont(Theme.defaultFont, true);
            graphics.setFont(font);
            UIManager.getHub();
            // The label is passed to XteaCipher.truncateToWidth with the width less 4 and drawn 2
            // pixels in from the top left.
            String text = XteaCipher.truncateToWidth(this.label, font, width - 4);
            if (selected && !this.profile.isDevMode()) {
                graphics.setColor(theme.getColor(Theme.statusLabelFgSel));
            } else {
                graphics.setColor(theme.getColor(Theme.statusLabelFg));
            }

            graphics.drawString(text, 2, 2, Graphics.TOP | Graphics.LEFT);
        }

        // The bar is hidden while percent is -1 or 100; its top sits 10 rows above the bottom in
        // dev mode and 9 otherwise.
        if (this.percent != -1L && this.percent < 100L) {
            if (this.profile.isDevMode()) {
                this.paintBar(graphics, theme, height - 6 - 4, width - 4);
            } else {
                this.paintBar(graphics, theme, height - 6 - 4 + 1, width - 4);
            }
        }

        // Status text is bottom-anchored 8 rows above the bottom; a shown size raises it by 2 and
        // "Paused" lowers it by 4.
        int textY = height - 6 - 2;
        graphics.setFont(theme.getFont(Theme.defaultFont, true));
        // States 1 and 2 show the percent once known, state 3 shows "Paused", and any other state
        // draws no status text.
        switch(this.state) {
            case 1:
            case 2:
                this.statusText = this.percent == -1L ? "" : this.percent + "%";
                if (this.sizeKb != -1L) {
                    if (selected && !this.profile.isDevMode()) {
                        graphics.setColor(theme.getColor(Theme.statusLabelFgSel));
                    } else {
                        graphics.setColor(theme.getColor(Theme.statusLabelFg));
                    }

                    textY -= 2;
                    String sizeText = this.sizeKb + "KB";
                    // 1536 KB gives 1536 / 1024 * 100 + 0.5 = 150.5, cut to 150, so "1.5MB";
                    // exactly 1024 stays "1024KB" because the test is strictly greater.
                    if (this.sizeKb > 1024L) {
                        // megabytes rounded to two decimals
                        double megabytes = (int)(this.sizeKb / 1024.0 * 100.0 + 0.5) / 100.0;
                        sizeText = megabytes + "MB";
                    }

                    graphics.drawString(sizeText, 4, textY, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            case 3:
                this.statusText = "Paused";
                graphics.setColor(theme.getColor(Theme.statusFgDull));
                textY += 4;
                break;
            case 4:
                return;
            default:
                return;
        }

        // Right-anchored against the width stored by render, less 8.
        graphics.drawString(this.statusText, this.getWidth() - 4 - 4, textY, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The filled length is percent of barWidth - 1, rounded through UsageTracker.roundToLong, so
     * barWidth 101 at 50 percent fills 50; the rest is drawn in statusBarBg. State 1 uses
     * statusBarCol1 and every other state statusBarCol2, both starting at x 2.
     */
    private final void paintBar(Graphics graphics, Theme theme, int y, int barWidth) {
        int filled = (int)UsageTracker.roundToLong((barWidth - 1) * (this.percent / 100.0));
        if (this.state == 1) {
            graphics.setColor(theme.getColor(Theme.statusBarCol1));
        } else {
            graphics.setColor(theme.getColor(Theme.statusBarCol2));
        }

        graphics.fillRect(2, y, filled, 6);
        graphics.setColor(theme.getColor(Theme.statusBarBg));
        graphics.fillRect(filled + 2, y, barWidth - filled, 6);
    }

    /**
     * Two font lines plus 18 in dev mode, or plus 14 otherwise: 42 or 38 for a 12-pixel font.
     */
    public final int[] computeSize(Theme theme, int width, int height) {
        int barHeight = (theme.getFont(Theme.defaultFont, true).getHeight() << 1) + 12 + 6;
        if (!this.profile.isDevMode()) {
            barHeight = (theme.getFont(Theme.defaultFont, true).getHeight() << 1) + 4 + 6;
            barHeight += 4;
        }

        return new int[]{width, barHeight};
    }

    public final void onKey(int keyCode) {
        super.onKey(keyCode);
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
    }

    public final void flash() {
        (new Thread(new BlinkTask(this))).start();
    }

    /**
     * Lets BlinkTask read the private profile field.
     */
    static AppController getProfile(ProgressBar progressBar) {
        return progressBar.profile;
    }
}
