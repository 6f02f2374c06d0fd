package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With the server stopped, start-up gives up after its retries with an error whose Exit exits. */
public class ServerDownAtStartTest {

    @Test
    public void serverDownAtStartShowsErrorWhoseExitExits() throws Exception {
        Emulator.start();
        Emulator.server.stop();
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        BaseScreen error = Emulator.waitForScreen(ConfirmScreen.class);
        assertEquals("Error! More/Exit", error.getTitle() + " " + error.getSubtitle() + "/" + error.getFooter());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForDestroyed();
    }
}
