/*
 * Inflates lazily inside read, driven by a state field that runs HEADER, then BLOCK, STORED or
 * CODES for each block, then TRAILER and DONE. Input comes through a 4096-byte buffer in nextByte
 * and is split into bits, least significant first, by bits. Every output byte goes both to the
 * caller and to a 32768-byte ring window that length/distance copies read back from. size counts
 * all output and serves as window position, distance limit and trailer length, while crc covers
 * the same bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Распаковка файла GZip.
 * Reads one gzip member (RFC 1952): checks the header, inflates the deflate data (RFC 1951:
 * stored, fixed and dynamic Huffman blocks) and checks the CRC-32 and the length in the
 * trailer. Huffman codes are kept as counts per code length and symbols in code order, and
 * decoded a bit at a time.
 */
public final class Inflater {

    public Inflater(InputStream in) {
        this.in = in;
    }

    /**
     * Reads up to len inflated bytes; -1 once the trailer has been read and checked.
     */
    public final int read(byte[] b, int off, int len) throws IOException {
        if (state == HEADER) {
            readHeader();
        }
        int n = 0;
        while (n < len) {
            int value;
            if (copyLength > 0) {
                // Copying one byte per pass lets a match overlap its own output: after 'a',
                // distance 1 and length 4 give 'aaaa'.
                value = window[(size - copyDistance) & WMASK];
                copyLength--;
            } else if (state == STORED) {
                if (remain == 0) {
                    // An exhausted stored block leads to the trailer after the final block,
                    // otherwise to the next block header.
                    state = last ? TRAILER : BLOCK;
                    continue;
                }
                value = nextByte();
                remain--;
            } else if (state == CODES) {
                // Symbols below 256 are literal bytes; 256 and above end the block or start a copy
                // and write nothing yet.
                value = decode(litCount, litSymbol);
                if (value >= 256) {
                    startCopy(value);
                    continue;
                }
            } else if (state == BLOCK) {
                readBlockHeader();
                continue;
            } else {
                // TRAILER and DONE produce no more bytes; the trailer is handled after the loop.
                break;
            }
            window[size & WMASK] = (byte) value;
            size++;
            b[off + n++] = (byte) value;
        }
        // Only the n bytes produced by this call are added, so each output byte enters the CRC
        // exactly once.
        crc.update(b, off, n);
        // The trailer is read only by a call that yields no bytes, so the caller already holds all
        // data when the check runs.
        if (n == 0 && state == TRAILER) {
            readTrailer();
            state = DONE;
        }
        return n == 0 && state == DONE ? -1 : n;
    }

    private void readHeader() throws IOException {
        // The || chain stops reading at the first mismatch; the third byte must be 8, the deflate
        // method.
        if (nextByte() != 0x1f || nextByte() != 0x8b || nextByte() != 8) {
            throw new IOException("Не GZip файл");
        }
        int flags = nextByte();
        skip(6); // mtime, extra flags, OS
        if ((flags & 4) != 0) {
            // FEXTRA: a little-endian two-byte length followed by that many bytes.
            skip(nextByte() | (nextByte() << 8));
        }
        // FNAME and, below, FCOMMENT are zero-terminated strings, skipped up to and including the
        // zero byte.
        if ((flags & 8) != 0) {
            while (nextByte() != 0) {
            }
        }
        if ((flags & 16) != 0) {
            while (nextByte() != 0) {
            }
        }
        if ((flags & 2) != 0) {
            // FHCRC: the two header CRC bytes are skipped, not checked.
            skip(2);
        }
        state = BLOCK;
    }

    private void readTrailer() throws IOException {
        // Bits left over from the last block are padding; dropping them puts the trailer on a byte
        // boundary.
        bitBuffer = 0;
        bitCount = 0;
        // CRC and length are little-endian and compared as 32-bit ints, so an output of 2^32 bytes
        // or more wraps the same way ISIZE does.
        if (readInt() != (int) crc.getValue()) {
            throw new IOException("Ошибка CRC");
        }
        if (readInt() != size) {
            throw new IOException("Ошибка длины");
        }
    }

