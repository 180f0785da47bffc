package unnamed;

/**
 * A piece of work that TaskRunner runs with its task handle.
 */
public interface Job {
	void execute(ProgressListener handle);
}
