/*
 * Produces a gzip stream. The constructor writes the ten-byte header directly to the underlying
 * stream. write compresses the data through the superclass and updates a CRC-32 of the
 * uncompressed bytes. finish appends a trailer holding that CRC and the input byte count, and
 * close calls finish before closing the underlying stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class GzipWriter extends DeflaterOutputStream {
	public Crc32 crc;
		
	public GzipWriter(OutputStream os) throws IOException {
		this(os, 4096);
	}

	public GzipWriter(OutputStream os, int bufferSize)
		throws IOException 	{
		super(os, new Deflater(-1, true), bufferSize);
		this.crc = new Crc32();

		// gzip header: magic, deflate method, no flags, mtime, no extra flags, unknown OS
		int time = (int) (System.currentTimeMillis() / 1000);
		byte[] header = { (byte)0x1f, (byte)0x8b, (byte)0x08, (byte)0x00,
						 (byte)time, (byte)(time >> 8), (byte)(time >> 16),
						 (byte)(time >> 24), (byte)0x00, (byte)0xff };
		// The header bypasses the deflater, so it goes out uncompressed and ahead of any
		// compressed data.
		os.write(header);
	}

	public final synchronized void write(byte[] data, int off, int len)
		throws IOException {
		super.write(data, off, len);
		// The CRC is fed the caller's uncompressed bytes over the same range that was just
		// compressed.
		this.crc.update(data, off, len);
	}

	public final void close() throws IOException {
		finish();
		this.out.close();
	}

	public final void finish() throws IOException {
		super.finish();
		// gzip trailer: CRC-32 and uncompressed size, little-endian
		int count = this.deflater.getTotalIn();
		int crc = (int) (this.crc.getValue() & 0xffffffff);
		byte[] trailer = { (byte)crc, (byte)(crc >> 8), (byte)(crc >> 16),
						  (byte)(crc >> 24), (byte)count, (byte)(count >> 8),
						  (byte)(count >> 16), (byte)(count >> 24) };
		this.out.write(trailer);
	}
}
