/*
 * Keeps the bytes written to it in memory: a file read whole, for the text editor or for a copy
 * within one FTP session, which can move only one file at a time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class MemorySink implements ByteSink {
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public final void close() {
	}

	public final void write(byte[] bytes, int offset, int length) {
		this.buffer.write(bytes, offset, length);
	}

	public final int getBufferSize() {
		return 1024;
	}

	public final byte[] toByteArray() {
		return this.buffer.toByteArray();
	}
}
