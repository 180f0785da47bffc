/*
 * Computes SHA-1 hashes. update collects bytes into a 64-byte block and compresses each full block
 * into the five state words. doFinal pads the message, emits the 20-byte result and resets the
 * object, so it can hash again.
 */
package unnamed;

/**
 * SHA-1 (FIPS 180).
 */
public final class Digest {
    public static final int DIGEST_SIZE = 20;
    public static final int BLOCK_SIZE = 64;

    private int[] state = new int[5];
    private int[] words = new int[80];
    private byte[] block = new byte[BLOCK_SIZE];
    private int blockLength;
    private long byteCount;

    public Digest() {
        this.reset();
    }

    public final void reset() {
        this.state[0] = 0x67452301;
        this.state[1] = 0xEFCDAB89;
        this.state[2] = 0x98BADCFE;
        this.state[3] = 0x10325476;
        this.state[4] = 0xC3D2E1F0;
        this.blockLength = 0;
        this.byteCount = 0L;
    }

    public final void update(byte value) {
        this.block[this.blockLength++] = value;
        ++this.byteCount;
        if (this.blockLength == BLOCK_SIZE) {
            this.processBlock();
            this.blockLength = 0;
        }
    }

    public final void update(byte[] data, int offset, int length) {
        for (int index = 0; index < length; ++index) {
            this.update(data[offset + index]);
        }
    }

    // Pads the message, writes the 20-byte hash to output and resets
    public final void doFinal(byte[] output, int offset) {
        // The bit length is taken before padding, because the padding bytes also pass through
        // update and increase byteCount.
        long bitLength = this.byteCount << 3;
        this.update((byte) 0x80);
        // Zeros run until the block holds 56 bytes. If the 0x80 byte landed past byte 56, the
        // block fills, is processed and restarts at 0. For a 3-byte message, the 0x80 byte and 52
        // zeros reach 56, and the 8 length bytes then complete the block.
        while (this.blockLength != 56) {
            this.update((byte) 0);
        }
        for (int shift = 56; shift >= 0; shift -= 8) {
            this.update((byte) (bitLength >>> shift));
        }
        for (int index = 0; index < 5; ++index) {
            int value = this.state[index];
            output[offset++] = (byte) (value >>> 24);
            output[offset++] = (byte) (value >>> 16);
            output[offset++] = (byte) (value >>> 8);
            output[offset++] = (byte) value;
        }
        this.reset();
    }

    private void processBlock() {
        int[] w = this.words;
        for (int t = 0; t < 16; ++t) {
            w[t] = (this.block[t * 4] & 0xff) << 24 | (this.block[t * 4 + 1] & 0xff) << 16
                    | (this.block[t * 4 + 2] & 0xff) << 8 | (this.block[t * 4 + 3] & 0xff);
        }
        // Each expanded word is the XOR of four earlier words, rotated left by one bit.
        for (int t = 16; t < 80; ++t) {
            int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = x << 1 | x >>> 31;
        }
        int a = this.state[0], b = this.state[1], c = this.state[2], d = this.state[3], e = this.state[4];
        // The 80 steps are in four groups of 20, each with its own function and constant, and the
        // results are added back into the state.
        for (int t = 0; t < 80; ++t) {
            int f;
            if (t < 20) {
                f = (b & c | ~b & d) + 0x5A827999;
            } else if (t < 40) {
                f = (b ^ c ^ d) + 0x6ED9EBA1;
            } else if (t < 60) {
                f = (b & c | b & d | c & d) + 0x8F1BBCDC;
            } else {
                f = (b ^ c ^ d) + 0xCA62C1D6;
            }
            int temp = (a << 5 | a >>> 27) + f + e + w[t];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
        this.state[4] += e;
    }
}
