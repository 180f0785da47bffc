/*
 * Compresses everything written to it. write hands the bytes to the deflater and drains it into
 * out until it asks for input again. close first calls finish, so that the trailing data reaches
 * out before out closes.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Поток записи со сжатием.
 * Passes written bytes to the deflater and writes what it produces to out.
 */
public class DeflaterOutputStream extends OutputStream {
    protected OutputStream out;
    protected Deflater deflater;
    private byte[] buffer;

    public DeflaterOutputStream(OutputStream out, Deflater deflater, int bufferSize) {
        this.out = out;
        this.deflater = deflater;
        this.buffer = new byte[bufferSize];
    }

    public void write(int b) throws IOException {
        byte[] one = { (byte) b };
        write(one, 0, 1);
    }

    public void write(byte[] data, int off, int len) throws IOException {
        deflater.setInput(data, off, len);
        // Each deflate call moves at most one buffer of output, so the loop repeats until the
        // deflater has used all of the input.
        while (!deflater.needsInput()) {
            deflate();
        }
    }

    /**
     * Ends the compressed data.
     */
    public void finish() throws IOException {
        deflater.finish();
        while (!deflater.isFinished()) {
            deflate();
        }
    }

    public void close() throws IOException {
        finish();
        out.close();
    }

    private void deflate() throws IOException {
        int count = deflater.deflate(buffer, 0, buffer.length);
        if (count > 0) {
            out.write(buffer, 0, count);
        }
    }
}
