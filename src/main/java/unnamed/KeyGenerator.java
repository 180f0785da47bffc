package unnamed;

/**
 * Генератор ключа из пароля и соли.
 */
public abstract class KeyGenerator {
    protected byte[] password;
    protected byte[] salt;
    protected int iterationCount;

    public void init(byte[] password, byte[] salt, int iterationCount) {
        this.password = password;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    // Generates a key of the given length in bits
    public abstract CipherParameters generateKey(int bits);
}
