package unnamed;

/**
 * Ошибка чтения или записи файла.
 */
public class FileIOException extends Exception {

    // Constructors
    public FileIOException() {
    }

    public FileIOException(String message) {
        super(message);
    }
}
