package unnamed;

/**
 * Буфер выходных данных сжатия: байты и биты, ожидающие выдачи.
 * Bits are packed from the least significant end, as deflate needs; bytes are read out in the
 * order they were written. The buffer is emptied by read() before more is written to it, so it
 * never wraps.
 */
public class BaseBuffer {

    /**
     * Bits waiting in the accumulator, fewer than 8 between calls.
     */
    public int bitCount;

    private int bits;
    private byte[] buffer;
    private int start;
    private int end;

    public BaseBuffer(int size) {
        buffer = new byte[size];
    }

    public final void reset() {
        start = 0;
        end = 0;
        bits = 0;
        bitCount = 0;
    }

    public final boolean isEmpty() {
        return start == end && bitCount == 0;
    }

    public final void writeByte(int value) {
        buffer[end++] = (byte) value;
    }

    /**
     * Writes two bytes, high byte first. The buffer must be aligned to a byte.
     */
    public final void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    /**
     * Writes bytes as they are. The buffer must be aligned to a byte.
     */
    public final void writeBytes(byte[] data, int offset, int length) {
        System.arraycopy(data, offset, buffer, end, length);
        end += length;
    }

    /**
     * Appends the count low bits of value (count at most 16), lowest bit first.
     */
    public final void writeBits(int value, int count) {
        bits |= (value & ((1 << count) - 1)) << bitCount;
        bitCount += count;
        while (bitCount >= 8) {
            writeByte(bits);
            bits >>>= 8;
            bitCount -= 8;
        }
    }

    /**
     * Fills the last partial byte with zero bits.
     */
    public final void alignToByte() {
        if (bitCount > 0) {
            writeByte(bits);
        }
        bits = 0;
        bitCount = 0;
    }

    /**
     * Copies out at most len completed bytes and returns their count.
     */
    public final int read(byte[] out, int off, int len) {
        int count = end - start;
        if (count > len) {
            count = len;
        }
        System.arraycopy(buffer, start, out, off, count);
        start += count;
        if (start == end) {
            start = 0;
            end = 0;
        }
        return count;
    }
}
