package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Without a memory card: My Videos' saved lists and Save & Play give the card message. */
public class MissingCardTest {

    static final String NO_CARD = "SD card not found! \nAdd an SD card and make sure to allow the access when asked so you can save & watch next time.";

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.delete(Emulator.card("../nocard")); // left by a run that took it for a card
        Emulator.start();
        // the card's root is named but absent; the MIDlet reads the property when it probes the
        // card (on the first save or saved list), so setting it here is as good as before the start
        System.setProperty("fileconn.dir.memorycard", "file:///nocard/");
        SaveControlsTest.toHome();
    }

    @Test
    public void savedVideosAndSaveAndPlayGiveTheCardMessage() throws Exception {
        Emulator.press(Emulator.LEFT); // the My Videos tab
        Emulator.choose("Saved videos");
        Emulator.waitFor(() -> NO_CARD.equals(SaveControlsTest.text()), 20000);
        Emulator.press(Emulator.RIGHT_SOFT); // Back: My Videos
        Emulator.waitForScreen(MyVideosScreen.class);
        Emulator.press(Emulator.RIGHT_SOFT); // Back: Home
        Emulator.waitForScreen(HomeScreen.class);

        SaveControlsTest.saveWelcomeClip();
        assertEquals(NO_CARD, SaveControlsTest.text());
        Emulator.waitForLog("/error/sdcard_exception/clipid/welcome/action/saving/");
    }
}
