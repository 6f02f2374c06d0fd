/*
 * Drives one emulated phone through start-up, the Home, channel and Extras lists, a clip refused
 * in its region and a server stop. The tests run in name order, so most of them start on the
 * screen the one before left. waitForRows checks a list's title and, for each row, its label
 * together with the thumbnail its icon shows, matched by the centre pixel's colour against a
 * colour derived from each expected id. feedArrives and errorShown skip the server and hand a feed
 * or a play error straight to the controller's cache, so they still work after d_ stops the
 * server. The last tests load the canvas class with no platform name and repaint a tile whose
 * label was hidden and shown again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start-up, the channels, the content_request report and the Back error dialog, in this order on
 * one run: start-up to Home, the channels, a clip refused in this region, the server going away.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupChannelsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        // a config without thumbnail sizes: the built-in ones (the catalog's) serve
        Emulator.server.setParam("thumbsizes", "");
        // Accept on the terms, then the second button of the question that follows; a_ then waits
        // for start-up to reach Home.
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
    }

    /** The screen's rows other than ads as "label thumb-id", once each shows its thumbnail. */
    static void waitForRows(Class<?> screen, String title, String... rows) throws InterruptedException {
        // Waits for a screen of the given class, then up to 20 s until both the title and the rows
        // match. If waitFor fails with an AssertionError, assertEquals builds the same strings
        // again, so the failure shows the expected rows beside the list's own.
        final ListView list = (ListView) Emulator.waitForScreen(screen);
        final List<String> expected = Arrays.asList(rows);
        try {
            Emulator.waitFor(() -> title.equals(list.getTitle()) && expected.equals(rows(list, expected)), 20000);
        } catch (AssertionError e) {
            assertEquals(title + " " + expected, list.getTitle() + " " + rows(list, expected));
        }
    }

    /** Each row's label and the thumbnail id whose stand-in colour (ContentServer.png) its centre shows. */
    private static List<String> rows(ListView list, List<String> expected) {
        // Walks items from index 0 until getItem gives null, keeping MenuItems but leaving out
        // LinkTiles, so rows keep the list's order.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getItem(i) != null; i++) {
            if (list.getItem(i) instanceof MenuItem && !(list.getItem(i) instanceof LinkTile)) {
                MenuItem row = (MenuItem) list.getItem(i);
                int[] centre = new int[1];
                Image icon = row.getIcon();
                // Reads one pixel, the icon's centre, into centre[0]; with a width and scan length
                // of 1, nothing more is copied.
                icon.getRGB(centre, 0, 1, icon.getWidth() / 2, icon.getHeight() / 2, 1, 1);
                String shown = "?";
                for (String e : expected) {
                    // The id is the text after the last space of an expected row, so "Welcome to
                    // Minezo welcome" gives "welcome" and the label before it plays no part.
                    String id = e.substring(e.lastIndexOf(' ') + 1);
                    // Masking the hash with 0x7f7f7f keeps each channel below 0x80, and OR-ing in
                    // 0x404040 lifts each channel into 0x40..0x7f; the pixel's alpha is masked
                    // off. A row matching no id reads "?", and if two ids gave the same colour,
                    // the later one in the expected list wins.
                    if ((centre[0] & 0xffffff) == (0x404040 | (id.hashCode() & 0x7f7f7f))) {
                        shown = id;
                    }
                }
                rows.add(row.getLabel() + " " + shown);
            }
        }
        return rows;
    }

    @Test
    public void a_startUpShowsHomeWithATilePerHomeFeedEntryAndItsThumbnail() throws Exception {
        // A row whose icon matches none of these ids shows "?" and fails the comparison, so each
        // tile must show its own thumbnail.
        waitForRows(HomeScreen.class, "Home", "News news", "Sports sports", "Music music",
                "Welcome to Minezo welcome", "Get the Minezo Games app home-app");
    }

    /** A feed of entries with these thumbs (null: none), as the controller gets it for its list of the mode (0 Home, 1 a channel's). */
    private static void feedArrives(int mode, String... thumbs) {
        // An entry for a null thumb gets no "thumb" key at all. The feed goes straight to
        // onPlaylistEvent with null for its last three arguments, so no server request produces
        // it.
        FeedData feed = new FeedData();
        for (String thumb : thumbs) {
            ClipInfo entry = new ClipInfo();
            if (thumb != null) {
                entry.put("thumb", thumb);
            }
            feed.getItems().addElement(entry);
        }
        AppController.getInstance().getCache().onPlaylistEvent(feed, mode, null, null, null);
    }

    @Test
    public void aa_homeFetchesTheThumbnailAfterAnEntryWithoutOne() throws Exception {
        // The entry without a thumbnail comes first; the fetch of t-34 must still follow it.
        feedArrives(0, null, "t-34");
        Emulator.waitForLog("GET /thumb/t-34/");
    }

    @Test
    public void b_channelsListTheirVideosFromTheServerWithThumbnails() throws Exception {
        // News, then its World News entry, then Back twice to Home; the rows reached by Back must
        // show their thumbnails again. After that, RIGHT from Home steps to Featured and then to
        // Extras.
        Emulator.choose("News");
        waitForRows(ChannelVideoListScreen.class, "News", "Morning Headlines n-1", "Weather n-2", "Local Report n-3",
                "World News world");
        Emulator.choose("World News");
        waitForRows(ChannelVideoListScreen.class, "World News", "Around the World w-1", "Markets w-2");
        Emulator.press(Emulator.RIGHT_SOFT);
        waitForRows(ChannelVideoListScreen.class, "News", "Morning Headlines n-1", "Weather n-2", "Local Report n-3",
                "World News world");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(HomeScreen.class);
        Emulator.press(Emulator.RIGHT);
        waitForRows(DefaultChannelScreen.class, "Featured", "Mountain Sunrise f-1", "City Lights f-2",
                "Late Show f-3", "News news");
        Emulator.press(Emulator.RIGHT);
        waitForRows(ChannelListScreen.class, "Extras", "Call Minezo call-us", "Text a tip sms-tip",
                "Minezo on the web web");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(HomeScreen.class);
    }

    @Test
    public void bb_selectOnAnEmptyExtrasListDoesNothing() throws Exception {
        // As in b_, two RIGHT presses from Home reach Extras. Its feed is swapped for an empty
        // one, so FIRE has no row to select, and Back must still reach Home.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        final ChannelListScreen extras = (ChannelListScreen) Emulator.waitForShown(ChannelListScreen.class);
        extras.setFeed(new FeedData());
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(HomeScreen.class);
    }

    @Test
    public void c_clipRefusedInTheRegionIsReportedAsContentRequest() throws Exception {
        // Markets (w-2) is refused in this region. The info page's first button and Yes on the
        // permission screen lead to an Unavailable dialog, whose Back returns to World News; the
        // log must then hold a content_request event naming w-2.
        Emulator.choose("News");
        Emulator.choose("World News");
        Emulator.choose("Markets");
        Emulator.waitForScreen(ChannelInfoScreen.class);
        Emulator.choose(TextButton.class, 0);
        Emulator.waitForScreen(PermissionScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> "Unavailable".equals(UIManager.getCurrentScreen().getTitle()), 20000);
        Emulator.press(Emulator.RIGHT_SOFT);
        waitForRows(ChannelVideoListScreen.class, "World News", "Around the World w-1", "Markets w-2");
        Emulator.waitForLog("EVENT content_request");
        Emulator.waitForLog("/clipid/w-2/");
    }

    @Test
    public void ca_listFetchesTheThumbnailAfterARepeatedOne() throws Exception {
        // Mode 1 is a channel's list: t-36a comes twice, then t-36b, and the repeat must not stop
        // the fetch of the thumbnail after it.
        feedArrives(1, "t-36a", "t-36a", "t-36b");
        Emulator.waitForLog("GET /thumb/t-36b/");
    }

    @Test
    public void d_serverGoneShowsErrorWhoseBackLeavesTheList() throws Exception {
        // With the server stopped, Back from the World News list left by c_ ends on the error
        // dialog, whose subtitle reads "null"; its Back returns to Home. The tests after this one
        // use the controller directly.
        Emulator.server.stop();
        Emulator.press(Emulator.RIGHT_SOFT);
        final BaseScreen error = Emulator.waitForScreen(ConfirmScreen.class);
        assertEquals("Error! null/Back", error.getTitle() + " " + error.getSubtitle() + "/" + error.getFooter());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(HomeScreen.class);
    }

    /** A failed play's error (event 6) as the controller gets it: its dialog's text, then Back. */
    private static String errorShown(Exception error) throws Exception {
        // Event 6 carries a retry count of "2" and the exception under "error". The dialog's text
        // is read before Back, and the wait for Home makes sure the dialog is gone before the next
        // call.
        java.util.Hashtable<String, Object> info = new java.util.Hashtable<String, Object>();
        info.put("core.retrycnt", "2");
        info.put("error", error);
        AppController.getInstance().getCache().handleEvent(info, 6);
        Emulator.waitForScreen(ConfirmScreen.class);
        String text = InfoPageTest.page();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(HomeScreen.class);
        return text;
    }

    @Test
    public void e_errorWithoutMessageStillShowsItsDialog() throws Exception {
        // An IOException without a message still gives the generic text; replaceAll folds line
        // breaks and runs of spaces into single spaces before the comparison.
        assertEquals("This service is experiencing a problem. Please try again later Thank you!",
                errorShown(new java.io.IOException()).replaceAll("\\s+", " "));
    }

    @Test
    public void f_timeoutAfterAStorageFullErrorShowsTheTimeoutsMessage() throws Exception {
        // A storage-full error is shown and dismissed first; the timeout after it must show the
        // generic text rather than anything carried over from the earlier error.
        errorShown(new StorageFullException("storage full"));
        assertEquals("This service is experiencing a problem. Please try again later Thank you!",
                errorShown(new TimeoutException("timed out")).replaceAll("\\s+", " "));
    }

    /** The canvas every screen draws on loads on a phone that names no platform (a fresh class loader). */
    @Test
    public void e_theScreensCanvasLoadsWithoutAPlatformName() throws Exception {
        // clearProperty returns the old value, which the finally block puts back.
        String platform = System.clearProperty("microedition.platform");
        try {
            URL[] path = {GameCanvas.class.getProtectionDomain().getCodeSource().getLocation(),
                    Canvas.class.getProtectionDomain().getCodeSource().getLocation()};
            // The loader has a null parent and only the code locations of GameCanvas and Canvas.
            // GameCanvas is therefore defined afresh, and with initialize true its static
            // initialisation runs here without the platform name.
            Class.forName("unnamed.GameCanvas", true, new URLClassLoader(path, null));
        } finally {
            System.setProperty("microedition.platform", platform);
        }
    }

    @Test
    public void f_aTileLabelHiddenAndShownAgainPaints() {
        // Hiding the label and showing it again must paint exactly the pixels of a tile that was
        // never hidden, both drawn at 120 by 40.
        MenuItem tile = new MenuItem("News", null, Graphics.LEFT);
        tile.hideLabel(true);
        tile.hideLabel(false);
        assertArrayEquals(HelpTest.painted(new MenuItem("News", null, Graphics.LEFT), 120, 40), HelpTest.painted(tile, 120, 40));
    }
}
