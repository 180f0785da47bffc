/*
 * The home folders of the two panels, saved with Settings.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class History {

    // home folder of each panel, "" = the list of roots
    public String[] homeFolders = {"", ""};

    public final void write(DataOutput output) throws IOException {
        for (int i = 0; i < this.homeFolders.length; ++i) {
            output.writeUTF(this.homeFolders[i]);
        }
    }

    public final void read(DataInput input) throws IOException {
        for (int i = 0; i < this.homeFolders.length; ++i) {
            this.homeFolders[i] = input.readUTF();
        }
    }
}
