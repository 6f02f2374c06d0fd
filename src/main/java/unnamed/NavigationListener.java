package unnamed;

/**
 * Opens the screen picked in the popup menu (Home, Channels, My Videos, Help, Share, Exit) or on
 * the touch category bar.
 */
final class NavigationListener implements InputEvent, ScreenListener {

    private final AppController app;

    /**
     * The screen whose popup menu this serves. The bar is built once, for the first screen that
     * asks, so its picks go over the screen on display instead.
     */
    private final ListView screen;

    NavigationListener(AppController app, ListView screen) {
        this.app = app;
        this.screen = screen;
    }

    public final void onSelect(ListItem item) {
        open(item.getLabel(), screen);
    }

    public final void onSelect(IconSet category) {
        open(category.getName(), UIManager.getCurrentScreen());
    }

    /**
     * A tap on the bar outside the cells: nothing is opened, the screen is redrawn.
     */
    public final void onDismiss() {
        UIManager.getCurrentScreen().setFullScreen();
    }

    private void open(String name, BaseScreen current) {
        StreamPlayerController cache = AppController.cacheOf(app);
        if (name.equals("Home")) {
            app.getHomeScreen().show();
        } else if (name.equals("Channels")) {
            // The bar always offers Channels: without a default channel it leads to Extras.
            if (cache.hasDefaultChannelFlag()) {
                app.getChannelsScreen().show();
            } else if (cache.isAppsPromo()) {
                app.getExtrasScreen().show();
            }
        } else if (name.equals("My Videos")) {
            app.getMyVideosScreen().show();
        } else if (name.equals("Help")) {
            new HelpScreen(current).show();
        } else if (name.equals("Share")) {
            new FeedbackScreen(null, true).show();
        } else if (name.equals("Exit")) {
            app.exitApp();
        }
    }
}
