package unnamed;

/**
 * TaskRunner already runs a job.
 */
public class BusyException extends Exception {
}
