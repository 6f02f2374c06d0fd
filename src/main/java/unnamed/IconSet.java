/*
 * Holds a name and four images handed in at construction, with read-only getters and no setters.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class IconSet {
    private String name;
    private Image iconNormal;
    private Image iconPressed;
    private Image iconFocused;
    private Image iconDisabled;

    /**
     * Images map by position: the second argument is returned by getIconNormal, the third by
     * getIconPressed, the fourth by getIconFocused and the fifth by getIconDisabled.
     */
    public IconSet(String name, Image unfocused, Image focused, Image checked, Image unchecked) {
        this.name = name;
        this.iconNormal = unfocused;
        this.iconPressed = focused;
        this.iconFocused = checked;
        this.iconDisabled = unchecked;
    }

    public final String getName() {
        return name;
    }

    public final Image getIconNormal() {
        return iconNormal;
    }

    public final Image getIconPressed() {
        return iconPressed;
    }

    public final Image getIconFocused() {
        return iconFocused;
    }

    public final Image getIconDisabled() {
        return iconDisabled;
    }
}
