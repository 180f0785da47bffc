/*
 * Derives key bytes with the PBKDF2 scheme over HMAC. generateKey turns a bit count into a byte
 * length. deriveBytes fills as many MAC-sized blocks as that length needs, numbering them from 1.
 * computeBlock builds each block from the password, salt and iteration count fields declared by
 * the base class.
 */
package unnamed;

public final class Pbkdf2KeyGenerator extends KeyGenerator {

    private Hmac hmac = new Hmac(new Digest());

    // Computes a derived key block
    private void computeBlock(byte[] password, byte[] salt, int iterations, byte[] blockIndex, byte[] output, int offset) {
        byte[] mac = new byte[this.hmac.macSize];
        ByteParameters keyParams = new ByteParameters(password);
        this.hmac.init(keyParams);
        if (salt != null) {
            this.hmac.update(salt, 0, salt.length);
        }

        this.hmac.update(blockIndex, 0, blockIndex.length);
        this.hmac.doFinal(mac, 0);
        // The first HMAC of salt plus block number seeds the block. Each later round takes the
        // HMAC of the previous MAC and XORs it in. An iteration count of 0 throws only after this
        // first copy.
        System.arraycopy(mac, 0, output, offset, mac.length);
        if (iterations == 0) {
            throw new IllegalArgumentException("iteration count must be at least 1.");
        } else {
            for (int n = 1; n < iterations; ++n) {
                this.hmac.init(keyParams);
                this.hmac.update(mac, 0, mac.length);
                this.hmac.doFinal(mac, 0);

                for (int k = 0; k != mac.length; ++k) {
                    output[offset + k] ^= mac[k];
                }
            }

        }
    }

    // Encodes an integer to 4 bytes big-endian
    private void writeInt(byte[] output, int value) {
        output[0] = (byte) (value >>> 24);
        output[1] = (byte) (value >>> 16);
        output[2] = (byte) (value >>> 8);
        output[3] = (byte) value;
    }

    // Derives key bytes
    private byte[] deriveBytes(int length) {
        int hLen = this.hmac.macSize;
        // With a 20-byte MAC and a 256-bit key, 32 bytes need 2 blocks, which makes 40 bytes;
        // generateKey keeps the first 32. Bit counts round down, so 100 bits give 12 bytes.
        int blocks = (length + hLen - 1) / hLen;
        byte[] blockIndex = new byte[4];
        byte[] output = new byte[blocks * hLen];

        for (int n = 1; n <= blocks; ++n) {
            // The block number is written big-endian, so block 1 is 00 00 00 01.
            this.writeInt(blockIndex, n);
            this.computeBlock(this.password, this.salt, this.iterationCount, blockIndex, output, (n - 1) * hLen);
        }

        return output;
    }

    // Generates a key
    public final CipherParameters generateKey(int bits) {
        int byteLength = bits / 8;
        return new ByteParameters(this.deriveBytes(byteLength), 0, byteLength);
    }
}
