package unnamed;

public class FtpException extends RuntimeException {

    // Constructors
    public FtpException() {
    }

    public FtpException(String message) {
        super(message);
    }
}
