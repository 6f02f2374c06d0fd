/*
 * Walks the first-run terms on one phone, the tests following each other in name order. Accept
 * turns the same list into a Welcome question with Yes selected, and No moves on to the splash
 * screen, the config request and Home. Exit asks first: No returns to Home, and Yes shows the exit
 * screen and ends the app. The next launch fetches the config and reaches Home without the terms.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.ContentServer;

/**
 * The terms on the first run (Accept, then No to the audio question), Exit and the next
 * launch. The tests follow one another on one phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TermsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
    }

    @Test
    public void t1_acceptThenNoStartsUp() throws Exception {
        final ListView terms = (ListView) Emulator.waitForShown(TermsScreen.class);
        assertEquals("Terms of Service", terms.getTitle());
        assertEquals("Accept", terms.getSubtitle());
        assertEquals("Decline", terms.getFooter());
        assertFalse("the server waits for the terms", ContentServer.log().toString().contains("REQUEST"));
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> "Yes".equals(terms.getItem(terms.getSelectedIndex()).toString()), 5000);
        assertEquals("Welcome!", terms.getTitle());
        assertFalse(terms.hasSubtitles());
        int[] shown = Emulator.painted();
        // Switching to full screen must not change a pixel, which shows that the new title and
        // soft keys were already on the display.
        terms.setFullScreen();
        assertArrayEquals("the display shows the new title and soft keys", shown, Emulator.painted());
        Emulator.press(Emulator.DOWN);
        Emulator.waitFor(() -> "No".equals(terms.getItem(terms.getSelectedIndex()).toString()), 5000);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(SplashScreen.class);
        Emulator.waitForLog("REQUEST GET /config");
        Emulator.waitForScreen(HomeScreen.class);
    }

    @Test
    public void t2_exitAsksThenPrunesCachesAndEnds() throws Exception {
        Emulator.waitForShown(HomeScreen.class);
        // a thumbnail cache store, which stopServices drops
        RecordStore.openRecordStore("tcelmipp123", true).closeRecordStore();
        Emulator.press(Emulator.RIGHT_SOFT);
        BaseScreen confirm = Emulator.waitForShown(ExitConfirmScreen.class);
        assertEquals("Yes", confirm.getSubtitle());
        assertEquals("No", confirm.getFooter());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(HomeScreen.class);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(ExitConfirmScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForScreen(ExitScreen.class);
        Emulator.waitForDestroyed();
        // The store created above, with the tcelmipp prefix, must be gone after the exit, while
        // the appusage store stays.
        String stores = Arrays.toString(RecordStore.listRecordStores());
        assertFalse(stores, stores.contains("tcelmipp"));
        assertTrue(stores, stores.contains("appusage"));
    }

    @Test
    public void t3_nextLaunchSkipsTerms() throws Exception {
        // Clearing the log makes sure the config request awaited below comes from this launch.
        ContentServer.clearLog();
        Emulator.restart();
        Emulator.waitForLog("REQUEST GET /config");
        Emulator.waitFor(() -> Emulator.runningScreen().equals("HomeScreen"), 20000);
    }
}
