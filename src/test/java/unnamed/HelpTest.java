/*
 * Accepts the terms and opens Help once, in startPhone. The tests then run in name order, a_ to
 * g_, and each of the first four leaves the app on the Help list for the next one, going back from
 * each page with RIGHT_SOFT. Change Encoding (d_) ends inside a channel's play, so it comes last
 * of those. The tests e_ to g_ render widgets straight onto images and use no screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Help topics, About with the versions, Contact us, the Tips links, Change Encoding (last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        // This comes before any press, so the URLs the Help pages hand on later reach
        // Emulator.phone.
        Emulator.watchPhone();
        Emulator.waitForShown(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        Emulator.waitForShown(HomeScreen.class);
        // Help is entered only here, so every test depends on the one before it returning to
        // HelpScreen.
        Emulator.menu("Help");
    }

    /** Picks the topic on the Help list and waits for its screen. */
    static BaseScreen open(String topic, Class<?> type) throws Exception {
        // Waits until the Help list is shown, so the focus keys that choose presses reach it.
        // choose matches a MenuItem label exactly.
        Emulator.waitForShown(HelpScreen.class);
        Emulator.choose(topic);
        return Emulator.waitForShown(type);
    }

    @Test
    public void a_topicsOpenTheirPagesAndAboutShowsTheVersions() throws Exception {
        for (String topic : new String[] {"Increase Audio", "Finding Videos", "No Video", "Networking", "Prompts/Alerts",
                "Navigation & Controls", "Usage Terms"}) {
            // Each of these topics opens a HelpMenu titled with the topic's own label.
            assertEquals(topic, open(topic, HelpMenu.class).getTitle());
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        // No Audio opens the audio test instead of a HelpMenu.
        open("No Audio", AudioTestScreen.class);
        Emulator.press(Emulator.LEFT_SOFT); // Yes, heard
        Emulator.waitForShown(HelpScreen.class);
        assertNull("the audio test's header", Theme.getTitle());
        assertEquals("Contact us", open("Contact us", FeedbackScreen.class).getTitle());
        Emulator.press(Emulator.RIGHT_SOFT);
        ListView about = (ListView) open("About", AboutScreen.class);
        // Item 1 holds the name, version and build on three lines. There is a space after
        // "(Beta)".
        assertEquals("Acme Video\nV 1.0.0 (Beta) \nBuild - 1", ((TextLabel) about.getItem(1)).getText());
        Emulator.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void b_contactUsSendsTheFeedbackToTheServer() throws Exception {
        open("Contact us", FeedbackScreen.class);
        // Sending with no message yet brings up an Error! dialog, whose RIGHT_SOFT returns to the
        // feedback form.
        Emulator.choose(FlashItem.class, 0); // Send, no message yet
        assertEquals("Error!", Emulator.waitForShown(ConfirmScreen.class).getTitle());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(FeedbackScreen.class);
        // The first TextInputItem takes the sender's address and the second the message.
        // Emulator.type fills the TextBox and presses its OK.
        Emulator.choose(TextInputItem.class, 0);
        Emulator.type("me@example.com");
        Emulator.choose(TextInputItem.class, 1);
        Emulator.type("Hello");
        Emulator.choose(FlashItem.class, 0);
        // The doubled backslashes match a literal "\n" in the log line. Only the prefix up to
        // "Platform: " is checked, not the platform text after it.
        Emulator.waitForLog("FEEDBACK to=feedback@mail.example subject=Feedback body=From: me@example.com\\n\\nHello\\n\\nPlatform: ");
        // The "@" of the address reaches the event path encoded as %40.
        Emulator.waitForLog("EVENT feedback /event/feedback/email/me%40example.com/");
        assertEquals("Success!", Emulator.waitForShown(ConfirmScreen.class).getTitle());
        Emulator.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void c_tipsHandTheirPagesToTheBrowser() throws Exception {
        open("Networking", HelpMenu.class);
        // The Networking tip hands on a fixed portal URL, while the Prompts/Alerts tip builds its
        // URL from the server's base URL plus "_176x220/index.xhtml".
        Emulator.choose(TextButton.class, 0);
        Emulator.waitForPhone("following URL: http://portal.example/wap/tips.xhtml");
        Emulator.press(Emulator.RIGHT_SOFT);
        open("Prompts/Alerts", HelpMenu.class);
        Emulator.choose(TextButton.class, 0);
        Emulator.waitForPhone("following URL: " + Emulator.server.getBaseUrl() + "_176x220/index.xhtml");
        Emulator.press(Emulator.RIGHT_SOFT);
    }

    @Test
    public void d_changeEncodingMovesTheNextPlayToTheNextProfile() throws Exception {
        open("No Video", HelpMenu.class);
        // The No Video page's first TextButton changes the encoding and reports Success!.
        Emulator.choose(TextButton.class, 0);
        assertEquals("Success!", Emulator.waitForShown(ConfirmScreen.class).getTitle());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(HelpScreen.class);
        // Reaches a play through the popup menu's Channels, the channel, its Play button and the
        // permission screen's left soft key.
        Emulator.menu("Channels");
        Emulator.waitForShown(DefaultChannelScreen.class);
        Emulator.choose("Mountain Sunrise");
        Emulator.waitForShown(ChannelInfoScreen.class);
        Emulator.choose(TextButton.class, 0); // Play
        Emulator.waitForShown(PermissionScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        // a first play at the start-up bit rate takes the middle profile (3gp-mid, MyVideosTest)
        Emulator.waitForLog("GET /clips/f-1/3gp-hi/1.3gp");
    }

    /** What the item paints, unselected, in a box of width x height, on a white image twice as tall. */
    static int[] painted(Widget item, int width, int height) {
        // The image is twice the box's height, so anything drawn below the box lands in the lower
        // half. A new mutable image starts white, which reads back as -1 (0xFFFFFFFF).
        Image image = Image.createImage(width, 2 * height);
        item.setFocused(true);
        item.render(image.getGraphics(), UIManager.getTheme(), null, 0, 0, width, height, false);
        int[] rgb = new int[2 * width * height];
        // Reads both halves row by row, so pixel (x, y) is at index y * width + x.
        image.getRGB(rgb, 0, width, 0, 0, width, 2 * height);
        return rgb;
    }

    @Test
    public void e_aPasswordFieldOfSeveralLinesShowsAsterisks() {
        // Both fields take up to 20 characters on 3 lines, and "secret" has 6 characters, so the
        // password field must paint exactly like six asterisks.
        TextInputItem password = new TextInputItem(null, 20, TextField.PASSWORD, 3);
        TextInputItem stars = new TextInputItem(null, 20, TextField.ANY, 3);
        password.setText("secret");
        stars.setText("******");
        assertArrayEquals(painted(stars, 120, 80), painted(password, 120, 80));
    }

    @Test
    public void f_aCheckBoxLabelWrappedToItsWidthStaysInsideTheItem() {
        CheckItem details = new CheckItem("Include phone details");
        // Tries every width from 40 to 176. measure, given 1000 as the height limit, returns the
        // height the wrapped label needs.
        for (int width = 40; width <= 176; width++) {
            int height = details.measure(UIManager.getTheme(), width, 1000)[1];
            int[] rgb = painted(details, width, height);
            // Indices from width * height onward are the lower half, so each must stay white. For
            // example, at width 40 and height 30, pixels 1200 to 2399 are checked.
            for (int i = width * height; i < rgb.length; i++) {
                assertEquals("width " + width, -1, rgb[i]);
            }
        }
    }

    @Test
    public void g_aMessageWithALineBreakShowsTheLineAfterIt() {
        TextInputItem hello = new TextInputItem(null, 500, TextField.ANY, 3);
        TextInputItem twoLines = new TextInputItem(null, 500, TextField.ANY, 3);
        hello.setText("Hello");
        twoLines.setText("Hello\nthere");
        // Only asserts that the two images differ, so the text after the line break must paint
        // something inside the 80-pixel box.
        assertFalse(Arrays.equals(painted(hello, 120, 80), painted(twoLines, 120, 80)));
    }
}