    private void readBlockHeader() throws IOException {
        last = bits(1) == 1;
        int type = bits(2);
        if (type == 0) {
            // bits never leaves more than 7 bits buffered, so clearing them drops only the rest of
            // the current byte, which a stored block skips.
            bitBuffer = 0;
            bitCount = 0;
            remain = nextByte() | (nextByte() << 8);
            // NLEN must be the ones' complement of LEN: LEN 5 needs NLEN 0xfffa.
            if ((nextByte() | (nextByte() << 8)) != (~remain & 0xffff)) {
                throw new IOException(ERROR);
            }
            state = STORED;
            return;
        }
        if (type == 1) {
            // Fixed Huffman blocks share the static tables built once in the class initializer.
            litCount = FIXED_LIT_COUNT;
            litSymbol = FIXED_LIT_SYMBOL;
            distCount = FIXED_DIST_COUNT;
            distSymbol = FIXED_DIST_SYMBOL;
        } else if (type == 2) {
            readTables();
        } else {
            throw new IOException(ERROR);
        }
        state = CODES;
    }

    private void readTables() throws IOException {
        // HLIT, HDIST and HCLEN; the 320-entry lengths array holds up to 286 literal/length plus
        // 30 distance lengths.
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        if (nlen > 286 || ndist > 30) {
            throw new IOException(ERROR);
        }
        for (int i = 0; i < 19; i++) {
            // Code-length code lengths arrive in ORDER; those not sent are zero.
            lengths[ORDER[i]] = i < ncode ? bits(3) : 0;
        }
        short[] codeCount = new short[16];
        short[] codeSymbol = new short[19];
        check(build(codeCount, codeSymbol, lengths, 0, 19));
        int i = 0;
        while (i < nlen + ndist) {
            int symbol = decode(codeCount, codeSymbol);
            if (symbol < 16) {
                lengths[i++] = symbol;
                continue;
            }
            int length = 0;
            int repeat;
            // 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros and 18 writes
            // 11 to 138 zeros. A run may cross from literal into distance lengths, since both
            // share one array.
            if (symbol == 16) {
                if (i == 0) {
                    throw new IOException(ERROR);
                }
                length = lengths[i - 1];
                repeat = 3 + bits(2);
            } else if (symbol == 17) {
                repeat = 3 + bits(3);
            } else {
                repeat = 11 + bits(7);
            }
            // A run past the declared counts means corrupt data.
            if (i + repeat > nlen + ndist) {
                throw new IOException(ERROR);
            }
            while (repeat-- > 0) {
                lengths[i++] = length;
            }
        }
        // Symbol 256, end of block, must have a code, or the block could never end.
        if (lengths[256] == 0) {
            throw new IOException(ERROR);
        }
        litCount = new short[16];
        litSymbol = new short[nlen];
        distCount = new short[16];
        distSymbol = new short[ndist];
        // Distance symbols are numbered from 0 because build indexes relative to off.
        check(build(litCount, litSymbol, lengths, 0, nlen));
        check(build(distCount, distSymbol, lengths, nlen, ndist));
    }

    private void startCopy(int symbol) throws IOException {
        if (symbol == 256) {
            // End of block: go to the trailer if this was the final block, otherwise read the next
            // header.
            state = last ? TRAILER : BLOCK;
            return;
        }
        symbol -= 257;
        // Only 257 to 285 are length symbols; 286 and 287 exist in the fixed table but are
        // invalid.
        if (symbol >= 29) {
            throw new IOException(ERROR);
        }
        copyLength = DeflateStream.LEN_BASE[symbol] + bits(DeflateStream.LEN_EXTRA[symbol]);
        symbol = decode(distCount, distSymbol);
        if (symbol >= 30) {
            throw new IOException(ERROR);
        }
        copyDistance = DeflateStream.DIST_BASE[symbol] + bits(DeflateStream.DIST_EXTRA[symbol]);
        // A distance reaching back before the first output byte is rejected.
        if (copyDistance > size) {
            throw new IOException(ERROR);
        }
    }

    /**
     * Builds a code from the code lengths lengths[off..off+n). Returns false when the lengths
     * describe more codes than there are bit patterns.
     */
    private static boolean build(short[] count, short[] symbol, int[] lengths, int off, int n) {
        for (int len = 0; len < 16; len++) {
            count[len] = 0;
        }
        for (int i = 0; i < n; i++) {
            count[lengths[off + i]]++;
        }
        int[] next = new int[16];
        // left counts unused bit patterns: it doubles at each length and loses one per code. Below
        // zero, the lengths are oversubscribed; a leftover above zero (an incomplete code) is
        // accepted.
        int left = 1;
        for (int len = 1; len < 16; len++) {
            left = (left << 1) - count[len];
            if (left < 0) {
                return false;
            }
            if (len < 15) {
                // next[len] is the slot of the first symbol of that length, so symbol ends up
                // sorted by length, then by symbol number. Example: lengths 2,1,3,3 for symbols 0
                // to 3 give symbol = {1,0,2,3}, with codes 1=0, 0=10, 2=110, 3=111.
                next[len + 1] = next[len] + count[len];
            }
        }
        for (int i = 0; i < n; i++) {
            if (lengths[off + i] != 0) {
                symbol[next[lengths[off + i]]++] = (short) i;
            }
        }
        return true;
    }

