/*
 * Pairs inner cipher parameters with an IV copied from iv[offset, offset+length), so later changes
 * to the caller's array do not reach it.
 */
package unnamed;

/**
 * Параметры шифра с вектором инициализации.
 */
public final class ParametersWithIV implements CipherParameters {
    public byte[] iv;
    public CipherParameters parameters;

    public ParametersWithIV(CipherParameters parameters, byte[] iv, int offset, int length) {
        this.parameters = parameters;
        this.iv = new byte[length];
        System.arraycopy(iv, offset, this.iv, 0, length);
    }
}
