/*
 * Declines the terms twice. No on the confirm dialog returns to the terms, and Yes ends the app;
 * because the terms were never accepted, the restarted app opens on them again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Declining the terms on the first run. */
public class TermsDeclineTest {

    @Test
    public void declineAsksThenEndsAndTheNextLaunchAsksAgain() throws Exception {
        Emulator.start();
        Emulator.waitForShown(TermsScreen.class);
        Emulator.press(Emulator.RIGHT_SOFT);
        BaseScreen confirm = Emulator.waitForShown(ConfirmScreen.class);
        assertEquals("Confirm?", confirm.getTitle());
        assertEquals("Yes", confirm.getSubtitle());
        assertEquals("No", confirm.getFooter());
        // Here the right soft key is No and the left is Yes.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(TermsScreen.class);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(ConfirmScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForDestroyed();
        Emulator.restart();
        Emulator.waitFor(() -> Emulator.runningScreen().equals("TermsScreen"), 20000);
    }
}
