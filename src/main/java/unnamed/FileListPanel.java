/*
 * Shows a scrolling list of FileEntry rows on the host canvas, with entry 0 drawn as a header row
 * the cursor never lands on. setEntries replaces the list and puts the cursor on entry 1. The key
 * handlers then move the cursor, toggle selection marks, or call the midlet to change directory,
 * delete or open a file. paint draws only the rows between scrollTop and the window end. The
 * number of visible rows is computed only in paint and reused by the next key press, so scrolling
 * relies on an earlier paint. A null entries array shows a centred "not connected" notice and
 * makes key input a no-op.
 */
package unnamed;

import elnenor.ElneNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileListPanel extends Panel {

    // Static fields
    private static int parentKey;
    /**
     * Both key codes are copied from Config in each constructor call, so every new panel refreshes
     * the shared values.
     */
    private static int deleteKey;
    public static Image folderImage = null;
    public static Image fileImage = null;
    public static Image lockedImage = null;
    public static Image zipImage = null;
    public static Image folderOpenImage = null;
    public static Image disconnectedImage = null;

    // Instance fields
    private ElneNor midlet;
    /**
     * Index of the highlighted row, kept at 1 or above while a list is shown.
     */
    private int cursor = 0;
    /**
     * Index of the first row drawn; 0 keeps the header in view.
     */
    private int scrollTop = 0;
    public FileEntry[] entries = null;
    private Font font;
    private Font boldFont;
    /**
     * Rows that fit in the last painted clip; 0 before the first paint.
     */
    private int visibleRows = 0;
    private int rowHeight;
    private int lineHeight;
    private boolean headerTooWide = false;
    /**
     * Time of the last FIRE on a file, used to detect a double press.
     */
    private long lastKeyTime = 0L;

    // Constructor
    public FileListPanel(PanelHost parent, ElneNor midlet) {
        super(parent, "Пусто");

        try {
            parentKey = Config.keyBack;
            deleteKey = Config.keyClear;
            fileImage = null;
            folderImage = null;

            fileImage = Image.createImage("/document.png");
            folderImage = Image.createImage("/folder_green.png");
            folderOpenImage = Image.createImage("/folder_green_open.png");
            lockedImage = Image.createImage("/file_locked.png");
            zipImage = Image.createImage("/file_zipped.png");
            disconnectedImage = Image.createImage("/fileclose.png");

        } catch (Exception e) {
        }

        this.midlet = midlet;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The row height is the larger of the font height and the icon height, so a 16-pixel icon
        // with a 13-pixel font gives 16-pixel rows.
        this.lineHeight = this.font.getHeight();

        if (fileImage.getHeight() > this.lineHeight) {
            this.lineHeight = fileImage.getHeight();
        }

        this.rowHeight = this.lineHeight;
    }

    public final void setEntries(FileEntry[] entries, String title) {
        this.entries = entries;

        // A non-null list must hold at least one entry, because entries[0] is measured here. For
        // example, with a 176-pixel canvas and a 16-pixel icon, a header wider than 153 pixels
        // sets the flag.
        if (entries != null) {
            // Checks whether the header entry is too wide to fit beside the icon
            this.headerTooWide = this.font.stringWidth(entries[0].name) > super.host.getCanvas().getWidth() - (fileImage.getWidth() + 7);
            this.title = title;
        } else {
            this.title = "Пусто";
        }

        // The cursor starts past the header row, on the first real entry.
        this.cursor = 1;
        this.scrollTop = 0;
        this.repaint();
    }

    public final void setAllSelected(boolean select) {
        if (this.entries != null) {
            for (int i = 0; i <= this.entries.length - 1; ++i) {
                // Selects only files, not folders
                if (!this.entries[i].isDirectory()) {
                    this.entries[i].selected = select;
                }
            }
        }
    }

    public final void handleKeyPressed(int keyCode) {
        if (this.entries == null) {
            return;
        }

        int gameAction = super.host.getCanvas().getGameAction(keyCode);
        // Parent and delete keys act even on a list that holds only the header.
        if (keyCode == parentKey || keyCode == Canvas.KEY_NUM1) {
            // Navigate to parent directory
            this.midlet.cdParentDir(this);
            return;
        }

        if (keyCode == deleteKey) {
            this.midlet.deleteSelectedFiles();
            return;
        }

        // With only the header there is nothing to move to or mark, so navigation and FIRE are
        // ignored.
        if (this.entries.length <= 1) {
            return;
        }

        if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            // Move cursor down
            if (this.cursor < this.entries.length - 1) {
                ++this.cursor;
                // Scrolls one row once the cursor passes the window. With 5 visible rows and
                // scrollTop 0, moving the cursor to 5 gives 0 <= 0, so scrollTop becomes 1.
                if (this.scrollTop <= this.cursor - this.visibleRows) {
                    ++this.scrollTop;
                }
            } else {
                // Down on the last entry wraps back to the top.
                this.scrollTop = 0;
                this.cursor = 1;
            }
        } else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            // Move cursor up
            if (this.cursor > 1) {
                --this.cursor;
                if (this.cursor < this.scrollTop) {
                    --this.scrollTop;
                    // Going from scrollTop 2 to 1 jumps to 0, so the header is shown again when
                    // the cursor reaches row 1.
                    if (this.scrollTop == 1) {
                        this.scrollTop = 0;
                    }
                }
            } else {
                // Up on row 1 wraps to the last entry. With 10 entries and 5 visible rows, the
                // cursor becomes 9 and scrollTop becomes 5, which shows rows 5 to 9; short lists
                // clamp scrollTop to 0.
                this.cursor = this.entries.length - 1;
                this.scrollTop = this.cursor - this.visibleRows + 1;
                if (this.cursor == 0) {
                    this.cursor = 1;
                }

                if (this.scrollTop < 0) {
                    this.scrollTop = 0;
                }
            }
        } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            // Select or open directory
            if (this.entries[this.cursor].isDirectory()) {
                // Directories are opened through the midlet instead of being toggled.
                this.midlet.changeDir(this.entries[this.cursor].name, this);
                return;
            }

            if (this.entries[this.cursor].selected) {
                this.entries[this.cursor].selected = false;
            } else {
                this.entries[this.cursor].selected = true;
            }

            long now;
            // A second FIRE within 600 ms opens the file. Because the toggle above has already
            // run, the second press also undoes the first press's mark change.
            if ((now = System.currentTimeMillis()) - this.lastKeyTime < 600L) {
                // Double-tap to open file
                this.lastKeyTime = now;
                this.midlet.openFile();
                return;
            }

            this.lastKeyTime = now;
        } else {
            // Keys that are not handled here return without a repaint.
            return;
        }

        this.repaint();
    }

    public final void handleKeyRepeated(int keyCode) {
        if (this.entries == null) {
            return;
        }

        int gameAction;
        // Only up and down movement repeats while a key is held; FIRE, parent and delete act once
        // per press.
        if ((gameAction = super.host.getCanvas().getGameAction(keyCode)) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            this.handleKeyPressed(keyCode);
        }
    }

    // Draws icon at position
    private void drawIcon(int index, int x, int y, Graphics graphics) {
        // The header row gets the open-folder icon, drawn over a filled background.
        if (index == 0) {
            graphics.setColor(-1);
            graphics.fillRect(x - 1, y, x + fileImage.getWidth() + 1, this.lineHeight);
            graphics.drawImage(folderOpenImage, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // Icon priority: directory first, then flag 3, then flag 4, otherwise the plain file icon.
        if (this.entries[index].isDirectory()) {
            graphics.drawImage(folderImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (this.entries[index].hasFlag((byte) 3)) {
            graphics.drawImage(lockedImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (this.entries[index].hasFlag((byte) 4)) {
            graphics.drawImage(zipImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(fileImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawDisconnected(Graphics graphics) {
        // The image's bottom centre sits at the middle of the clip, and the text starts 2 pixels
        // below it.
        int x = graphics.getClipX() + graphics.getClipWidth() / 2;
        int y = graphics.getClipY() + graphics.getClipHeight() / 2;
        graphics.drawImage(disconnectedImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        y += 2;
        graphics.setFont(this.boldFont);
        graphics.setColor(5658198);
        graphics.drawString("Не подключено", x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public final void paint(Graphics graphics) {
        try {
            if (this.entries != null) {
                int x = graphics.getClipX();
                int y = graphics.getClipY();
                int width = graphics.getClipWidth();
                int height = graphics.getClipHeight();
                int iconX = x + 1;
                int nameX = x + fileImage.getWidth() + 7;
                // With a 200-pixel clip and 16-pixel lines, (200 - 3) / 16 gives 12 rows; the 3
                // matches the top margin at rowY.
                this.visibleRows = (height - 3) / this.lineHeight;
                graphics.setFont(this.font);
                int rowY = y + 3;
                for (int i = this.scrollTop;
                        i < this.scrollTop + this.visibleRows && i < this.entries.length; ++i) {
                    // The cursor row gets a filled bar and a bold name when marked, then the font
                    // and colour are restored for the rows that follow.
                    if (this.cursor == i) {
                        graphics.setColor(64);
                        graphics.fillRect(x, rowY, width, this.rowHeight);
                        this.drawIcon(i, iconX, rowY, graphics);
                        graphics.setColor(-1);

                        if (this.entries[i].selected) {
                            graphics.setFont(this.boldFont);
                        }

                        graphics.drawString(this.entries[i].name, nameX, rowY, Graphics.TOP | Graphics.LEFT);
                        graphics.setFont(this.font);
                        graphics.setColor(0);
                    } else if (this.entries[i].selected) {
                        graphics.setColor(8774072);
                        graphics.fillRect(x, rowY, width, this.rowHeight);
                        this.drawIcon(i, iconX, rowY, graphics);
                        graphics.setColor(0);
                        graphics.drawString(this.entries[i].name, nameX, rowY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.setColor(0);

                        if (i == 0) {
                            // Right-align the header entry when it is too wide
                            int textX;
                            int anchor;
                            if (this.headerTooWide) {
                                // Anchoring at the clip width keeps the end of a long header
                                // visible. Its start runs under the icon, which is drawn after the
                                // text in this branch.
                                textX = width;
                                anchor = Graphics.TOP | Graphics.RIGHT;
                            } else {
                                textX = nameX;
                                anchor = Graphics.TOP | Graphics.LEFT;
                            }

                            graphics.drawString(this.entries[i].name, textX, rowY, anchor);
                        } else {
                            graphics.drawString(this.entries[i].name, nameX, rowY, Graphics.TOP | Graphics.LEFT);
                        }

                        this.drawIcon(i, iconX, rowY, graphics);
                    }

                    rowY = rowY + this.lineHeight;
                }

            } else {
                this.drawDisconnected(graphics);
            }
            return;
        } catch (ArrayIndexOutOfBoundsException e) {
            return;
        } catch (NullPointerException e) {
            return;
        }
    }

    public final FileEntry getCurrent() {
        if (this.entries != null) {
            // Returns whichever entry the cursor is on; after setEntries this is entry 1.
            return this.entries[this.cursor];
        } else {
            return null;
        }
    }

    /**
     * Counts the marked entries first so the result array has the exact size, then copies them in
     * list order.
     */
    public final FileEntry[] getSelectedEntries() {
        if (this.entries == null) {
            return null;
        }

        int count = 0;

        for (int i = 0; i < this.entries.length; ++i) {
            if (this.entries[i].selected) {
                ++count;
            }
        }

        FileEntry[] result;
        // When nothing is marked, the entry under the cursor stands in as a one-element selection.
        if (count == 0) {
            result = new FileEntry[]{this.entries[this.cursor]};
        } else {
            result = new FileEntry[count];
            int index = 0;

            for (int j = 0; j < this.entries.length; ++j) {
                if (this.entries[j].selected) {
                    result[index++] = this.entries[j];
                }
            }
        }

        return result;
    }
}
