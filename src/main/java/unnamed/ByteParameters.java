/*
 * Holds a key as its own copy of the given bytes; the one-array constructor copies the whole
 * array.
 */
package unnamed;

/**
 * Ключ шифра.
 */
public final class ByteParameters implements CipherParameters {
    public byte[] key;

    public ByteParameters(byte[] key) {
        this(key, 0, key.length);
    }

    public ByteParameters(byte[] bytes, int offset, int length) {
        this.key = new byte[length];
        System.arraycopy(bytes, offset, this.key, 0, length);
    }
}
