package unnamed;

/**
 * Receives what a running job reports through its ProgressListener.
 */
public interface Callback {
	void onBytes(long bytes);

	void onStatus(long bytes, String message);

	void onProgress(long bytes, long totalBytes, String description);

	void onStart();

	void onEnd();
}
