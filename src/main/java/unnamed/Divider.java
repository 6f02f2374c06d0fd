/*
 * Draws a horizontal rule 90 percent as wide as the given width, placed by the widget's alignment
 * and coloured with the theme separator colour. Its height is a thickness of one pixel, or two
 * once it has been measured in dev mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Divider extends Widget {
    private int thickness;
    private double widthRatio;
    private AppController app;

    public Divider() {
        this.thickness = 1;
        this.widthRatio = 0.9;
        this.app = AppController.getInstance();
        this.setAlignment(Graphics.HCENTER);
    }

    public final int getHeight() {
        return this.thickness;
    }

    protected final void paintContent(Graphics graphics, Theme theme, int width, int height, boolean selected) {
        int lineWidth = (int)(width * this.widthRatio);
        int x;
        switch(this.getAlignment()) {
            case Graphics.HCENTER:
                // Centred start: for width 100 the line is 90 wide and begins at x 5.
                x = (width - lineWidth) / 2;
                break;
            case Graphics.LEFT:
                x = 0;
                break;
            default:
                x = width - lineWidth;
        }

        graphics.setColor(theme.getColor(Theme.separator));

        // One line per row, so the rule is as thick as the height passed in.
        for(int y = 0; y < height; ++y) {
            graphics.drawLine(x, y, x + lineWidth, y);
        }

    }

    protected final int[] computeSize(Theme theme, int width, int height) {
        if (this.app.isDevMode()) {
            this.thickness = 2;
        }

        return new int[]{width, this.thickness};
    }
}
