/*
 * Button-like widget that draws a rounded frame with a centred label cut to fit its width. A key
 * or pointer press starts a FlashTask on a new thread. The highlighted flag, set through the
 * static setHighlighted, changes how paintContent draws the frame and moves the text down 1 pixel.
 * Focus changes are passed on to the label so it can follow them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FlashItem extends Widget
{
    private TextLabel label;
    /**
     * While true, paint adds a highlight-coloured rounded outline and draws the text 1 pixel
     * lower.
     */
    private boolean highlighted;
    private AppController app;
    
    public FlashItem(final TextLabel label) {
        this.app = AppController.getInstance();
        this.label = label;
    }
    
    @Override
    protected final void paintContent(final Graphics g, final Theme theme, final int width, final int height, final boolean focused) {
        // There are three frame states: highlighted (frame with true plus a highlight outline),
        // focused outside dev mode (frame with true), and any other case (frame with false).
        if (this.highlighted) {
            Widget.drawRoundedFrame(g, theme, 0, width - 1, height - 1, true);
            g.setColor(theme.getColor(Theme.globalHighlight));
            g.drawRoundRect(0, 0, width - 1, height - 1, Widget.getFontHeight(), Widget.getFontHeight());
        }
        else if (focused && !app.isDevMode()) {
            Widget.drawRoundedFrame(g, theme, 0, width - 1, height - 1, true);
        }
        else {
            Widget.drawRoundedFrame(g, theme, 0, width - 1, height - 1, false);
        }
        if (this.label != null) {
            int labelWidth = width;
            // Text is anchored at its horizontal centre, shifted by the 2-pixel inset.
            final int textX = 2 + labelWidth / 2;
            
            int labelHeight = height;
            // Centres one font line vertically, less the 2-pixel inset: a height of 40 and a font
            // height of 14 give 20 - 2 - 7 = 11.
            final int textY = labelHeight / 2 - 2 - theme.getFont(Theme.defaultFont, true).getHeight() / 2;
            labelWidth -= 4;
            labelHeight -= 4;
            g.clipRect(2, textY, labelWidth, labelHeight);
            if (focused && !app.isDevMode()) {
                g.setColor(theme.getColor(Theme.subchannelFgSel));
            }
            else {
                g.setColor(theme.getColor(Theme.subchannelFg));
            }
            UIManager.getHub();
            // The label text goes to XteaCipher.truncateToWidth with the font and a width 4 pixels
            // under the clip width, which leaves some margin inside the clip.
            final String s = XteaCipher.truncateToWidth(this.label.getText(), theme.getFont(Theme.defaultFont, true), labelWidth - 4);
            if (this.highlighted) {
                g.drawString(s, textX, textY + 1, Graphics.HCENTER | Graphics.TOP);
            }
            else {
                g.drawString(s, textX, textY, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
    
    @Override
    public final int[] computeSize(final Theme theme, final int availableWidth, final int availableHeight) {
        // Leaves room for two font lines plus 8 pixels, and 16 more in dev mode. The width is 70%
        // of the available width minus 4, so 240 gives 164.
        int preferredHeight = 8 + theme.getFont(Theme.defaultFont, true).getHeight() * 2;
        if (app.isDevMode()) {
            preferredHeight += 16;
        }
        return new int[] { (int)(availableWidth * 0.7) - 4, preferredHeight };
    }
    
    protected final void onFocusGained() {
        if (this.label != null) {
            this.label.setFocused(true);
        }
        super.onFocusGained();
    }
    
    protected final void onFocusLost() {
        if (this.label != null) {
            this.label.setFocused(false);
        }
        super.onFocusLost();
    }
    
    public final boolean isInitialized() {
        return true;
    }
    
    public final void onKey(final int keyCode) {
        // Only positive key codes and -8 start the flash. Any other negative code is ignored.
        if (keyCode > 0 || keyCode == -8) {
            this.flash();
        }
    }
    
    public final void onPointerPressed(final int x, final int y) {
        this.flash();
    }
    
    // Briefly highlights the item on a background thread.
    public final void flash() {
        new Thread(new FlashTask(this)).start();
    }
    
    /**
     * Package-level setter for the highlight flag. It returns the value it set.
     */
    static boolean setHighlighted(final FlashItem item, final boolean highlighted) {
        item.highlighted = highlighted;
        return highlighted;
    }
}
