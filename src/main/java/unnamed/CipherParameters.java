package unnamed;

/**
 * Параметры шифра (ключ, вектор инициализации).
 */
public interface CipherParameters {
}
