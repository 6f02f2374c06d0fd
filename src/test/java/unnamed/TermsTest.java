package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: terms of service on first run. */
public class TermsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
    }

    @Test
    public void acceptThenNoReachesContactingServer() throws Exception {
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Thread.sleep(3000);
        System.out.println("NOW " + Emulator.screenName() + " " + UIManager.getCurrentScreen().getTitle());
    }
}
