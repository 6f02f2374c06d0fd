/*
 * With a required upgrade, start-up stops on an Upgrade/Exit dialog. Upgrade shows an Information
 * page, and the right soft key there hands the server's upgrade URL to the phone, after which the
 * app ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A required upgrade stops start-up; Upgrade hands the server's upgrade page to the browser and exits. */
public class UpgradeRequiredTest {

    @Test
    public void requiredUpgradeOffersUpgradeOrExitAndUpgradeOpensThePageThenExits() throws Exception {
        Emulator.start();
        // Phone output is watched from here so that waitForPhone can find the line naming the URL,
        // which points at the local server's port.
        Emulator.watchPhone();
        Emulator.server.setUpgrade("required");
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        BaseScreen upgrade = Emulator.waitForScreen(ConfirmScreen.class);
        assertEquals("Upgrade app Upgrade/Exit", upgrade.getTitle() + " " + upgrade.getSubtitle() + "/" + upgrade.getFooter());
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> "Information".equals(UIManager.getCurrentScreen().getTitle()), 20000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForPhone("following URL: http://127.0.0.1:" + Emulator.server.getPort() + "/upgrade.html?ap=");
        Emulator.waitForDestroyed();
    }
}
