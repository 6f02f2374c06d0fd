/*
 * Full-screen canvas that turns raw key presses, pointer touches and LCDUI commands into calls on
 * its BaseScreen controller, and paints that controller inside three bands sized by the current
 * UIManager theme: an optional title strip, the content area, and an optional soft-key menu bar at
 * the bottom. Key codes pass through mapKeyCode, so the left and right soft keys arrive as -21 and
 * -22 and trigger onStart and onPause. Pointer y values are shifted up by the title height before
 * forwarding, so the controller works in content-area coordinates. The two pressed flags drive the
 * highlighted menu bar drawing and are cleared on release or when the canvas is hidden.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements CommandListener
{
    /**
     * Graphics last passed to paint, handed out by getGraphics; null until the first paint.
     */
    private Graphics g;
    private AppController app;
    private final BaseScreen controller;
    /**
     * Highlight state passed to drawMenuBar; set on a soft-key press, cleared on key release,
     * pointer release and in hideNotify.
     */
    private boolean leftPressed;
    private boolean rightPressed;
    private Command leftCommand;
    private Command rightCommand;
    private static boolean isRimDevice;
    private static boolean isJ9;
    private static boolean isIntent;
    /**
     * Shared by the pointer handlers: pointerPressed sets it when a touch lands on a soft key or
     * nav button, and pointerReleased then drops that release instead of forwarding it.
     */
    private static boolean softKeyTouched;
    
    public final Graphics getGraphics() {
        return this.g;
    }
    
    public GameCanvas(final BaseScreen controller) {
        this.app = AppController.getInstance();
        this.controller = controller;
        this.setFullScreenMode(true);
        this.setCommandListener(this);
    }
    
    protected final void keyPressed(final int keyCode) {
        final int code = this.mapKeyCode(keyCode);
        // Every key, soft key or not, is offered to the controller first, before the start and
        // pause handling below.
        this.controller.onSoftKey(code);
        if (code == -21) {
            // The highlight is repainted synchronously so the feedback shows before onStart runs.
            if (this.controller.hasSubtitles()) {
                this.leftPressed = true;
                this.repaintSoftKeys(true);
            }
            this.controller.onStart();
        }
        else if (code == -22) {
            if (this.controller.hasSubtitles()) {
                this.rightPressed = true;
                this.repaintSoftKeys(true);
            }
            this.controller.onPause();
        }
    }
    
    protected final void keyReleased(final int keyCode) {
        final int code = this.mapKeyCode(keyCode);
        if (this.controller.hasSubtitles()) {
            if (code == -21) {
                this.leftPressed = false;
                this.repaintSoftKeys(false);
            }
            else if (code == -22) {
                this.rightPressed = false;
                this.repaintSoftKeys(false);
            }
        }
        else {
            this.leftPressed = false;
            this.rightPressed = false;
        }
    }
    
    /**
     * Maps a key code to a negated game action, or to -21 / -22 for the left and right soft keys.
     */
    private int mapKeyCode(final int keyCode) {
        // Positive codes above 6, such as digit keys reporting their character codes, are returned
        // without asking for a game action.
        if (keyCode > 6) {
            return keyCode;
        }
        int gameAction;
        try {
            gameAction = this.getGameAction(keyCode);
        }
        catch (Exception ex) {
            // getGameAction throws for codes the device does not know; the raw code is then passed
            // on unchanged.
            return keyCode;
        }
        if (gameAction != 0) {
            // Game actions are small positive constants, so negating them keeps them apart from
            // the soft-key values: UP (1) becomes -1 and FIRE (8) becomes -8, never -21 or -22.
            return gameAction * -1;
        }
        // Keys with no game action are matched by code: -6, -21 and -1 become the left soft key,
        // and -7, -22 and -4 the right.
        if (keyCode == -6 || keyCode == -21 || keyCode == -1) {
            return -21;
        }
        if (keyCode == -7 || keyCode == -22 || keyCode == -4) {
            return -22;
        }
        return keyCode;
    }
    
    protected final void pointerPressed(final int x, final int y) {
        final Theme uiTheme = UIManager.getTheme();
        GameCanvas.softKeyTouched = false;
        if (this.controller.hasSubtitles()) {
            final int menuBarHeight = uiTheme.getMenuBarHeight();
            // Only the outer thirds of the bottom strip act as keys: with a width of 240, x below
            // 80 starts and x above 160 pauses, while a touch in the middle third still counts as
            // a soft-key touch and is not forwarded.
            if (y > super.getHeight() - menuBarHeight) {
                GameCanvas.softKeyTouched = true;
                final int width = super.getWidth();
                if (x < width / 3) {
                    this.leftPressed = true;
                    this.repaintSoftKeys(true);
                    this.controller.onStart();
                }
                else if (x > width - width / 3) {
                    this.rightPressed = true;
                    this.repaintSoftKeys(true);
                    this.controller.onPause();
                }
            }
        }
        else if (this.controller.isPointerOnNav(x, y) && this.app.isDevMode()) {
            final int menuBarHeight = uiTheme.getMenuBarHeight();
            if (y > super.getHeight() - menuBarHeight) {
                GameCanvas.softKeyTouched = true;
                switch (this.controller.getNavMode()) {
                    case 1:
                    case 2:
                    case 3: {
                        // Nav modes 1 to 3 have a single button, a square of menu bar height at
                        // the bottom right that pauses; mode 4 adds a matching square at the
                        // bottom left that starts.
                        if (x > super.getWidth() - menuBarHeight) {
                            this.controller.onPause();
                        }
                        break;
                    }
                    case 4: {
                        if (x > super.getWidth() - menuBarHeight) {
                            this.controller.onPause();
                            break;
                        }
                        if (x < menuBarHeight) {
                            this.controller.onStart();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        final boolean hasTitle = this.controller.hasTitle();
        if (!GameCanvas.softKeyTouched && hasTitle) {
            uiTheme.getBarHeight();
        }
        // Touches that hit no soft key reach the controller relative to the content area; with a
        // title bar of 20, a press at y 50 arrives as 30.
        if (!GameCanvas.softKeyTouched) {
            int pointerY = y;
            if (hasTitle) {
                pointerY = y - uiTheme.getBarHeight();
            }
            this.controller.onPointerPressed(x, pointerY);
        }
    }
    
    protected final void pointerDragged(final int x, final int y) {
        int pointerY = y;
        if (this.controller.hasTitle()) {
            pointerY = y - UIManager.getTheme().getBarHeight();
        }
        // Drag positions are shifted by the title height the same way and passed to the
        // controller's onPointerReleased.
        this.controller.onPointerReleased(x, pointerY);
    }
    
    protected final void pointerReleased(final int x, int y) {
        // Any soft-key highlight ends when the finger lifts, wherever the release happens.
        if (this.leftPressed || this.rightPressed) {
            this.rightPressed = false;
            this.leftPressed = false;
            this.repaintSoftKeys(true);
        }
        final boolean hasTitle = this.controller.hasTitle();
        final Theme uiTheme = UIManager.getTheme();
        // A release inside the title strip is treated like a soft-key touch and ignored.
        if (!GameCanvas.softKeyTouched && hasTitle && y < uiTheme.getBarHeight()) {
            GameCanvas.softKeyTouched = true;
        }
        if (GameCanvas.softKeyTouched) {
            return;
        }
        // Otherwise the release point is made relative to the content area and passed to
        // onPointerDragged.
        if (this.controller.hasTitle()) {
            y -= uiTheme.getBarHeight();
        }
        this.controller.onPointerDragged(x, y);
    }
    
    public final void setTitle(final String s) {
    }
    
    public final void setSoftKeys(final String left, final String right) {
        // Commands are installed only on RIM devices; elsewhere the soft keys are drawn by paint
        // and read from key codes.
        if (isNotRim()) {
            return;
        }
        // Earlier commands are removed first, so repeated calls replace the labels instead of
        // piling up commands.
        if (this.leftCommand != null) {
            this.removeCommand(this.leftCommand);
            this.leftCommand = null;
        }
        if (this.rightCommand != null) {
            this.removeCommand(this.rightCommand);
            this.rightCommand = null;
        }
        if (left != null) {
            int leftPriority;
            if (GameCanvas.isRimDevice) {
                leftPriority = 2;
            }
            else {
                leftPriority = 1;
            }
            this.leftCommand = new Command(left, Command.CANCEL, leftPriority);
            this.addCommand(this.leftCommand);
        }
        if (right != null) {
            int rightPriority;
            if (GameCanvas.isRimDevice) {
                rightPriority = 1;
            }
            else {
                rightPriority = 2;
            }
            this.rightCommand = new Command(right, Command.OK, rightPriority);
            this.addCommand(this.rightCommand);
        }
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        // A command is replayed as a press and release of the matching soft-key value, so it runs
        // the same start or pause handling as a real key.
        if (this.leftCommand != null && command == this.leftCommand) {
            this.keyPressed(-21);
            this.keyReleased(-21);
        }
        if (this.rightCommand != null && command == this.rightCommand) {
            this.keyPressed(-22);
            this.keyReleased(-22);
        }
    }
    
    public static boolean isNotRim() {
        return !GameCanvas.isRimDevice;
    }
    
    public static boolean isSupported() {
        return true;
    }
    
    static {
        final String s;
        // A missing platform property is read as an empty string, so the check below never sees
        // null.
        final String lowerCase = ((s = System.getProperty("microedition.platform")) == null ? "" : s).toLowerCase();
        try {
            // Class.forName fails with a Throwable when the RIM UI class is absent, which marks
            // the device as non-RIM.
            Class.forName("net.rim.device.api.ui.UiApplication");
            GameCanvas.isRimDevice = true;
        }
        catch (Throwable t) {
            GameCanvas.isRimDevice = false;
        }
        try {
            Class.forName("java.lang.J9VMInternals");
        }
        catch (Throwable t2) {
            GameCanvas.isJ9 = false;
        }
        if (lowerCase.indexOf("intent") < 0) {
            GameCanvas.isIntent = false;
        }
    }
    
    protected final void hideNotify() {
        // Clearing the flags here stops a highlight staying on when the release arrives while the
        // canvas is hidden.
        this.leftPressed = false;
        this.rightPressed = false;
        super.hideNotify();
    }
    
    private void repaintSoftKeys(final boolean immediate) {
        final Theme uiTheme = UIManager.getTheme();
        final int menuBarHeight = uiTheme.getMenuBarHeight();
        // Only the bottom menu bar strip is redrawn; serviceRepaints then blocks until that paint
        // has run.
        this.repaint(0, this.getHeight() - menuBarHeight, this.getWidth(), menuBarHeight);
        if (immediate) {
            this.serviceRepaints();
        }
    }
    
    public final void scrollTitle() {
        final Theme uiTheme = UIManager.getTheme();
        if (this.controller.hasTitle()) {
            final int barHeight = 0 + uiTheme.getBarHeight();
            final String title = Theme.getTitle();
            final int stringWidth = uiTheme.getFont(Theme.defaultFont, true).stringWidth(title);
            // The title moves left 4 pixels per call and wraps to the right edge once fully off
            // screen: with a width of 240 and a 100-pixel title, a titleX of -101 is reset to 240,
            // then moved to 236.
            if (uiTheme.titleX < -stringWidth) {
                uiTheme.titleX = this.getWidth();
            }
            uiTheme.titleX -= 4;
            this.repaint(0, 0, this.getWidth(), barHeight);
        }
    }
    
    protected final void paint(final Graphics g) {
        this.g = g;
        try {
            final Theme uiTheme = UIManager.getTheme();
            final int width = this.getWidth();
            final int height = this.getHeight();
            int menuBarHeight = 0;
            int titleHeight = 0;
            String leftLabel = null;
            String rightLabel = null;
            // The incoming clip is saved so each band can narrow it and then restore it for the
            // next band.
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipWidth = g.getClipWidth();
            final int clipHeight = g.getClipHeight();
            final String title = this.controller.getTitle();
            if (this.controller.hasTitle()) {
                titleHeight = uiTheme.getBarHeight();
            }
            if (this.controller.hasSubtitles()) {
                leftLabel = this.controller.getSubtitle();
                rightLabel = this.controller.getFooter();
                // Missing labels become empty strings, so the menu bar is drawn whenever subtitles
                // are on.
                if (leftLabel == null) {
                    leftLabel = "";
                }
                if (rightLabel == null) {
                    rightLabel = "";
                }
                menuBarHeight = uiTheme.getMenuBarHeight();
            }
            // A height of 320 with a 20-pixel title and a 30-pixel menu bar leaves 270 pixels of
            // content drawn from y 20, and the menu bar starts at y 290.
            final int contentHeight = height - titleHeight - menuBarHeight;
            g.translate(0, titleHeight);
            g.clipRect(0, 0, width, contentHeight);
            if (BaseScreen.intersectsClip(g, 0, 0, width, contentHeight)) {
                this.controller.paintBase(g);
                g.setFont(uiTheme.getFont(Theme.defaultFont, true));
                g.setColor(uiTheme.getColor(Theme.globalFg));
                this.controller.paint(g);
            }
            g.translate(0, -titleHeight);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            if (titleHeight > 0 && title != null && BaseScreen.intersectsClip(g, 0, 0, width, titleHeight)) {
                g.clipRect(0, 0, width, titleHeight);
                this.controller.paintTitle(g, title, width, titleHeight);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            if (menuBarHeight > 0 && leftLabel != null && rightLabel != null) {
                final int menuBarY = this.getHeight() - menuBarHeight;
                if (BaseScreen.intersectsClip(g, 0, menuBarY, width, menuBarHeight)) {
                    g.translate(0, menuBarY);
                    g.clipRect(0, 0, width, menuBarHeight);
                    UIManager.getTheme().drawMenuBar(g, leftLabel, this.leftPressed, rightLabel, this.rightPressed, width, menuBarHeight);
                    g.translate(0, -menuBarY);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }
        catch (Throwable t) {}
    }
}
