package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ads when no interstitial comes: with every ad taken from the rotation (ads.fill 0), which feeds
 * the list slots only, start-up goes on to Home and exit ends after the ad screen's waits.
 */
public class AdsMissingTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        Emulator.server.setParam("ads.start", "true");
        Emulator.server.setParam("ads.exit", "true");
        Emulator.server.setParam("ads.fill", "0");
        // the waits for an interstitial, shortened
        AdManager.splashAdDelay = AdManager.splashAdDuration = 500;
        AdManager.topCacheLimit = AdManager.bottomCacheLimit = AdManager.randomCacheLimit = 500;
    }

    @Test
    public void startAndExitGoOnWithoutInterstitialAndRotationAdFillsHome() throws Exception {
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.settle();
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        final ListView home = (ListView) Emulator.waitForScreen(HomeScreen.class);
        Emulator.waitFor(() -> home.getItem(0) instanceof LinkTile, 20000);
        Emulator.waitForLog("REQUEST GET /ads/rotation/1/");

        Emulator.settle();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(ExitConfirmScreen.class);
        Emulator.settle();
        Emulator.press(Emulator.LEFT_SOFT);
        final AdSplashScreen exitAd = (AdSplashScreen) Emulator.waitForScreen(AdSplashScreen.class);
        Emulator.waitForDestroyed();

        // an interstitial that comes after the exit screen has closed offers no visit
        StreamInfo late = new StreamInfo();
        late.imageName = "late";
        exitAd.onAdReady(late);
        assertNull(exitAd.getSubtitle());
    }
}
