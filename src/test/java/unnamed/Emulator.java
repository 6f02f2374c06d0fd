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

    /** Starts the stand-in on the JAD's port, then the MIDlet; returns once a screen shows. */
    static void start() throws Exception {
        File home = new File("target/emulator-home");
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        System.setProperty("fileconn.dir.memorycard", "file:///e/");
        ContentServer.clearLog();
        server = ContentServer.start(Integer.getInteger("minezo.port", 18080).intValue(), "stubs/catalog.xml");
        final String jad = new File(System.getProperty("minezo.jad", "target/minezo-client.jad")).getAbsolutePath();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // the MIDlet class with the JAD's properties, on the test's own class loader
                Headless.main(new String[] {"--appclassloader", "system",
                        "--impl", "org.microemu.cldc.file.FileSystem",
                        "--propertiesjad", jad, "com.minezo.client.MinezoMIDlet2"});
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

    /** Presses and releases a key on the phone, as its keypad does. */
    static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
}
