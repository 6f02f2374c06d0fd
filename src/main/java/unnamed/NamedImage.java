/*
 * List entry that pairs a name, returned as its label, with an image, returned as its icon.
 * setImage replaces the image after construction.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NamedImage implements ListItem
{
    private String name;
    private Image image;
    
    public NamedImage(final String name, final Image image) {
        this.name = name;
        this.image = image;
    }
    
    public final String getLabel() {
        return this.name;
    }
    
    public final Image getIcon() {
        return this.image;
    }
    
    public final void setImage(final Image image) {
        this.image = image;
    }
}
