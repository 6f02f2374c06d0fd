/*
 * Runs a keypad phone through its navigation in name order: LEFT and RIGHT around the four tabs,
 * the popup list's tap hit-testing and icon drawing, Share's SMS, and each menu entry. Exit comes
 * last because it ends the MIDlet. Setup starts the phone, watches its calls and messages for
 * waitForPhone, and accepts the terms to reach Home. The popup tests build a ScrollList directly
 * and read its private layout fields by reflection to work out where to tap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** On a keypad phone: LEFT/RIGHT between the tabs, Share's SMS, the popup menu (Exit last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigationTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Emulator.start();
        // Watching starts before any screen acts, so the SMS sent later can be awaited.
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
        // Four RIGHT presses from Home go round the tabs; i % 4 turns the fourth (4 % 4 = 0) back
        // into Home.
        for (int i = 1; i <= 4; i++) {
            Emulator.press(Emulator.RIGHT);
            Emulator.waitForShown(tabs[i % 4]);
        }
        // The LEFT presses start at index 3, so the first press wraps from Home to My Videos and
        // the last lands on Home again.
        for (int i = 3; i >= 0; i--) {
            Emulator.press(Emulator.LEFT);
            Emulator.waitForShown(tabs[i]);
        }
    }

    /** A private int of the popup list. */
    static int at(ScrollList list, String name) throws Exception {
        // A renamed field makes getDeclaredField throw NoSuchFieldException. setAccessible is
        // needed because the field is private.
        java.lang.reflect.Field field = ScrollList.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(list);
    }

    @Test
    public void b_popupWithATitlePicksTheRowTapped() throws Exception {
        String[] labels = {"Home", "Help", "Exit"};
        Vector<ListItem> entries = new Vector<ListItem>();
        for (String label : labels) {
            entries.addElement(new NamedImage(label, null));
        }
        // An empty anonymous ListView is enough to own the popup.
        ScrollList popup = new ScrollList(new ListView() {}, "Menu", entries);
        // A one-element array lets the listener lambda record the picked item.
        final ListItem[] picked = new ListItem[1];
        popup.setListener(item -> picked[0] = item);
        // Taps land 10 px inside the left edge, at the middle of each row. With originY 40,
        // topPadding 4 and rowHeight 20, top is 44 and the three taps fall at y 54, 74 and 94.
        int x = at(popup, "originX") + 10, top = at(popup, "originY") + at(popup, "topPadding"), row = at(popup, "rowHeight");
        for (int i = 0; i < 3; i++) {
            popup.onPress(x, top + i * row + row / 2);
            // The first tap that fires no listener leaves picked[0] null, which fails here with a
            // NullPointerException.
            assertEquals(labels[i], picked[0].getLabel());
        }
    }

    @Test
    public void b_popupShowsTheIconItsEntryIsMadeWith() throws Exception {
        Image icon = Image.createImage(12, 12);
        Graphics g = icon.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 12, 12);
        Vector<ListItem> entries = new Vector<ListItem>();
        entries.addElement(new NamedImage("Home", icon));
        // An offscreen image the size of the screen; the popup is made with a null title.
        Image screen = Image.createImage(UIManager.getScreenWidth(), UIManager.getScreenHeight());
        new ScrollList(new ListView() {}, null, entries).paint(screen.getGraphics());
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        // Any opaque red pixel shows the icon was drawn.
        assertTrue(Arrays.stream(rgb).anyMatch(pixel -> pixel == 0xffff0000));
    }

    @Test
    public void b_shareTextsTheNumberTyped() throws Exception {
        Emulator.menu("Share");
        shows(FeedbackScreen.class, "Share");
        // Sending with the number field empty must bring up the Error! dialog.
        Emulator.choose(FlashItem.class, 0); // Send, no number yet
        shows(ConfirmScreen.class, "Error!");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForShown(FeedbackScreen.class);
        Emulator.choose(TextInputItem.class, 0);
        Emulator.type("5551234");
        Emulator.choose(FlashItem.class, 0);
        // The text is checked in full, including the stub server's base URL.
        Emulator.waitForPhone("SMS to 5551234: Watch videos on your phone with Streamora! Get it at "
                + Emulator.server.getBaseUrl() + "upgrade.html");
        shows(ConfirmScreen.class, "Success!");
        Emulator.press(Emulator.RIGHT_SOFT);
        // Dismissing Success! goes back to Home, where the next test begins.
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
        // Exit ends the MIDlet, so it stays the last step of the last test by name.
        Emulator.menu("Exit");
        Emulator.waitForDestroyed();
    }
}
