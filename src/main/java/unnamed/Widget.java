/*
 * Base class for the drawable items here. A screen calls measure for a size, then render with
 * position and bounds; render records them, sets translation, clip, colour, font and solid stroke,
 * calls the subclass's paintContent, and restores the graphics state. Only focused widgets render
 * or repaint, and setFocused fires onFocusGained or onFocusLost when the value changes.
 * requestRepaint asks the recorded parent to redraw the stored region, and resetLayout zeroes it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    private boolean initialized;
    private boolean focused;
    private BaseScreen parent;
    private int posX;
    private int posY;
    private int width;
    private int height;
    private int alignment = Graphics.LEFT;

    /**
     * The parent and bounds stored on each render are what getWidth, getHeight and requestRepaint
     * use later.
     */
    public final void render(Graphics graphics, Theme theme, BaseScreen parent, int x, int y, int width, int height, boolean selected) {
        if (this.focused) {
            this.parent = parent;
            this.posX = x;
            this.posY = y;
            this.width = width;
            this.height = height;
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // The caller's clip is widened to twice its height and then intersected with a box
            // twice the widget's height, so content may draw up to one extra widget height below
            // itself.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight << 1);
            graphics.translate(x, y);
            graphics.clipRect(0, 0, width, height << 1);
            int color = graphics.getColor();
            graphics.setColor(theme.getColor(Theme.listItemFg));
            Font font = graphics.getFont();
            graphics.setFont(theme.getFont(Theme.defaultFont, true));
            int strokeStyle = graphics.getStrokeStyle();
            graphics.setStrokeStyle(Graphics.SOLID);
            this.paintContent(graphics, theme, width, height, selected);
            // Translation is undone before the clip is restored, because setClip works in the
            // current translated coordinates.
            graphics.translate(-x, -y);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.setColor(color);
            graphics.setFont(font);
            graphics.setStrokeStyle(strokeStyle);
        }
    }

    protected abstract void paintContent(Graphics graphics, Theme theme, int width, int height, boolean selected);

    public final int[] measure(Theme theme, int width, int height) {
        int[] size;
        // A null result or one without exactly two entries throws a RuntimeException naming the
        // class.
        if ((size = this.computeSize(theme, width, height)) == null || size.length != 2) {
            throw new RuntimeException(this.getClass().getName() + "make sure to return 2 values");
        }
        return size;
    }

    protected abstract int[] computeSize(Theme theme, int width, int height);

    public boolean isInitialized() {
        return this.initialized;
    }

    public final void markInitialized(boolean value) {
        this.initialized = value;
    }

    public final BaseScreen getParent() {
        return this.parent;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public final int getAlignment() {
        return this.alignment;
    }

    public final void setAlignment(int alignment) {
        // Only LEFT, HCENTER and RIGHT are accepted, so combined anchors such as HCENTER | TOP
        // throw.
        if (alignment != Graphics.LEFT && alignment != Graphics.HCENTER && alignment != Graphics.RIGHT) {
            throw new IllegalArgumentException("only Graphics.LEFT, HCENTER, or RIGHT");
        }
        this.alignment = alignment;
    }

    public final void setFocused(boolean focused) {
        // Callbacks fire only on an actual change; setting the same value again does nothing.
        if (this.focused != focused) {
            this.focused = focused;
            if (focused) {
                this.onFocusGained();
            } else {
                this.onFocusLost();
            }
        }

    }

    public final boolean isFocused() {
        return this.focused;
    }

    protected void onFocusGained() {
    }

    protected void onFocusLost() {
    }

    protected void resetLayout() {
        // A ListView parent is told to invalidate; the zeroed bounds make requestRepaint fall back
        // to a full-screen redraw until the next render.
        if (this.parent != null && this.parent instanceof ListView) {
            ((ListView)this.parent).invalidate();
        }

        this.height = 0;
        this.width = 0;
        this.posY = 0;
        this.posX = 0;
    }

    public final void requestRepaint() {
        if (this.focused && this.parent != null) {
            // A height of 0 means not laid out yet or reset, so the whole screen is redrawn
            // instead.
            if (this.height != 0) {
                this.parent.repaintRegion(this.posX, this.posY, this.width, this.height);
            } else {
                this.parent.setFullScreen();
            }
        }

    }

    public void onKey(int keyCode) {
    }

    public void flash() {
    }

    public void onPointerPressed(int x, int y) {
    }

    public static final int getFontHeight() {
        return UIManager.getTheme().getFont(Theme.defaultFont, true).getHeight();
    }

    /**
     * Fills and outlines a rounded box of width - 1 by height - 1 at the origin, with corner arcs
     * one font height across, in the selected or normal subchannel colours. It returns an inset of
     * a quarter of that height but at least 2, e.g. 3 for a 13-pixel font.
     */
    protected static int drawRoundedFrame(Graphics graphics, Theme theme, int x, int width, int height, boolean selected) {
        int arc = getFontHeight();
        if (selected) {
            graphics.setColor(theme.getColor(Theme.subchannelBgSel));
            graphics.fillRoundRect(0, 0, width - 1, height - 1, arc, arc);
            graphics.setColor(theme.getColor(Theme.subchannelBorderSel));
        } else {
            graphics.setColor(theme.getColor(Theme.subchannelBg));
            graphics.fillRoundRect(0, 0, width - 1, height - 1, arc, arc);
            graphics.setColor(theme.getColor(Theme.subchannelBorder));
        }

        graphics.drawRoundRect(0, 0, width - 1, height - 1, arc, arc);
        return Math.max(2, arc / 4);
    }
}
