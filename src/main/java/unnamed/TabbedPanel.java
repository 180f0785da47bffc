/*
 * Hosts two panels behind a strip of tabs and acts as the PanelHost for them. LEFT and RIGHT
 * switch tabs and wrap around; other presses and all repeats go to the selected panel. paint draws
 * the strip, then narrows the clip to the area below it before the selected panel paints, so that
 * panel treats the clip as its own area. paint and key handling read the tab slots directly, so
 * both tabs must be added first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TabbedPanel extends Panel implements PanelHost {

    // Data
    private Panel[] tabs = new Panel[2];
    public int selected = 0;
    private Font tabFont;
    private int tabHeight = 0;

    // Constructor
    public TabbedPanel(PanelHost parent) {
        super(parent, null);
        int i = 0;

        for (int count = this.tabs.length; i < count; ++i) {
            this.tabs[i] = null;
        }

        this.tabFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The strip height is the bold font height plus 3 pixels.
        this.tabHeight = this.tabFont.getHeight() + 3;
    }

    public final void paint(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Each tab gets an equal share of the clip width; any remainder is left blank at the
        // right.
        int tabWidth = clipWidth / this.tabs.length;
        int tabX = clipX;

        graphics.setFont(this.tabFont);

        for (int i = 0; i < this.tabs.length; ++i) {
            if (i == this.selected) {
                graphics.setColor(11791570);
            } else {
                graphics.setColor(8774072);
            }

            // The shape starts 4 pixels above the clip, so only the lower rounded corners show.
            graphics.fillRoundRect(tabX, clipY - 4, tabWidth, this.tabHeight + 4, 10, 6);
            graphics.setColor(0);
            graphics.drawString(this.tabs[i].title, tabX + 3, clipY + 1, Graphics.TOP | Graphics.LEFT);
            if (i == this.selected) {
                graphics.setColor(5658198);
                graphics.drawRoundRect(tabX, clipY - 4, tabWidth - 1, this.tabHeight + 4, 10, 6);
            }

            tabX += tabWidth;
        }

        // Intersects the clip with the area under the strip; the child's paint takes its origin
        // from this clip.
        graphics.clipRect(clipX, clipY + this.tabHeight, clipWidth, clipHeight - this.tabHeight);
        this.tabs[this.selected].paint(graphics);
    }

    public final void addTab(Panel panel) {
        // Fills the first empty slot; once both slots are taken, further panels are not stored.
        for (int i = 0; i < this.tabs.length; ++i) {
            if (this.tabs[i] == null) {
                this.tabs[i] = panel;
                return;
            }
        }
    }

    public final Canvas getCanvas() {
        // Passes the request up the chain, so nested panels reach the real canvas.
        return super.host.getCanvas();
    }

    public final void handleKeyPressed(int keyCode) {
        int gameAction;
        if ((gameAction = super.host.getCanvas().getGameAction(keyCode)) == Canvas.RIGHT) {
            if (this.selected < this.tabs.length - 1) {
                ++this.selected;
            } else {
                this.selected = 0;
            }
        } else {
            if (gameAction != Canvas.LEFT) {
                // Any key other than LEFT or RIGHT goes to the selected tab and does not repaint
                // here.
                this.tabs[this.selected].handleKeyPressed(keyCode);
                return;
            }

            if (this.selected == 0) {
                this.selected = this.tabs.length - 1;
            } else {
                --this.selected;
            }
        }
        this.repaint();
    }

    public final void handleKeyRepeated(int keyCode) {
        // Repeats skip tab switching and go only to the selected tab.
        this.tabs[this.selected].handleKeyRepeated(keyCode);
    }
}
