/*
 * The part of a panel's connection profile that comes before ListSettings' own fields.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PanelSession {

    // login as anonymous
    public boolean anonymous = false;

    public void write(DataOutput dataOutput) throws IOException {
        dataOutput.writeBoolean(anonymous);
    }

    public void read(DataInput dataInput) throws IOException {
        anonymous = dataInput.readBoolean();
    }
}
