/*
 * Passes transfer progress from a worker to an optional Callback and carries a cancellation flag.
 * cancel sets a volatile flag, so any thread can set it. Once it is set, the next reportBytes or
 * reportStatus throws InterruptedException to unwind the transfer, even when there is no callback.
 * reportProgress simply stops notifying. The calls that can throw also sleep 1 ms after notifying.
 */
package unnamed;

public final class ProgressListener {
	public Job job = null;
	public Thread worker = null;

	private volatile boolean cancelled = false;
	public Callback callback = null;

	public ProgressListener(Job job, Callback callback, Thread worker) {
		this.job = job;
		this.worker = worker;
		this.callback = callback;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final void reportBytes(long bytesTransferred) throws InterruptedException {
		if (!this.cancelled) {
			if (this.callback != null) {
				this.callback.onBytes(bytesTransferred);
				// The short sleep yields the processor so other threads get to run between chunks.
				Thread.sleep(1L);
			}
		} else {
			throw new InterruptedException();
        }
	}

	public final void reportStatus(long bytes, String message) throws InterruptedException {
		if (!this.cancelled) {
			if (this.callback != null) {
				this.callback.onStatus(bytes, message);
				Thread.sleep(1L);
			}
		} else {
			throw new InterruptedException();
        }
	}

	public final void reportProgress(long bytes, long totalBytes, String description) {
		if (!this.cancelled) {
			if (this.callback != null) {
				this.callback.onProgress(bytes, totalBytes, description);
            }
		}
	}

	/**
	 * Start and end notices ignore the cancelled flag.
	 */
	public final void reportStart() throws InterruptedException {
		if (this.callback != null) {
			this.callback.onStart();
			Thread.sleep(1L);
		}
	}

	public final void reportEnd() throws InterruptedException {
		if (this.callback != null) {
			this.callback.onEnd();
			Thread.sleep(1L);
		}
	}
}
