/*
 * Draws a fixed text on a plain background that fills the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas {

    private String text;

    public SplashCanvas(String text) {
        this.text = text;
    }

    protected final void paint(Graphics graphics) {
        int width = this.getWidth();
        int height = this.getHeight();
        graphics.setColor(11791570);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // The text's top edge sits at the vertical middle and the string is centered horizontally,
        // so it lies just below the screen's center.
        graphics.drawString(this.text, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
