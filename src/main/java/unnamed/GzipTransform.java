package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Сжатие в GZip при записи файла или распаковка GZip при чтении.
 * With compress set it is a write-side transform (setOutput, write, finish, close); otherwise
 * a read-side one (setInput, read until -1, close).
 */
public final class GzipTransform implements StreamTransform {
    private static final int BUFFER_SIZE = 4096;

    private boolean compress;
    private boolean finished;
    private OutputStream output;
    private GzipWriter writer;
    private InputStream input;
    private Inflater inflater;

    public GzipTransform(boolean compress) {
        this.compress = compress;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Writes the end of the gzip data, once: GzipWriter adds a trailer on every finish().
     */
    public final void finish() throws FileAccessException {
        try {
            end();
        } catch (IOException ex) {
            throw new FileAccessException(ex.getMessage());
        }
    }

    public final FileEntry process(FileEntry fileEntry) throws FileAccessException {
        String name = fileEntry.name;
        if (compress) {
            return new FileEntry(name + ".gz", (byte) 2);
        }
        if (!FileInspector.matches(fileEntry)) {
            throw new FileAccessException("Не GZip файл");
        }
        return new FileEntry(name.substring(0, name.length() - 3), (byte) 2);
    }

    public final int available() {
        return BUFFER_SIZE;
    }

    public final void flush() throws IOException {
        if (output != null) {
            output.flush();
        }
    }

    public final void reset() {
        finished = false;
        output = null;
        writer = null;
        input = null;
        inflater = null;
    }

    public final void write(byte[] buffer, int offset, int length) throws IOException {
        writer.write(buffer, offset, length);
    }

    /**
     * Closes the file stream; GzipWriter.close() is not used, since it would finish again.
     */
    public final void close() throws IOException {
        if (output != null) {
            end();
            output.close();
        }
        if (input != null) {
            input.close();
        }
    }

    public final void setOutput(OutputStream outputStream) throws IOException {
        reset();
        output = outputStream;
        writer = new GzipWriter(outputStream, BUFFER_SIZE);
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count = inflater.read(buffer, offset, length);
        if (count < 0) {
            finished = true;
        }
        return count;
    }

    public final void setInput(InputStream inputStream) throws IOException {
        reset();
        input = inputStream;
        inflater = new Inflater(inputStream);
    }

    private void end() throws IOException {
        if (writer != null && !finished) {
            finished = true;
            writer.finish();
        }
    }
}
