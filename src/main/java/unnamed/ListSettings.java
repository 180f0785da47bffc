/*
 * Holds one FTP connection profile, including host, login, starting path, port and transfer modes,
 * and saves or restores it after the fields of PanelSession.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Настройки подключения к FTP
 *
 */
public final class ListSettings extends PanelSession {

    public ListSettings() {
        host = "";
        user = "";
        password = "";
        path = "";
        passiveMode = false;
        // 0x15 is 21, the usual FTP control port, which is also FtpClient's default.
        port = 0x15;
        binaryMode = true;
    }

    public final void write(DataOutput dataOutput) throws IOException {
        super.write(dataOutput);
        dataOutput.writeUTF(host);
        dataOutput.writeUTF(user);
        dataOutput.writeUTF(password);
        dataOutput.writeUTF(path);
        dataOutput.writeInt(port);
        dataOutput.writeBoolean(binaryMode);
        dataOutput.writeBoolean(passiveMode);
    }

    /**
     * Fields must be read in exactly the order write stores them, after the PanelSession fields,
     * or every later value is misread.
     */
    public final void read(DataInput dataInput) throws IOException {
        super.read(dataInput);
        host = dataInput.readUTF();
        user = dataInput.readUTF();
        password = dataInput.readUTF();
        path = dataInput.readUTF();
        port = dataInput.readInt();
        binaryMode = dataInput.readBoolean();
        passiveMode = dataInput.readBoolean();
    }

    public String host;
    public String user;
    public String password;
    public String path;
    public boolean passiveMode;
    public int port;
    public boolean binaryMode;
}
