/*
 * Text input widget made of an optional caption label above a bordered box that shows the current
 * value. The value is masked when the PASSWORD constraint is set, and it is shown on several lines
 * when visibleLines is more than 1, using lines pre-wrapped by setText. A key or pointer press
 * opens an EditTextBox on the display. The editor's OK calls setText, which wraps the text and
 * resets layout. flash runs a TextInputFlashTask that switches the highlighted flag on and off
 * through setHighlighted.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TextInputItem extends Widget
{
    /**
     * Caption drawn above the box. It is null when the constructor was given null text.
     */
    private TextLabel label;
    /**
     * Edited value, kept apart from the caption. It is null until setText, and getText reads it as
     * "".
     */
    private String text;
    /**
     * Wrapped form of text from setText. It is drawn only when visibleLines is more than 1.
     */
    private String[] lines;
    private int maxSize;
    private int constraints;
    private boolean highlighted;
    private final int lineHeight;
    private int visibleLines;
    private AppController app;
    
    /**
     * The text argument becomes the caption through applyText, not the edited value. maxSize and
     * constraints replace the defaults of 256 and 0 that are set first.
     */
    public TextInputItem(final String text, final int maxSize, final int constraints, final int visibleLines) {
        this.maxSize = 256;
        this.constraints = 0;
        this.lineHeight = Theme.getInstance().getFont(Theme.defaultFont, true).getHeight();
        this.app = AppController.getInstance();
        this.applyText(text);
        this.maxSize = maxSize;
        this.constraints = constraints;
        this.visibleLines = visibleLines;
    }
    
    public TextInputItem(final String text, final int maxSize, final int constraints) {
        this(text, maxSize, constraints, 1);
    }
    
    /**
     * Keeps the defaults of 256 and 0 and leaves visibleLines at 0, so the value is drawn on a
     * single line.
     */
    public TextInputItem(final String text) {
        this.maxSize = 256;
        this.constraints = 0;
        this.lineHeight = Theme.getInstance().getFont(Theme.defaultFont, true).getHeight();
        this.app = AppController.getInstance();
        this.applyText(text);
    }
    
    /**
     * Null removes the caption. Otherwise an existing label is reused and only its text changes.
     */
    private void applyText(final String text) {
        if (text == null) {
            this.label = null;
        }
        else {
            if (this.label == null) {
                this.label = new TextLabel();
            }
            this.label.setText(text);
        }
        this.resetLayout();
    }
    
    public final String getText() {
        if (this.text == null) {
            return "";
        }
        return this.text;
    }
    
    public final void setText(final String text) {
        try {
            // Wraps to the screen width minus 8, matching the 4-pixel text margin on each side. If
            // wrapping throws, the whole text becomes the only line.
            this.lines = TextLabel.wrapText(Theme.getInstance().getFont(Theme.defaultFont, true), text, UIManager.getScreenWidth() - 8);
        }
        catch (Exception ex) {
            (this.lines = new String[1])[0] = text;
        }
        this.text = text;
        this.resetLayout();
    }
    
    @Override
    protected final void paintContent(final Graphics g, final Theme theme, final int width, int height, final boolean focused) {
        // boxY is the y offset of the input box below the caption; it is 0 without a caption.
        int boxY = 0;
        // Dev mode takes 4 pixels off the height and adds 4 below the caption.
        if (app.isDevMode()) {
            height -= 4;
        }
        if (this.label != null) {
            this.label.setAlignment(this.getAlignment());
            this.label.render(g, theme, this.getParent(), 0, 0, width, height, this.highlighted);
            boxY = this.label.getHeight();
            if (app.isDevMode()) {
                boxY += 4;
            }
            height -= boxY;
        }
        final int n2 = height / 3;
        if (focused) {
            // An inputBackground colour of -1 skips the fill and leaves the box unfilled.
            if (theme.getColor(Theme.inputBackground) != -1) {
                g.setColor(theme.getColor(Theme.inputBackground));
                g.fillRect(0, boxY, width - 1, height - 1);
            }
            g.setColor(theme.getColor(Theme.focusedBorder));
            g.drawRect(0, boxY, width - 1, height - 1);
            g.setColor(theme.getColor(Theme.focusedInnerBorder));
            g.drawRect(1, boxY + 1, width - 3, height - 3);
        }
        else {
            if (theme.getColor(Theme.inputBackground) != -1) {
                g.setColor(theme.getColor(Theme.inputBackground));
                g.fillRect(0, boxY, width - 1, height - 1);
            }
            g.setColor(theme.getColor(Theme.border));
            g.drawRect(0, boxY, width - 1, height - 1);
            g.setColor(theme.getColor(Theme.innerBorder));
            g.drawRect(1, boxY + 1, width - 3, height - 3);
        }
        Math.max(2, n2 >> 1);
        // The highlight draws over both border rectangles in the highlight colour.
        if (this.highlighted) {
            g.setColor(theme.getColor(Theme.globalHighlight));
            g.drawRect(0, boxY, width - 1, height - 1);
            g.drawRect(1, boxY + 1, width - 3, height - 3);
        }
        if (this.text != null) {
            final int textY = boxY + 4;
            // The clip keeps the text inside a 4-pixel margin.
            g.clipRect(4, textY, width - 8, height);
            if (focused) {
                g.setColor(theme.getColor(Theme.focusedTextColor));
            }
            else {
                g.setColor(theme.getColor(Theme.textColor));
            }
            String text = this.text;
            // A password field masks the text
            final boolean masked = (this.constraints & TextField.PASSWORD) != 0x0;
            if (masked) {
                final int length = this.text.length();
                final StringBuffer sb = new StringBuffer(length);
                for (int i = 0; i < length; ++i) {
                    sb.append('*');
                }
                text = sb.toString();
            }
            // Draws at most visibleLines of the wrapped lines, one lineHeight apart.
            if (this.visibleLines > 1) {
                int dy = textY;
                for (int i = 0; i < this.visibleLines && i < this.lines.length; ++i) {
                    // A null entry is the gap after a '\n' and stays blank.
                    if (this.lines[i] != null) {
                        // A masked line shows as many asterisks as that line has characters, so
                        // lines "ab" and "cde" draw "**" and "***".
                        g.drawString(masked ? text.substring(0, this.lines[i].length()) : this.lines[i], 4, dy, Graphics.TOP | Graphics.LEFT);
                    }
                    dy += this.lineHeight;
                }
            }
            else {
                g.drawString(text, 4, textY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    @Override
    protected final int[] computeSize(final Theme theme, final int availableWidth, final int availableHeight) {
        // One font line plus 8 pixels of padding, 8 more in dev mode, plus the caption height,
        // plus visibleLines×lineHeight when there is more than one line. With a font height of 14,
        // no caption and 3 lines this gives 22 + 42 = 64.
        final int height = theme.getFont(Theme.defaultFont, true).getHeight();
        int preferredHeight = height + 8;
        if (app.isDevMode()) {
            preferredHeight += 8;
        }
        if (this.label != null) {
            preferredHeight += this.label.computeSize(theme, availableWidth, availableHeight)[1];
        }
        if (this.visibleLines > 1) {
            preferredHeight += this.visibleLines * this.lineHeight;
        }
        return new int[] { availableWidth, preferredHeight };
    }
    
    protected final void onFocusGained() {
        if (this.label != null) {
            this.label.setFocused(true);
        }
        super.onFocusGained();
    }
    
    protected final void onFocusLost() {
        if (this.label != null) {
            this.label.setFocused(false);
        }
        super.onFocusLost();
    }
    
    public final boolean isInitialized() {
        return true;
    }
    
    public final void onKey(final int keyCode) {
        // Only positive key codes and -8 open the editor.
        if (keyCode > 0 || keyCode == -8) {
            this.openEditor();
        }
    }
    
    public final void onPointerPressed(final int x, final int y) {
        this.openEditor();
    }
    
    /**
     * Opens a native editor preloaded with the caption as title, the current value, maxSize and
     * constraints. The current screen is passed so the editor can return to it.
     */
    private void openEditor() {
        final BaseScreen currentScreen = UIManager.getCurrentScreen();
        final String title = (this.label == null) ? null : this.label.getText();
        final String text = this.getText();
        final EditTextBox editTextBox = new EditTextBox(this, currentScreen, this, title, text, this.maxSize, this.constraints);
        final Display display = UIManager.getDisplay();
        display.setCurrent(editTextBox);
    }
    
    public final void flash() {
        new Thread(new TextInputFlashTask(this)).start();
    }
    
    /**
     * Package-level setter for the highlight flag. It returns the value it set.
     */
    static boolean setHighlighted(final TextInputItem item, final boolean highlighted) {
        item.highlighted = highlighted;
        return highlighted;
    }
}
