/*
 * Draws a push button whose face is a gradient with a border and whose optional text comes from a
 * TextLabel. computeSize stores the face width in cachedWidth, which getWidth returns once set, so
 * paintContent centres the face inside the wider slot given by super.getWidth(). A key press
 * starts a FlashTask thread that switches the pressed look on and off through the static
 * setHighlighted, and the pressed look takes precedence over focus. AppController's dev-mode flag
 * changes the font, padding and size, and upper-cases the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextButton extends Widget {
    private TextLabel model;
    /**
     * Pressed look; it is written only through setHighlighted and shifts the text 1 px down.
     */
    private boolean highlighted;
    /**
     * Face width from the last computeSize; 0 until then.
     */
    private int cachedWidth;
    private AppController settings = AppController.getInstance();

    public TextButton(String text) {
        setText(text);
    }

    private String modelText() {
        if (model == null) {
            return null;
        }
        return model.getText();
    }

    /**
     * null drops the TextLabel, so no text is painted and toString returns null; otherwise the
     * existing label is reused.
     */
    public final void setText(String text) {
        if (text == null) {
            model = null;
        } else {
            if (model == null) {
                model = new TextLabel();
            }
            model.setText(text);
        }
        resetLayout();
    }

    public final int getWidth() {
        if (cachedWidth > 0) {
            return cachedWidth;
        }
        return super.getWidth();
    }

    protected final void paintContent(Graphics g, Theme theme, int w, int h, boolean focused) {
        javax.microedition.lcdui.Font m_font = theme.getFont(Theme.menuFont, true);
        if (settings.isDevMode()) {
            m_font = theme.getFont(Theme.defaultFont, true);
        }

        g.setFont(m_font);
        int vertPad = 0;
        int innerWidth = getWidth();
        // Centres the face: a 240 px slot with a 130 px cached width gives innerX 55.
        int innerX = (super.getWidth() - innerWidth) / 2;

        if (settings.isDevMode()) {
            // Dev mode insets the face 6 px at top and bottom.
            vertPad = 6;
            if (highlighted) {
                Theme.drawGradient(g, innerX, vertPad, innerWidth - 1, h - vertPad * 2,
                        true, theme.getColor(Theme.buttonClickedGrad1),
                        theme.getColor(Theme.buttonClickedGrad2), 0.2);
                g.setColor(theme.getColor(Theme.buttonBorderClicked));
                g.drawRect(innerX, vertPad, innerWidth - 1, h - vertPad * 2);
            } else if (focused) {
                Theme.drawHorizontalGradient(g, innerX, vertPad, innerWidth - 1, h - vertPad * 2,
                        theme.getColor(Theme.buttonSelGrad1), theme.getColor(Theme.buttonSelGrad2));
                g.setColor(theme.getColor(Theme.buttonBorderSel));
                g.drawRect(innerX, vertPad, innerWidth - 1, h - vertPad * 2);
            } else {
                Theme.drawHorizontalGradient(g, innerX, vertPad, innerWidth - 1, h - vertPad * 2,
                        theme.getColor(Theme.buttonBgGrad1), theme.getColor(Theme.buttonBgGrad2));
                g.setColor(theme.getColor(Theme.buttonBorder));
                g.drawRect(innerX, vertPad, innerWidth - 1, h - vertPad * 2);
            }
        } else if (highlighted) {
            Theme.drawGradient(g, innerX, 0, innerWidth - 1, h - 1,
                    true, theme.getColor(Theme.buttonClickedGrad1),
                    theme.getColor(Theme.buttonClickedGrad2), 0.2);
            g.setColor(theme.getColor(Theme.buttonBorderClicked));
            g.drawRect(innerX, 0, innerWidth - 1, h - 1);
        } else if (focused) {
            Theme.drawHorizontalGradient(g, innerX, 0, innerWidth - 1, h - 1,
                    theme.getColor(Theme.buttonSelGrad1), theme.getColor(Theme.buttonSelGrad2));
            g.setColor(theme.getColor(Theme.buttonBorderSel));
            g.drawRect(innerX, 0, innerWidth - 1, h - 1);
        } else {
            Theme.drawHorizontalGradient(g, innerX, 0, innerWidth - 1, h - 1,
                    theme.getColor(Theme.buttonBgGrad1), theme.getColor(Theme.buttonBgGrad2));
            g.setColor(theme.getColor(Theme.buttonBorder));
            g.drawRect(innerX, 0, innerWidth - 1, h - 1);
        }

        if (model != null) {
            // Text may run across the full slot width, starting 2 px from the left and 2 px below
            // the face top.
            g.clipRect(2, vertPad + 2, super.getWidth(), h);
            if (focused) {
                g.setColor(theme.getColor(Theme.buttonFgSel));
            } else {
                g.setColor(theme.getColor(Theme.buttonFg));
            }
            String text = model.getText();
            if (settings.isDevMode()) {
                text = text.toUpperCase();
                if (highlighted) {
                    g.drawString(text, super.getWidth() / 2, vertPad + (h - m_font.getHeight() - vertPad * 2) / 2 + 1,
                            Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(text, super.getWidth() / 2, vertPad + (h - m_font.getHeight() - vertPad * 2) / 2,
                            Graphics.HCENTER | Graphics.TOP);
                }
            } else if (highlighted) {
                g.drawString(text, super.getWidth() / 2, (vertPad + h - m_font.getHeight()) / 2 + 1,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(text, super.getWidth() / 2, (vertPad + h - m_font.getHeight()) / 2,
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    public final int[] computeSize(Theme theme, int maxW, int maxH) {
        int fontHeight = theme.getFont(Theme.defaultFont, true).getHeight();
        if (!settings.isDevMode()) {
            fontHeight = theme.getFont(Theme.menuFont, true).getHeight();
        }
        double div = 3.0;
        if (UIManager.isLandscape()) {
            div = 4.0;
        }
        // Height is the font height plus four times div, rounded up to even: an 18 px font gives
        // 30 in portrait and 34 in landscape.
        int totalHeight = (int) (fontHeight + div * 4.0);
        if (totalHeight % 2 == 1) {
            totalHeight++;
        }

        int defaultWidth = (int) (maxW * 0.5);
        // Empty or null text leaves cachedWidth at its earlier value before the minimum below is
        // applied.
        if (modelText() != null && modelText().length() > 0) {
            cachedWidth = theme.getFont(Theme.menuFont, true).stringWidth(modelText()) + 6;
        }

        if (settings.isDevMode()) {
            cachedWidth = UIManager.getScreenWidth() - 36;
            totalHeight = 50;
        } else {
            // Width is at least half of maxW plus 6: maxW 240 and 80 px of text give max(86, 126)
            // = 126.
            cachedWidth = Math.max(cachedWidth, defaultWidth + 6);
        }
        return new int[] {cachedWidth, totalHeight};
    }

    protected final void onFocusGained() {
        if (model != null) {
            model.setFocused(true);
        }
        super.onFocusGained();
    }

    protected final void onFocusLost() {
        if (model != null) {
            model.setFocused(false);
        }
        super.onFocusLost();
    }

    public final boolean isInitialized() {
        return true;
    }

    public final void onKey(int keyCode) {
        // Any positive key code or -8 flashes the button; other codes are ignored.
        if (keyCode > 0 || (keyCode == -8)) {
            flash();
        }
    }

    /**
     * Each call starts its own thread running FlashTask.
     */
    public final void flash() {
        new Thread(new FlashTask(this)).start();
    }

    public final String toString() {
        return modelText();
    }

    /**
     * Static so FlashTask can set the flag; returns the value assigned.
     */
    static boolean setHighlighted(TextButton tb, boolean highlighted) {
        return tb.highlighted = highlighted;
    }
}
