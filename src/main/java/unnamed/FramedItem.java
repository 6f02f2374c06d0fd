/*
 * Paints a menu entry through MenuItem's painting with centred alignment, then, outside dev mode,
 * resets the clip to the widget's bounds and overlays four nested rectangles in the list item
 * background colour, selected or not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FramedItem extends MenuItem {
    private AppController settings = AppController.getInstance();

    public FramedItem(String title, Image icon) {
        super(title, icon, Graphics.HCENTER);
    }

    protected final void paintContent(Graphics g, Theme theme, int w, int h, boolean sel) {
        super.paintContent(g, theme, w, h, sel);
        if (!settings.isDevMode()) {
            g.setClip(0, 0, w, h);
            if (sel) {
                g.setColor(theme.getColor(Theme.listItemBgSel));
            } else {
                g.setColor(theme.getColor(Theme.listItemBg));
            }
            // Ring i is offset by 2i + 1, so ring 0 covers (0, 0, w - 1, h - 1).
            for (int i = 0; i < 4; i++) {
                int offset = (int) (2.0 * (i + 0.5));
                g.drawRect(i, i / 2, w - offset, h - offset + i + i / 2);
            }
        }
    }
}
