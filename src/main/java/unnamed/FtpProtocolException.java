/*
 * Unchecked exception with an optional message, so throwers need not declare it.
 */
package unnamed;

public class FtpProtocolException extends RuntimeException {

    // Constructors
    public FtpProtocolException() {
    }

    public FtpProtocolException(String message) {
        super(message);
    }
}
