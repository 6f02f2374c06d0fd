package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/** Navigation on a landscape touch phone (dev mode): the category bar and its Back and Ok buttons. */
public class TouchNavigationTest {

    static final int WIDTH = 320, HEIGHT = 240;

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start("--resizableDevice", "" + WIDTH, "" + HEIGHT);
        Emulator.waitForShown(TermsScreen.class);
    }

    /** Taps the bar's n-th cell (Home, Channels, My Videos, Help, Share) or, for n = -1, its right end. */
    static void tapBar(int n) {
        int bar = UIManager.getTheme().getMenuBarHeight();
        int cells = WIDTH - (UIManager.getCurrentScreen().getNavMode() == 1 ? bar : 0);
        Emulator.tap(n < 0 ? WIDTH - bar / 2 : n * cells / 5 + cells / 10, HEIGHT - bar / 2);
    }

    @Test
    public void categoryBarOpensEachScreen() throws Exception {
        final BaseScreen terms = UIManager.getCurrentScreen();
        Emulator.tap(10, HEIGHT - 10); // the bar's Ok: Accept
        Emulator.waitFor(() -> "Welcome!".equals(terms.getTitle()), 20000);
        Emulator.choose(TextButton.class, 1);
        Emulator.waitForShown(HomeScreen.class);
        Class<?>[] screens = {HomeScreen.class, DefaultChannelScreen.class, MyVideosScreen.class, HelpScreen.class,
                FeedbackScreen.class};
        for (int n : new int[] {1, 2, 3, 4}) {
            tapBar(n);
            Emulator.waitForShown(screens[n]);
        }
        tapBar(-1); // Back from Share to where it was opened
        Emulator.waitForShown(HelpScreen.class);
        tapBar(0);
        Emulator.waitForShown(HomeScreen.class);
    }
}
