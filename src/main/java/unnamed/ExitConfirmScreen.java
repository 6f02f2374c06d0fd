package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Asks before leaving from Home's Exit soft key: Yes (left soft key) exits through
 * AppController.exitApp(), No (right) goes back to the screen it was opened over.
 */
public final class ExitConfirmScreen extends ListView {

    private final AppController app = AppController.getInstance();

    private final BaseScreen previous = UIManager.getCurrentScreen();

    public ExitConfirmScreen() {
        setTitle("Exit");
        if (!app.isDevMode()) {
            setSubtitles("Yes", "No");
        } else {
            app.showCategories(this, 4);
        }
        addItem(new TextLabel("Are you sure you want to exit?", Graphics.HCENTER));
    }

    protected final void onStart() {
        app.exitApp();
    }

    protected final void onPause() {
        previous.show();
    }
}
