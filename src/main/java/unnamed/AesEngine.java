/*
 * Encrypts 16-byte blocks with AES using lookup tables that the static initializer builds once.
 * init expands a 16, 24 or 32 byte key into round keys, and it must run before processBlock, which
 * otherwise throws IllegalStateException. processBlock reads the block as four big-endian column
 * words and runs the full rounds through the tables. It then runs the last round through the S-box
 * alone. Decryption is rejected, and reset keeps the round keys.
 */
package unnamed;

/**
 * AES (FIPS-197), только прямое направление (шифрование); ключи 128, 192 и 256 бит.
 */
public final class AesEngine implements BlockCipher {
    private static final int[] sbox = new int[256];
    // round tables: SubBytes and MixColumns for each of the four rows
    private static final int[] table0 = new int[256];
    private static final int[] table1 = new int[256];
    private static final int[] table2 = new int[256];
    private static final int[] table3 = new int[256];

    static {
        // exp holds the powers of 3 in GF(2^8), since x ^ times2(x) is x times 3, and log is its
        // inverse. log is filled only for indexes 0..254 because exp[255] repeats exp[0].
        int[] exp = new int[256];
        int[] log = new int[256];
        exp[0] = 1;
        for (int index = 1; index < 256; ++index) {
            exp[index] = exp[index - 1] ^ times2(exp[index - 1]);
        }
        for (int index = 0; index < 255; ++index) {
            log[exp[index]] = index;
        }
        for (int x = 0; x < 256; ++x) {
            // The inverse is exp[255 - log[x]]; the % 255 maps x = 1 (log 0) to exp[0] = 1, and 0,
            // having no inverse, maps to 0.
            int inverse = x == 0 ? 0 : exp[(255 - log[x]) % 255];
            int s = inverse;
            for (int shift = 1; shift <= 4; ++shift) {
                s ^= (inverse << shift | inverse >>> 8 - shift) & 0xff;
            }
            s ^= 0x63;
            sbox[x] = s;
            // t packs the MixColumns column (2s, s, s, 3s) from the high byte down. Each later
            // table is t rotated right one more byte, so one lookup per byte does both SubBytes
            // and MixColumns.
            int t = times2(s) << 24 | s << 16 | s << 8 | (times2(s) ^ s);
            table0[x] = t;
            table1[x] = t >>> 8 | t << 24;
            table2[x] = t >>> 16 | t << 16;
            table3[x] = t >>> 24 | t << 8;
        }
    }

    private int[] roundKeys = null;
    private int rounds;

    private static int times2(int value) {
        value <<= 1;
        // When the shift carries into bit 8, XOR with 0x11b reduces the product back below 256.
        return (value & 0x100) != 0 ? (value ^ 0x11b) : value;
    }

    private static int subWord(int word) {
        return sbox[word >>> 24] << 24 | sbox[word >>> 16 & 0xff] << 16 | sbox[word >>> 8 & 0xff] << 8 | sbox[word & 0xff];
    }

    private static int readWord(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
    }

    private static void writeWord(int word, byte[] data, int offset) {
        data[offset] = (byte) (word >>> 24);
        data[offset + 1] = (byte) (word >>> 16);
        data[offset + 2] = (byte) (word >>> 8);
        data[offset + 3] = (byte) word;
    }

    public final void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException {
        if (!forEncryption) {
            throw new IllegalArgumentException("AES decryption not supported");
        }
        byte[] key = ((ByteParameters) params).key;
        // rounds is keyWords + 6, which gives 10, 12 or 14 rounds and 44, 52 or 60 round-key
        // words.
        int keyWords = key.length / 4;
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new IllegalArgumentException("AES key must be 128, 192 or 256 bits");
        }
        this.rounds = keyWords + 6;
        int[] w = new int[4 * (this.rounds + 1)];
        int rcon = 1;
        for (int index = 0; index < w.length; ++index) {
            if (index < keyWords) {
                w[index] = readWord(key, index * 4);
                continue;
            }
            int temp = w[index - 1];
            // Every keyWords-th word is rotated, substituted and XORed with the round constant,
            // which doubles each time. With 256-bit keys, the word four places later is also
            // substituted.
            if (index % keyWords == 0) {
                temp = subWord(temp << 8 | temp >>> 24) ^ rcon << 24;
                rcon = times2(rcon);
            } else if (keyWords > 6 && index % keyWords == 4) {
                temp = subWord(temp);
            }
            w[index] = w[index - keyWords] ^ temp;
        }
        this.roundKeys = w;
    }

    public final int getBlockSize() {
        return 16;
    }

    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
        if (this.roundKeys == null) {
            throw new IllegalStateException("AES engine not initialised");
        } else if (inOff + 16 > in.length) {
            throw new DataLengthException("input buffer too short");
        } else if (outOff + 16 > out.length) {
            throw new DataLengthException("output buffer too short");
        }
        int[] w = this.roundKeys;
        int s0 = readWord(in, inOff) ^ w[0];
        int s1 = readWord(in, inOff + 4) ^ w[1];
        int s2 = readWord(in, inOff + 8) ^ w[2];
        int s3 = readWord(in, inOff + 12) ^ w[3];
        int k = 4;
        // Each full round takes four key words, so after rounds - 1 of them k is 4 * rounds, the
        // last four words.
        for (int round = 1; round < this.rounds; ++round) {
            // t0..t2 are needed because s0..s2 are still read when s3 is computed. Taking bytes
            // from the four words in turn is ShiftRows.
            int t0 = table0[s0 >>> 24] ^ table1[s1 >>> 16 & 0xff] ^ table2[s2 >>> 8 & 0xff] ^ table3[s3 & 0xff] ^ w[k++];
            int t1 = table0[s1 >>> 24] ^ table1[s2 >>> 16 & 0xff] ^ table2[s3 >>> 8 & 0xff] ^ table3[s0 & 0xff] ^ w[k++];
            int t2 = table0[s2 >>> 24] ^ table1[s3 >>> 16 & 0xff] ^ table2[s0 >>> 8 & 0xff] ^ table3[s1 & 0xff] ^ w[k++];
            s3 = table0[s3 >>> 24] ^ table1[s0 >>> 16 & 0xff] ^ table2[s1 >>> 8 & 0xff] ^ table3[s2 & 0xff] ^ w[k++];
            s0 = t0;
            s1 = t1;
            s2 = t2;
        }
        // The last round has no MixColumns, so only the S-box applies, with the rotated argument
        // order doing ShiftRows.
        writeWord(lastRound(s0, s1, s2, s3) ^ w[k], out, outOff);
        writeWord(lastRound(s1, s2, s3, s0) ^ w[k + 1], out, outOff + 4);
        writeWord(lastRound(s2, s3, s0, s1) ^ w[k + 2], out, outOff + 8);
        writeWord(lastRound(s3, s0, s1, s2) ^ w[k + 3], out, outOff + 12);
        return 16;
    }

    // SubBytes and ShiftRows of one output column
    private static int lastRound(int a, int b, int c, int d) {
        return sbox[a >>> 24] << 24 | sbox[b >>> 16 & 0xff] << 16 | sbox[c >>> 8 & 0xff] << 8 | sbox[d & 0xff];
    }

    public final void reset() {
    }
}
