/*
 * Fixed-size buffer that passes a capacity of 65536 to its base buffer.
 */
package unnamed;

public final class ByteBuffer64K extends BaseBuffer {

    // Constructor
    public ByteBuffer64K() {
        super(65536);
    }
}
