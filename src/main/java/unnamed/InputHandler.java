package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Measures the display before the theme is built: a throwaway full-screen canvas gives the width
 * and height UIManager keeps, and a width above the height means landscape (the touch UI).
 */
final class InputHandler extends Canvas {

    InputHandler() {
        this.setFullScreenMode(true);
        UIManager.setScreenWidth(this.getWidth());
        UIManager.setScreenHeight(this.getHeight());
        UIManager.setLandscape(this.getWidth() > this.getHeight());
    }

    protected final void paint(Graphics g) {
    }
}
