package unnamed;

/**
 * Сжатие по алгоритму deflate (RFC 1951).
 * Input is copied into a 64 KB window (two 32 KB halves, slid down when the upper half runs
 * out). Level 0 passes the bytes on in stored blocks; other levels look for repeated strings
 * through hash chains and code them with the fixed Huffman codes, or store a block when that
 * is shorter. A block ends after 16 KB of input, so that its output fits the pending buffer,
 * which Deflater empties before each deflateStep.
 */
public final class DeflateStream {

    public DeflateStream(ByteBuffer64K pending) {
        this.pending = pending;
    }

    public final void reset() {
        totalIn = 0;
        input = null;
        inPos = 0;
        inEnd = 0;
        strstart = 0;
        lookahead = 0;
        blockStart = 0;
        symCount = 0;
        fixedBits = 0;
        finished = false;
        adler.reset();
        for (int i = 0; i < HASH_SIZE; i++) {
            head[i] = 0;
        }
    }

    public final boolean needsInput() {
        return inPos >= inEnd;
    }

    public final void setInput(byte[] buffer, int offset, int length) {
        input = buffer;
        inPos = offset;
        inEnd = offset + length;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getChecksum() {
        return (int) adler.getValue();
    }

    public final void resetChecksum() {
        adler.reset();
    }

    /**
     * Takes input and writes at most one block to the pending buffer. Returns true when it wrote
     * a block, false when it needs more input, or, on flush or finish, when everything has been
     * written (finish ends with a final block).
     */
    public final boolean deflateStep(boolean flush, boolean finish) {
        if (finished) {
            return false;
        }
        while (true) {
            if (lookahead < MIN_LOOKAHEAD) {
                // fillWindow takes all input that fits, so a short lookahead means no input left
                fillWindow();
                if (lookahead < MIN_LOOKAHEAD && !flush && !finish) {
                    return false;
                }
                if (lookahead == 0) {
                    break;
                }
            }
            if (level == 0) {
                recordLiteral(window[strstart] & 0xff);
                strstart++;
                lookahead--;
            } else {
                matchStep();
            }
            if (strstart - blockStart >= BLOCK_SIZE) {
                emitBlock(false);
                return true;
            }
        }
        if (finish) {
            emitBlock(true);
            finished = true;
            return true;
        }
        if (strstart > blockStart) {
            emitBlock(false);
            return true;
        }
        return false;
    }

    private void fillWindow() {
        if (inPos >= inEnd) {
            return;
        }
        if (strstart >= 2 * WSIZE - MIN_LOOKAHEAD) {
            // blockStart is at least WSIZE here, since a block is at most BLOCK_SIZE + 257 bytes
            System.arraycopy(window, WSIZE, window, 0, WSIZE);
            strstart -= WSIZE;
            blockStart -= WSIZE;
            slide(head);
            slide(prev);
        }
        int end = strstart + lookahead;
        int count = inEnd - inPos;
        if (count > 2 * WSIZE - end) {
            count = 2 * WSIZE - end;
        }
        System.arraycopy(input, inPos, window, end, count);
        adler.update(input, inPos, count);
        inPos += count;
        totalIn += count;
        lookahead += count;
    }

    private static void slide(short[] table) {
        for (int i = 0; i < table.length; i++) {
            int pos = table[i] & 0xffff;
            table[i] = (short) (pos >= WSIZE ? pos - WSIZE : 0);
        }
    }

    /**
     * Inserts the string at pos into its hash chain and returns the previous head (0 for none).
     */
    private int insert(int pos) {
        int hash = (((window[pos] & 0xff) << 10) ^ ((window[pos + 1] & 0xff) << 5)
                ^ (window[pos + 2] & 0xff)) & (HASH_SIZE - 1);
        int match = head[hash] & 0xffff;
        prev[pos & WMASK] = (short) match;
        head[hash] = (short) pos;
        return match;
    }

    private void matchStep() {
        int length = 0;
        if (lookahead >= MIN_MATCH) {
            int match = insert(strstart);
            if (strategy != HUFFMAN_ONLY) {
                length = longestMatch(match);
                if (length == MIN_MATCH && strstart - matchStart > TOO_FAR) {
                    length = 0;
                }
            }
        }
        if (length >= MIN_MATCH) {
            recordMatch(length, strstart - matchStart);
            int end = strstart + lookahead;
            lookahead -= length;
            while (--length > 0) {
                strstart++;
                if (strstart + MIN_MATCH <= end) {
                    insert(strstart);
                }
            }
            strstart++;
        } else {
            recordLiteral(window[strstart] & 0xff);
            strstart++;
            lookahead--;
        }
    }

    /**
     * Follows the chain from match and returns the longest length found (below MIN_MATCH when
     * none), leaving its position in matchStart.
     */
    private int longestMatch(int match) {
        int chain = CHAIN[level];
        int best = MIN_MATCH - 1;
        int limit = strstart > MAX_DIST ? strstart - MAX_DIST : 0;
        int maxLength = lookahead < MAX_MATCH ? lookahead : MAX_MATCH;
        int nice = NICE[level] < maxLength ? NICE[level] : maxLength;
        while (match > limit && chain-- > 0) {
            if (window[match + best] == window[strstart + best] && window[match] == window[strstart]) {
                int length = 1;
                while (length < maxLength && window[match + length] == window[strstart + length]) {
                    length++;
                }
                if (length > best) {
                    best = length;
                    matchStart = match;
                    if (length >= nice) {
                        break;
                    }
                }
            }
            match = prev[match & WMASK] & 0xffff;
        }
        return best;
    }

    private void recordLiteral(int value) {
        symValue[symCount] = (short) value;
        symDist[symCount++] = 0;
        fixedBits += FIXED_BITS[value];
    }

    private void recordMatch(int length, int distance) {
        symValue[symCount] = (short) length;
        symDist[symCount++] = (short) distance;
        int code = lengthCode(length);
        fixedBits += FIXED_BITS[code] + LEN_EXTRA[code - 257] + 5 + DIST_EXTRA[distCode(distance)];
    }

    /**
     * Writes the bytes from blockStart to strstart as one block: stored at level 0 or when that
     * is not longer, otherwise with the fixed codes.
     */
    private void emitBlock(boolean last) {
        int length = strstart - blockStart;
        int storedBits = 3 + ((-(pending.bitCount + 3)) & 7) + 32 + 8 * length;
        int fixedTotal = 3 + fixedBits + FIXED_BITS[256];
        int bfinal = last ? 1 : 0;
        if (level == 0 || storedBits <= fixedTotal) {
            pending.writeBits(bfinal, 3);
            pending.alignToByte();
            pending.writeBits(length, 16);
            pending.writeBits(~length, 16);
            pending.writeBytes(window, blockStart, length);
        } else {
            pending.writeBits(bfinal | 2, 3);
            for (int i = 0; i < symCount; i++) {
                int value = symValue[i];
                int distance = symDist[i];
                if (distance == 0) {
                    pending.writeBits(FIXED_CODE[value], FIXED_BITS[value]);
                } else {
                    int code = lengthCode(value);
                    pending.writeBits(FIXED_CODE[code], FIXED_BITS[code]);
                    pending.writeBits(value - LEN_BASE[code - 257], LEN_EXTRA[code - 257]);
                    code = distCode(distance);
                    pending.writeBits(reverse(code, 5), 5);
                    pending.writeBits(distance - DIST_BASE[code], DIST_EXTRA[code]);
                }
            }
            pending.writeBits(FIXED_CODE[256], FIXED_BITS[256]);
        }
        blockStart = strstart;
        symCount = 0;
        fixedBits = 0;
    }

    /**
     * Length 3..258 to its code 257..285.
     */
    private static int lengthCode(int length) {
        int l = length - 3;
        if (l < 8) {
            return 257 + l;
        }
        if (l == 255) {
            return 285;
        }
        int top = 3;
        while ((l >> (top + 1)) != 0) {
            top++;
        }
        return 257 + 4 * (top - 1) + ((l >> (top - 2)) & 3);
    }

    /**
     * Distance 1..32768 to its code 0..29.
     */
    private static int distCode(int distance) {
        int d = distance - 1;
        if (d < 4) {
            return d;
        }
        int top = 2;
        while ((d >> (top + 1)) != 0) {
            top++;
        }
        return 2 * top + ((d >> (top - 1)) & 1);
    }

    private static int reverse(int code, int length) {
        int result = 0;
        while (length-- > 0) {
            result = (result << 1) | (code & 1);
            code >>= 1;
        }
        return result;
    }

    public int totalIn;
    public int strategy;

    // Length and distance codes of RFC 1951, shared with Inflater
    static final int[] LEN_BASE = new int[29];
    static final int[] LEN_EXTRA = new int[29];
    static final int[] DIST_BASE = new int[30];
    static final int[] DIST_EXTRA = new int[30];
    // Fixed literal/length codes, bit-reversed for writeBits
    private static final int[] FIXED_CODE = new int[286];
    private static final int[] FIXED_BITS = new int[286];

    static {
        int base = 3;
        for (int i = 0; i < 29; i++) {
            LEN_EXTRA[i] = (i < 8 || i == 28) ? 0 : (i - 4) >> 2;
            LEN_BASE[i] = i == 28 ? 258 : base;
            base += 1 << LEN_EXTRA[i];
        }
        base = 1;
        for (int i = 0; i < 30; i++) {
            DIST_EXTRA[i] = i < 4 ? 0 : (i >> 1) - 1;
            DIST_BASE[i] = base;
            base += 1 << DIST_EXTRA[i];
        }
        for (int i = 0; i < 286; i++) {
            if (i < 144) {
                FIXED_BITS[i] = 8;
                FIXED_CODE[i] = reverse(0x30 + i, 8);
            } else if (i < 256) {
                FIXED_BITS[i] = 9;
                FIXED_CODE[i] = reverse(0x190 + i - 144, 9);
            } else if (i < 280) {
                FIXED_BITS[i] = 7;
                FIXED_CODE[i] = reverse(i - 256, 7);
            } else {
                FIXED_BITS[i] = 8;
                FIXED_CODE[i] = reverse(0xc0 + i - 280, 8);
            }
        }
    }

    private final static int WSIZE = 32768;
    private final static int WMASK = WSIZE - 1;
    private final static int HASH_SIZE = 32768;
    private final static int MIN_MATCH = 3;
    private final static int MAX_MATCH = 258;
    private final static int MIN_LOOKAHEAD = MAX_MATCH + MIN_MATCH + 1;
    private final static int MAX_DIST = WSIZE - MIN_LOOKAHEAD;
    private final static int TOO_FAR = 4096;
    private final static int BLOCK_SIZE = 16384;
    private final static int HUFFMAN_ONLY = 2;
    // Chain length and good-enough match length by level
    private final static int[] CHAIN = { 0, 4, 8, 16, 32, 64, 128, 256, 1024, 4096 };
    private final static int[] NICE = { 0, 8, 16, 32, 32, 64, 128, 128, 258, 258 };

    private ByteBuffer64K pending;
    private Adler32 adler = new Adler32();
    private int level;
    private boolean finished;

    private byte[] input;
    private int inPos;
    private int inEnd;

    private byte[] window = new byte[2 * WSIZE];
    private short[] head = new short[HASH_SIZE];
    private short[] prev = new short[WSIZE];
    private int strstart;
    private int lookahead;
    private int blockStart;
    private int matchStart;

    // Symbols of the current block: a literal (distance 0) or a length and distance
    private short[] symValue = new short[BLOCK_SIZE];
    private short[] symDist = new short[BLOCK_SIZE];
    private int symCount;
    private int fixedBits;
}
