/*
 * Plays clips on one phone, in name order, mostly from their information pages. The tests cover
 * the permission prompt, pause and volume, seeking to the end, the stream report, stopping and
 * resuming, the one-time 18+ prompt and a feed continuing, region rules, a missing clip's error,
 * and the playback report's capacity. The helpers read the player engine, a service looked up by
 * name, to learn which clip plays and how far in. waitForPlaying and waitForReturn poll the
 * Display and the current screen for up to 20 seconds. Each test starts on the screen the one
 * before returned to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import stubs.ContentServer;

/** Playing clips from their information pages; the tests run in name order on one phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        SaveControlsTest.toHome();
        Emulator.waitForShown(HomeScreen.class);
    }

    static PlayerControl engine() {
        // The player engine is looked up in the service registry by name; the result is cast
        // without a check.
        return (PlayerControl) ServiceRegistry.getInstance().getService("MinezoPlayerIntf");
    }

    /** Seconds into the clip the player has reached. */
    static int position() {
        MediaInfo m = engine().getInfo();
        // The position is duroffset plus mediatime, both stored as strings. For example "60" and
        // "2" give 62. A missing key makes parseInt throw NumberFormatException.
        return Integer.parseInt((String) m.get("duroffset")) + Integer.parseInt((String) m.get("mediatime"));
    }

    static boolean onPlayer() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof PlayerCanvas;
    }

    /** Waits until the player screen shows the clip past the second. */
    static void waitForPlaying(final String clipId, final int second) throws InterruptedException {
        // The checks run in order and stop at the first false, so the engine's info is read only
        // while the player screen shows and the engine is available.
        Emulator.waitFor(() -> onPlayer() && engine().isAvailable()
                && clipId.equals(((Hashtable) engine().getInfo().get("clip")).get("id")) && position() >= second, 20000);
    }

    /** Waits until the player screen has given way to a screen of the type. */
    static void waitForReturn(final Class<?> type) throws InterruptedException {
        Emulator.waitFor(() -> !onPlayer() && type.isInstance(UIManager.getCurrentScreen()), 20000);
        // settle() runs after the screen changes so that key presses that follow reach it.
        Emulator.settle();
    }

    static void play(String tile) throws InterruptedException {
        Emulator.choose(tile);
        Emulator.waitForShown(ChannelInfoScreen.class);
        Emulator.choose(TextButton.class, 0); // Play
    }

    @Test
    public void a_playsAfterPermissionToTheEndThenReportsTheStreamAndGoesBack() throws Exception {
        play("Welcome to Minezo");
        Emulator.waitForShown(PermissionScreen.class);
        // Declining returns to Home, and the same clip is then picked again and accepted.
        Emulator.press(Emulator.RIGHT_SOFT); // No: back where the clip was picked
        Emulator.waitForShown(HomeScreen.class);
        play("Welcome to Minezo");
        Emulator.waitForShown(PermissionScreen.class);
        Emulator.press(Emulator.LEFT_SOFT); // Yes
        waitForPlaying("welcome", 1);

        Emulator.press(Emulator.FIRE); // pause
        Emulator.settle();
        // Paused, the position must not move over 1.5 seconds; it must then pass this value within
        // 5 seconds once play resumes.
        int paused = position();
        Thread.sleep(1500);
        assertEquals(paused, position());
        Emulator.press(Emulator.FIRE); // play on
        Emulator.waitFor(() -> position() > paused, 5000);

        // The level is read before the change so the test holds whatever the starting level is.
        int volume = UsageTracker.getInstance(AppController.getInstance()).getVolumeLevel();
        Emulator.press(Emulator.UP); // the volume control
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.settle();
        // UP focuses the volume control, and DOWN then FIRE lower it by exactly one step.
        assertEquals(volume - 1, UsageTracker.getInstance(AppController.getInstance()).getVolumeLevel());

        Emulator.press(Emulator.RIGHT); // seek to 01:01
        Emulator.press(Emulator.RIGHT); // and to the end, 01:45; the promo after the clip is passed over
        waitForReturn(HomeScreen.class);
        Emulator.waitForLog("EVENT stream ");
        // findFirst().get() relies on the preceding wait having seen at least one stream event.
        String report = ContentServer.log().stream().filter(l -> l.startsWith("EVENT stream ")).findFirst().get();
        assertTrue(report, report.contains("/stream_clipid/welcome/") && report.contains("/stream_end/")
                && report.contains("/stream_start/"));
        // The finished clip heads the recent history with a bookmark of 0, since it played to the
        // end.
        ClipInfo recent = (ClipInfo) AppController.getInstance().getHistory().getHistory(1).elementAt(0);
        assertEquals("welcome", recent.get("id"));
        assertEquals(0, AppController.getInstance().getHistory().getBookmark(recent));
    }

    @Test
    public void b_stopKeepsThePlaceTheResumePromptOffersAndHelpLeadsBack() throws Exception {
        play("Welcome to Minezo");
        waitForPlaying("welcome", 1);
        Emulator.press(Emulator.RIGHT); // seek to 01:01
        waitForPlaying("welcome", 61);
        Emulator.press(Emulator.RIGHT_SOFT); // stop
        waitForReturn(HomeScreen.class);
        // Stopping at 61 seconds sends a stream_abort report.
        Emulator.waitForLog("/stream_abort/");

        play("Welcome to Minezo");
        // The stopped position was kept, so picking the clip again offers to resume.
        Emulator.waitForShown(ResumeVideoScreen.class);
        Emulator.choose(TextButton.class, 0); // Resume
        // Resuming must reach 62 seconds or more, just past the stop point.
        waitForPlaying("welcome", 62);
        Emulator.press(Emulator.LEFT_SOFT); // help
        Emulator.waitForShown(HelpScreen.class);
        Emulator.press(Emulator.RIGHT_SOFT); // Back
        // Back from the player's help returns to Home rather than to the player.
        waitForReturn(HomeScreen.class);
    }

    @Test
    public void c_adultClipAsksTheAgeOnceAndTheFeedPlaysOn() throws Exception {
        Emulator.press(Emulator.RIGHT); // the Featured tab
        Emulator.waitForShown(DefaultChannelScreen.class);
        play("Late Show");
        Emulator.waitForShown(ConfirmScreen.class);
        assertEquals("Confirm 18+", UIManager.getCurrentScreen().getTitle());
        Emulator.press(Emulator.RIGHT_SOFT); // No
        // Refusing the age check goes back to the Featured tab.
        waitForReturn(DefaultChannelScreen.class);

        play("Late Show");
        Emulator.waitForShown(ConfirmScreen.class);
        Emulator.press(Emulator.LEFT_SOFT); // Yes
        waitForPlaying("f-3", 1);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT); // to the end: the next clip of the feed follows
        // Running off the end of f-3 starts f-1 from the feed.
        waitForPlaying("f-1", 0);
        Emulator.press(Emulator.RIGHT_SOFT);
        waitForReturn(DefaultChannelScreen.class);

        play("Late Show"); // asked once only
        waitForPlaying("f-3", 0);
        Emulator.press(Emulator.RIGHT_SOFT);
        waitForReturn(DefaultChannelScreen.class);
    }

    static boolean allowed(String restricted, String allow, String block) {
        ClipInfo clip = new ClipInfo();
        clip.put("georestrictionenabled", restricted);
        if (allow != null) {
            clip.put("geoallow", allow);
        }
        if (block != null) {
            clip.put("geoblock", block);
        }
        // Only the geo keys are set. A null argument leaves its key out altogether.
        return ClipPlayerScreen.isRegionAllowed(clip);
    }

    @Test
    public void d_regionListsDecideAndARefusalIsReported() throws Exception {
        // the session's country is the server's ccode, FD
        assertTrue(allowed("true", "GB,FD", null));
        // When an allow list is present the clip is refused for not being on it, even though the
        // block list does not name FD.
        assertFalse(allowed("true", "GB", "US")); // an allow list leaves the block list unread
        // A lower-case "fd" still blocks the FD session.
        assertFalse(allowed("true", null, "fd"));
        // A block list that does not name FD allows the clip.
        assertTrue(allowed("true", null, "GB"));
        // With restriction off, even a block list naming FD is ignored.
        assertTrue(allowed("false", null, "FD"));

        ClipInfo clip = new ClipInfo();
        clip.put("id", "w-2");
        clip.put("georestrictionenabled", "true");
        clip.put("geoblock", "FD");
        BaseScreen from = UIManager.getCurrentScreen();
        // Creating the screen starts the attempt; a blocked clip brings up Unavailable and a
        // content_request event carrying the clip id and the country.
        new ClipPlayerScreen(clip, null, from, 1);
        Emulator.waitForShown(ConfirmScreen.class);
        assertEquals("Unavailable", UIManager.getCurrentScreen().getTitle());
        Emulator.waitForLog("/event/content_request/");
        assertTrue(ContentServer.log().stream().anyMatch(l -> l.startsWith("EVENT content_request") && l.contains("/clipid/w-2/")
                && l.contains("/ccode/FD/")));
        Emulator.press(Emulator.RIGHT_SOFT); // Back
        // Back must return to the very screen object current before the attempt.
        Emulator.waitFor(() -> UIManager.getCurrentScreen() == from, 20000);
    }

    @Test
    public void e_aClipTheServerLacksEndsInTheErrorDialogWhoseBackReturns() throws Exception {
        ClipInfo clip = new ClipInfo();
        clip.put("id", "gone");
        clip.put("durs", "5");
        clip.put("profids", "3gp-lo");
        BaseScreen from = UIManager.getCurrentScreen();
        new ClipPlayerScreen(clip, null, from, 1);
        // The stub server answers the first segment with 404, and the player gives way to the
        // Error! dialog.
        Emulator.waitForLog("GET /clips/gone/3gp-lo/1.3gp 404");
        waitForReturn(ConfirmScreen.class);
        assertEquals("Error!", UIManager.getCurrentScreen().getTitle());
        Emulator.press(Emulator.RIGHT_SOFT); // Back
        Emulator.waitFor(() -> UIManager.getCurrentScreen() == from, 20000);
    }

    /** An empty play report of the capacity. */
    static PlaybackReport report(int capacity) {
        try {
            // The store is deleted so each report starts empty; the exception when none exists is
            // ignored.
            javax.microedition.rms.RecordStore.deleteRecordStore("h16-report");
        } catch (Exception none) {
        }
        PlaybackReport report = new PlaybackReport(capacity);
        report.open("h16-report");
        return report;
    }

    @Test
    public void f_playReportKeepsTheCapacityItIsGiven() {
        PlaybackReport report = report(2);
        report.addEntry("1", "event/play/a");
        report.addEntry("2", "event/play/b");
        report.addEntry("3", "event/play/c");
        // A third entry in a report of capacity 2 still leaves 2 entries.
        assertEquals(2, report.getCount());
        report.close();
    }

    @Test
    public void g_aFullPlayReportSendsEachEventOnce() {
        PlaybackReport report = report(2);
        report.addEntry("1", "v001.x.y.play.start.11.7.1000.30");
        report.addEntry("2", "v001.x.y.play.stop.12.7.1000.30");
        String query = report.buildQueryString();
        // Both entries appear in the query, each under its clip id.
        assertTrue(query, query.contains("play_clipid/11/") && query.contains("play_clipid/12/"));
        report.close();
    }
}
