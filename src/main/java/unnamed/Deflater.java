/*
 * Compresses input into a deflate stream, adding a two-byte zlib-style header and a checksum
 * trailer unless nowrap is set. DeflateStream produces the compressed bits into the shared
 * ByteBuffer64K pending buffer, and deflate() copies them out to the caller's array. A single
 * flags int holds both the request bits (sync flush, finish, preset dictionary) and the stream
 * state. Each STATE_ value is some request bits OR'd onto STATE_BUSY. Callers pass data with
 * setInput, call deflate until needsInput is true, and repeat; isFinished reports the end once the
 * trailer has been drained.
 */
package unnamed;

/**
 * Сжатие данных.
 *
 */
public final class Deflater {

    public Deflater() {
        this(-1, false);
    }

    /**
     * A level of -1 becomes 6, and anything else outside 0..9 throws. The pending buffer must
     * exist before DeflateStream is built on it. reset() runs last so that flags starts at STATE_BUSY
     * when nowrap is true, which counts the header as already written.
     */
    public Deflater(int level, boolean nowrap) {
        if (level == -1) {
            level = 6;
        } else if (level < 0 || level > 9) {
            throw new IllegalArgumentException();
        }
        pending = new ByteBuffer64K();
        stream = new DeflateStream(pending);
        this.nowrap = nowrap;
        setStrategy(DFLT_STRATEGY);
        setLevel(level);
        reset();
    }

    public final void reset() {
        flags = nowrap ? STATE_BUSY : 0;
        bytesWritten = 0;
        pending.reset();
        stream.reset();
    }

    public final int getTotalIn() {
        return stream.totalIn;
    }

    public final void syncFlush() {
        flags |= FLAG_SYNC_FLUSH;
    }

    public final void finish() {
        flags |= FINISH_REQUEST;
    }

    public final boolean isFinished() {
        // Needs the exact STATE_FINISHED value and an empty buffer. deflate sets that state before
        // the trailer has been copied out, so a full output array can leave trailer bytes for a
        // later call.
        if (flags == STATE_FINISHED && pending.isEmpty()) {
            return true;
        }
        return false;
    }

    public final boolean needsInput() {
        return stream.needsInput();
    }

    public final void setInput(byte[] buffer, int offset, int length) {
        // Bit 8 is also part of FINISH_REQUEST, so once finish() has been called no more input
        // is accepted.
        if ((flags & FLAG_FINISH) != 0) {
            throw new IllegalStateException("finish()/end() already called");
        }
        stream.setInput(buffer, offset, length);
    }

    public final void setLevel(int level) {
        if (level == -1) {
            level = 6;
        } else if (level < 0 || level > 9) {
            throw new IllegalArgumentException();
        }
        // Only a changed level is passed on to the stream.
        if (this.level != level) {
            this.level = level;
            stream.setLevel(level);
        }
    }

    public final void setStrategy(int strategy) {
        if (strategy != DFLT_STRATEGY && strategy != FILTERED && strategy != HUFFMAN_ONLY) {
            throw new IllegalArgumentException();
        }
        stream.strategy = strategy;
    }

