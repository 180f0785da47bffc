/*
 * Draws and drives a pop-up list of text items. Any item may carry a child PopupMenu that opens to
 * the right. While a child is open, openIndex points to it and key presses are passed down to it
 * first. Choosing an item hides the menu and reports the index and this menu's id to the listener.
 * A chosen item in a child then closes its parents the next time they are asked isVisible.
 * consumeRepaint hands the host a one-shot flag, which is set by show, hide and the closing of a
 * child.
 */
package unnamed;

import elnenor.ElneNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PopupMenu {

    // Dimensions
    public int width = 0;
    public int height = 0;
    public int itemHeight = 0;

    // Data
    private String[] items = null;
    private PopupMenu[] submenus = null;
    private DisplayHost display = null;
    private int selectedIndex = 0;
    private Font font;
    private int fontHeight;
    /**
     * Receives menuCommandAction with the chosen index and menuId.
     */
    private ElneNor listener = null;
    private boolean visible = false;
    private boolean repaintNeeded = true;
    /**
     * Index of the open child, or -1 when none is open.
     */
    private int openIndex = -1;
    /**
     * Read from the display at construction, so the listener can tell which menu a choice came
     * from.
     */
    public int menuId;

    private static int selectKey;
    private static int backKey;
    private static int closeKey;

    public PopupMenu(String[] items, DisplayHost display, ElneNor listener) {
        // The soft-key codes are read from Config on every construction and shared by all menus.
        selectKey = Config.keyLeftSoft;
        backKey = Config.keyBack;
        closeKey = Config.keyRightSoft;
        this.items = items;
        this.display = display;
        this.listener = listener;
        this.menuId = display.getMenuId();
        this.submenus = new PopupMenu[items.length];
        this.layout();
    }

    private void layout() {
        int i;
        for (i = 0; i < this.submenus.length; ++i) {
            this.submenus[i] = null;
        }

        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight();
        // Three pixels of padding above and below the rows. With 4 items and a 14-pixel font, the
        // height is 62.
        this.height = this.fontHeight * this.items.length + 6;
        this.itemHeight = this.fontHeight;
        i = 0;

        int textWidth;
        for (int j = 0; j < this.items.length; ++j) {
            if ((textWidth = this.font.stringWidth(this.items[j])) > i) {
                i = textWidth;
            }
        }

        // Leaves 6 pixels on each side of the widest item; the right margin also holds the child
        // arrow. A widest item of 80 pixels gives a width of 92.
        this.width = i + 12;
    }

    // Handles keyboard input
    public final void handleKeyPressed(int keyCode) {
        int gameAction = this.display.getGameAction(keyCode);
        if (this.openIndex != -1) {
            // The key goes to the open child before this menu reacts to it.
            this.submenus[this.openIndex].handleKeyPressed(keyCode);
            if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                // LEFT hides the child only if the child had no open child of its own; otherwise
                // the child just closes its own child and stays open here.
                if (!this.submenus[this.openIndex].isVisible()) {
                    this.openIndex = -1;
                }

                this.repaintNeeded = true;
                return;
            }

            // Back, close or 7 closes the whole chain, because the child has already hidden itself
            // from the same key.
            if (keyCode == backKey || keyCode == closeKey || keyCode == Canvas.KEY_NUM7) {
                this.openIndex = -1;
                this.hide();
            }
        } else {
            // LEFT on a menu with no open child closes it.
            if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                this.hide();
                return;
            }

            if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                // Down wraps from the last item to the first, and up wraps the other way.
                if (this.selectedIndex < this.items.length - 1) {
                    ++this.selectedIndex;
                } else {
                    this.selectedIndex = 0;
                }

                this.display.repaint();
                return;
            }

            if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else {
                    this.selectedIndex = this.items.length - 1;
                }

                this.display.repaint();
                return;
            }

            // RIGHT or 6 opens the child of the current item, if it has one; otherwise the key is
            // ignored.
            if (gameAction != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                if (gameAction == Canvas.FIRE || keyCode == selectKey || keyCode == Canvas.KEY_NUM5) {
                    // The menu hides before the listener runs, so the listener sees it closed.
                    this.hide();
                    this.listener.menuCommandAction(this.selectedIndex, this.menuId);
                    return;
                }

                if (keyCode == backKey || keyCode == closeKey || keyCode == Canvas.KEY_NUM7) {
                    this.hide();
                }
            } else if (this.submenus[this.selectedIndex] != null) {
                this.openIndex = this.selectedIndex;
                this.submenus[this.selectedIndex].show();
                return;
            }
        }
    }

    // Triggers action on key release for navigation
    public final void handleKeyRepeated(int keyCode) {
        int gameAction;
        // Only up and down repeat. They go straight to the open child, or else move the cursor
        // here.
        if ((gameAction = this.display.getGameAction(keyCode)) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            if (this.openIndex != -1) {
                this.submenus[this.openIndex].handleKeyRepeated(keyCode);
                return;
            }

            this.handleKeyPressed(keyCode);
        }
    }

    // Returns visibility
    public final boolean isVisible() {
        // Once the open child has hidden itself, for example after one of its items was chosen,
        // this menu hides too.
        if (this.openIndex != -1 && !this.submenus[this.openIndex].isVisible()) {
            this.visible = false;
            this.openIndex = -1;
            this.repaintNeeded = true;
        }

        return this.visible;
    }

    // Checks and resets repaint flag
    public final boolean consumeRepaint() {
        if (this.repaintNeeded) {
            this.repaintNeeded = false;
            return true;
        } else {
            return false;
        }
    }

    // Shows the menu
    public final void show() {
        this.visible = true;
        this.repaintNeeded = true;
        // Each opening starts with the first item highlighted.
        this.selectedIndex = 0;
        this.display.repaint();
    }

    // Hides the menu
    public final void hide() {
        this.visible = false;
        this.repaintNeeded = true;
        this.display.repaint();
    }

    // Computes the bottom Y position of an open submenu
    private int computeSubmenuBottom(int bottomY, int index, int submenuHeight) {
        // The submenu's top may rise no higher than one row above this menu's top. The default
        // places the submenu's bottom near the bottom of the opened item's row. With 5 items, a
        // 14-pixel font and index 1 at bottom 300, the default is 300 - 42 = 258. minY is 300 - 76
        // - 14 = 210, so a 62-pixel submenu (top at 196) is pushed down to 272. The result is
        // never below this menu's bottom.
        int minY = bottomY - this.height - this.fontHeight;
        int defaultY = bottomY - this.fontHeight * (this.items.length - index - 1);
        if (defaultY - submenuHeight < minY) {
            defaultY = minY + submenuHeight;
        }

        if (defaultY > bottomY) {
            defaultY = bottomY;
        }

        return defaultY;
    }

    // Renders the menu with its bottom-left corner at (x, y)
    public final void paint(Graphics graphics, int x, int y) {
        int menuX = x;
        // The given y is the bottom edge, so the menu extends upward.
        int menuY = y - this.height;
        graphics.setColor(12566463);
        graphics.fillRect(menuX, menuY, this.width, this.height);
        graphics.setColor(0);
        graphics.drawRect(menuX, menuY, this.width - 1, this.height - 1);
        int rowY = menuY + 3;
        graphics.setFont(this.font);

        for (int i = 0; i < this.items.length; ++i) {
            if (this.selectedIndex == i) {
                graphics.setColor(64);
                graphics.fillRect(menuX, rowY, this.width, this.itemHeight);
                graphics.setColor(-1);
                graphics.drawString(this.items[i], menuX + 6, rowY, Graphics.TOP | Graphics.LEFT);
                if (this.submenus[i] != null) {
                    // A small triangle in the right margin marks items that have a child menu.
                    graphics.fillTriangle(x + this.width - 6 - 1, rowY + 4, x + this.width - 6 - 1, rowY + 4 + 6, x + this.width - 1, rowY + 4 + 3);
                }

                graphics.setColor(0);
            } else {
                graphics.drawString(this.items[i], menuX + 6, rowY, Graphics.TOP | Graphics.LEFT);
                if (this.submenus[i] != null) {
                    graphics.fillTriangle(x + this.width - 6 - 1, rowY + 4, x + this.width - 6 - 1, rowY + 4 + 6, x + this.width - 1, rowY + 4 + 3);
                }
            }

            rowY = rowY + this.fontHeight;
        }

        if (this.openIndex != -1) {
            int submenuY = this.computeSubmenuBottom(y, this.openIndex, this.submenus[this.openIndex].height);
            // The child is offset 25 pixels right and shifted left if it would pass the display's
            // right edge.
            if ((menuX = x + 25) + this.submenus[this.openIndex].width > this.display.getWidth()) {
                menuX = this.display.getWidth() - this.submenus[this.openIndex].width - 1;
            }

            this.submenus[this.openIndex].paint(graphics, menuX, submenuY);
        }
    }

    public final void setSubmenu(PopupMenu submenu, int index) {
        this.submenus[index] = submenu;
    }
}
