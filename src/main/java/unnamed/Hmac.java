/*
 * Computes an HMAC over a Digest. init hashes a key longer than one block down to macSize bytes
 * and zero-pads it to a block. It then feeds key XOR 0x36 into the digest and keeps key XOR 0x5c
 * as the outer pad. update streams message bytes into that inner hash, and doFinal closes it and
 * hashes outer pad plus inner result into the output.
 */
package unnamed;

/**
 * HMAC (RFC 2104). init must be called again after each doFinal.
 */
public final class Hmac {
    public int macSize;
    private Digest digest;
    private byte[] outerPad = new byte[Digest.BLOCK_SIZE];

    public Hmac(Digest digest) {
        this.digest = digest;
        this.macSize = Digest.DIGEST_SIZE;
    }

    public final void init(CipherParameters params) {
        // Parameters of any type other than ByteParameters fail here with a ClassCastException.
        byte[] key = ((ByteParameters) params).key;
        this.digest.reset();
        if (key.length > Digest.BLOCK_SIZE) {
            this.digest.update(key, 0, key.length);
            key = new byte[this.macSize];
            this.digest.doFinal(key, 0);
        }
        for (int index = 0; index < Digest.BLOCK_SIZE; ++index) {
            byte value = index < key.length ? key[index] : 0;
            this.outerPad[index] = (byte) (value ^ 0x5c);
            this.digest.update((byte) (value ^ 0x36));
        }
    }

    public final void update(byte[] data, int offset, int length) {
        this.digest.update(data, offset, length);
    }

    public final void doFinal(byte[] output, int offset) {
        byte[] inner = new byte[this.macSize];
        this.digest.doFinal(inner, 0);
        this.digest.update(this.outerPad, 0, Digest.BLOCK_SIZE);
        this.digest.update(inner, 0, this.macSize);
        this.digest.doFinal(output, offset);
    }
}
