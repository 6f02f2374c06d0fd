package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The touch category bar along the bottom of a screen in dev mode, one menu-bar height tall, shared
 * by all screens. It follows the nav mode of the screen on display (BaseScreen.getNavMode): mode 0
 * shows one cell per IconSet; mode 1 the cells and a Back button at the right end; mode 2 an Ok
 * button and mode 3 a Back button at the right end; mode 4 Ok at the left end and Back at the
 * right. GameCanvas turns taps on those buttons into the soft keys (BaseScreen.isPointerOnNav); a
 * tap on a cell goes to the listener.
 */
public final class ThumbGrid {
    private final Vector items;
    private final ScreenListener listener;
    private int selectedIndex;
    private Image okIcon;
    private Image backIcon;

    public ThumbGrid(Vector items, ScreenListener listener) {
        this.items = items;
        this.listener = listener;
        try {
            this.okIcon = Image.createImage("/res_ft/ok.png");
            this.backIcon = Image.createImage("/res_ft/backW.png");
        } catch (Exception e) {
        }
    }

    /**
     * Nothing to keep: each screen holds its own nav mode (ListView.setCategoryList and setNavMode
     * set it there), so a screen built or shown meanwhile cannot leave the bar in another's mode.
     */
    public final void setMode(int mode) {
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * The bar never opens into a larger grid, so taps above it always go to the list.
     */
    public static boolean isScrollMode() {
        return false;
    }

    /**
     * Where the bar starts, right below the content of the screen on display.
     */
    public final int getBottom() {
        return UIManager.getCurrentScreen().getContentHeight();
    }

    public final int getTop() {
        return this.getBottom();
    }

    // the cells leave the right end free for the Back button in mode 1
    private int getCellsWidth() {
        int width = UIManager.getCurrentScreen().getScreenWidth();
        if (UIManager.getCurrentScreen().getNavMode() == 1) {
            width -= UIManager.getTheme().getMenuBarHeight();
        }
        return width;
    }

    public final void paint(Graphics g) {
        Theme theme = UIManager.getTheme();
        int size = theme.getMenuBarHeight();
        int top = this.getBottom();
        int width = UIManager.getCurrentScreen().getScreenWidth();
        int mode = UIManager.getCurrentScreen().getNavMode();
        int centerY = top + size / 2;
        Theme.drawGradient(g, 0, top, width, size, true, theme.getColor(Theme.categoryBg1), theme.getColor(Theme.categoryBg2), 0.6D);
        g.setColor(theme.getColor(Theme.categoryBorder));
        g.drawLine(0, top, width, top);
        if (mode <= 1 && this.items.size() > 0) {
            int cell = this.getCellsWidth() / this.items.size();
            g.setFont(theme.getFont(Theme.smallFont, true));
            for (int i = 0; i < this.items.size(); i++) {
                IconSet set = (IconSet) this.items.elementAt(i);
                Image icon = i == this.selectedIndex ? set.getIconPressed() : set.getIconNormal();
                if (icon != null) {
                    g.drawImage(icon, i * cell + cell / 2, top + 2, Graphics.HCENTER | Graphics.TOP);
                }
                g.setColor(theme.getColor(i == this.selectedIndex ? Theme.categoryFgSel : Theme.categoryFg));
                g.drawString(set.getName(), i * cell + cell / 2, top + size - 1, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        Image right = mode == 2 ? this.okIcon : this.backIcon;
        if (mode >= 1 && right != null) {
            g.drawImage(right, width - size / 2, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (mode == 4 && this.okIcon != null) {
            g.drawImage(this.okIcon, size / 2, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * A tap on a cell selects its IconSet; any other tap that reaches the bar dismisses it.
     */
    public final void onPointerPressed(int x, int y) {
        int cellsWidth = this.getCellsWidth();
        if (UIManager.getCurrentScreen().getNavMode() <= 1 && this.items.size() > 0 && y >= this.getBottom() && x < cellsWidth) {
            this.selectedIndex = x * this.items.size() / cellsWidth;
            UIManager.getCurrentScreen().setFullScreen();
            this.listener.onSelect((IconSet) this.items.elementAt(this.selectedIndex));
        } else {
            this.listener.onDismiss();
        }
    }
}
