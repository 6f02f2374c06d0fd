/*
 * A list row that paints an optional icon and a label over a background chosen by state: a
 * highlight while pressed, the selection colours when selected, and the plain item colours
 * otherwise. Its height comes from the icon, or from two font lines, plus padding. Key code -8 or
 * a call to flash starts MenuItemFlashTask, which sets pressed for 100 ms and repaints before and
 * after. Dev mode changes padding, icon spacing, text colour and truncation throughout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem extends Widget {
    /**
     * Static, so it is shared by every item: the first item built in dev mode raises it to 8 for
     * all items, including ones made earlier.
     */
    private static int padding = 2;
    protected String label;
    protected Image icon = null;
    protected boolean labelHidden = false;
    protected int iconAlign = Graphics.LEFT;
    private int cachedX = -1;
    private int cachedY = -1;
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private AppController app = AppController.getInstance();
    protected boolean pressed;

    public MenuItem(String label, Image icon, int iconAlign) {
        if (this.app.isDevMode()) {
            padding = 8;
        }

        this.icon = icon;
        this.label = label;
        this.iconAlign = iconAlign;
        // Set here because the selected branch of paintContent checks isInitialized before drawing
        // the selection colours.
        this.markInitialized(true);
    }

    public final void hideLabel(boolean hidden) {
        this.labelHidden = hidden;
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
    }

    public final String getLabel() {
        return this.label;
    }

    protected void paintContent(Graphics graphics, Theme theme, int width, int height, boolean selected) {
        // pressed, set for a moment by MenuItemFlashTask, takes priority over the selection background.
        if (this.pressed) {
            graphics.setColor(theme.getColor(Theme.globalHighlight));
            graphics.fillRect(0, 0, width, height);
            graphics.drawRect(0, 0, width, height);
        } else if (selected && this.isInitialized() && !this.app.isDevMode()) {
            // When listItemBgSel2 is -1 a flat listItemBgSel fill is used; any other value draws a
            // horizontal gradient between the two selection colours.
            if (theme.getColor(Theme.listItemBgSel2) != -1) {
                Theme.drawHorizontalGradient(graphics, 0, 0, width, height, theme.getColor(Theme.listItemBgSel2), theme.getColor(Theme.listItemBgSel));
            } else {
                graphics.setColor(theme.getColor(Theme.listItemBgSel));
                graphics.fillRect(0, 0, width, height);
            }
        } else {
            graphics.setColor(theme.getColor(Theme.listItemBg));
            graphics.fillRect(0, 0, width, height);
        }

        // textWidth is only read in dev mode, where it limits the drawn label.
        int textWidth = width - 2 * padding;
        int centerY = height / 2;
        if (this.icon != null) {
            switch(this.iconAlign) {
                case Graphics.HCENTER:
                    graphics.drawImage(this.icon, width / 2, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case Graphics.RIGHT:
                    if (this.app.isDevMode()) {
                        graphics.drawImage(this.icon, padding, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(this.icon, 4, centerY, Graphics.RIGHT | Graphics.VCENTER);
                    }
                    break;
                default:
                    if (this.app.isDevMode()) {
                        graphics.drawImage(this.icon, padding, centerY, Graphics.LEFT | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(this.icon, 4, centerY, Graphics.LEFT | Graphics.VCENTER);
                    }
            }
        }

        // Vertically centres one line of text: with height 30 and a 14-pixel font, textY is 8.
        int textY = (height - theme.getFont(Theme.defaultFont, true).getHeight()) / 2;
        int textX = padding;
        // In dev mode the text starts 8 pixels past the icon and its width becomes the canvas
        // width minus the icon and both paddings; otherwise it starts one padding past the icon.
        if (this.icon != null) {
            if (this.app.isDevMode()) {
                textX += this.icon.getWidth() + 8;
                textWidth = UIManager.getCurrentScreen().getCanvasWidth() - this.icon.getWidth() - 2 * padding;
            } else {
                textX += this.icon.getWidth() + padding;
            }
        }

        if (!this.labelHidden) {
            int textColor = selected ? theme.getColor(Theme.listItemFgSel) : theme.getColor(Theme.listItemFg);
            String text = this.label;
            // Dev mode draws the unselected foreground colour even when selected and sets the
            // default font explicitly.
            if (this.app.isDevMode()) {
                textColor = theme.getColor(Theme.listItemFg);
                graphics.setFont(theme.getFont(Theme.defaultFont, true));
                // Only the drawn text is truncated; the label itself stays whole.
                text = XteaCipher.truncateToWidth(this.label, UIManager.getTheme().getFont(Theme.defaultFont, true), textWidth);
            }

            graphics.setColor(textColor);
            graphics.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
        }

        // The two bottom rows are drawn from the size stored by Widget.render, not from the paint
        // arguments; selection colours apply only outside dev mode.
        if (selected && !this.app.isDevMode()) {
            graphics.setColor(theme.getColor(Theme.listItemBorderSel));
        } else {
            graphics.setColor(theme.getColor(Theme.listItemBorder));
        }

        graphics.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);
        if (selected && !this.app.isDevMode()) {
            graphics.setColor(theme.getColor(Theme.listItemBgSel));
        } else {
            graphics.setColor(ColorUtil.shade(theme.getColor(Theme.listItemBg)));
        }

        graphics.drawLine(0, this.getHeight() - 2, this.getWidth(), this.getHeight() - 2);
    }

    /**
     * The width is passed through. With an icon the height is the icon's height (0 if not
     * positive), without one two default-font lines; 16 is added in dev mode, 4 otherwise, so a
     * 24-pixel icon gives 28 outside dev mode.
     */
    protected int[] computeSize(Theme theme, int width, int height) {
        int itemHeight = 0;
        if (this.icon != null) {
            int iconHeight;
            if ((iconHeight = this.icon.getHeight()) > 0) {
                itemHeight = iconHeight;
            }
        } else {
            itemHeight = 2 * theme.getFont(Theme.defaultFont, true).getHeight();
        }

        if (this.app.isDevMode()) {
            itemHeight += 16;
        } else {
            itemHeight += 4;
        }

        return new int[]{width, itemHeight};
    }

    /**
     * Only key code -8 triggers the press flash; other keys are ignored.
     */
    public final void onKey(int keyCode) {
        if (keyCode == -8) {
            this.flash();
        }

    }

    /**
     * Each call starts a new thread, so rapid calls run their 100 ms flashes side by side.
     */
    public final void flash() {
        (new Thread(new MenuItemFlashTask(this))).start();
    }

    public String toString() {
        return this.label;
    }

    public final Image getIcon() {
        return this.icon;
    }
}
