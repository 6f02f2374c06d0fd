package unnamed;

import org.junit.Test;

/** Start-up on a landscape phone (the touch UI): the Home and Channels tiles keep their titles with their thumbnails. */
public class StartupLandscapeTest {

    @Test
    public void homeAndChannelsTilesKeepTheirTitlesInLandscape() throws Exception {
        Emulator.start("--resizableDevice", "320", "240");
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        StartupChannelsTest.waitForRows(HomeScreen.class, "Home", "News news", "Sports sports", "Music music",
                "Welcome to Minezo welcome", "Get the Minezo Games app home-app");
        Emulator.press(Emulator.RIGHT);
        StartupChannelsTest.waitForRows(DefaultChannelScreen.class, "Featured", "Mountain Sunrise f-1",
                "City Lights f-2", "Late Show f-3", "News news");
    }
}
