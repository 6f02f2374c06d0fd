package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

/**
 * Moves the title marquee of the screen on display one step (GameCanvas.scrollTitle). Theme.reload
 * runs it on a Timer. Without a status title (Theme.getTitle) there is nothing to move.
 */
final class RefreshTask extends TimerTask {

    public final void run() {
        Displayable current = UIManager.getDisplay().getCurrent();
        if (current instanceof GameCanvas && Theme.getTitle() != null) {
            ((GameCanvas) current).scrollTitle();
        }
    }
}
