package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Pairs a name with an image, which can be assigned later through setImage.
 */
public final class NamedImage
{
    private String name;
    private Image image;
    
    public NamedImage(final String name, final Image image) {
        this.name = name;
        this.image = null;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final Image getImage() {
        return this.image;
    }
    
    public final void setImage(final Image image) {
        this.image = image;
    }
}
