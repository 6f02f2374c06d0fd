package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4 and 12 on a keypad phone: LEFT/RIGHT between the tabs, Share's SMS, the popup menu (Exit last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigationTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        Emulator.watchPhone();
        Emulator.waitForShown(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        Emulator.waitForShown(HomeScreen.class);
    }

    /** Waits for the screen and checks its title. */
    static void shows(Class<?> type, String title) throws InterruptedException {
        assertEquals(title, Emulator.waitForShown(type).getTitle());
    }

    @Test
    public void a_leftAndRightGoRoundTheTabs() throws Exception {
        Class<?>[] tabs = {HomeScreen.class, DefaultChannelScreen.class, ChannelListScreen.class, MyVideosScreen.class};
        for (int i = 1; i <= 4; i++) {
            Emulator.press(Emulator.RIGHT);
            Emulator.waitForShown(tabs[i % 4]);
        }
        for (int i = 3; i >= 0; i--) {
            Emulator.press(Emulator.LEFT);
            Emulator.waitForShown(tabs[i]);
        }
    }

    @Test
    public void b_shareTextsTheNumberTyped() throws Exception {
        Emulator.menu("Share");
        shows(FeedbackScreen.class, "Share");
        Emulator.choose(FlashItem.class, 0); // Send, no number yet
        shows(ConfirmScreen.class, "Error!");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(FeedbackScreen.class);
        Emulator.choose(TextInputItem.class, 0);
        Emulator.type("5551234");
        Emulator.choose(FlashItem.class, 0);
        Emulator.waitForPhone("SMS to 5551234: Watch videos on your phone with Streamora! Get it at "
                + Emulator.server.getBaseUrl() + "upgrade.html");
        shows(ConfirmScreen.class, "Success!");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(HomeScreen.class);
    }

    @Test
    public void c_menuEntriesReachTheirScreens() throws Exception {
        Emulator.menu("Channels");
        shows(DefaultChannelScreen.class, "Featured");
        Emulator.menu("My Videos");
        shows(MyVideosScreen.class, "My Videos");
        Emulator.menu("Help");
        shows(HelpScreen.class, "Help");
        Emulator.menu("Home");
        shows(HomeScreen.class, "Home");
        Emulator.menu("Exit");
        Emulator.waitForDestroyed();
    }
}
