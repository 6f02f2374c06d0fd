/*
 * Holds the MIDP Display and all UI state as statics: the current screen, the theme, the text hub
 * and the screen dimensions. init must run before showScreen or getDisplay, and both throw
 * IllegalStateException otherwise. showScreen switches screens under a lock on the display,
 * calling hide on the old screen and show on the new one before making the new screen current.
 * Screen dimensions are set through package-level setters and turned into a size name once.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class UIManager {

    private static Display display;
    private static BaseScreen currentScreen;
    private static Theme theme;
    private static TextUtil hub;
    private static boolean orientationResolved;
    private static String screenSizeName;
    private static boolean landscape;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Rejects a null MIDlet, then builds the input handler, the theme and the text hub; getTheme
     * and getHub return null until this has run.
     */
    public static void init(MIDlet midlet) {
        if (midlet == null) {
            throw new IllegalArgumentException();
        }
        display = Display.getDisplay(midlet);
        new InputHandler();
        theme = Theme.getInstance();
        hub = new TextUtil();
    }

    public static Theme getTheme() {
        return theme;
    }

    /**
     * Errors thrown by the hide and show callbacks are swallowed, so a failing screen does not
     * stop the switch; locking on the display keeps concurrent switches from interleaving.
     */
    protected static void showScreen(final BaseScreen screen, final Displayable displayable) {
        if (display == null) {
            throw new IllegalStateException("Must first call UIManager.init");
        }
        if (displayable == null) {
            throw new IllegalArgumentException();
        }

        synchronized (display) {
            if (currentScreen != null) {
                try {
                    currentScreen.onHide();
                } catch (Throwable t) {
                }
            }
            currentScreen = screen;
            try {
                currentScreen.onShow();
            } catch (Throwable t) {
            }
            display.setCurrent(displayable);
            currentScreen.setFullScreen();
        }
    }

    public static BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public static Display getDisplay() {
        if (display == null) {
            throw new IllegalStateException("Must first call UIManager.init");
        }
        return display;
    }

    public static final int getScreenWidth() {
        return screenWidth;
    }

    public static final int getScreenHeight() {
        return screenHeight;
    }

    public static final boolean isLandscape() {
        return landscape;
    }

    public static TextUtil getHub() {
        return hub;
    }

    /**
     * Computed on the first call and cached afterwards, even if the dimensions change later.
     * Landscape screens are classed by height and portrait screens by width; for example, 240 by
     * 320 gives "240x320" and 320 by 240 gives "320x240".
     */
    public static final String getScreenSizeName() {
        if (orientationResolved) {
            return screenSizeName;
        } else {
            boolean isLandscape = screenWidth > screenHeight;
            if (isLandscape) {
                if (screenHeight < 208) {
                    screenSizeName = "128x160";
                } else if (screenHeight < 240) {
                    screenSizeName = "176x220";
                } else if (screenHeight >= 240) {
                    screenSizeName = "320x240";
                } else {
                    screenSizeName = "240x320";
                }
            } else if (screenWidth < 176) {
                screenSizeName = "128x160";
            } else if (screenWidth < 240) {
                screenSizeName = "176x220";
            } else {
                screenSizeName = "240x320";
            }

            orientationResolved = true;
            return screenSizeName;
        }
    }

    /**
     * Each setter returns the value it stored.
     */
    static boolean setLandscape(boolean b) {
        return landscape = b;
    }

    static int setScreenWidth(int screenWidth) {
        return UIManager.screenWidth = screenWidth;
    }

    static int setScreenHeight(int screenHeight) {
        return UIManager.screenHeight = screenHeight;
    }
}
