/*
 * Encrypts or decrypts a file stream with a password. For writing, setOutput makes a random salt,
 * derives the cipher from it and writes the salt first. For reading, setInput reads the salt back
 * and derives the same cipher. write and read must follow these calls, because before them cipher
 * and the streams are null. Data passes through the cipher one byte per call, so the output length
 * equals the input length. process maps file names by adding or removing the extension.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Шифрование файла паролем: AES в режиме CFB-8, ключ и вектор инициализации из PBKDF2-HMAC-SHA1.
 * Формат файла: случайная соль (SALT_SIZE байтов), затем зашифрованные данные той же длины, что исходные.
 * Неверный пароль не распознаётся: расшифровка даёт другие байты.
 */
public final class CryptTransform implements StreamTransform {
    public static final String EXTENSION = ".enc";
    private static final int SALT_SIZE = 16;
    private static final int ITERATIONS = 1000;
    private static final int BUFFER_SIZE = 4096;
    private static final Random random = new Random();

    private boolean encrypt;
    private byte[] password;
    private BlockCipher cipher = null;
    private OutputStream output = null;
    private InputStream input = null;
    private byte[] buffer = null;
    private boolean finished = false;

    public CryptTransform(boolean encrypt, String password) {
        this.encrypt = encrypt;
        try {
            // When UTF-8 is unavailable, the platform default encoding is used instead, so the
            // derived key could differ between platforms.
            this.password = password.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            this.password = password.getBytes();
        }
    }

    // Derives the AES-128 key and the IV from the password and the salt
    private void initCipher(byte[] salt) {
        Pbkdf2KeyGenerator generator = new Pbkdf2KeyGenerator();
        generator.init(this.password, salt, ITERATIONS);
        // The 32 derived bytes are split: the first 16 form the AES key, and the next 16 form the
        // IV.
        byte[] bytes = ((ByteParameters) generator.generateKey(256)).key;
        this.cipher = new CfbBlockCipher(new AesEngine(), 8);
        this.cipher.init(this.encrypt, new ParametersWithIV(new ByteParameters(bytes, 0, 16), bytes, 16, 16));
    }

    public final void setOutput(OutputStream outputStream) throws IOException {
        byte[] salt = new byte[SALT_SIZE];
        for (int index = 0; index < SALT_SIZE; ++index) {
            salt[index] = (byte) random.nextInt();
        }
        this.initCipher(salt);
        this.output = outputStream;
        this.buffer = new byte[BUFFER_SIZE];
        // The salt goes out before any ciphertext, so that setInput can read it back from the
        // start of the file.
        this.output.write(salt);
    }

    public final void setInput(InputStream inputStream) throws IOException {
        byte[] salt = new byte[SALT_SIZE];
        // readFully demands all 16 salt bytes and throws EOFException on a shorter file.
        new DataInputStream(inputStream).readFully(salt);
        this.initCipher(salt);
        this.input = inputStream;
    }

    public final void write(byte[] data, int offset, int length) throws IOException {
        while (length > 0) {
            int count = length < BUFFER_SIZE ? length : BUFFER_SIZE;
            // Each processBlock call handles one byte, the CFB-8 unit, so a 4096-byte chunk takes
            // 4096 calls.
            for (int index = 0; index < count; ++index) {
                this.cipher.processBlock(data, offset + index, this.buffer, index);
            }
            this.output.write(this.buffer, 0, count);
            offset += count;
            length -= count;
        }
    }

    public final int read(byte[] data, int offset, int length) throws IOException {
        // Decryption happens in place in the caller's array. At end of stream count is -1, so the
        // loop does nothing and the transform is marked finished.
        int count = this.input.read(data, offset, length);
        for (int index = 0; index < count; ++index) {
            this.cipher.processBlock(data, offset + index, data, offset + index);
        }
        if (count == -1) {
            this.finished = true;
        }
        return count;
    }

    public final FileEntry process(FileEntry fileEntry) throws FileAccessException {
        String name = fileEntry.name;
        if (this.encrypt) {
            // For example, "a.txt" becomes "a.txt.enc", and decrypting strips the same four
            // characters back off.
            return new FileEntry(new StringBuffer().append(name).append(EXTENSION).toString(), (byte) 2);
        } else if (!FileClassifier.matches(fileEntry)) {
            throw new FileAccessException("Файл не зашифрован");
        }
        return new FileEntry(name.substring(0, name.length() - EXTENSION.length()), (byte) 2);
    }

    // CFB-8 keeps no pending bytes: nothing is left to write
    public final void finish() {
        this.finished = true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final int available() {
        // The same fixed chunk size is always reported, whatever the state of the streams.
        return BUFFER_SIZE;
    }

    public final void flush() throws IOException {
        if (this.output != null) {
            this.output.flush();
        }
    }

    // Starts the cipher stream over from the IV
    public final void reset() {
        if (this.cipher != null) {
            this.cipher.reset();
        }
        this.finished = false;
    }

    /**
     * Only one stream is closed: the output if one was set, otherwise the input.
     */
    public final void close() throws IOException {
        if (this.output != null) {
            this.output.flush();
            this.output.close();
        } else if (this.input != null) {
            this.input.close();
        }
    }
}
