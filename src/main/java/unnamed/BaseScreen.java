package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen page hosted by its own GameCanvas, which forwards every key and pointer event here
 * and paints a title bar, the content and a soft-key menu bar. Sizes come from UIManager, so they
 * are right inside constructors, before the canvas is shown.
 */
public abstract class BaseScreen {
    /**
     * Draws the left and right arrows in the title bar and turns side swipes into onScrollEdge.
     */
    protected boolean hintArrows;
    protected ActionListener commandListener;
    private final GameCanvas canvas = new GameCanvas(this);
    private String title;
    private String leftLabel;
    private String rightLabel;
    private int navMode;
    /**
     * Set once the touch category bar (ThumbGrid) is installed; it takes the menu bar's place.
     */
    private boolean navBar;
    private boolean locked;

    /**
     * True when the rectangle meets the clip of g, so it needs painting.
     */
    public static boolean intersectsClip(Graphics g, int x, int y, int width, int height) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        return x < clipX + g.getClipWidth() && x + width > clipX && y < clipY + g.getClipHeight() && y + height > clipY;
    }

    public void show() {
        UIManager.showScreen(this, this.canvas);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Repaints the whole screen.
     */
    public void setFullScreen() {
        this.canvas.repaint();
    }

    /**
     * Repaints a box given in content coordinates (below the title bar).
     */
    public void repaintRegion(int x, int y, int width, int height) {
        int top = this.hasTitle() ? UIManager.getTheme().getBarHeight() : 0;
        this.canvas.repaint(x, y + top, width, height);
    }

    public int getCanvasWidth() {
        return this.getScreenWidth();
    }

    /**
     * The screen height less the title bar and the menu bar, as GameCanvas lays them out, or less
     * the touch category bar, which ListView paints over the bottom of the content.
     */
    public int getContentHeight() {
        Theme theme = UIManager.getTheme();
        int height = this.getScreenHeight();
        if (this.hasTitle()) {
            height -= theme.getBarHeight();
        }
        if (this.hasSubtitles() || this.navBar) {
            height -= theme.getMenuBarHeight();
        }
        return height;
    }

    public int getScreenWidth() {
        return UIManager.getScreenWidth();
    }

    public int getScreenHeight() {
        return UIManager.getScreenHeight();
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasTitle() {
        return this.title != null;
    }

    /**
     * Sets the left and right soft-key labels; null leaves a side empty, two nulls hide the bar.
     */
    public void setSubtitles(String left, String right) {
        this.leftLabel = left;
        this.rightLabel = right;
        this.canvas.setSoftKeys(left, right);
    }

    public String getSubtitle() {
        return this.leftLabel;
    }

    public String getFooter() {
        return this.rightLabel;
    }

    public boolean hasSubtitles() {
        return this.leftLabel != null || this.rightLabel != null;
    }

    public int getNavMode() {
        return this.navMode;
    }

    /**
     * ListView.setCategoryList reaches this when it installs the touch category bar.
     */
    public void setNavMode(int mode) {
        this.navMode = mode;
        this.navBar = true;
    }

    /**
     * True on a button of the touch navigation bar at the bottom: in nav modes 1 to 4 the square
     * at the right end (the right soft key), in mode 4 also the one at the left end.
     */
    public boolean isPointerOnNav(int x, int y) {
        int size = UIManager.getTheme().getMenuBarHeight();
        if (this.navMode == 0 || y < this.getContentHeight()) {
            return false;
        }
        return x > this.getScreenWidth() - size || this.navMode == 4 && x < size;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setCommandListener(ActionListener listener) {
        this.commandListener = listener;
    }

    public final void setHintArrows(boolean hintArrows) {
        this.hintArrows = hintArrows;
    }

    /**
     * Receives every key as GameCanvas maps it and passes it on to onKeyPressed.
     */
    protected void onSoftKey(int code) {
        this.onKeyPressed(code);
    }

    protected void onKeyPressed(int code) {
    }

    /**
     * The left soft key.
     */
    protected void onStart() {
    }

    /**
     * The right soft key.
     */
    protected void onPause() {
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    protected abstract void paint(Graphics g);

    protected void paintBase(Graphics g) {
        UIManager.getTheme().fillBackground(g);
    }

    protected void paintTitle(Graphics g, String title, int width, int height) {
        UIManager.getTheme().drawHeader(g, title, width, height, this.hintArrows);
    }
}
