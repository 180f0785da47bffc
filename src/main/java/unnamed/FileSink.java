/*
 * Writes bytes into a local file, creating the file if it is absent. Bytes go either straight to
 * the file's output stream or through an optional StreamTransform, which the constructor binds to
 * that stream. close finishes and closes the transform, or flushes and closes the raw stream, and
 * then closes the connection. I/O errors are rethrown as FileIOException with the original
 * message.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

public final class FileSink implements ByteSink {
	private FileConnection file = null;
	private OutputStream output = null;
	private StreamTransform filter = null;

	public FileSink(FileConnection file, StreamTransform filter) throws IOException {
		this.file = file;
		this.filter = filter;
		if (!file.exists()) {
			file.create();
        }
		this.output = this.file.openOutputStream();
		if (filter != null) {
			filter.setOutput(this.output);
		}
	}

	public final void close() throws FileIOException {
		try {
			if (filter == null) {
				this.output.flush();
				this.output.close();
			} else {
				this.filter.finish();
				this.filter.close();
			}
			this.file.close();
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		}
	}

	public final void write(byte[] buffer, int offset, int length) throws FileIOException {
		try {
			if (this.filter == null) {
				this.output.write(buffer, offset, length);
			} else {
				this.filter.write(buffer, offset, length);
            }
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		}
	}

	public final int getBufferSize() {
		int size;
		
		// The transform's available() is used when it is below the cap. For example, 4096 gives
		// 4096, while 20000, or having no transform, gives 15360.
		if (this.filter == null || (size = this.filter.available()) >= 15360) {
			size = 15360;
		}
		return size;
	}
}
