/*
 * Lays out and paints a pop-up list of ListItem rows, centred horizontally and anchored above the
 * bottom bars, and turns key, tap and drag input into selection changes. The constructor copies
 * the entries into an array and runs layout once, which fixes width, height, row height and
 * whether a scroll bar is needed. paint recomputes the vertical origin and shifts scrollOffset a
 * row at a time until the selected row is visible. It then draws the background, title, visible
 * rows and scroll bar. Selection moves set dirty, which paint clears; activation closes the
 * owner's menu before passing the chosen item to the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollList {
    private ListView owner;
    private final Theme theme = Theme.getInstance();
    private final javax.microedition.lcdui.Font titleFont = theme.getFont(Theme.subtitleFont, true);
    private final javax.microedition.lcdui.Font itemFont = theme.getFont(Theme.menuFont, true);
    private int width, height;
    private int contentHeight;
    /**
     * Height of the title band above the first row; rows are drawn only while their top lies
     * between topPadding and height - topPadding.
     */
    private int topPadding;
    private int rowHeight;
    private int textWidth;
    private int scrollStep;
    private int originX;
    private int originY;
    private int selectedIndex;
    /**
     * Y of row 0 relative to the list top; it starts at topPadding and only moves in whole rows.
     */
    private int scrollOffset;
    private String title;
    private ListItem[] items;
    private int itemCount;
    private boolean dirty;
    private boolean scrollable;
    private InputEvent listener;
    /**
     * Set by a drag that moved the selection, so that the following press does not also activate a
     * row.
     */
    private boolean skipRelease;
    private AppController settings = AppController.getInstance();

    public ScrollList(ListView owner, String title, Vector entries) {
        this.owner = owner;
        this.title = title;

        items = new ListItem[entries.size()];
        entries.copyInto(items);
        itemCount = items.length;

        layout();
    }

    public final void paint(Graphics g) {
        // Same formula as in layout, evaluated again on each paint with the current screen height.
        originY = UIManager.getScreenHeight() - height - theme.getMenuBarHeight() - theme.getBarHeight() - 1;
        g.translate(originX, originY);
        if (!scrollable) {
            scrollOffset = topPadding;
        } else {
            // Example: with rowHeight 30, topPadding 20 and height 200, row 6 at offset 20 has its
            // top at 200, past 180, so one step gives offset -10 and a top of 170.
            if (selectedIndex * rowHeight + scrollOffset >= height - topPadding) {
                while (selectedIndex * rowHeight + scrollOffset >= height - topPadding) {
                    scrollOffset -= rowHeight;
                }
            } else if (selectedIndex * rowHeight + scrollOffset < topPadding) {
                while (selectedIndex * rowHeight + scrollOffset < topPadding) {
                    scrollOffset += rowHeight;
                }
            }
        }

        // The outline is menuBg shaded twice; dev mode fills with that colour shaded a third time.
        int outlineColor = ColorUtil.shade(ColorUtil.shade(theme.getColor(Theme.menuBg)));
        if (settings.isDevMode()) {
            g.setColor(ColorUtil.shade(outlineColor));
        } else {
            g.setColor(theme.getColor(Theme.menuBg));
        }
        g.fillRect(0, 0, width, height);

        g.setColor(outlineColor);
        g.drawRect(0, 0, width - 1, height - 1);

        Graphics g2 = g;
        ScrollList self = this;
        if (title != null && self.title.trim().length() > 0) {
            g2.setFont(self.titleFont);
            g2.setColor(self.theme.getColor(Theme.menuFgTitle));
            UIManager.getHub();
            String clipped = XteaCipher.truncateToWidth(self.title, self.titleFont, self.textWidth - 8);
            g2.drawString(clipped, self.width / 2, self.topPadding / 2 - self.titleFont.getHeight() / 2,
                    Graphics.HCENTER | Graphics.TOP);

            g2.setColor(self.theme.getColor(Theme.menuBorder));
            // These two lines form a rule just above the first row.
            g2.drawLine(2, self.topPadding - 2 - 1, 1 + self.width - 4, self.topPadding - 2 - 1);
            g2.drawLine(2, self.topPadding - 2, 1 + self.width - 4, self.topPadding - 2);
        }

        g.setFont(itemFont);
        // Dev-mode inset for row backgrounds, e.g. 4 px for a 216 px text width.
        int padding = textWidth / 50;
        for (int i = 0; i < items.length; i++) {
            int fontColor = theme.getColor(Theme.menuFgItem);
            if (i * rowHeight + scrollOffset < topPadding || i * rowHeight + scrollOffset >= height - topPadding) {
                continue;
            }
            if (i == selectedIndex) {
                g.setColor(theme.getColor(Theme.menuBgSel));
                if (settings.isDevMode()) {
                    g.fillRoundRect(padding, i * rowHeight + scrollOffset + 2, textWidth - padding * 2, rowHeight - 4,
                            Widget.getFontHeight(), Widget.getFontHeight());
                } else {
                    g.fillRect(3, i * rowHeight + scrollOffset, textWidth, rowHeight - 1);
                }
                fontColor = theme.getColor(Theme.menuFgSel);
            } else if (settings.isDevMode()) {
                g.setColor(theme.getColor(Theme.menuBg));
                g.fillRoundRect(padding, i * rowHeight + scrollOffset + 2, textWidth - padding * 2, rowHeight - 4,
                        Widget.getFontHeight(), Widget.getFontHeight());
            }
            if (!settings.isDevMode()) {
                g.setColor(ColorUtil.shade(theme.getColor(Theme.menuBg)));
                g.drawLine(3, (i + 1) * rowHeight + scrollOffset - 2, 2 + textWidth, 
                        (i + 1) * rowHeight + scrollOffset - 2);
                g.setColor(theme.getColor(Theme.menuBorder));
                g.drawLine(3, (i + 1) * rowHeight + scrollOffset - 1, 2 + textWidth,
                        (i + 1) * rowHeight + scrollOffset - 1);
            }
            g.setColor(fontColor);
            // An exception while drawing one row is swallowed so later rows still paint.
            try {
                int xOffset = 6;
                if (settings.isDevMode()) {
                    xOffset = padding + Widget.getFontHeight() / 2;
                }
                int y = i * rowHeight + scrollOffset;
                Image icon = null;
                if (((icon = items[i].getIcon()) != null)) {
                    g.drawImage(icon, xOffset, y + rowHeight / 2 - 1, Graphics.LEFT | Graphics.VCENTER);
                    xOffset += icon.getWidth() + 6;
                }
                String label = null;
                if (((label = items[i].getLabel()) != null)) {
                    int maxLabelWidth = textWidth - xOffset - 2;
                    // Labels wider than the space left after the icon are shortened to that width
                    // by XteaCipher.truncateToWidth.
                    if (itemFont.stringWidth(label) > maxLabelWidth) {
                        UIManager.getHub();
                        label = XteaCipher.truncateToWidth(label, itemFont, maxLabelWidth);
                    }
                    g.drawString(label, xOffset, y + (rowHeight / 2 - itemFont.getHeight() / 2) - 1, 
                            Graphics.LEFT | Graphics.TOP);
                }
            } catch (Exception e) {
            }
        }

        if (scrollable) {
            Graphics g3 = g;
            ScrollList list = this;
            g3.setColor(list.theme.getColor(Theme.scrollBarBg));
            int scrollBarX = list.width - 2 - 2;
            g3.fillRect(scrollBarX, list.topPadding, 2, list.height - list.topPadding - 2);
            g3.setColor(list.theme.getColor(Theme.scrollBarTrack));

            // The 2 px thumb moves down by scrollStep per selected index and is pinned to end at
            // height - 2 once it would run past that point.
            if (list.topPadding + list.selectedIndex * list.scrollStep + list.scrollStep > list.height - 2) {
                g3.fillRect(scrollBarX, list.height - 2 - list.scrollStep, 2, list.scrollStep);
            } else {
                g3.fillRect(scrollBarX, list.topPadding + list.selectedIndex * list.scrollStep, 2, list.scrollStep);
            }
        }
        dirty = false;
        g.translate(-originX, -originY);
    }

    /**
     * Only clears the flag; the argument is ignored.
     */
    public final void clearDirty(boolean repaint) {
        dirty = false;
    }

    public final boolean isDirty() {
        return dirty;
    }

    /**
     * Moves up, wrapping from the first row to the last.
     */
    private final void selectPrevious() {
        if (selectedIndex > 0) {
            selectedIndex--;
        } else {
            selectedIndex = itemCount - 1;
        }
        dirty = true;
    }

    /**
     * Moves down, wrapping from the last row to the first.
     */
    private final void selectNext() {
        if (selectedIndex < itemCount - 1) {
            selectedIndex++;
        } else {
            selectedIndex = 0;
        }
        dirty = true;
    }

    public final void setListener(InputEvent listener) {
        this.listener = listener;
    }

    private final void layout() {
        if (title != null) {
            topPadding = titleFont.getHeight() * 2 + 2;
        } else {
            topPadding = 2;
        }

        rowHeight = (int) (itemFont.getHeight() * 1.8) + 2;
        // Rows grow to fit the first item's icon plus 4; a missing first item or icon throws, the
        // exception is ignored, and the font-based height stays.
        try {
            int nextRowHeight = items[0].getIcon().getHeight() + 4;
            if (nextRowHeight > rowHeight) {
                rowHeight = nextRowHeight;
            }
        } catch (Exception e) {
        }

        if (settings.isDevMode()) {
            width = UIManager.getScreenWidth();
        } else {
            width = UIManager.getScreenWidth() * 90 / 100;
        }
        // Example: screen 320, menu bar 30 and bar 20 give (320 - 30 - 30) * 84 / 100 = 218; with
        // rowHeight 30 this rounds up to 240, then gains 1 px. A height that is already a multiple
        // of rowHeight still gains a full row.
        height = (UIManager.getScreenHeight() - theme.getMenuBarHeight() - theme.getBarHeight() * 3 / 2) * 84 / 100;
        height += rowHeight - height % rowHeight;
        height += 1;

        contentHeight = topPadding;
        for (int i = itemCount; i > 0; i--) {
            contentHeight += rowHeight;
        }

        // Overflowing content keeps the fixed height and narrows the text area to leave room for
        // the scroll bar; otherwise the box shrinks to the content plus 2.
        if (contentHeight > height) {
            scrollable = true;
            if (settings.isDevMode()) {
                textWidth = width - 2 - 2;
            } else {
                textWidth = width - 2 - 6;
            }
            height += 2;
        } else {
            scrollable = false;
            if (settings.isDevMode()) {
                textWidth = width - 2;
            } else {
                textWidth = width - 6;
            }
            height = contentHeight + 2;
        }
        scrollOffset = topPadding;
        originX = (UIManager.getScreenWidth() - width) >> 1;
        originY = UIManager.getScreenHeight() - height - theme.getMenuBarHeight() - theme.getBarHeight() - 1;
        // Requires at least one entry: with itemCount 0 this division throws ArithmeticException.
        scrollStep = (height - topPadding) / itemCount + 1;
    }

    /**
     * Key -1 selects the previous row, -6 the next, -8 activates, and other codes are ignored.
     */
    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -1:
                selectPrevious();
                return;
            case -8:
                activate();
                return;
            case -6:
                selectNext();
                return;
            default:
                return;
        }
    }

    private final void activate() {
        owner.closeMenu();
        if (listener != null) {
            listener.onSelect(items[selectedIndex]);
        }
    }

    /**
     * Taps outside the box or inside the title band are ignored, and the edges count as inside.
     * The row is the tap's offset from row 0 divided by rowHeight: originY 50, scrollOffset 20,
     * rowHeight 30 and y 125 give row 1.
     */
    public final void onPress(int x, int y) {
        if (skipRelease) {
            skipRelease = false;
            return;
        }
        if (x < originX || x > originX + width) {
            return;
        }
        if (y < originY + topPadding || y > originY + height) {
            return;
        }
        y = y - originY - scrollOffset;
        ScrollList self = this;
        self.selectedIndex = y / self.rowHeight;
        self.activate();
    }

    /**
     * Acts only on a drag of more than one row height in px: negative px selects the next row and
     * positive px the previous, without wrapping, and the next press is then skipped.
     */
    public final void onDrag(int px, int x, int y) {
        if (px == 0) {
            return;
        }
        if (x > originX + width || x < originX) {
            return;
        }
        if (y > originY + height || y < originY + topPadding) {
            return;
        }
        if (Math.abs(px) > rowHeight) {
            skipRelease = true;
            if (px < 0) {
                if (selectedIndex < itemCount - 1) {
                    selectNext();
                }
            } else if (selectedIndex > 0) {
                selectPrevious();
            }
        }
    }
}
