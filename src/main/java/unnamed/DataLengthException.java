package unnamed;

/**
 * Буфер данных шифра слишком короткий.
 */
public class DataLengthException extends RuntimeException {

    public DataLengthException(String message) {
        super(message);
    }
}
