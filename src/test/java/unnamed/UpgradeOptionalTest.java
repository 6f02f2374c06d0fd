/*
 * With the server offering an optional upgrade, start-up after the terms stops on an Upgrade/Later
 * dialog, and Later (the right soft key) goes on to Home.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An optional upgrade; Later goes on with start-up to Home. */
public class UpgradeOptionalTest {

    @Test
    public void optionalUpgradeOffersUpgradeOrLaterAndLaterGoesOnToHome() throws Exception {
        Emulator.start();
        // The server waits for the terms (see TermsTest), so setting the upgrade after start still
        // comes before the config request.
        Emulator.server.setUpgrade("optional");
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        BaseScreen upgrade = Emulator.waitForScreen(ConfirmScreen.class);
        assertEquals("Upgrade app Upgrade/Later", upgrade.getTitle() + " " + upgrade.getSubtitle() + "/" + upgrade.getFooter());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForScreen(HomeScreen.class);
    }
}
