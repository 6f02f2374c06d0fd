package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One row of the popup menu (ScrollList): an optional icon and a label.
 */
public interface ListItem
{
    Image getIcon();
    
    String getLabel();
}
