/*
 * Base for a full-screen view drawn on its host's canvas; repaint asks that canvas to redraw, and
 * subclasses draw in paint and react to key presses and repeats.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel {

    // Data
    protected PanelHost host;
    protected String title;

    // Constructor
    public Panel(PanelHost host, String title) {
        this.host = host;
        this.title = title;
    }

    public void repaint() {
        this.host.getCanvas().repaint();
    }

    public abstract void paint(Graphics graphics);

    public abstract void handleKeyPressed(int keyCode);

    // Key repeat
    public abstract void handleKeyRepeated(int keyCode);
}
