package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The last screen, shown by MinezoMIDlet2.destroyApp. On the application's own exit it ends the
 * MIDlet with notifyDestroyed(), once ShutdownTask reports the services stopped and no mail sent
 * through StreamPlayerController.sendMail still waits for its reply. An exit forced by the AMS
 * never reaches ShutdownTask, so the AMS ends the MIDlet itself.
 */
public final class ExitScreen extends ListView {

    /**
     * False while a mail is on its way; its reply (onMailReplied) sets it. destroyApp sets it
     * before showing this screen, so the exit does not wait for a reply.
     */
    public static boolean feedbackSent;

    private static boolean servicesStopped;

    /**
     * Set by the one call that ends the MIDlet, so a second Exit cannot end it twice.
     */
    private static boolean ended;

    public ExitScreen() {
        setTitle("Exit");
        Image img = ImageLoader.loadLocalizedImage("/logo.png", true);
        if (img != null) {
            addItem(new ImageItem(img, Graphics.HCENTER));
        }
        addItem(new TextLabel("Thank you for using Streamora!", Graphics.HCENTER));
        addItem(new TextLabel("Closing...", Graphics.HCENTER));
    }

    /**
     * StreamPlayerController.onResult: the reply to the last mail arrived while this screen is up.
     */
    public final void onMailReplied() {
        feedbackSent = true;
        end();
    }

    /**
     * ShutdownTask: stopServices has returned (or thrown).
     */
    public static void onServicesStopped() {
        servicesStopped = true;
        end();
    }

    private static synchronized void end() {
        if (servicesStopped && feedbackSent && !ended) {
            ended = true;
            AppController.getInstance().getMidlet().notifyDestroyed();
        }
    }
}
