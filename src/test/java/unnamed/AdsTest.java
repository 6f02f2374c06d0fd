/*
 * Drives the app from the terms screen through the start interstitial to Home, then through the
 * exit confirmation to the exit interstitial, whose Visit must hand the games page to the phone.
 * The run ends when the MIDlet is destroyed, after the click and Home impression events have
 * reached the server's log.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ContentServer;

/** Ads, with the server's settings switching the start and exit interstitials on. */
public class AdsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        // Emulator.start sets both ad settings to false, so they are switched back on here, after
        // start has created the server.
        Emulator.server.setParam("ads.start", "true");
        Emulator.server.setParam("ads.exit", "true");
        // This must run before the exit ad's Visit, or the platformRequest message never reaches
        // Emulator.phone for waitForPhone.
        Emulator.watchPhone();
    }

    @Test
    public void startAdSkipsToHomeWithAdTileAndExitAdVisitsThenImpressionsReachServer() throws Exception {
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.settle();
        Emulator.press(Emulator.LEFT_SOFT);
        // Picks the second TextButton on the terms screen.
        Emulator.choose(TextButton.class, 1);
        Emulator.waitForScreen(AdSplashScreen.class);
        Emulator.settle();
        // The right soft key on the start interstitial skips it and goes on to Home.
        Emulator.press(Emulator.RIGHT_SOFT);
        final ListView home = (ListView) Emulator.waitForScreen(HomeScreen.class);
        Emulator.waitFor(() -> home.getItem(0) instanceof LinkTile, 20000);

        Emulator.settle();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(ExitConfirmScreen.class);
        Emulator.settle();
        Emulator.press(Emulator.LEFT_SOFT);
        final BaseScreen exitAd = Emulator.waitForScreen(AdSplashScreen.class);
        // Visit is pressed only once the private actionUrl is set. An IllegalStateException from
        // the lambda is caught by waitFor like any RuntimeException, so polling goes on until the
        // timeout.
        final java.lang.reflect.Field visit = AdSplashScreen.class.getDeclaredField("actionUrl");
        visit.setAccessible(true); // "Visit" shows before the ad's fields are set
        Emulator.waitFor(() -> {
            try {
                return visit.get(exitAd) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 20000);
        Emulator.settle();
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForPhone("following URL: http://127.0.0.1:" + Emulator.server.getPort() + "/apps/games.html");
        Emulator.waitForLog("/event/app_ad_click/screen/scr_exit/");
        // The Home impression is found by scanning the log for a line that starts with "EVENT
        // ad_impr" and contains "/scr_home/1/".
        Emulator.waitFor(() -> ContentServer.log().stream()
                .anyMatch(l -> l.startsWith("EVENT ad_impr") && l.contains("/scr_home/1/")), 20000);
        Emulator.waitForDestroyed();
    }
}
