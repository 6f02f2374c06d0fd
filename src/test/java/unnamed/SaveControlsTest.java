package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ContentServer;

/** Pause, resume and delete of a saved clip, from the Saving and Ready to watch lists. */
public class SaveControlsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.clearCard();
        Emulator.start();
        toHome();
    }

    @AfterClass
    public static void emptyCard() throws Exception {
        Emulator.clearCard();
    }

    /**
     * Terms: Accept, then No to the audio test: start-up goes on to Home. Returns once Home's
     * thumbnails are in (a second without a request), as the app holds saving while it fetches them.
     */
    static void toHome() throws Exception {
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.server.setParam("ads.top", "false"); // no ad tile comes late into a list under the keys
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        Emulator.waitForScreen(HomeScreen.class);
        long[] last = {0, 0};
        Emulator.waitFor(() -> {
            if (ContentServer.log().size() != last[0]) {
                last[0] = ContentServer.log().size();
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        }, 20000);
    }

    /** Home's clip → its information page → Save & Play → permission Yes; returns on the result dialog. */
    static void saveWelcomeClip() throws Exception {
        Emulator.choose("Welcome to Minezo");
        Emulator.waitForScreen(ChannelInfoScreen.class);
        Emulator.choose(TextButton.class, 1);
        Emulator.waitForScreen(PermissionScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForScreen(ConfirmScreen.class);
    }

    /** Whether the list screen shows a menu entry with this label. */
    static boolean shows(String label) {
        ListView l = (ListView) UIManager.getCurrentScreen();
        for (int i = 0; l.getItem(i) != null; i++) {
            if (l.getItem(i) instanceof MenuItem && label.equals(((MenuItem) l.getItem(i)).getLabel())) {
                return true;
            }
        }
        return false;
    }

    static long segmentRequests() {
        return ContentServer.log().stream().filter(l -> l.contains("GET /clips/welcome/")).count();
    }

    /** The text of the dialog (its first label). */
    static String text() {
        return ((TextLabel) ((ListView) UIManager.getCurrentScreen()).getItem(0)).getText();
    }

    @Test
    public void pauseHoldsTheSavingUntilResumeAndDeleteEmptiesTheCard() throws Exception {
        Emulator.server.setRefuseSegments(true); // no segment can be fetched: the clip stays under Saving
        saveWelcomeClip();
        Emulator.choose(TextButton.class, 0); // My Videos
        Emulator.choose("Saved videos");
        Emulator.choose("Saving (1)");
        Emulator.choose(ProgressBar.class, 0);
        Emulator.waitForScreen(ChannelInfoScreen.class);
        Emulator.choose(TextButton.class, 0); // Pause
        Emulator.waitForScreen(ConfirmScreen.class);
        assertEquals("Select the resume action for any video to continue saving videos again.", text());

        long tries = segmentRequests();
        Emulator.server.setRefuseSegments(false);
        Emulator.press(Emulator.RIGHT_SOFT); // Ok: the Saving list
        Emulator.waitForScreen(VideoListScreen.class);
        Emulator.choose(ProgressBar.class, 0);
        Emulator.waitForScreen(ChannelInfoScreen.class);
        Thread.sleep(1000); // each screen shown since would have resumed an unpaused saving by now
        assertEquals(tries, segmentRequests());
        Emulator.choose(TextButton.class, 0); // Resume
        Emulator.waitForScreen(ConfirmScreen.class);
        assertEquals("Saving of videos resumed.", text());
        Emulator.waitForLog("/error/no_error/clipid/welcome/action/saved/");

        Emulator.press(Emulator.RIGHT_SOFT); // Ok: the Saving list
        Emulator.waitForScreen(VideoListScreen.class);
        Emulator.press(Emulator.RIGHT_SOFT); // Back: the chooser
        Emulator.choose("Ready to watch (1)");
        Emulator.choose(ProgressBar.class, 0);
        Emulator.waitForScreen(ChannelInfoScreen.class);
        Emulator.choose(TextButton.class, 1); // Delete
        Emulator.waitForScreen(ConfirmScreen.class);
        assertEquals("Do you really want to delete?", text());
        Emulator.press(Emulator.LEFT_SOFT); // Yes
        Emulator.waitFor(() -> "Clip deleted".equals(text()), 20000);
        assertFalse(Emulator.card("lib/welcome").exists());
        assertFalse(new String(Files.readAllBytes(Emulator.card("lib/clips1.db").toPath())).contains("welcome"));
        Emulator.waitForLog("/error/no_error/clipid/welcome/action/delete_saved/");
        Emulator.press(Emulator.RIGHT_SOFT); // Ok: Ready to watch, now empty
        Emulator.waitFor(() -> "You have not saved any videos yet!".equals(text()), 20000);
    }
}
