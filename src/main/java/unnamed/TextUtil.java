package unnamed;

/**
 * The labels the screens share for the popup menu and the text box commands
 * (UIManager.getHub()).
 */
public final class TextUtil {

    /**
     * The left soft key of a screen with a closed menu.
     */
    public final String getMenuTitle() {
        return "Menu";
    }

    /**
     * The right soft key of a screen with a closed menu.
     */
    public final String getMenuSubtitle() {
        return "Back";
    }

    /**
     * The right soft key while the menu is open; it closes the menu.
     */
    public final String getFooterText() {
        return "Cancel";
    }

    public final String getOkLabel() {
        return "Ok";
    }

    public final String getCancelLabel() {
        return "Cancel";
    }
}
