package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class RemoteOutputStream implements ByteSink {
	private FtpClient client = null;
	private String remotePath = null;
	private OutputStream ostream = null;

	public RemoteOutputStream(FtpClient client, String remotePath, boolean overwrite)
		throws FileIOException, FileAccessException {
		try {
			this.client = client;
			this.remotePath = remotePath;
			this.ostream = this.client.openOutputStream(this.remotePath, !overwrite);
		} catch (IOException ex) {
			throw new FileIOException("Сообщ. сервера: " + ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileAccessException("Сообщ. сервера: " + ex.getMessage());
		}
	}

	public final void close() throws FileIOException, FileAccessException {
		try {
			this.client.closeOutputStream(this.ostream);
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileAccessException(ex.getMessage());
		}
	}

	public final void write(byte[] buffer, int offset, int length) throws FileIOException {
		try {
			this.client.write(buffer, offset, length, this.ostream);
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		}
	}

	public final int getBufferSize() {
		return 1024;
	}
}
