/*
 * Tests the cipher pieces behind the encrypting file transform. It checks PBKDF2 with HMAC-SHA1
 * against RFC 6070 vectors and the AES block engine against FIPS-197 examples. CryptTransform is
 * fed in the chunk sizes the write and read paths use, and must round-trip, add a 16-byte prefix
 * and give different bytes for each run. Encrypted files get ".enc" added to their name and are
 * recognised by it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class CryptoTest {

    /**
     * The "10" prefix keeps any leading zero digits as bytes and supplies the first byte, which is
     * dropped. For example, "00ff" becomes 0x1000ff, which is {0x10, 0x00, 0xff} and then {0x00,
     * 0xff}.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new BigInteger("10" + text, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    private static byte[] pbkdf2(String password, String salt, int iterations, int length) {
        Pbkdf2KeyGenerator generator = new Pbkdf2KeyGenerator();
        generator.init(password.getBytes(), salt.getBytes(), iterations);
        // The length is given in bytes, but generateKey takes bits, hence the multiplication by 8.
        return ((ByteParameters) generator.generateKey(length * 8)).key;
    }

    // RFC 6070, all but the 16777216-iteration vector
    @Test
    public void pbkdf2HmacSha1MatchesRfc6070() {
        assertArrayEquals(hex("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6"), pbkdf2("password", "salt", 1, 20));
        assertArrayEquals(hex("ea600e44311f192490414fa62d3027f05da0c066"), pbkdf2("password", "salt", 2, 20));
        assertArrayEquals(hex("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633"), pbkdf2("password", "salt", 4096, 20));
        assertArrayEquals(hex("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038"),
                pbkdf2("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
        assertArrayEquals(hex("56fa6aa75548099dcc37d7f03425e0c3"), pbkdf2("pass\0word", "sa\0lt", 4096, 16));
    }

    // FIPS-197 appendix C.1 (AES-128) and C.3 (AES-256, whose key schedule has the extra SubWord step)
    @Test
    public void aesEncryptsFips197Examples() {
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        String[][] cases = {
            {"000102030405060708090a0b0c0d0e0f", "69c4e0d86a7b0430d8cdb78070b4c55a"},
            {"000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f", "8ea2b7ca516745bfeafc49904b496089"},
        };
        for (int i = 0; i < cases.length; i++) {
            AesEngine aes = new AesEngine();
            aes.init(true, new ByteParameters(hex(cases[i][0])));
            byte[] out = new byte[16];
            // processBlock returns the number of bytes written, which is one 16-byte block.
            assertEquals(16, aes.processBlock(plain, 0, out, 0));
            assertArrayEquals(hex(cases[i][1]), out);
        }
    }

    // Fed the way FileSink feeds a write-side transform
    private static byte[] encrypt(String password, byte[] data) throws Exception {
        CryptTransform transform = new CryptTransform(true, password);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        transform.setOutput(file);
        // Writes chunks no larger than the transform reports it can take, capped at 15360 bytes.
        int step = Math.min(transform.available(), 15360);
        for (int offset = 0; offset < data.length; offset += step) {
            transform.write(data, offset, Math.min(step, data.length - offset));
        }
        transform.finish();
        transform.close();
        return file.toByteArray();
    }

    // Read the way MobileFileSystem.transfer reads a read-side transform
    private static byte[] decrypt(String password, byte[] file) throws Exception {
        CryptTransform transform = new CryptTransform(false, password);
        transform.setInput(new ByteArrayInputStream(file));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        int read;
        // Reads 1000 bytes at a time until read returns -1, collecting the plaintext.
        while ((read = transform.read(buffer, 0, buffer.length)) != -1) {
            data.write(buffer, 0, read);
        }
        transform.close();
        return data.toByteArray();
    }

    @Test
    public void cryptTransformRoundTripsAndOtherPasswordGivesOtherBytes() throws Exception {
        byte[] data = new byte[10007];
        new Random(1).nextBytes(data);
        byte[] file = encrypt("пароль", data);
        // Output is a 16-byte prefix plus exactly one byte per input byte, so no padding is added.
        // For 10007 input bytes that gives 10023 bytes.
        assertEquals(16 + data.length, file.length);
        assertFalse(Arrays.equals(data, Arrays.copyOfRange(file, 16, file.length)));
        assertArrayEquals(data, decrypt("пароль", file));
        // A wrong password still decrypts without an exception, to the same length but to
        // different bytes.
        byte[] wrong = decrypt("пароли", file);
        assertEquals(data.length, wrong.length);
        assertFalse(Arrays.equals(data, wrong));
        // a fresh salt each time: the same input encrypts to other bytes
        assertFalse(Arrays.equals(file, encrypt("пароль", data)));
    }

    @Test
    public void encryptedFilesAreNamedAndRecognisedByExtension() throws Exception {
        // process renames the entry: encrypting adds ".enc", and FileClassifier recognises the
        // result.
        FileEntry encrypted = new CryptTransform(true, "p").process(new FileEntry("a.txt", (byte) 2));
        assertEquals("a.txt.enc", encrypted.name);
        assertTrue(FileClassifier.matches(encrypted));
        assertEquals("a.txt", new CryptTransform(false, "p").process(encrypted).name);
        FileEntry plain = new FileEntry("a.txt", (byte) 2);
        assertFalse(FileClassifier.matches(plain));
        // Decrypting an entry whose name lacks ".enc" throws FileAccessException.
        try {
            new CryptTransform(false, "p").process(plain);
            fail();
        } catch (FileAccessException expected) {
        }
    }
}
