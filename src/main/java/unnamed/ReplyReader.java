/*
 * Reads the lines that an FTP server sends: the replies on the control connection, and the
 * listing on a LIST data connection. Lines end with CR LF or LF and are decoded as UTF-8.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.SocketConnection;

public final class ReplyReader {
	private InputStream input = null;
	private SocketConnection connection = null;
	private boolean closeConnection = false;

	// bytes read from the stream and not yet handed out
	private byte[] buffer = new byte[512];
	private int position = 0;
	private int count = 0;

	// bytes of the line being read
	private byte[] line = new byte[128];

	public ReplyReader(InputStream input) {
		this.input = input;
	}

	/**
	 * @param closeConnection закрыть ли соединение вместе с потоком в close
	 * @param connection соединение данных, из которого открыт поток
	 */
	public ReplyReader(InputStream input, boolean closeConnection, SocketConnection connection) {
		this.input = input;
		this.closeConnection = closeConnection;
		this.connection = connection;
	}

	/**
	 * Читает одну строку без CR LF
	 *
	 * @return строка или null в конце потока
	 */
	public final String readLine() throws IOException {
		int length = 0;
		while (true) {
			if (this.position == this.count) {
				this.count = this.input.read(this.buffer, 0, this.buffer.length);
				this.position = 0;
				if (this.count <= 0) {
					this.count = 0;
					// a last line without LF is still a line
					if (length == 0) {
						return null;
					}
					break;
				}
			}
			byte b = this.buffer[this.position++];
			if (b == '\n') {
				break;
			}
			if (length == this.line.length) {
				byte[] longer = new byte[length * 2];
				System.arraycopy(this.line, 0, longer, 0, length);
				this.line = longer;
			}
			this.line[length++] = b;
		}
		if (length > 0 && this.line[length - 1] == '\r') {
			length--;
		}
		return new String(this.line, 0, length, "UTF-8");
	}

	public final void close() throws IOException {
		this.input.close();
		if (this.closeConnection && this.connection != null) {
			this.connection.close();
		}
	}
}
