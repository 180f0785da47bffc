/*
 * Draws the current panel, the popup menu and a progress box in that order, so each one covers the
 * one before it. Key presses follow the same priority in reverse. While progress is shown, any key
 * cancels the job. Otherwise a visible menu takes the key, the left soft key opens the menu, and
 * only then does the panel receive it.
 */
package unnamed;

import elnenor.ElneNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The canvas of a screen: its panel (tabs or editor), its menu and the progress of a job
public final class DisplayHost extends Canvas implements PanelHost {

    public PopupMenu rootMenu = null;
    public ProgressTarget progressTarget;
    private ElneNor midlet;
    private Panel panel = null;
    private int nextMenuId = 0;
    private boolean fullScreen = false;
    private Font font;

    public DisplayHost(ElneNor midlet) {
        this.midlet = midlet;
        this.progressTarget = new ProgressTarget(this);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public final int getMenuId() {
        // Each call returns a new number, counting up from 0.
        return this.nextMenuId++;
    }

    public final void setTabs(TabbedPanel tabs) {
        this.panel = tabs;
        this.repaint();
    }

    public final void setEditor(TextEditor editor) {
        this.panel = editor;
        this.repaint();
    }

    public final boolean isFullScreen() {
        return this.fullScreen;
    }

    // Toggles full screen
    public final void toggleFullScreen() {
        this.fullScreen = !this.fullScreen;
        this.setFullScreenMode(this.fullScreen);
        this.repaint();
    }

    public final Canvas getCanvas() {
        return this;
    }

    protected final void paint(Graphics graphics) {
        int width = this.getWidth();
        int height = this.getHeight();
        // The clip is reset after the panel paints, because a panel may narrow it.
        graphics.setClip(0, 0, width, height);
        graphics.setColor(-1);
        graphics.fillRect(0, 0, width, height);
        if (this.panel != null) {
            this.panel.paint(graphics);
        }

        graphics.setClip(0, 0, width, height);
        if (this.rootMenu != null && this.rootMenu.isVisible()) {
            this.rootMenu.paint(graphics, 0, height);
        }

        if (this.progressTarget.shown) {
            this.paintProgress(graphics, width, height);
        }
    }

    private void paintProgress(Graphics graphics, int width, int height) {
        ProgressTarget progress = this.progressTarget;
        int lineHeight = this.font.getHeight();
        int boxX = 6;
        int boxWidth = width - 12;
        // The box is three text lines high, plus 18 pixels for padding and the bar, and it is
        // centered vertically.
        int boxHeight = lineHeight * 3 + 18;
        int boxY = (height - boxHeight) / 2;
        graphics.setColor(12566463);
        graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
        graphics.setColor(0);
        graphics.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
        graphics.clipRect(boxX, boxY, boxWidth, boxHeight);
        graphics.setFont(this.font);
        int x = boxX + 4;
        int y = boxY + 3;
        graphics.drawString(progress.text == null ? "" : progress.text, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineHeight + 2;
        int barWidth = boxWidth - 8;
        graphics.drawRect(x, y, barWidth - 1, 6);
        if (progress.total > 0L) {
            graphics.setColor(64);
            // The fill is scaled to the share done, with bytes capped at total. For a 100-pixel
            // bar at 50 of 200 bytes, it is 98 * 50 / 200 = 24 pixels. The multiplication is done
            // in long.
            graphics.fillRect(x + 1, y + 1, (int) ((barWidth - 2) * Math.min(progress.bytes, progress.total) / progress.total), 5);
            graphics.setColor(0);
        }
        y += 10;
        String size = String.valueOf(progress.bytes);
        if (progress.total > 0L) {
            size = size + " / " + progress.total;
        }
        graphics.drawString(size + " байт", x, y, Graphics.TOP | Graphics.LEFT);
        y += lineHeight;
        graphics.drawString("Отмена - любая клавиша", x, y, Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        // While a job runs, any key cancels it instead of reaching the menu or the panel.
        if (this.progressTarget.shown) {
            this.midlet.progressBarCancel();
        } else if (this.rootMenu != null && this.rootMenu.isVisible()) {
            this.rootMenu.handleKeyPressed(keyCode);
        } else if (keyCode == Config.keyLeftSoft && this.rootMenu != null) {
            this.rootMenu.show();
        } else if (this.panel != null) {
            this.panel.handleKeyPressed(keyCode);
        }
    }

    // The panels and menus re-run their moves on a held key
    protected final void keyRepeated(int keyCode) {
        // Held keys are ignored during a job, so one press cannot repeat the cancel.
        if (this.progressTarget.shown) {
            return;
        }
        if (this.rootMenu != null && this.rootMenu.isVisible()) {
            this.rootMenu.handleKeyRepeated(keyCode);
        } else if (this.panel != null) {
            this.panel.handleKeyRepeated(keyCode);
        }
    }
}
