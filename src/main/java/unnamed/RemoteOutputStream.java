/*
 * Uploads to a remote path through the client's store stream, which the constructor opens. Bytes
 * are written either directly with the client's writeBlock or through an optional StreamTransform
 * bound to that stream. close finishes and closes the transform first and then has the client
 * complete the store, so transform output reaches the stream before the transfer ends. Server
 * protocol errors become FileAccessException and I/O errors become FileIOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class RemoteOutputStream implements ByteSink {
	private FtpClient client = null;
	private String remotePath = null;
	private OutputStream ostream = null;
	private StreamTransform filter = null;

	public RemoteOutputStream(FtpClient client, String remotePath, boolean append, StreamTransform filter)
		throws FileIOException, FileAccessException {
		try {
			this.client = client;
			this.remotePath = remotePath;
			this.ostream = this.client.openStore(this.remotePath, false);
			this.filter = filter;
			if (filter != null) {
				filter.setOutput(this.ostream);
			}
		} catch (IOException ex) {
			throw new FileIOException("Сообщ. сервера: " + ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileAccessException("Сообщ. сервера: " + ex.getMessage());
		}
	}

	public final void close() throws FileIOException, FileAccessException {
		try {
			if (this.filter != null) {
				this.filter.finish();
				this.filter.close();
			}
			this.client.completeStore(this.ostream);
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileAccessException(ex.getMessage());
		}
	}

	public final void write(byte[] buffer, int offset, int length) throws FileIOException {
		try {
			if (this.filter == null) {
				this.client.writeBlock(buffer, offset, length, this.ostream);
			} else {
				this.filter.write(buffer, offset, length);
			}
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		}
	}

	public final int getBufferSize() {
		// The advertised write size is fixed at 1024 bytes, whether or not a filter is present.
		return 1024;
	}
}
