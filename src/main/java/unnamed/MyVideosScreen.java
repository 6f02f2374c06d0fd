package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The My Videos tab: Saved videos opens the Ready to watch / Saving chooser, Recent videos the
 * clips played lately. Menu / Back (home).
 */
public final class MyVideosScreen extends ListView implements ActionListener {

    private final AppController app = AppController.getInstance();
    private final MenuItem savedItem;
    private final MenuItem recentItem;

    public MyVideosScreen() {
        setTitle("My Videos");
        if (!app.isDevMode()) {
            app.showMenu(this);
            setSubtitles("Menu", "Back");
        } else {
            app.showCategories(this, 1);
        }
        setHintArrows(true);
        Image savedIcon = null;
        Image recentIcon = null;
        try {
            String mp = ImageLoader.getMenuPath();
            savedIcon = Image.createImage(mp + "/ready.png");
            recentIcon = Image.createImage(mp + "/icomyjig.png");
        } catch (IOException e) {
        }
        savedItem = new MenuItem("Saved videos", savedIcon, Graphics.LEFT);
        recentItem = new MenuItem("Recent videos", recentIcon, Graphics.LEFT);
        addItem(savedItem);
        addItem(recentItem);
        setCommandListener(this);
    }

    public final void onItemSelected(Widget item) {
        if (isMenuOpen()) {
            return;
        }
        if (item == savedItem) {
            VideoListScreen chooser = new VideoListScreen(0, true);
            // The chooser shows itself while it checks the card (unless the app is busy), and the
            // check may already have put up the card message: show it only if nothing has.
            if (UIManager.getCurrentScreen() == this) {
                chooser.show();
            }
        } else if (item == recentItem) {
            new VideoListScreen(2, false).show();
        }
    }

    public final void show() {
        if (app.isDevMode()) {
            setScrollRange(1, 2);
        }
        super.show();
    }

    /**
     * With the menu open, Back closes it; otherwise it leaves for home.
     */
    protected final void onPause() {
        if (isMenuOpen()) {
            super.onPause();
            return;
        }
        app.getHomeScreen().show();
    }

    protected final void onSoftKey(int code) {
        // LEFT and RIGHT switch tabs while the menu is closed.
        if (code == -5 && !isMenuOpen()) {
            onScrollEdge(true);
            return;
        } else if (code == -2 && !isMenuOpen()) {
            onScrollEdge(false);
            return;
        }
        super.onSoftKey(code);
    }

    /**
     * The tab after this one is home; the one before is Extras, else the default channel, else
     * home.
     */
    protected final void onScrollEdge(boolean next) {
        if (next) {
            app.getHomeScreen().show();
        } else if (app.getCache().isAppsPromo()) {
            app.getExtrasScreen().show();
        } else if (app.getCache().hasDefaultChannelFlag()) {
            app.getChannelsScreen().show();
        } else {
            app.getHomeScreen().show();
        }
        super.onScrollEdge(false);
    }
}
