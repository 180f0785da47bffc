package unnamed;

/**
 * Нет доступа к файлу.
 */
public class FileAccessException extends FileIOException {

    // Constructors
    public FileAccessException() {
    }

    public FileAccessException(String message) {
        super(message);
    }
}
