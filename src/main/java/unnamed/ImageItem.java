/*
 * Shows one image at its natural size, centred vertically and placed left, centre or right
 * according to the widget's alignment.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget {
    private Image image;

    public ImageItem(Image img, int alignment) {
        image = img;
        setAlignment(alignment);
    }

    protected final void paintContent(Graphics g, Theme theme, int w, int h, boolean focused) {
        if (image != null) {
            int align = getAlignment();
            int anchor = align | Graphics.TOP;
            int x;
            int y = (h - image.getHeight()) / 2;
            // Left and right alignments keep a 2 px inset.
            if (align == Graphics.LEFT) {
                x = 2;
            } else if (align == Graphics.HCENTER) {
                x = w / 2;
            } else {
                // Every alignment value other than LEFT or HCENTER lands here and anchors at the
                // right edge.
                x = w - 2;
            }
            g.drawImage(image, x, y, anchor);
        }
    }

    public final int[] computeSize(Theme theme, int maxW, int maxH) {
        // Sizing throws IllegalStateException without an image, while painting simply skips a null
        // image.
        if (image == null) {
            throw new IllegalStateException();
        }
        return new int[]{image.getWidth(), image.getHeight()};
    }
}
