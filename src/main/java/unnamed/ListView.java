/*
 * Implements an abstract scrolling list screen that keeps Widget rows in a Vector, lays them out
 * top to bottom and paints only the rows that overlap the window starting at scrollY. Every
 * mutator only sets the dirty flag; the layout is rebuilt lazily through needsScrollBar and
 * computeLayout when paint, setSelectedIndex or pageScroll next needs it. Soft keys move the
 * selection a page at a time, wrapping at either end. A pointer press records an anchor, a release
 * turns the movement into a vertical drag or a side swipe, and the next paint applies the vertical
 * delta to scrollY. An optional ScrollList menu overlays the list and takes key and drag input
 * while open, and a ThumbGrid scroll bar is drawn and hit-tested only in dev mode.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ListView extends BaseScreen {

    /**
     * Rows in display order; a row's index here is the same index used in itemTops, itemHeights
     * and selectedIndex.
     */
    private final Vector items = new Vector();
    /**
     * -1 means no selection; getSelectedIndex reports it as 0, and computeLayout turns it into 0.
     */
    private int selectedIndex = -1;
    private int padding = 4;
    private int spacing = 2;
    private int scrollY = 0;
    /**
     * First value returned by each row's measure call, sized one longer than the row count;
     * indexAt uses it as the row's horizontal extent.
     */
    private int[] itemHeights = null;
    /**
     * Top of each row in content coordinates, plus one trailing entry holding the total content
     * height, so row i spans itemTops[i] to itemTops[i+1] minus spacing; null until the first
     * layout.
     */
    private int[] itemTops = null;
    /**
     * Total laid-out height, equal to the last itemTops entry; -1 before any layout.
     */
    private int contentHeight = -1;
    /**
     * Set by every change that affects layout and cleared only in paint, after resetLayout has
     * rebuilt the layout.
     */
    private boolean dirty;
    private boolean painting;
    /**
     * Reference pointer position for the current gesture; paint moves it to the last release
     * position after applying a drag, so each delta is measured from the previous one.
     */
    private volatile int anchorX;
    private volatile int anchorY;
    /**
     * Anchor minus release position, set in onPointerReleased and consumed and zeroed by paint.
     */
    private int deltaY;
    private int deltaX;
    private boolean pressed;
    private volatile boolean dragging;
    /**
     * While true, release and drag handling skip gesture processing; set by onScrollEdge and by
     * any layout done in needsScrollBar, cleared on each press.
     */
    private boolean scrollLocked;
    /**
     * 0 for no swipe, 2 when the pointer moved left by more than dragThreshold, 1 when it moved
     * right by more than dragThreshold; onPointerDragged maps 1 to onScrollEdge(false) and 2 to
     * onScrollEdge(true).
     */
    private int dragDirection;
    /**
     * A quarter of getScreenWidth(), fixed when the object is built. A horizontal move of at least this
     * much counts as a side swipe.
     */
    private final int dragThreshold = getScreenWidth() >> 2;
    private boolean menuEnabled;
    private boolean menuOpen;
    /**
     * Overlay menu built by setMenu; shown while menuOpen, which onStart sets and closeMenu
     * clears.
     */
    private ScrollList menu;
    private boolean scrollBarEnabled;
    private boolean scrollBarVisible;
    /**
     * Installed by setCategoryList; setNavMode, setScrollRange and hitScrollBar assume it has been
     * set.
     */
    private ThumbGrid scrollBar;
    private AppController app = AppController.getInstance();
    private int currentY;
    private int currentX;

    /**
     * Clears focus on every row before the base screen hides; paint sets focus again only for rows
     * inside the visible window.
     */
    public void onHide() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            ((Widget) e.nextElement()).setFocused(false);
        }

        super.onHide();
    }

    /**
     * Mutators only mark the layout dirty, and the real layout work waits for the next paint or
     * selection change.
     */
    public final void addItem(Widget item) {
        this.dirty = true;
        this.items.addElement(item);
    }

    public final void insertItem(Widget item, int index) {
        this.dirty = true;
        this.items.insertElementAt(item, index);
    }

    public final void replaceItem(Widget item, int index) {
        this.dirty = true;
        this.items.setElementAt(item, index);
    }

    /**
     * indexOf returns -1 when the widget is absent, and removeItemAt ignores negative indexes, so
     * an unknown widget is a no-op.
     */
    public final void removeItem(Widget item) {
        this.removeItemAt(this.items.indexOf(item));
    }

    /**
     * Keeps the selection on the same widget: with row 5 selected, removing row 2 moves the
     * selection to 4, while removing the selected row clears it to -1.
     */
    public final void removeItemAt(int index) {
        if (index >= 0) {
            this.items.removeElementAt(index);
            if (this.selectedIndex == index) {
                this.selectedIndex = -1;
            } else if (this.selectedIndex > index) {
                --this.selectedIndex;
            }

            this.dirty = true;
        }
    }

    public final void clear() {
        this.items.removeAllElements();
        this.selectedIndex = -1;
        this.dirty = true;
    }

    /**
     * Returns null for any out-of-range index, including the -1 that indexAt gives for a miss.
     */
    public final Widget getItem(int index) {
        Widget item = null;

        try {
            if (index >= 0 && index < this.items.size()) {
                item = (Widget) this.items.elementAt(index);
            }
        } catch (Exception e) {
        }

        return item;
    }

    /**
     * Callers cannot tell "no selection" from "first row", because -1 is reported as 0.
     */
    public final int getSelectedIndex() {
        return this.selectedIndex < 0 ? 0 : this.selectedIndex;
    }

    /**
     * Converts the screen y to a content y by adding scrollY and walks the rows in order, stopping
     * at the first row whose next top lies past that y. A hit needs y inside the row, excluding
     * the spacing gap below it, and x inside a band itemHeights[i] wide, centred on
     * getCanvasWidth. For example, with scrollY 100, y 20 and tops 4, 60, 116, 172 with spacing 2,
     * pos is 120 and lands in row 2 (116 to 170). Any failure, such as a layout that is not built
     * yet, yields -1.
     */
    private final int indexAt(int x, int y) {
        int retval = -1;

        try {
            int pos = this.scrollY + y;
            int left;
            int top;
            int bottom;

            for (int i = 0; i < this.itemTops.length - 1; ++i) {
                top = this.itemTops[i];
                bottom = this.itemTops[i + 1] - this.spacing;
                left = this.getCanvasWidth() / 2 - this.itemHeights[i] / 2;
                int right = left + this.itemHeights[i];
                if (pos >= top && pos < bottom && x >= left && x < right) {
                    retval = i;
                }

                if (pos < this.itemTops[i + 1]) {
                    break;
                }
            }
        } catch (Exception e) {
        }

        return retval;
    }

    /**
     * Out-of-range indexes are ignored. Row 0 scrolls to the top, and any other row is jumped to
     * only when it lies more than one view height away. scrollY is then clamped to the range 0 to
     * total height minus view height. For example, with a total of 500 and a view of 200,
     * selecting a row at 450 first sets scrollY to 448 and then clamps it to 300.
     */
    public final void setSelectedIndex(int index) {
        if (index >= 0 && index < this.items.size()) {
            this.selectedIndex = index;
            if (this.itemTops == null || this.dirty) {
                this.computeLayout(UIManager.getTheme(), this.getCanvasWidth(), this.getContentHeight());
            }

            int diff;
            if (index == 0) {
                this.scrollY = 0;
            } else if (Math.abs(this.scrollY - this.itemTops[index] + this.spacing) > this.getContentHeight()) {
                this.scrollY = this.itemTops[index] - this.spacing;
            }

            diff = this.itemTops[this.itemTops.length - 1] - this.getContentHeight();
            if (diff <= 0) {
                this.scrollY = 0;
            } else if (this.scrollY > diff) {
                this.scrollY = diff;
            }

        }
    }

    public final void setFocusedItem(Widget item) {
        Enumeration items = this.items.elements();

        Widget widget;
        int i;
        // Compares by identity. When the item is found, the loop exits before incrementing, so i
        // is its index; otherwise i ends equal to size and the selection is left alone.
        for (i = 0; items.hasMoreElements() && (widget = (Widget) items.nextElement()) != item; ++i) {
            ;
        }

        if (i < this.items.size()) {
            this.setSelectedIndex(i);
        }

    }

    /**
     * Synchronized, and a call made while a drag is active and a paint is already running returns
     * without drawing. Drag scrolling is applied only when the content overflows and the menu is
     * closed, and scrollY is then clamped to 0 at the top with 6 pixels of overscroll allowed past
     * the end. For example, with contentHeight 500, a view of 200, scrollY 290 and deltaY 20, the
     * sum 310 exceeds 506 minus 200, so scrollY becomes 306.
     */
    protected synchronized void paint(Graphics g) {
        if (!this.dragging || !this.painting) {
            this.painting = true;
            int itemWidth;
            int j;
            if (this.dragging && this.needsScrollBar() && !this.menuOpen) {
                this.anchorX = this.currentX;
                this.anchorY = this.currentY;
                if (this.deltaY != 0) {
                    if (this.deltaY < 0) {
                        this.scrollY -= Math.abs(this.deltaY);
                    } else {
                        this.scrollY += this.deltaY;
                    }

                    if (this.scrollY < 0) {
                        this.scrollY = 0;
                    } else if (this.scrollY + this.getContentHeight() > this.contentHeight + 6) {
                        this.scrollY = this.contentHeight - this.getContentHeight() + 6;
                    }
                }
            }

            // resetLayout also puts scrollY back to 0, so a dirty layout overrides a drag applied
            // above.
            if (this.dirty) {
                this.resetLayout();
                this.dirty = false;
            }

            Theme theme = UIManager.getTheme();
            int bottom = this.getContentHeight();
            // The scroll bar is drawn over the full canvas width, from y 1 to the bottom of the
            // view, using scrollY against the total content height.
            if (this.needsScrollBar()) {
                int trackWidth = super.getCanvasWidth();
                int totalHeight = this.itemTops[this.itemTops.length - 1];
                theme.drawScrollBar(g, 0, 1, trackWidth, bottom - 1, this.scrollY, totalHeight);
            }

            itemWidth = this.getCanvasWidth();
            // bottom now marks the lower edge of the visible window in content coordinates. Rows
            // that lie wholly above scrollY, or start at or below that edge, lose focus and are
            // skipped; the rest gain focus and are rendered only if they meet the clip.
            bottom += this.scrollY;
            Enumeration items = this.items.elements();

            int posX;
            int posY;
            int width;
            int height;
            int top;
            int bottomEdge;
            for (j = 0; j < this.itemTops.length - 1; ++j) {
                Widget widget = (Widget) items.nextElement();
                top = this.itemTops[j];
                bottomEdge = this.itemTops[j + 1] - this.spacing;
                if (top >= bottom) {
                    widget.setFocused(false);
                } else if (bottomEdge <= this.scrollY) {
                    widget.setFocused(false);
                } else {
                    widget.setFocused(true);
                    posX = this.padding;
                    posY = top - this.scrollY;
                    // getCanvasWidth already excludes both paddings and any scroll bar, so rows
                    // start at padding and fit beside the bar.
                    width = itemWidth;
                    height = bottomEdge - top;
                    if (intersectsClip(g, posX, posY, width, height)) {
                        widget.render(g, theme, this, posX, posY, width, height, j == this.selectedIndex);
                    }
                }
            }

            // The open menu is drawn instead of the dev-mode scroll bar, never together with it.
            if (this.menuEnabled && this.menuOpen) {
                this.menu.paint(g);
            } else if (this.scrollBarEnabled && this.scrollBarVisible && this.app.isDevMode()) {
                this.scrollBar.paint(g);
            }

            // Deltas are consumed here so a later repaint without a new release does not scroll
            // again.
            this.deltaY = this.deltaX = 0;
            this.painting = false;
        }
    }

    /**
     * Negative or unchanged values are ignored, so the layout is not marked dirty for no change.
     */
    public final void setPadding(int padding) {
        if (padding >= 0 && this.padding != padding) {
            this.padding = padding;
            this.dirty = true;
        }
    }

    public final void setSpacing(int spacing) {
        if (spacing >= 0 && this.spacing != spacing) {
            this.spacing = spacing;
            this.dirty = true;
        }
    }

    public final int getFullWidth() {
        return super.getCanvasWidth();
    }

    /**
     * Full canvas width minus padding on both sides, minus the theme's scroll bar width when the
     * content overflows; a 240-pixel canvas with padding 4 and no scroll bar gives 232. Calling
     * needsScrollBar may lay out the rows.
     */
    public final int getCanvasWidth() {
        int width = super.getCanvasWidth();
        width -= 2 * this.padding;
        if (this.needsScrollBar()) {
            UIManager.getTheme();
            width -= Theme.getScrollBarWidth();
        }

        return width;
    }

    /**
     * Lays out at the padded full width when the layout is dirty or missing, and sets scrollLocked
     * whenever it does. If that layout overflows the view height, it lays out a second time with
     * the scroll bar width removed, so rows are measured at the width they will be drawn with.
     * dirty is not cleared here, so every call repeats the layout until paint clears it.
     */
    private synchronized boolean needsScrollBar() {
        int height = this.getContentHeight();
        int width = super.getCanvasWidth();
        width -= 2 * this.padding;
        boolean lockScrollY = false;
        Theme theme = UIManager.getTheme();
        if (this.dirty || this.itemTops == null) {
            this.computeLayout(theme, width, height);
            lockScrollY = true;
            this.scrollLocked = true;
        }

        if (this.itemTops[this.itemTops.length - 1] > height) {
            if (lockScrollY) {
                // lay out again, leaving room for the scroll bar
                this.computeLayout(theme, width - Theme.getScrollBarWidth(), height);
            }

            return true;
        } else {
            return false;
        }
    }

    public final void invalidate() {
        this.dirty = true;
    }

    /**
     * Drops the layout and the scroll position and rebuilds both through needsScrollBar, which may
     * measure each row twice. It then writes back a non-zero selected index, taking the offset
     * while scrollY is 0, so the offset equals that row's top.
     */
    private synchronized void resetLayout() {
        this.itemHeights = null;
        this.itemTops = null;
        this.scrollY = 0;
        int scrollIndex = 0;
        int scrollOffset = 0;
        this.needsScrollBar();
        if (this.itemTops != null) {
            scrollIndex = this.selectedIndex >= 0 ? this.selectedIndex : 0;
            scrollOffset = this.itemTops[scrollIndex] - this.scrollY;
        }

        if (scrollIndex != 0) {
            this.selectedIndex = scrollIndex;
            this.scrollY = this.itemTops[scrollIndex] - scrollOffset;
        }

    }

    /**
     * Starts at padding, records each row's top, then advances by the row's second measured value
     * plus spacing; the final y becomes the trailing itemTops entry and contentHeight. For
     * example, padding 4, spacing 2 and row heights 50 and 30 give tops 4, 56 and 88 and a
     * contentHeight of 88. Tops are held as decimal strings in a Vector and parsed back into the
     * int array.
     */
    private synchronized void computeLayout(Theme theme, int width, int height) {
        this.itemHeights = new int[this.items.size() + 1];
        int currentY = this.padding;
        Vector tops = new Vector();
        Enumeration items = this.items.elements();

        int i;
        for (i = 0; items.hasMoreElements(); ++i) {
            tops.addElement("" + currentY);
            int[] bounds;
            bounds = ((Widget) items.nextElement()).measure(theme, width, height);
            this.itemHeights[i] = bounds[0];
            currentY += bounds[1] + this.spacing;
        }

        // Layout always leaves a valid selection, so the first row becomes selected when none was.
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }

        tops.addElement("" + currentY);
        this.itemTops = new int[tops.size()];

        for (i = 0; i < this.itemTops.length; ++i) {
            this.itemTops[i] = Integer.parseInt((String) tops.elementAt(i));
        }

        this.contentHeight = currentY;
    }

    /**
     * The base version only locks gesture handling; subclasses can override it to react to the
     * left (false) or right (true) edge.
     */
    protected void onScrollEdge(boolean edge) {
        this.scrollLocked = true;
    }

    // moves the selection by about one page and scrolls to keep it visible
    private void pageScroll(boolean asc) {
        // Builds the layout first if none exists; an empty list then returns at once, with the
        // finally block still redrawing the screen.
        try {
            if (this.itemTops == null) {
                this.needsScrollBar();
            }

            if (this.items.size() == 0) {
                return;
            }

            int canvasHeight = this.getContentHeight();
            int maxScroll = this.itemTops[this.itemTops.length - 1] - canvasHeight;
            int bottomY = this.scrollY + canvasHeight;
            // The page step is 90 percent of the view height, for example 180 for a 200-pixel
            // view.
            int delta = canvasHeight * 9 / 10;
            int prevIndex = this.selectedIndex;
            int topY;
            int itemY;
            int edgeY;
            int startIndex;
            // Going down, the target is one view below scrollY (or scrollY itself when nothing is
            // selected) plus the page step. The walk from the next row stops at the last row, at
            // the first initialized row, or at the first row whose bottom passes the target; in
            // that last case it steps back one row unless that would land on the current
            // selection.
            if (asc) {
                if (this.selectedIndex < 0) {
                    topY = this.scrollY;
                } else {
                    topY = this.scrollY + this.getContentHeight();
                }

                topY += delta;
                int size = this.items.size();
                startIndex = this.selectedIndex + 1;

                while (true) {
                    if (startIndex >= size) {
                        startIndex = size - 1;
                        break;
                    }

                    if (this.itemTops[startIndex + 1] > topY) {
                        startIndex = startIndex - 1 == this.selectedIndex ? startIndex : startIndex - 1;
                        break;
                    }

                    if (this.getItem(startIndex).isInitialized()) {
                        break;
                    }

                    ++startIndex;
                }
            } else if (this.selectedIndex > 0) {
                topY = this.scrollY - delta;
                startIndex = this.selectedIndex - 1;

                while (true) {
                    if (startIndex < 0) {
                        startIndex = 0;
                        break;
                    }

                    if (this.itemTops[startIndex] < topY) {
                        startIndex = startIndex + 1 == this.selectedIndex ? startIndex : startIndex + 1;
                        break;
                    }

                    if (this.getItem(startIndex).isInitialized()) {
                        break;
                    }

                    --startIndex;
                }
            } else {
                startIndex = 0;
            }

            this.selectedIndex = startIndex;
            // Scrolling follows only when the content overflows, and the amount is capped at the
            // page step, negated for upward moves and clamped to the range 0 to maxScroll.
            if (this.needsScrollBar()) {
                if (asc) {
                    // If the old selection's bottom was already below the view, the list scrolls a
                    // full step; if the new row lies strictly inside the view, it does not scroll;
                    // otherwise it scrolls by the new row's bottom minus the old row's bottom.
                    topY = this.itemTops[prevIndex + 1];
                    if (topY > bottomY) {
                        itemY = delta;
                    } else {
                        itemY = this.itemTops[this.selectedIndex];
                        edgeY = this.itemTops[this.selectedIndex + 1];
                        if (itemY > this.scrollY && edgeY < bottomY) {
                            itemY = 0;
                        } else {
                            itemY = edgeY - topY;
                        }
                    }
                } else {
                    // If the old selection's top was above the view, the list scrolls a full step;
                    // row 0 scrolls to the top; otherwise it scrolls up to the new row's top minus
                    // spacing, or not at all when that edge is still visible. For example, scrollY
                    // 100, a new top of 62 and spacing 2 give a move of 40, so scrollY becomes 60.
                    itemY = this.itemTops[prevIndex];
                    if (itemY < this.scrollY) {
                        itemY = delta;
                    } else if (this.selectedIndex == 0) {
                        itemY = this.scrollY;
                    } else {
                        edgeY = this.itemTops[this.selectedIndex] - this.spacing;
                        itemY = this.scrollY - edgeY;
                        if (edgeY >= this.scrollY) {
                            itemY = 0;
                        }
                    }
                }

                if (itemY > delta) {
                    itemY = delta;
                }

                if (!asc) {
                    itemY = -itemY;
                }

                this.scrollY += itemY;
                if (this.scrollY < 0) {
                    this.scrollY = 0;
                } else if (this.scrollY > maxScroll) {
                    this.scrollY = maxScroll;
                }
            }
        } catch (Exception e) {
            ;
        } finally {
            this.setFullScreen();
        }

    }

    public final void setSubtitles(String left, String right) {
        super.setSubtitles(left, right);
    }

    /**
     * A title change can change the layout, so rows are laid out again on the next paint.
     */
    public final void setTitle(String header) {
        super.setTitle(header);
        this.dirty = true;
    }

    /**
     * Key ids are compared with negated Canvas constants. While the menu is open it receives every
     * key, and the screen redraws only when the menu reports itself dirty.
     */
    protected void onSoftKey(int id) {
        if (this.menuOpen) {
            this.menu.onKey(id);
            if (this.menu.isDirty()) {
                this.menu.clearDirty(false);
                this.setFullScreen();
            }

        } else {
            Widget item;
            if (id == -Canvas.FIRE) {

                // FIRE goes through getSelectedIndex, so with no selection the first row receives
                // the key and is reported to the listener.
                item = this.getItem(this.getSelectedIndex());
                if (item != null) {
                    item.onKey(id);
                }

                if (this.commandListener != null && item != null) {
                    this.commandListener.onItemSelected(item);
                }

            } else {

                // Other keys use the raw selection, so no row receives them when nothing is
                // selected.
                item = this.getItem(this.selectedIndex);
                int index = -1;
                if (item != null) {
                    item.onKey(id);
                }

                // UP on the first row, or DOWN on the last, records a wrap target that is applied
                // after pageScroll and the base handler, unless the row then selected is a
                // TextLabel. For example, with 5 rows and row 4 selected, DOWN leaves pageScroll
                // at row 4 and then selects row 0.
                if (id == -Canvas.UP) {
                    if (this.getSelectedIndex() == 0 && this.items.size() > 1) {
                        index = this.items.size() - 1;
                    }

                    this.pageScroll(false);
                } else if (id == -Canvas.DOWN) {
                    if (this.getSelectedIndex() == this.items.size() - 1) {
                        index = 0;
                    }

                    this.pageScroll(true);
                }

                super.onSoftKey(id);
                if (index != -1 && !(this.getItem(this.getSelectedIndex()) instanceof TextLabel)) {
                    this.setSelectedIndex(index);
                }

            }
        }
    }

    /**
     * Resets all gesture state, starts a new RepaintTask thread on every press and records the
     * press position as the anchor.
     */
    protected void onPointerPressed(int x, int y) {
        this.scrollLocked = false;
        this.pressed = false;
        this.dragging = false;
        this.dragDirection = 0;
        (new Thread(new RepaintTask(this))).start();
        this.anchorX = x;
        this.anchorY = y;
        this.currentY = this.deltaY = 0;
        this.currentX = this.deltaX = 0;
        if (!this.menuOpen) {
            Theme theme;
            int scrollButtonSize = (theme = UIManager.getTheme()).getFont(Theme.smallFont,
                    true).getHeight() << 1;
            int comboHeight = theme.getFont(Theme.smallFont, true).getHeight();
            // The press counts as a scroll-edge press when barY lies above 4 and at most twice the
            // small-font height; with a height of 14, barY is y plus 28, so only y from -23 to 0
            // passes, and presses within 28 pixels of either side trigger onScrollEdge. The method
            // returns for any press in this band.
            int barY = y + comboHeight * 2;
            // presses in this band at the left or right end act as scroll-edge buttons
            if (barY > 4 && barY <= comboHeight * 2) {
                if (x <= scrollButtonSize) {
                    this.onScrollEdge(false);
                } else if (x >= this.getCanvasWidth() - scrollButtonSize) {
                    this.onScrollEdge(true);
                }

                return;
            }
        }

        try {
            Widget item;
            // Outside that band, a press on a focused, initialized row, with the menu closed and
            // not on the scroll bar area, only flashes the row; selection happens in selectAt.
            if (!this.menuOpen && !this.hitScrollBar(x, y) && (item = this.getItem(this.indexAt(x,
                                                                                                y))) != null && item.isFocused() && item.isInitialized()) {
                item.flash();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Sets the selection to the hit row, which can be -1 on a miss. The row receives the pointer
     * position relative to its own origin, and the listener is told about the row before the base
     * handler runs.
     */
    private final synchronized void selectAt(int x, int y) {
        if (this.menuOpen) {
            this.setFullScreen();
        } else {
            this.selectedIndex = this.indexAt(x, y);
            Widget item;
            if ((item = this.getItem(this.selectedIndex)) != null) {
                item.onPointerPressed(x - item.getPosX(), y - item.getPosY());
                if (this.commandListener != null && item != null) {
                    this.commandListener.onItemSelected(item);
                }
            }

            super.onPointerPressed(x, y);
        }
    }

    /**
     * Ignored while scrollLocked. A vertical move of more than 30 pixels marks a drag. Otherwise a
     * horizontal move of at least dragThreshold counts as a swipe, but only when hintArrows is
     * set. For example, on a 240-pixel screen the threshold is 60, and a release 70 pixels left of
     * the anchor gives deltaX 70 and dragDirection 2.
     */
    protected final void onPointerReleased(int x, int y) {
        if (!this.scrollLocked) {
            this.currentX = x;
            this.currentY = y;
            this.deltaX = this.anchorX - this.currentX;
            this.deltaY = this.anchorY - this.currentY;
            if (Math.abs(this.deltaY) > 30) {
                this.dragging = true;
            } else if (Math.abs(this.deltaX) >= this.dragThreshold) {
                this.dragDirection = 0;
                if (this.hintArrows) {
                    if (this.deltaX > this.dragThreshold) {
                        this.dragDirection = 2;
                    } else if (this.deltaX < -this.dragThreshold) {
                        this.dragDirection = 1;
                    }
                }
            }

            // A vertical drag either goes to the open menu, which moves the anchor once it
            // redraws, or requests a full redraw so that paint applies deltaY.
            if (this.dragging && this.dragDirection == 0) {
                if (this.menuOpen) {
                    this.menu.onDrag(this.deltaY, x, y);
                    if (this.menu.isDirty()) {
                        this.menu.clearDirty(false);
                        this.setFullScreen();
                        this.anchorY = this.currentY;
                    }
                } else {
                    this.setFullScreen();
                }
            }
        }
    }

    /**
     * Marks the pointer as pressed and routes the position to the open menu, to the dev-mode
     * scroll bar, or to selectAt when there is no drag, swipe or lock.
     */
    protected void onPointerDragged(int x, int y) {
        this.pressed = true;
        if (this.menuOpen) {
            this.menu.onPress(x, y);
        } else {
            if ((!this.dragging && this.scrollBarVisible && this.hitScrollBar(x, y) || ThumbGrid.isScrollMode())
                    && this.app.isDevMode()) {
                this.scrollBar.onPointerPressed(x, y);
            } else if (!this.dragging && this.dragDirection == 0 && !this.scrollLocked) {
                this.selectAt(x, y);
            }

        }

        // A swipe recorded by the last release is turned into an edge event here.
        if (this.dragDirection != 0 && !this.menuOpen && !this.scrollLocked) {
            if (this.dragDirection == 1) {
                this.onScrollEdge(false);
            } else {
                this.onScrollEdge(true);
            }
        }

        // The drag flag lasts only until this call.
        this.dragging = false;
    }

    /**
     * Always false outside dev mode. Nav modes 0 and 1 test the position against the scroll bar's
     * edges, and modes 2 to 4 defer to isPointerOnNav; any other mode is false.
     */
    private boolean hitScrollBar(int x, int y) {
        if (this.app.isDevMode()) {
            switch (this.getNavMode()) {
                case 0:
                case 1:
                    if (ThumbGrid.isScrollMode() && y > this.scrollBar.getTop() || y > this.scrollBar.getBottom()) {
                        return true;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    if (this.isPointerOnNav(x, y)) {
                        return true;
                    }
            }
        }

        return false;
    }

    /**
     * Turns the view into a scroll-bar view: the menu is disabled, the subtitles are cleared, and
     * the same mode goes to both the scroll bar and the base screen.
     */
    public final void setCategoryList(ThumbGrid scrollBar, int scrollMode) {
        this.menuOpen = false;
        this.menuEnabled = false;
        this.setSubtitles(null, null);
        this.scrollBar = scrollBar;
        this.scrollBar.setMode(scrollMode);
        this.scrollBarEnabled = true;
        super.setNavMode(scrollMode);
    }

    /**
     * Needs the scroll bar installed by setCategoryList first.
     */
    public final void setNavMode(int mode) {
        this.scrollBar.setMode(mode);
        super.setNavMode(mode);
    }

    /**
     * A scrollIndex of -1 keeps the scroll bar's current selection.
     */
    public final void setScrollRange(int size, int scrollIndex) {
        this.scrollBar.setMode(size);
        if (scrollIndex != -1) {
            this.scrollBar.setSelectedIndex(scrollIndex);
        }

    }

    /**
     * Makes the dev-mode scroll bar visible from now on and redraws the screen.
     */
    public final void refresh() {
        this.scrollBarVisible = true;
        this.setFullScreen();
    }

    /**
     * Builds the menu but does not open it; onStart opens it.
     */
    public final void setMenu(ListView parent, String header, Vector menu) {
        this.setSubtitles(UIManager.getHub().getMenuTitle(),
                          UIManager.getHub().getMenuSubtitle());
        this.menu = new ScrollList(parent, header, menu);
        this.menuEnabled = true;
    }

    protected final boolean isMenuOpen() {
        return this.menuOpen;
    }

    protected final void closeMenu() {
        this.setSubtitles(UIManager.getHub().getMenuTitle(),
                          UIManager.getHub().getMenuSubtitle());
        this.menuOpen = false;
        this.setFullScreen();
    }

    public final void handleCommand(InputEvent event) {
        this.menu.setListener(event);
    }

    protected void onPause() {
        if (this.menu != null && this.menuOpen) {
            this.closeMenu();
        }

    }

    /**
     * Opens an existing menu, shows the footer text as the right subtitle and redraws.
     */
    protected void onStart() {
        if (this.menu != null && !this.menuOpen) {
            this.setSubtitles(null, UIManager.getHub().getFooterText());
            this.menuOpen = true;
            this.setFullScreen();
        }

    }

    /**
     * Repaints only the top strip, one theme bar height tall, across the padded width.
     */
    public final void resetView() {
        this.repaintRegion(0, 0, this.getCanvasWidth(),
                           UIManager.getTheme().getBarHeight());
    }

    public void show() {
        super.show();
    }

    static boolean isPressed(ListView listView) {
        return listView.pressed;
    }

    static boolean setDragging(ListView listView, boolean b) {
        return listView.dragging = true;
    }
}