    /**
     * Copies at most length bytes into output starting at start. The result is the number of
     * bytes written.
     */
    public final int deflate(byte[] output, int start, int length) {
        int requested = length;
        if (flags == STATE_CLOSED) {
            throw new IllegalStateException("Дефлейтер закрыт");
        }

        // Any flags value below STATE_BUSY means the header is still owed; nowrap streams start at
        // STATE_BUSY and skip it.
        if (flags < STATE_BUSY) { // generate header
            boolean presetDictionary = (flags & FLAG_SET_DICT) != 0;
            // Maps the level to the two level bits. Level 6 gives (6-1)>>1 = 2 and level 1 gives
            // 0, while level 0 gives -1 and level 9 gives 4, and both of those are forced to 3.
            int level_flags = (level - 1) >> 1;

            if (level_flags < 0 || level_flags > 3) {
                level_flags = 3;
            }

            // CMF byte 0x78 (deflate, 32K window) with the level bits of FLG
            int header = 0x7800 | (level_flags << 6);
            if (presetDictionary) {
                header |= 0x20; // FDICT dictionary bit
            }
            // Raises the 16-bit header to the next multiple of 31, as the header check needs.
            // Level 6 gives 0x7880 = 30848, and 30848 % 31 = 3, so 28 is added to give 0x789C.
            header += (31 - (header % 31));
            pending.writeShort(header);

            if (presetDictionary) {
                int adler = stream.getChecksum();
                stream.resetChecksum();
                // The dictionary checksum goes out high half first, then is reset so the trailer
                // covers only the compressed data.
                pending.writeShort(adler >> 16);
                pending.writeShort(adler & 0xffff);
            }

            // Enters BUSY while keeping the sync and finish request bits, since FINISH_REQUEST
            // covers both, and dropping FLAG_SET_DICT.
            flags = STATE_BUSY | (flags & (FLAG_SYNC_FLUSH | FINISH_REQUEST));
        } // if header needed


        while (true) {
            int count = pending.read(output, start, length);
            start += count;
            bytesWritten += count;
            length -= count;
            // Stops when the caller's array is full, or on the pass after the state became
            // FINISHED, once the trailer bytes have been copied.
            if (length == 0 || flags == STATE_FINISHED) {
                break;
            }

            boolean finish = (flags & FLAG_FINISH) != 0;
            boolean flush = (flags & FLAG_SYNC_FLUSH) != 0;
            // A false result means the stream has nothing more to emit for the current request;
            // the exact flags value decides what happens next.
            if (!stream.deflateStep(flush, finish)) {
                if (flags == STATE_BUSY) { // more input is needed
                    break;
                }
                if (flags == STATE_FLUSHING) {
                    if (level != 0) {
                        // Pads in 10-bit writeBits calls covering 8 bits plus whatever aligns the
                        // buffer to a byte. With bitCount 3, (-3)&7 = 5, so 13 bits give two
                        // calls.
                        for (int bits = 8 + ((-pending.bitCount) & 7); bits > 0; bits -= 10) {
                            pending.writeBits(2, 10);
                        }
                    }
                    // Going back to BUSY clears the sync request bit, so one syncFlush() produces
                    // one flush.
                    flags = STATE_BUSY;
                } else if (flags == STATE_FINISHING) {
                    // The trailer has to start on a byte boundary.
                    pending.alignToByte();
                    if (!this.nowrap) {
                        int adler = this.stream.getChecksum();
                        pending.writeShort(adler >> 16);
                        pending.writeShort(adler & 0xffff);
                    }
                    flags = STATE_FINISHED;
                }
            }
        }
        // The difference from the requested count is the number of bytes copied.
        return requested - length;
    }

    // Stream flags
    private final static int FLAG_SET_DICT = 1;
    private final static int FLAG_SYNC_FLUSH = 4;
    private final static int FLAG_FINISH = 8;
    private final static int FINISH_REQUEST = FLAG_SYNC_FLUSH | FLAG_FINISH;

    // Deflater state
    private final static int STATE_BUSY = 0x10;
    /**
     * FLUSHING is BUSY|SYNC, FINISHING is BUSY|SYNC|FINISH, and FINISHED adds bit 2 to FINISHING.
     */
    private final static int STATE_FLUSHING = 0x14;
    private final static int STATE_FINISHING = 0x1c;
    private final static int STATE_FINISHED = 0x1e;
    private final static int STATE_CLOSED = 0x7f;

    private final static int DFLT_STRATEGY = 0;
    private final static int FILTERED = 1;
    private final static int HUFFMAN_ONLY = 2;

    private int level;
    private boolean nowrap;
    private int flags;
    /**
     * Running total of bytes copied out by deflate, cleared by reset.
     */
    private int bytesWritten;
    private ByteBuffer64K pending;
    private DeflateStream stream;
}
