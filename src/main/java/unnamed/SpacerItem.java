/*
 * Blank widget that takes the full available width and a fixed height, used to put vertical space
 * between list items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpacerItem extends Widget
{
    private int size;
    
    public SpacerItem(final int height) {
        int size = height;
        // Negative heights are clamped to 0, so a negative gap gives an empty spacer.
        if (size < 0) {
            size = 0;
        }
        this.size = size;
        this.resetLayout();
    }
    
    /**
     * Draws nothing. Only the size from computeSize matters.
     */
    @Override
    protected final void paintContent(final Graphics graphics, final Theme theme, final int width, final int height, final boolean selected) {
    }
    
    @Override
    protected final int[] computeSize(final Theme theme, final int availableWidth, final int availableHeight) {
        return new int[] { availableWidth, this.size };
    }
}
