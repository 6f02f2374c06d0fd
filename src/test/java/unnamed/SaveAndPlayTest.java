/*
 * Save & Play puts the Home welcome clip on an emptied memory card, then finds it under Ready to
 * watch and plays it with no new segment downloads. The card is cleared before the start and again
 * after the class. Two smaller checks cover FileStorage: reading a save file that does not exist,
 * and a space check that must leave the emulator's count of open file connections unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.ContentServer;

/** Save & Play a Home clip onto the memory card, find it in My Videos, play it offline. */
public class SaveAndPlayTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // The card is emptied before the start so no earlier save is found.
        Emulator.clearCard();
        Emulator.start();
        SaveControlsTest.toHome();
    }

    @AfterClass
    public static void emptyCard() throws Exception {
        Emulator.clearCard();
    }

    @Test
    public void savedClipIsReadyToWatchAndPlaysFromTheCard() throws Exception {
        SaveControlsTest.saveWelcomeClip();
        assertEquals("Success!", UIManager.getCurrentScreen().getTitle());
        Emulator.choose(TextButton.class, 0); // My Videos (shown, saving goes on in the background)
        Emulator.waitForScreen(MyVideosScreen.class);
        Emulator.waitForLog("/error/no_error/clipid/welcome/action/saving/");
        // The saving report comes before the saved one, so both are awaited in that order.
        Emulator.waitForLog("/error/no_error/clipid/welcome/action/saved/");
        // Each of the two saved segment files is 4096 bytes.
        assertEquals(4096, Emulator.card("lib/welcome/1.3gp").length());
        assertEquals(4096, Emulator.card("lib/welcome/2.3gp").length());
        String db = new String(Files.readAllBytes(Emulator.card("lib/clips1.db").toPath()));
        // The clip list on the card marks the clip ready.
        assertTrue(db, db.contains("id=\"welcome\"") && db.contains("stat=\"ready\""));

        Emulator.choose("Saved videos");
        // Saving (0) shows no save is left in progress.
        Emulator.waitFor(() -> SaveControlsTest.shows("Saving (0)"), 20000);
        Emulator.choose("Ready to watch (1)");
        Emulator.choose(ProgressBar.class, 0);
        Emulator.waitForScreen(ChannelInfoScreen.class);
        Emulator.choose(TextButton.class, 0); // Play
        Emulator.waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof PlayerCanvas, 20000);
        Emulator.press(Emulator.RIGHT_SOFT); // Stop
        Emulator.waitForLog("/event/stream/");
        assertTrue(ContentServer.log().stream().anyMatch(l -> l.contains("/stream_clipid/welcome/") && l.contains("/stream_start/")));
        Emulator.waitForLog("/error/no_error/clipid/welcome/action/play_clicked/");
        // played from the card: the only segment requests are the two of the save
        assertEquals(2, SaveControlsTest.segmentRequests());
    }

    @Test
    public void readingAMissingSaveFileGivesNoText() {
        // A save file that does not exist reads as null, not as an exception.
        assertNull(new FileStorage().readText("file:///e/lib/none/dload1.db"));
    }

    @Test
    public void spaceCheckLeavesNoConnectionOpen() throws Exception {
        javax.microedition.io.Connection probe = javax.microedition.io.Connector.open("file:///e/");
        // The probe connection's private notifyClosed field leads to the object whose
        // openConnection list holds the open connections.
        java.lang.reflect.Field connector = probe.getClass().getDeclaredField("notifyClosed");
        connector.setAccessible(true);
        Object files = connector.get(probe);
        java.lang.reflect.Field list = files.getClass().getDeclaredField("openConnection");
        list.setAccessible(true);
        java.util.List<?> open = (java.util.List<?>) list.get(files);
        // The probe itself is in the list, so only the change in size is compared.
        int before = open.size();
        MemoryCard.getInstance().setEnabled(true); // as before a save, so the check finds the card
        new FileStorage().hasSpace(1, 64, 60);
        // The same count afterwards means hasSpace closed every connection it opened.
        assertEquals(before, open.size());
        probe.close();
    }
}
