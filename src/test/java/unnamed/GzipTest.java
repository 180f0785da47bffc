/*
 * Checks GzipTransform against the JDK's gzip streams in both directions. Its output must read
 * back with GZIPInputStream, including two members joined end to end, and large repetitive text
 * must shrink below a tenth of its size. It must also read JDK output written at the default level
 * and at level 0. Input that is not gzip, or that has a flipped CRC bit, must raise IOException.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class GzipTest {

    /**
     * The numbers repeat every 100 lines, so the text compresses well. The bytes use the
     * platform's default charset.
     */
    private static byte[] text(int lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            sb.append("Строка ").append(i % 100).append(" of some text file\n");
        }
        return sb.toString().getBytes();
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        // Seeding with n gives fixed, incompressible bytes for each length.
        new Random(n).nextBytes(b);
        return b;
    }

    /** Feeds data the way FileSink does. */
    private static byte[] compress(byte[] data) throws Exception {
        GzipTransform t = new GzipTransform(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.setOutput(out);
        // Uses chunks no larger than available(), capped at 15360 bytes.
        int chunk = Math.min(t.available(), 15360);
        for (int off = 0; off < data.length; off += chunk) {
            t.write(data, off, Math.min(chunk, data.length - off));
        }
        t.finish();
        t.close();
        return out.toByteArray();
    }

    /** Reads the way MobileFileSystem.transfer does. */
    private static byte[] decompress(byte[] gz) throws IOException {
        GzipTransform t = new GzipTransform(false);
        t.setInput(new ByteArrayInputStream(gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1000];
        try {
            // Reads in 1000-byte steps until -1, and the finally block closes the transform even
            // when a read throws.
            for (int n; (n = t.read(buf, 0, buf.length)) != -1;) {
                out.write(buf, 0, n);
            }
        } finally {
            t.close();
        }
        return out.toByteArray();
    }

    private static byte[] jdkGunzip(byte[] gz) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] jdkGzip(byte[] data, final int level) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out) {
            {
                // Sets the level from inside the subclass, since def is the protected Deflater. -1
                // is the default level and 0 stores the data without compressing it.
                def.setLevel(level);
            }
        };
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    @Test
    public void compressedOutputReadsBackWithJdk() throws Exception {
        byte[][] inputs = { "Привет, gzip!".getBytes("UTF-8"), random(70000), new byte[0], text(20000) };
        for (byte[] data : inputs) {
            byte[] gz = compress(data);
            assertArrayEquals(data, jdkGunzip(gz));
            // a second trailer after the first would hide the second member
            assertArrayEquals(concat(data, data), jdkGunzip(concat(gz, gz)));
        }
        byte[] large = inputs[3];
        // The 20000-line text is over 64 KiB and must compress to less than a tenth of its length.
        assertTrue(large.length > 65536 && compress(large).length < large.length / 10);
    }

    @Test
    public void decompressesJdkOutput() throws Exception {
        byte[] mixed = concat(text(5000), random(40000));
        byte[] small = "abcabcabc hello hello".getBytes();
        assertArrayEquals(small, decompress(jdkGzip(small, -1)));
        assertArrayEquals(mixed, decompress(jdkGzip(mixed, -1)));
        assertArrayEquals(mixed, decompress(jdkGzip(mixed, 0)));
    }

    @Test
    public void rejectsNonGzipAndCorruptInput() throws Exception {
        final byte[] plain = "just a text file, not gzip".getBytes();
        assertThrows(IOException.class, () -> decompress(plain));
        final byte[] gz = jdkGzip(text(100), -1);
        // A gzip file ends with a 4-byte CRC32 and then a 4-byte size, so length minus 8 is the
        // CRC's first byte. Flipping one bit there must make decompress throw.
        gz[gz.length - 8] ^= 1; // CRC
        assertThrows(IOException.class, () -> decompress(gz));
    }
}
