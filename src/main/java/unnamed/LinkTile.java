/*
 * Paints an ad tile: a fixed-size cell chosen from ImageLoader's image suffix, a centred icon, an
 * optional bottom label, a bottom border line and the ad mark image in the bottom-right corner.
 * The first paint of each instance reports an impression to AdManager with the slot, image URL,
 * type and id fields. Background and text colours depend on the pressed state, focus and
 * AppController's dev-mode flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LinkTile extends MenuItem {
    public String action;
    public String slot;
    public String type;
    public String imageUrl;
    public String id;
    private boolean loaded = false;
    private AppController settings = AppController.getInstance();

    public LinkTile(String title, Image img, String action, String slot,
                    String type, String imageUrl, String id) {
        super(null, img, Graphics.HCENTER);
        iconAlign = Graphics.HCENTER;

        this.action = action;
        this.slot = slot;
        this.type = type;
        this.imageUrl = imageUrl;
        this.id = id;

        // The superclass is given a null title; labelHidden is set when the inherited label is
        // null or empty.
        if (label == null || label.length() <= 0) {
            labelHidden = true;
        }
    }

    protected final int[] computeSize(Theme theme, int maxW, int maxH) {
        // Both values from the superclass are replaced by a table keyed on the suffix, plus 4 px
        // of height: "l.jpg" yields 216 by 40, and any unlisted suffix yields 120 by 24.
        int[] cellSize = super.computeSize(theme, maxW, maxH);

        String suffix;
        suffix = ImageLoader.getImageSuffix();
        if (suffix.equals("xxl.jpg")) {
            cellSize[0] = 320;
            cellSize[1] = 50;
        } else if (suffix.equals("xl.jpg")) {
            cellSize[0] = 300;
            cellSize[1] = 50;
        } else if (suffix.equals("l.jpg")) {
            cellSize[0] = 216;
            cellSize[1] = 36;
        } else if (suffix.equals("m.jpg")) {
            cellSize[0] = 168;
            cellSize[1] = 28;
        } else {
            cellSize[0] = 120;
            cellSize[1] = 20;
        }
        cellSize[1] = cellSize[1] + 4;
        return cellSize;
    }

    protected final void paintContent(Graphics g, Theme theme, int w, int h, boolean focused) {
        // loaded limits the impression report to one per tile, sent on the first paint rather than
        // at construction.
        if (!loaded) {
            loaded = true;
            AdManager.getInstance().trackImpression(slot, imageUrl, type, id);
        }

        g.clipRect(0, 0, w, h);

        // Background
        settings.isDevMode();
        // Pressed takes precedence over focus, and the focus background applies only outside dev
        // mode and when isInitialized returns true.
        if (pressed) {
            g.setColor(theme.getColor(Theme.adItemBorderSel));
            g.fillRect(0, 0, w, h);
            g.drawRect(0, 0, w, h);
        } else if (focused && isInitialized() && !settings.isDevMode()) {
            // When the second selected colour reads -1 the tile uses a flat fill instead of a
            // gradient.
            if (theme.getColor(Theme.adItemBgSel2) != -1) {
                Theme.drawHorizontalGradient(g, 0, 0, w - 1, h - 1, 
                    theme.getColor(Theme.adItemBgSel), theme.getColor(Theme.adItemBgSel2));
            } else {
                g.setColor(theme.getColor(Theme.adItemBgSel));
                g.fillRect(0, 0, w, h);
            }
        } else {
            g.setColor(theme.getColor(Theme.adItemBg));
            g.fillRect(0, 0, w, h);
        }

        // Icon
        if (icon != null) {
            g.drawImage(icon, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Label
        if (!labelHidden) {
            int fgColor;
            if (focused) {
                fgColor = theme.getColor(Theme.adItemFgSel);
            } else {
                fgColor = theme.getColor(Theme.adItemFg);
            }
            // Dev mode always uses the unfocused text colour.
            if (settings.isDevMode()) {
                fgColor = theme.getColor(Theme.adItemFg);
            }
            g.setColor(fgColor);
            g.drawString(label, w >> 1, h - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Border
        if (focused && !settings.isDevMode()) {
            g.setColor(theme.getColor(Theme.adItemBorderSel));
        } else {
            g.setColor(theme.getColor(Theme.adItemBorder));
        }
        // Only the bottom edge is drawn, and it uses the widget's own width and height rather than
        // the w and h arguments.
        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);

        g.drawImage(ImageLoader.getAdMarkImage(), getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
