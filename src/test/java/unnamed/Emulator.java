package unnamed;

import java.io.File;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.ContentServer;

/**
 * Test helper: the content server's stand-in and headless MicroEmulator running the MIDlet with
 * the built JAD's properties, as its users start it. One per test JVM (surefire forks a JVM per test class).
 */
final class Emulator {

    static ContentServer server;

    /**
     * Starts the stand-in on the JAD's port, then the MIDlet; returns once a screen shows. The
     * device arguments go to MicroEmulator first (e.g. "--resizableDevice", "320", "240").
     */
    static void start(final String... device) throws Exception {
        File home = new File("target/emulator-home");
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        System.setProperty("fileconn.dir.memorycard", "file:///e/");
        ContentServer.clearLog();
        server = ContentServer.start(Integer.getInteger("minezo.port", 18080).intValue(), "stubs/catalog.xml");
        // start-up and exit go straight on; the ads tests switch the interstitials back on
        server.setParam("ads.start", "false");
        server.setParam("ads.exit", "false");
        final String jad = new File(System.getProperty("minezo.jad", "target/minezo-client.jad")).getAbsolutePath();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // the MIDlet class with the JAD's properties, on the test's own class loader
                java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(device));
                args.addAll(java.util.Arrays.asList("--appclassloader", "system",
                        "--impl", "org.microemu.cldc.file.FileSystem",
                        "--propertiesjad", jad, "com.minezo.client.MinezoMIDlet2"));
                Headless.main(args.toArray(new String[0]));
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor(new Condition() {
            public boolean holds() {
                return UIManager.getCurrentScreen() != null;
            }
        }, 20000);
    }

    interface Condition {
        boolean holds();
    }

    /** Polls until the condition holds; fails the test after the timeout. */
    static void waitFor(Condition c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen " + screenName());
            }
            Thread.sleep(50);
        }
    }

    /** Waits until a screen of the class shows and returns it. */
    static BaseScreen waitForScreen(final Class<?> type) throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                return type.isInstance(UIManager.getCurrentScreen());
            }
        }, 20000);
        return UIManager.getCurrentScreen();
    }

    /** Waits until the stand-in's log holds a line containing the text. */
    static void waitForLog(final String text) throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                for (String line : ContentServer.log()) {
                    if (line.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
    }

    static String screenName() {
        Object s = UIManager.getCurrentScreen();
        return s == null ? "none" : s.getClass().getSimpleName();
    }

    /**
     * Presses and releases a key on the phone, as its keypad does, once the keys before it are
     * handled and the screen UIManager names is on display.
     */
    static void press(int keyCode) {
        try {
            settle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /**
     * waitForScreen, then until the switch has reached MicroEmulator's display (UIManager.showScreen
     * names the screen, runs onShow, then hands its canvas over, all under the display's lock), so
     * a key pressed next goes to that screen.
     */
    static BaseScreen waitForShown(Class<?> type) throws InterruptedException {
        BaseScreen screen = waitForScreen(type);
        synchronized (UIManager.getDisplay()) {
            return screen;
        }
    }

    /**
     * The phone's display (MicroEmulator's own image of it, headless too) once the events sent so
     * far and the repaints they asked for are done.
     */
    static int[] painted() throws InterruptedException {
        settle();
        ((javax.microedition.lcdui.Canvas) UIManager.getDisplay().getCurrent()).serviceRepaints();
        java.awt.image.BufferedImage image = (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage)
                ((org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay())
                        .getDisplayImage()).getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** Waits until the MIDlet has called notifyDestroyed: MicroEmulator's launcher then takes over. */
    static void waitForDestroyed() throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher;
            }
        }, 20000);
    }

    /**
     * Launches the MIDlet again in the same emulator, as the phone's next launch does: the record
     * stores stay, the classes and their statics start afresh (MicroEmulator's own MIDlet class
     * loader this time). Tests see the new MIDlet's screen through runningScreen().
     */
    static void restart() throws Exception {
        java.lang.reflect.Field instance = org.microemu.app.Common.class.getDeclaredField("instance");
        java.lang.reflect.Field loader = org.microemu.app.Common.class.getDeclaredField("mIDletClassLoaderConfig");
        instance.setAccessible(true);
        loader.setAccessible(true);
        org.microemu.app.Common common = (org.microemu.app.Common) instance.get(null);
        loader.set(common, new org.microemu.app.classloader.MIDletClassLoaderConfig());
        common.initMIDlet(true);
    }

    /** The class name of the screen the running MIDlet shows, whichever class loader holds it. */
    static String runningScreen() {
        try {
            Class<?> ui = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("unnamed.UIManager");
            // a method handle: reflection's generated accessors can't load in MicroEmulator's loader
            Object s = java.lang.invoke.MethodHandles.publicLookup().unreflect(ui.getMethod("getCurrentScreen")).invoke();
            return s == null ? "none" : s.getClass().getSimpleName();
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /** Focuses (UP / DOWN) the n-th item (from 0) of the type on the list screen, then presses FIRE. */
    static void choose(final Class<?> type, final int n) throws InterruptedException {
        focusAndFire(l -> {
            for (int i = 0, k = 0; l.getItem(i) != null; i++) {
                if (type.isInstance(l.getItem(i)) && k++ == n) {
                    return i;
                }
            }
            return -1;
        });
    }

    /** Focuses the menu entry or tile with exactly this label (waiting for it), then presses FIRE. */
    static void choose(final String label) throws InterruptedException {
        focusAndFire(l -> {
            for (int i = 0; l.getItem(i) != null; i++) {
                if (l.getItem(i) instanceof MenuItem && label.equals(((MenuItem) l.getItem(i)).getLabel())) {
                    return i;
                }
            }
            return -1;
        });
    }

    private static void focusAndFire(final java.util.function.ToIntFunction<ListView> find) throws InterruptedException {
        waitFor(() -> {
            ListView l = (ListView) UIManager.getCurrentScreen();
            int at = find.applyAsInt(l);
            if (at >= 0 && l.getSelectedIndex() != at) {
                press(l.getSelectedIndex() < at ? DOWN : UP);
                return false;
            }
            return at >= 0;
        }, 20000);
        press(FIRE);
    }

    /** The file at the path under the memory card's root (file:///e/). */
    static File card(String path) {
        return new File("target/emulator-home/.microemulator/filesystem/e/" + path);
    }

    /** Empties the memory card's offline library (lib/), which outlives the test JVM. */
    static void clearCard() throws java.io.IOException {
        delete(card("lib"));
    }

    /** Deletes the file or folder with all it holds. */
    static void delete(File f) throws java.io.IOException {
        if (f.exists()) {
            java.nio.file.Files.walk(f.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * What the phone did outside the MIDlet since watchPhone(): the lines printed on standard output
     * (the SMS stand-in's "SMS to ...") and the texts of MicroEmulator's messages (platformRequest:
     * "MIDlet requests that the device handle the following URL: ...").
     */
    static final java.util.List<String> phone = new java.util.concurrent.CopyOnWriteArrayList<String>();

    static void watchPhone() {
        System.setOut(new java.io.PrintStream(System.out, true) {
            public void println(String line) {
                phone.add(line);
                super.println(line);
            }
        });
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> phone.add(text));
    }

    /** Waits until the phone has printed or handed on a line containing the text. */
    static void waitForPhone(final String text) throws InterruptedException {
        waitFor(() -> phone.stream().anyMatch(line -> line.contains(text)), 20000);
    }

    /** Opens the screen's popup menu (left soft key), moves to the entry with this label and picks it. */
    static void menu(String label) throws Exception {
        final ListView screen = (ListView) waitForShown(ListView.class);
        press(LEFT_SOFT);
        waitFor(() -> screen.isMenuOpen(), 20000);
        java.lang.reflect.Field menu = ListView.class.getDeclaredField("menu");
        java.lang.reflect.Field items = ScrollList.class.getDeclaredField("items");
        final java.lang.reflect.Field at = ScrollList.class.getDeclaredField("selectedIndex");
        menu.setAccessible(true);
        items.setAccessible(true);
        at.setAccessible(true);
        final Object list = menu.get(screen);
        final java.util.function.IntSupplier selected = () -> {
            try {
                return at.getInt(list);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        for (int n = 0; !label.equals(((ListItem[]) items.get(list))[selected.getAsInt()].getLabel()); n++) {
            if (n > 8) {
                throw new AssertionError("no menu entry " + label);
            }
            final int before = selected.getAsInt();
            press(DOWN);
            waitFor(() -> selected.getAsInt() != before, 20000);
        }
        press(FIRE);
    }

    /** Types the text into the phone's text editor on display (a TextBox) and presses its OK command. */
    static void type(String text) throws Exception {
        waitFor(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof javax.microedition.lcdui.TextBox, 20000);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) display.getCurrent();
        box.setString(text);
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector<?>) commands.invoke(box)) {
            if (((javax.microedition.lcdui.Command) c).getCommandType() == javax.microedition.lcdui.Command.OK) {
                display.commandAction((javax.microedition.lcdui.Command) c, box);
            }
        }
        waitFor(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != box, 20000);
    }

    /** Touches the screen at the point and lifts the finger there. */
    static void tap(int x, int y) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    /**
     * Waits until the phone has handled the keys pressed so far and shows the screen UIManager
     * names (its events, setCurrent's among them, run one after another).
     */
    static void settle() throws InterruptedException {
        synchronized (UIManager.getDisplay()) {
            // UIManager.showScreen holds this lock until it has called setCurrent
        }
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new AssertionError("the phone's events are stuck");
        }
    }

    /**
     * Waits until the phone's display (MicroEmulator's display image) shows everywhere what the
     * screen on display paints now, so no part of it still shows an earlier state.
     */
    static void waitForDrawn() throws Exception {
        java.lang.reflect.Field instance = org.microemu.app.Common.class.getDeclaredField("instance");
        java.lang.reflect.Field context = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        instance.setAccessible(true);
        context.setAccessible(true);
        final org.microemu.DisplayComponent screen = ((org.microemu.EmulatorContext) context.get(instance.get(null))).getDisplayComponent();
        final boolean[] same = new boolean[1];
        waitFor(() -> {
            final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
                java.awt.image.BufferedImage shown = (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) screen.getDisplayImage()).getImage();
                int w = shown.getWidth(), h = shown.getHeight();
                javax.microedition.lcdui.Image fresh = javax.microedition.lcdui.Image.createImage(w, h);
                int[] now = new int[w * h];
                MIDletBridge.getMIDletAccess().getDisplayAccess().paint(fresh.getGraphics());
                fresh.getRGB(now, 0, w, 0, 0, w, h);
                same[0] = true;
                for (int i = 0; i < now.length; i++) {
                    same[0] &= ((now[i] ^ shown.getRGB(i % w, i / w)) & 0xffffff) == 0;
                }
                done.countDown();
            });
            try {
                return done.await(5, java.util.concurrent.TimeUnit.SECONDS) && same[0];
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }, 20000);
    }
}