    private static void check(boolean valid) throws IOException {
        if (!valid) {
            throw new IOException(ERROR);
        }
    }

    private int decode(short[] count, short[] symbol) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        // Reads the code one bit at a time, most significant first; first is the first code of
        // length len and index is the slot of its first symbol. With the code above, bits 1,0 fail
        // at length 1 (0 < 0 is false), then at length 2 give code 2, first 2, index 1, so the
        // result is symbol[1] = 0.
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int c = count[len];
            if (code - c < first) {
                return symbol[index + code - first];
            }
            index += c;
            first = (first + c) << 1;
            code <<= 1;
        }
        // No code matched within 15 bits, which can only happen with an incomplete code.
        throw new IOException(ERROR);
    }

    private int bits(int need) throws IOException {
        // Whole bytes are appended above the bits already held, and the surplus stays in
        // bitBuffer; need 0 returns 0 and reads nothing.
        int value = bitBuffer;
        while (bitCount < need) {
            value |= nextByte() << bitCount;
            bitCount += 8;
        }
        bitBuffer = value >>> need;
        bitCount -= need;
        return value & ((1 << need) - 1);
    }

    private int nextByte() throws IOException {
        if (inPos == inEnd) {
            inPos = 0;
            inEnd = in.read(inBuffer, 0, inBuffer.length);
            // A read of 0 or -1 counts as an unexpected end; inEnd is reset so inPos and inEnd
            // stay equal.
            if (inEnd <= 0) {
                inEnd = 0;
                throw new IOException("Неожиданный конец файла");
            }
        }
        return inBuffer[inPos++] & 0xff;
    }

    private int readInt() throws IOException {
        // Little-endian 32-bit value, as the gzip trailer stores it.
        return nextByte() | (nextByte() << 8) | (nextByte() << 16) | (nextByte() << 24);
    }

    private void skip(int count) throws IOException {
        while (count-- > 0) {
            nextByte();
        }
    }

    private final static String ERROR = "Ошибка в данных GZip";
    /**
     * The window length minus one, so & wraps any position into the window.
     */
    private final static int WMASK = 32767;
    private final static int HEADER = 0;
    private final static int BLOCK = 1;
    private final static int STORED = 2;
    private final static int CODES = 3;
    private final static int TRAILER = 4;
    private final static int DONE = 5;
    // Order in which the code length code lengths are sent
    private final static int[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    private final static short[] FIXED_LIT_COUNT = new short[16];
    private final static short[] FIXED_LIT_SYMBOL = new short[288];
    private final static short[] FIXED_DIST_COUNT = new short[16];
    private final static short[] FIXED_DIST_SYMBOL = new short[30];

    static {
        int[] lengths = new int[288];
        for (int i = 0; i < 288; i++) {
            // Fixed literal/length code lengths of RFC 1951: 0-143 use 8 bits, 144-255 use 9,
            // 256-279 use 7 and 280-287 use 8.
            lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
        }
        build(FIXED_LIT_COUNT, FIXED_LIT_SYMBOL, lengths, 0, 288);
        for (int i = 0; i < 30; i++) {
            // Reuses the array: its first 30 entries become the 5-bit fixed distance lengths.
            lengths[i] = 5;
        }
        build(FIXED_DIST_COUNT, FIXED_DIST_SYMBOL, lengths, 0, 30);
    }

    private InputStream in;
    private byte[] inBuffer = new byte[4096];
    private int inPos;
    private int inEnd;
    private int bitBuffer;
    private int bitCount;

    private int state = HEADER;
    private boolean last;
    /**
     * Bytes still to copy from the current stored block.
     */
    private int remain;
    private short[] litCount;
    private short[] litSymbol;
    private short[] distCount;
    private short[] distSymbol;
    private int[] lengths = new int[320];

    private byte[] window = new byte[32768];
    private int size;
    private int copyLength;
    private int copyDistance;
    private Crc32 crc = new Crc32();
}
