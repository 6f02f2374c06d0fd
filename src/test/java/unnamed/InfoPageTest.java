/*
 * Drives one emulated phone from Home into an entry's information page and checks each page's text
 * as LEFT and RIGHT step between entries and wrap at both ends. It then paints single labels and
 * an image offscreen and compares their pixels. The phone is started once for the class and
 * brought to Home. page() flattens the current list screen into one string of labels and bracketed
 * buttons, and expectPage waits until that string matches, so each step checks a whole page at
 * once.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** A Home entry's information page, paged with LEFT / RIGHT, with the buttons of each entry's kind. */
public class InfoPageTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        SaveControlsTest.toHome();
        Emulator.waitForShown(HomeScreen.class);
    }

    /** The page's labels and [buttons], in order. */
    static String page() {
        // The cast assumes a list screen is current; callers must check the screen type first.
        ListView l = (ListView) UIManager.getCurrentScreen();
        StringBuilder b = new StringBuilder();
        // Items are read from index 0 up to the first null, so a gap ends the scan. Widgets that
        // are neither labels nor buttons add nothing.
        for (int i = 0; l.getItem(i) != null; i++) {
            Widget w = l.getItem(i);
            if (w instanceof TextLabel) {
                b.append(((TextLabel) w).getText()).append(' ');
            } else if (w instanceof TextButton) {
                // A button is written through its string form, so a Play button gives "[Play] ".
                b.append('[').append(w).append("] ");
            }
        }
        // Trimming drops the space left after the last piece, so expected strings end without one.
        return b.toString().trim();
    }

    static void expectPage(final String text) throws InterruptedException {
        try {
            // The screen check comes first so page() only casts once an information page is shown;
            // the wait gives up after 5000 ms.
            Emulator.waitFor(() -> UIManager.getCurrentScreen() instanceof ChannelInfoScreen && page().equals(text), 5000);
            Emulator.settle();
        } catch (AssertionError e) {
            // On a timeout the comparison runs again, so the failure shows the expected and the
            // actual page text rather than a bare timeout.
            assertEquals(text, page());
        }
    }

    @Test
    public void pagesThroughHomeEntriesWithTheButtonsOfTheirKind() throws Exception {
        Emulator.choose("Welcome to Minezo");
        String clip = "Welcome to Minezo [Play] [Save & Play] Video Duration:1min 45sec Synopsis : A short tour of the application.";
        expectPage(clip);
        Emulator.press(Emulator.RIGHT);
        expectPage("Get the Minezo Games app [Get it] Synopsis : Games for your phone.");
        Emulator.press(Emulator.RIGHT); // past the last entry, round to the first
        expectPage("News Channel [Open]");
        // From the first entry, one step back wraps to the last entry and a second reaches the
        // clip again.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        expectPage(clip);
        Emulator.press(Emulator.LEFT);
        // The entry just before the clip in the Home order.
        expectPage("Music Channel [Open]");
        Emulator.choose(TextButton.class, 0);
        Emulator.waitForScreen(ChannelVideoListScreen.class);
        // The Open button of a channel entry leads to that channel's video list, which requests
        // the channel's path from the server.
        Emulator.waitForLog("GET /channel/music/");
    }

    @Test
    public void aLabelMadeWithAnAlignmentPaintsWithIt() {
        // Pixel equality shows that LEFT paints exactly as the label does with no alignment given.
        assertArrayEquals(HelpTest.painted(new TextLabel("Channel"), 120, 20),
                HelpTest.painted(new TextLabel("Channel", Graphics.LEFT), 120, 20));
    }

    @Test
    public void aLabelMadeWithAStylePaintsInIt() {
        TextLabel plain = new TextLabel("Channel");
        plain.setAlignment(Graphics.HCENTER);
        // A label made with style byte 0 must paint exactly like a plain one centred with HCENTER.
        assertArrayEquals(HelpTest.painted(plain, 120, 20), HelpTest.painted(new TextLabel("Channel", (byte) 0), 120, 20));
    }

    @Test
    public void anImageMadeLeftAlignedIsDrawnAtTheLeft() {
        Image image = Image.createImage(10, 12);
        Graphics g = image.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 10, 12);
        // 0xffff0000 is opaque red. The 10-pixel red image is left-aligned in a 100-pixel width,
        // so entry 2 of the painted pixels must be red; a centred image would start well past it.
        assertEquals(0xffff0000, HelpTest.painted(new ImageItem(image, Graphics.LEFT), 100, 12)[2]);
    }
}
