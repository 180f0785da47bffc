/*
 * Displays a text with word wrap, a title bar and key scrolling. layout splits the text at
 * newlines, and wrapParagraph breaks each paragraph at the last space that fits, recording lines
 * as start/end offsets. This reruns only when the usable width differs from wrapWidth, which the
 * setters reset to -1. topLine indexes those lines, and paint, key handling and the selection
 * getters all call layout first, so they see offsets for the current width and font.
 */
package unnamed;

import elnenor.ElneNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Shows a text with word wrap; its look is kept in Settings
public final class TextEditor extends Panel {

    private static final int MARGIN = 2;

    public String fileName;
    private Settings settings;
    private StringBuffer text = new StringBuffer();
    private Font font;
    private int textColor;
    private int backgroundColor;
    // wrapped lines: [lineStarts[i], lineEnds[i]) of the text
    private int[] lineStarts = new int[64];
    private int[] lineEnds = new int[64];
    private int lineCount = 0;
    private int topLine = 0;
    private int wrapWidth = -1;

    public TextEditor(DisplayHost host, ElneNor midlet, String fileName, Settings settings) {
        super(host, fileName);
        this.fileName = fileName;
        this.settings = settings;
        this.font = Font.getFont(settings.fontFace, settings.fontStyle, settings.fontSize);
        this.textColor = settings.textColor;
        this.backgroundColor = settings.backgroundColor;
    }

    // Keeps the buffer itself: the controller edits it and hands it back, and the view stays where it was
    public final void setText(StringBuffer text) {
        if (text != this.text) {
            // A different buffer starts at the top; the same buffer, edited, keeps its scroll
            // position through the rewrap.
            this.topLine = 0;
        }
        this.text = text;
        this.wrapWidth = -1;
        this.repaint();
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // Also written to settings, where the constructor of a later editor reads it.
        this.settings.backgroundColor = color;
        this.repaint();
    }

    public final void setTextColor(int color) {
        this.textColor = color;
        this.settings.textColor = color;
        this.repaint();
    }

    // -1 keeps a value
    public final void setFont(int face, int style, int size) throws FileAccessException {
        if (face == -1) {
            face = this.settings.fontFace;
        }
        if (style == -1) {
            style = this.settings.fontStyle;
        }
        if (size == -1) {
            size = this.settings.fontSize;
        }

        try {
            // Font.getFont throws IllegalArgumentException for values it rejects; settings are
            // written only after it succeeds, so a refused font leaves them unchanged.
            this.font = Font.getFont(face, style, size);
        } catch (IllegalArgumentException e) {
            throw new FileAccessException("Шрифт не поддерживается");
        }

        this.settings.fontFace = face;
        this.settings.fontStyle = style;
        this.settings.fontSize = size;
        this.wrapWidth = -1;
        this.repaint();
    }

    // First character on screen
    public final int getSelectionStart() {
        this.layout();
        // layout always leaves at least one line, so topLine is a valid index even for empty text.
        return this.lineStarts[this.topLine];
    }

    // End (exclusive) of the last line on screen
    public final int getSelectionEnd() {
        this.layout();
        // Index of the last visible line, capped by lineCount; since lineCount is at least 1, it
        // is never below 0.
        return this.lineEnds[Math.min(this.topLine + this.visibleLines(), this.lineCount) - 1];
    }

    private int visibleLines() {
        // One row goes to the title bar; at least one text line is kept even on a very small
        // screen.
        int lines = this.host.getCanvas().getHeight() / this.font.getHeight() - 1;
        return lines < 1 ? 1 : lines;
    }

    // Wraps the text again when the width or the font changed
    private void layout() {
        int width = this.host.getCanvas().getWidth() - 2 * MARGIN;
        if (width == this.wrapWidth) {
            return;
        }

        // Remembers the first character on screen so the view stays on it after rewrapping.
        int topOffset = this.lineCount > 0 ? this.lineStarts[this.topLine] : 0;
        this.wrapWidth = width;
        this.lineCount = 0;
        int length = this.text.length();
        int start = 0;
        // Using <= lets a text ending in a newline, or an empty text, produce a final empty line.
        while (start <= length) {
            int end = start;
            while (end < length && this.text.charAt(end) != '\n') {
                ++end;
            }

            this.wrapParagraph(start, end, width);
            start = end + 1;
        }

        this.topLine = 0;
        // Picks the last line starting at or before the remembered offset, then scroll(0) clamps
        // it.
        while (this.topLine < this.lineCount - 1 && this.lineStarts[this.topLine + 1] <= topOffset) {
            ++this.topLine;
        }
        this.scroll(0);
    }

