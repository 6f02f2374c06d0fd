/*
 * A multi-line text widget. wrapText breaks the text into lines for the layout width; the lines
 * are cached with the width they were made for and rebuilt when that width changes or when setText
 * clears them through resetLayout. computeSize and paintContent walk the same lines, adding a font
 * height per line and half that per null gap, and pick font and colour by the style byte.
 * getHeight then reports that text height instead of the size the layout gave.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget {
    private int wrapWidth;
    private int textHeight;
    private String text;
    private byte style;
    private String[] lines;
    /**
     * A negative value falls back to the theme's globalFg; titleColor does the same for style 1
     * with subtitleFg.
     */
    private int color = -1;
    private int titleColor = -1;

    public TextLabel() {
    }

    public TextLabel(String text) {
        this.setText(text);
    }

    public TextLabel(String text, int alignment) {
        this.setText(text);
        this.setAlignment(alignment);
    }

    /**
     * Labels built with a style start centred.
     */
    public TextLabel(String text, byte style) {
        this.setText(text);
        this.setAlignment(Graphics.HCENTER);
        this.style = style;
    }

    /**
     * Clearing the cached lines first makes the next paint or measure rewrap; the superclass
     * zeroes the stored bounds and invalidates a ListView parent.
     */
    protected final void resetLayout() {
        this.lines = null;
        super.resetLayout();
    }

    public final String getText() {
        return this.text;
    }

    /**
     * Synchronized like paintContent, so a text change waits for a paint in progress to finish.
     */
    public final synchronized void setText(String text) {
        this.text = text;
        this.resetLayout();
    }

    private int resolveColor(Theme theme) {
        return this.color >= 0 ? this.color : theme.getColor(Theme.globalFg);
    }

    protected final synchronized void paintContent(Graphics graphics, Theme theme, int width, int height, boolean selected) {
        if (this.text != null) {
            Font font;
            int textColor;
            switch(this.style) {
                case 0:
                    font = theme.getFont(Theme.defaultFont, true);
                    textColor = this.resolveColor(theme);
                    break;
                case 1:
                    font = theme.getFont(Theme.titleFont, true);
                    textColor = this.titleColor >= 0 ? this.titleColor : theme.getColor(Theme.subtitleFg);
                    break;
                case 2:
                    font = theme.getFont(Theme.defaultFont, true);
                    textColor = theme.getColor(Theme.splashFg);
                    break;
                case 3:
                    font = theme.getFont(Theme.defaultFontAlt, true);
                    textColor = this.resolveColor(theme);
                    break;
                default:
                    font = theme.getFont(Theme.defaultFont, true);
                    textColor = this.resolveColor(theme);
                    break;
            }

            graphics.setFont(font);
            graphics.setColor(textColor);
            int lineHeight;
            int gap = (lineHeight = font.getHeight()) / 2;
            int y = 0;
            int alignment;
            // The anchor joins the alignment with TOP, and x is set to the left edge, centre or
            // right edge to match.
            int anchor = (alignment = this.getAlignment()) | Graphics.TOP;
            int x;
            if (alignment == Graphics.LEFT) {
                x = 0;
            } else if (alignment == Graphics.HCENTER) {
                x = width / 2;
            } else {
                x = width;
            }

            if (this.lines == null || this.wrapWidth != width) {
                this.lines = wrapText(font, this.text, width);
                this.wrapWidth = width;
            }

            int clipTop;
            // Lines outside the clip are not drawn but still advance y, so the lines below keep
            // their positions.
            int clipBottom = (clipTop = graphics.getClipY()) + graphics.getClipHeight();

            for(int i = 0; i < this.lines.length; ++i) {
                if (this.lines[i] == null) {
                    y += gap;
                } else {
                    if (y + lineHeight >= clipTop && y <= clipBottom) {
                        graphics.drawString(this.lines[i], x, y, anchor);
                    }

                    y += lineHeight;
                }
            }

            // The painted height is stored; getHeight reports it once lines exist.
            this.textHeight = y;
        }
    }

    /**
     * Width is the widest wrapped line, not the offered width. With a 12-pixel font, "a\nb" wraps
     * to "a", null, "b", giving 12 + 6 + 12 = 30. Style 2 uses the default font here, as in
     * paintContent.
     */
    public final int[] computeSize(Theme theme, int width, int height) {
        int maxWidth = 0;
        // Reset because the loop below accumulates into it.
        this.textHeight = 0;
        if (this.text != null) {
            Font font;
            switch(this.style) {
                case 0:
                    font = theme.getFont(Theme.defaultFont, true);
                    break;
                case 1:
                    font = theme.getFont(Theme.titleFont, true);
                    break;
                case 3:
                    font = theme.getFont(Theme.defaultFontAlt, true);
                    break;
                default:
                    font = theme.getFont(Theme.defaultFont, true);
            }

            if (this.lines == null || this.wrapWidth != width) {
                this.lines = wrapText(font, this.text, width);
                this.wrapWidth = width;
            }

            int lineHeight = font.getHeight();
            int gap = lineHeight / 2;

            for(int i = 0; i < this.lines.length; ++i) {
                if (this.lines[i] == null) {
                    this.textHeight += gap;
                } else {
                    int lineWidth;
                    if ((lineWidth = font.stringWidth(this.lines[i])) > maxWidth) {
                        maxWidth = lineWidth;
                    }

                    this.textHeight += lineHeight;
                }
            }
        }

        return new int[]{maxWidth, this.textHeight};
    }

    public final int getHeight() {
        return this.lines == null ? super.getHeight() : this.textHeight;
    }

    // Splits the text into lines fitting maxWidth; a null entry marks the gap after a '\n'.
    public static String[] wrapText(Font font, String text, int maxWidth) {
        String[] result = null;
        if (text != null) {
            Vector lines = new Vector();
            int start = 0;
            int breakPos = 0;
            int lastNonSpace = 0;
            // One 'O' width is held back, so lines break before reaching maxWidth.
            int limit = maxWidth - font.charWidth('O');
            char[] chars = text.toCharArray();

            for(int i = 0; i < chars.length; ++i) {
                boolean breakAfter = chars[i] == '-' || chars[i] == '/';
                boolean space = chars[i] == ' ';
                boolean newline = chars[i] == '\n';
                boolean carriageReturn = chars[i] == '\r';
                boolean lineEnd = newline || carriageReturn;
                // Width of the characters from start up to but not including chars[i].
                int lineWidth = font.charsWidth(chars, start, i - start);
                if (lineEnd || lineWidth > limit) {
                    int end;
                    if (lineEnd) {
                        end = i;
                    } else if (breakPos > start) {
                        end = breakPos;
                    } else {
                        // Without a break point the line ends before chars[i - 1], the character
                        // that pushed the width past the limit.
                        end = i - 1;
                    }

                    lines.addElement(text.substring(start, end).trim());
                    if (lineEnd) {
                        // Skips the line-end character; only '\n' adds the null gap entry, while
                        // '\r' ends the line without one.
                        start = end + 1;
                        if (newline) {
                            lines.addElement(null);
                        }
                    } else {
                        start = end;
                    }
                }

                if (breakAfter) {
                    // After '-' or '/' the break falls just past it, so the hyphen or slash stays
                    // on the first line.
                    breakPos = i + 1;
                }

                if (space) {
                    // A space moves the break to just after the previous word, leaving trailing
                    // spaces to the trim.
                    breakPos = lastNonSpace + 1;
                } else {
                    lastNonSpace = i;
                }
            }

            // The remainder becomes the last line, so any non-null text, even an empty one, yields
            // at least one entry; null text yields null.
            lines.addElement(text.substring(start).trim());
            result = new String[lines.size()];
            Enumeration elements = lines.elements();

            for(int i = 0; elements.hasMoreElements(); ++i) {
                result[i] = (String)elements.nextElement();
            }
        }

        return result;
    }
}
