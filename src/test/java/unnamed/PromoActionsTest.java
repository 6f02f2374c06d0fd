/*
 * Follows promo actions on a phone whose calls and messages are watched. From Home, the
 * information page moves from the welcome clip to the games promo, whose Get it button opens a web
 * page. Then, on the third tab, Extras-style entries place a call, send an SMS with a click report
 * to the server, and open the site's page. Each phone action is awaited by its text, and settle()
 * comes before presses so they reach the screen just shown.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/** Promo actions (call, SMS, web page) from the information page and Extras. */
public class PromoActionsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        // Phone actions are watched from the start so every one of them can be awaited.
        Emulator.watchPhone();
    }

    @Test
    public void promosCallTextAndOpenPagesWithClickReports() throws Exception {
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.settle();
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        final ListView home = (ListView) Emulator.waitForScreen(HomeScreen.class);
        Emulator.waitFor(() -> home.getItem(0) instanceof LinkTile, 20000); // the ad tile moves the rows
        // Page openings are logged with this prefix plus the stub server's port.
        String url = "following URL: http://127.0.0.1:" + Emulator.server.getPort();

        // the information page pages from the home clip to the home promo, whose button opens its page
        Emulator.settle();
        Emulator.choose("Welcome to Minezo");
        final ListView info = (ListView) Emulator.waitForScreen(ChannelInfoScreen.class);
        Emulator.settle();
        // RIGHT moves to the promo entry. Its button is found among the first 12 items by its
        // string form.
        Emulator.press(Emulator.RIGHT);
        Emulator.waitFor(() -> java.util.stream.IntStream.range(0, 12)
                .anyMatch(i -> "Get it".equals(String.valueOf(info.getItem(i)))), 20000);
        Emulator.choose(TextButton.class, 0);
        Emulator.waitForPhone(url + "/apps/games.html");

        // Back from the promo's page returns to Home, and two RIGHT presses then reach the channel
        // list tab.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(HomeScreen.class);
        Emulator.settle();
        Emulator.press(Emulator.RIGHT);
        Emulator.waitForScreen(DefaultChannelScreen.class);
        Emulator.settle();
        Emulator.press(Emulator.RIGHT);
        Emulator.waitForScreen(ChannelListScreen.class);
        Emulator.settle();
        Emulator.choose("Call Minezo");
        Emulator.waitForPhone("following URL: tel:5550100");
        Emulator.choose("Text a tip");
        Emulator.waitForPhone("SMS to 5550101: TIP");
        // The SMS action also sends an app_ad_click event for the promo screen.
        Emulator.waitForLog("/event/app_ad_click/screen/scr_apppromo/");
        Emulator.choose("Minezo on the web");
        Emulator.waitForPhone(url + "/index.html");
    }
}
