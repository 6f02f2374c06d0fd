package unnamed;

/**
 * The gate before playing or saving a clip: asks once whether the application may use the data
 * connection, and keeps a Yes under "Permission" in the "appusage" record store. Yes (left soft
 * key) goes on with the clip, No (right) returns where the clip was picked, as the player's other
 * Back keys do.
 */
public final class PermissionScreen extends ListView {

    private final AppController app = AppController.getInstance();
    private ClipPlayerScreen player;
    private int mode;

    /**
     * Whether the user has already allowed it.
     */
    public final boolean isGranted() {
        try {
            DefaultBookmarkStore store = new DefaultBookmarkStore();
            store.open("appusage");
            String granted = store.getValue("Permission");
            store.close();
            return "true".equals(granted);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks on behalf of player; mode is the player's (8 saves, 1, 9 and 10 play).
     */
    public final void showFor(ClipPlayerScreen player, int mode) {
        this.player = player;
        this.mode = mode;
        setTitle("Permission");
        if (!app.isDevMode()) {
            setSubtitles("Yes", "No");
        } else {
            app.showCategories(this, 4);
        }
        addItem(new TextLabel("Streamora uses your data connection to play and save videos. Your network operator may charge for the data.\n\nDo you want to continue?"));
        show();
    }

    protected final void onStart() {
        try {
            DefaultBookmarkStore store = new DefaultBookmarkStore();
            store.open("appusage");
            store.put("Permission", "true");
            store.close();
        } catch (Exception e) {
        }
        // The same steps ClipPlayerScreen takes when permission is already granted.
        switch (this.mode) {
            case 8:
                this.player.checkAvailability();
                break;
            case 1:
            case 9:
            case 10:
                this.player.start();
                break;
        }
    }

    protected final void onPause() {
        if (ClipPlayerScreen.getPreviousScreen() != null) {
            ClipPlayerScreen.getPreviousScreen().show();
        } else {
            app.getCurrentScreen().show();
        }
    }
}
