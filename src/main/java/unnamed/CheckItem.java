/*
 * Draws a toggleable check box with a text label and flips its state on key code -8 or on any
 * pointer press. The label lives in a TextLabel whose focus flag follows the widget's own focus
 * callbacks. Layout and painting branch on AppController's dev-mode flag: in dev mode a theme
 * check image sits at the right inside a bordered frame with the label at x 8, otherwise a drawn
 * box sits at the left with the label indented. computeSize repeats the same width arithmetic so
 * the measured label height matches what paintContent renders.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckItem extends Widget {
    private final TextLabel model = new TextLabel();
    /**
     * Toggled state; setChecked does not repaint, while onKey and onPointerPressed request a
     * repaint after toggling.
     */
    private boolean checked;
    private AppController settings = AppController.getInstance();

    public CheckItem(String label) {
        model.setText(label);
        resetLayout();
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean value) {
        checked = value;
    }

    protected final void onFocusGained() {
        model.setFocused(true);
        super.onFocusGained();
    }

    protected final void onFocusLost() {
        model.setFocused(false);
        super.onFocusLost();
    }

    protected final void paintContent(Graphics g, Theme theme, int w, int h, boolean focused) {
        if (settings.isDevMode()) {
            Image checkImg = null;
            try {
                if (checked) {
                    checkImg = theme.getCheckImage(true);
                } else {
                    checkImg = theme.getCheckImage(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            g.setColor(theme.getColor(Theme.checkboxBorder));
            g.drawRect(0, 0, w - 1, h - 1);

            // If the image lookup threw, checkImg stays null, x stays 0 and the label spans w - 8;
            // a 16 px image gives x 24 and places the image's left edge at w - 24.
            int x = 0;
            if (checkImg != null) {
                x = (int) (checkImg.getWidth() * 1.5);
                g.drawImage(checkImg, w - x, (h - checkImg.getHeight()) / 2, 0);
            }
            int labelMaxWidth = w - 8 - x;
            int[] labelSize = model.measure(theme, labelMaxWidth, h);
            int labelH = labelSize[1];
            int labelY = (h - labelH) / 2;
            model.render(g, theme, getParent(), 8, labelY, labelMaxWidth, labelH, focused);
        } else {
            int iconSize = iconSize(theme);
            int checkY = (h - iconSize) / 2;
            drawCheckBox(g, theme, w, h, checkY, iconSize, iconSize, checked, focused);

            // The label starts one and a half box widths in, so iconSize 15 gives an indent of 22.
            int indent = (int) (iconSize * 1.5);
            int contentW = w - indent;
            int[] labelSize = model.measure(theme, contentW, h);
            int labelH = labelSize[1];
            int labelY = (h - labelH) / 2;
            model.render(g, theme, getParent(), indent, labelY, contentW, labelH, focused);
        }
    }

    /**
     * Draws the box at x 0 and row y: a focus rectangle on the outer edge when focused, an inner
     * border one pixel in, and a filled square when checked. cornerR is capped at 5, so inset is
     * at most 5 / 2 = 2 and is raised to 2 when smaller; the fill is therefore always inset 2 px,
     * e.g. 11 by 11 at (2, y + 2) for iconH 15.
     */
    private static void drawCheckBox(Graphics g, Theme theme, int w, int h, int y, int iconW, int iconH, boolean checked, boolean focused) {
        boolean sel = focused;
        int boxX = 0;
        int boxW = iconW;
        int boxY = y;
        int boxH = iconH;
        Theme th = theme;
        Graphics g2 = g;
        int cornerR = iconH / 4;
        if (cornerR > 5) {
            cornerR = 5;
        }

        if (sel) {
            g2.setColor(th.getColor(Theme.checkboxBorderSel));
            g2.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        }
        g2.setColor(th.getColor(Theme.checkboxBorder));
        g2.drawRect(boxX + 1, boxY + 1, boxW - 2 - 1, boxH - 2 - 1);

        int inset = cornerR / 2;
        if (inset < 2) {
            inset = 2;
        }
        if (checked) {
            g.setColor(theme.getColor(Theme.checkboxFillChecked));
            g.fillRect(inset, y + inset, iconW - inset * 2, iconH - inset * 2);
        }
    }

    /**
     * The box size is three quarters of the default font height, e.g. 15 px for a 20 px font.
     */
    private static int iconSize(Theme theme) {
        int fontHeight = theme.getFont(Theme.defaultFont, true).getHeight();
        return (int) (fontHeight * 0.75);
    }

    protected final int[] computeSize(Theme theme, int maxW, int maxH) {
        int iconSize = iconSize(theme);
        // The label is measured at the width paintContent gives it.
        int labelW = maxW - (int) (iconSize * 1.5);
        if (settings.isDevMode()) {
            labelW = maxW - 8 - (theme.getCheckImage(true) == null ? 0 : (int) (theme.getCheckImage(true).getWidth() * 1.5));
        }
        int labelPreferredHeight = model.measure(theme, labelW, maxH)[1];
        int imageH = 0;
        // Dev mode reserves height for the check image: a 20 px font gives 16 + 30 = 46 px.
        if (settings.isDevMode() && theme.getCheckImage(true) != null) {
            imageH = 16 + theme.getFont(Theme.defaultFont, true).getHeight() * 3 / 2;
        }
        int contentH = Math.max(iconSize, labelPreferredHeight);
        if (settings.isDevMode()) {
            contentH = Math.max(contentH, imageH);
        }
        // Odd heights are rounded up to even, so 19 becomes 20; the width always takes the whole
        // offered maxW.
        if (contentH % 2 == 1) {
            contentH++;
        }
        return new int[]{maxW, contentH};
    }

    public final boolean isInitialized() {
        return true;
    }

    public final void onKey(int keyCode) {
        if (keyCode == -8) {
            checked = !checked;
            requestRepaint();
        }
    }

    public final void onPointerPressed(int x, int y) {
        checked = !checked;
        requestRepaint();
    }
}