    private void wrapParagraph(int start, int end, int width) {
        do {
            int fit = start;
            int lineWidth = 0;
            // fit stops at the first character that would overflow; with every character 1 unit
            // wide and width 5, 'ab cdefgh' stops at 'e', index 5.
            while (fit < end && (lineWidth += this.font.charWidth(this.text.charAt(fit))) <= width) {
                ++fit;
            }

            if (fit >= end) {
                this.addLine(start, end);
                return;
            }

            int space = fit;
            // Looks back from the overflowing character for a space; in the example it finds index
            // 2, so 'ab' becomes a line and the next one starts at 'c'.
            while (space > start && this.text.charAt(space) != ' ') {
                --space;
            }

            if (space > start) {
                this.addLine(start, space);
                start = space + 1;
            } else {
                // With no space, the break falls inside the word, and one character is taken even
                // if none fits, so each pass moves forward; 'cdefgh' then yields 'cdefg' and 'h'.
                if (fit == start) {
                    ++fit;
                }
                this.addLine(start, fit);
                start = fit;
            }
        } while (start < end);
    }

    private void addLine(int start, int end) {
        // Grows both arrays together by doubling, so lineStarts and lineEnds always have the same
        // length.
        if (this.lineCount == this.lineStarts.length) {
            int[] starts = new int[this.lineCount * 2];
            int[] ends = new int[this.lineCount * 2];
            System.arraycopy(this.lineStarts, 0, starts, 0, this.lineCount);
            System.arraycopy(this.lineEnds, 0, ends, 0, this.lineCount);
            this.lineStarts = starts;
            this.lineEnds = ends;
        }

        this.lineStarts[this.lineCount] = start;
        this.lineEnds[this.lineCount] = end;
        ++this.lineCount;
    }

    private void scroll(int lines) {
        // Clamps topLine to 0..lineCount-visibleLines; when all lines fit, last is negative and
        // the top stays at 0.
        int last = this.lineCount - this.visibleLines();
        this.topLine += lines;
        if (this.topLine > last) {
            this.topLine = last;
        }
        if (this.topLine < 0) {
            this.topLine = 0;
        }
    }

    public final void paint(Graphics graphics) {
        this.layout();
        int x = graphics.getClipX();
        int y = graphics.getClipY();
        int lineHeight = this.font.getHeight();
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(x, y, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setFont(this.font);
        graphics.setColor(this.textColor);
        // Title bar: a band in text color with the file name drawn in background color.
        graphics.fillRect(x, y, graphics.getClipWidth(), lineHeight);
        graphics.setColor(this.backgroundColor);
        graphics.drawString(this.fileName, x + MARGIN, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.textColor);
        String shown = this.text.toString();
        int end = Math.min(this.topLine + this.visibleLines(), this.lineCount);
        for (int i = this.topLine; i < end; ++i) {
            y += lineHeight;
            // Lines start one row below the title, each drawn as a substring of the single String
            // made from the buffer.
            graphics.drawSubstring(shown, this.lineStarts[i], this.lineEnds[i] - this.lineStarts[i], x + MARGIN, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void handleKeyPressed(int keyCode) {
        int gameAction = this.host.getCanvas().getGameAction(keyCode);
        this.layout();
        // The layout call above makes scroll limits match the current wrap; UP/2 and DOWN/8 move
        // one line, LEFT/4 and RIGHT/6 move one screen.
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            this.scroll(-1);
        } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            this.scroll(1);
        } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            this.scroll(-this.visibleLines());
        } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            this.scroll(this.visibleLines());
        } else {
            // Other keys neither scroll nor repaint.
            return;
        }
        this.repaint();
    }

    // Key repeat scrolls on
    public final void handleKeyRepeated(int keyCode) {
        this.handleKeyPressed(keyCode);
    }
}
