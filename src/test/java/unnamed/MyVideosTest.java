/*
 * Checks My Videos on a phone whose card was emptied before start: the saved-videos chooser with
 * its two empty lists, Recent videos before and after a Featured clip plays, and a bookmark
 * without a cdnkey read back as a restart would read it. Setup accepts the terms, reaches Home and
 * opens My Videos from the menu. The tests run in name order because each starts on the screen the
 * one before left. shows() and text() read a list's title and first row even when an ad tile heads
 * the list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** With no saved clips: the Ready to watch / Saving chooser and its lists, and Recent videos before and after a play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyVideosTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // The card is emptied before the start so both saved lists open with a count of 0.
        Emulator.clearCard();
        Emulator.start();
        Emulator.waitForShown(TermsScreen.class);
        // The left soft key and then the second button (index 1) get past the terms screen to
        // Home.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        Emulator.waitForShown(HomeScreen.class);
        Emulator.menu("My Videos");
    }

    /** Waits until the list screen with this title shows this first row (after any ad), drawn on the display. */
    static void shows(final String title, final String first) throws Exception {
        Emulator.waitFor(() -> {
            ListView list = (ListView) UIManager.getCurrentScreen();
            // When item 0 is a LinkTile, the ad, the first real row is read at index 1. Otherwise
            // it is read at index 0.
            return title.equals(list.getTitle()) && first.equals(text(list.getItem(list.getItem(0) instanceof LinkTile ? 1 : 0)));
        }, 20000);
        Emulator.waitForDrawn();
    }

    static String text(Widget row) {
        // Rows that are not labels are compared by their string form.
        return row instanceof TextLabel ? ((TextLabel) row).getText() : String.valueOf(row);
    }

    @Test
    public void a_savedVideosChooserOpensEachListAndComesBack() throws Exception {
        Emulator.waitForShown(MyVideosScreen.class);
        Emulator.choose("Saved videos");
        shows("Saved videos", "Ready to watch (0)");
        // The chooser's second row is the Saving list with its count.
        assertEquals("Saving (0)", text(((ListView) UIManager.getCurrentScreen()).getItem(1)));
        // FIRE opens the focused row, which is the first one, Ready to watch.
        Emulator.press(Emulator.FIRE);
        shows("Ready to watch", "You have not saved any videos yet!");
        Emulator.press(Emulator.RIGHT_SOFT);
        shows("Saved videos", "Ready to watch (0)");
        Emulator.press(Emulator.DOWN); // one step from the first row
        Emulator.press(Emulator.FIRE);
        // The Saving list's message when nothing is being saved.
        shows("Saving", "You have all the videos saved already!!");
        Emulator.press(Emulator.RIGHT_SOFT);
        shows("Saved videos", "Ready to watch (0)");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(MyVideosScreen.class);
    }

    @Test
    public void b_recentVideosListTheClipPlayed() throws Exception {
        Emulator.choose("Recent videos");
        shows("Recent videos", "You have not watched any videos yet!");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(MyVideosScreen.class);
        Emulator.menu("Channels");
        Emulator.waitForShown(DefaultChannelScreen.class);
        Emulator.choose("Mountain Sunrise");
        Emulator.waitForShown(ChannelInfoScreen.class);
        Emulator.choose(TextButton.class, 0); // Play
        Emulator.waitForShown(PermissionScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        // The player is found on the MIDlet's Display, not through UIManager.
        Emulator.waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof PlayerCanvas, 20000);
        Emulator.waitForLog("GET /clips/f-1/3gp-mid/2.3gp"); // the first segment plays
        Emulator.press(Emulator.LEFT_SOFT); // the player's help page, which has the menu
        Emulator.waitForShown(HelpScreen.class);
        Emulator.menu("My Videos");
        Emulator.waitForShown(MyVideosScreen.class);
        Emulator.choose("Recent videos");
        Emulator.waitForShown(VideoListScreen.class);
        // The first progress-bar row of Recent videos opens the clip just played.
        Emulator.choose(ProgressBar.class, 0);
        final ListView info = (ListView) Emulator.waitForScreen(ChannelInfoScreen.class);
        // Items 0 to 8 are searched for the title because the rows before it vary. An item past
        // the end comes back as null, which text() turns into "null" without throwing.
        Emulator.waitFor(() -> java.util.stream.IntStream.range(0, 9)
                .anyMatch(i -> "Mountain Sunrise".equals(text(info.getItem(i)))), 20000);
    }

    @Test
    public void c_recentClipWithoutCdnKeyHasNoneAfterARestart() {
        ClipInfo clip = new ClipInfo();
        clip.put("id", "no-cdn");
        clip.put("title", "Local clip");
        clip.put("des", "A clip with no cdnkey");
        clip.put("durs", "60");
        clip.put("profids", "3gp-lo");
        // The clip is bookmarked at 0, 0 through the running app's history.
        AppController.getInstance().getHistory().addBookmark(clip, 0, 0);
        // A fresh BookmarkHistory reads back what was stored, as a later launch would, instead of
        // the app's in-memory history.
        java.util.Vector recent = new BookmarkHistory().getHistory(1); // as the next launch reads it
        for (int i = 0; i < recent.size(); i++) {
            if ("no-cdn".equals(((ClipInfo) recent.elementAt(i)).get("id"))) {
                // The stored entry must come back with no cdnkey at all.
                assertNull(((ClipInfo) recent.elementAt(i)).get("cdnkey"));
                return;
            }
        }
        // Reached only when no entry has the id "no-cdn".
        throw new AssertionError("the clip is not in the recent list");
    }
}
