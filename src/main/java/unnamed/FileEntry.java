/*
 * Holds one row of a directory listing: its name, type, size, text fields for permissions, owner,
 * group and modification time, a selection mark, and a private byte of bit flags that hasFlag and
 * setFlag read and change by bit index.
 */
package unnamed;

public final class FileEntry {

    // Data
    public byte type = 2;
    public long size = 0L;
    public String permissionString = "";
    public String owner = "";
    public String group = "";
    public String name = "";
    public String modified = "";
    public boolean selected = false;
    /**
     * Starts as 32, which is only bit 5 set.
     */
    private byte flags = 32;

    // Constructor
    public FileEntry(String name, byte type) {
        this.name = name;
        this.type = type;
    }

    public final boolean isDirectory() {
        if (this.type == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasFlag(byte bit) {
        if ((this.flags >> bit & 1) == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void setFlag(byte bit, boolean value) {
        if (this.hasFlag(bit) != value) {
            this.flags ^= (byte) (1 << bit);
        }

        // Checked after every toggle, so bit 5 never stays set once setFlag has run, even when bit
        // 5 itself was just set; the initial 32 is dropped on the first call.
        if (this.hasFlag((byte) 5)) {
            this.flags ^= 32;
        }

    }
}
