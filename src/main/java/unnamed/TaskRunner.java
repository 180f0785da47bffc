/*
 * Runs one job at a time, either inline or on a single background thread started by the
 * constructor. Callers first call submit, which sets busy and wraps the job in a ProgressListener
 * bound to the worker, then call dispatch. dispatch stores the handle in current and wakes the
 * worker, which runs the job, ignores RuntimeExceptions, and then clears both busy and current.
 */
package unnamed;

public final class TaskRunner {

    // Data
    private boolean busy = false;
    public Thread worker = null;
    public ProgressListener current = null;

    // Constructor
    public TaskRunner() {
        this.worker = new Thread() {
            private final TaskRunner runner;

            {
                this.runner = TaskRunner.this;
            }

            public final void run() {
                try {
                    while (true) {
                        // Wait until a job is dispatched
                        synchronized (this) {
                            // Waits on the thread's own monitor; dispatch notifies under the lock
                            // of handle.worker.
                            while (this.runner.current == null) {
                                this.wait();
                            }
                        }

                        // Execute the job
                        try {
                            this.runner.current.job.execute(this.runner.current);
                        } catch (RuntimeException e) {
                        }

                        // Reset state
                        synchronized (this) {
                            TaskRunner.setBusy(this.runner, false);
                            this.runner.current = null;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting ends the worker thread.
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
        };
        this.worker.start();
    }

    // Submits a new job
    public final ProgressListener submit(Job job, Callback callback) throws BusyException {
        // A second submit before the worker has cleared busy throws BusyException.
        if (!this.busy) {
            this.busy = true;
            return new ProgressListener(job, callback, this.worker);
        } else {
            throw new BusyException();
        }
    }

    // Runs the job inline or hands it to the worker thread
    public final void dispatch(ProgressListener handle) throws BusyException {
        if (handle.worker == null) {
            // A handle without a worker runs on the caller's thread.
            handle.job.execute(handle);
        } else {
            synchronized (handle.worker) {
                this.current = handle;
                handle.worker.notify();
            }
        }
    }

    // Cancels the current job
    public final void cancel(Callback callback) {
        if (this.current != null) {
            // Passes the cancel request to the running job's handle; it does nothing when no job
            // is current.
            this.current.cancel();
        }
    }

    /**
     * Static accessor that lets the worker's anonymous class clear the flag; it returns the value
     * that was set.
     */
    public static final boolean setBusy(TaskRunner runner, boolean busy) {
        runner.busy = busy;
        return busy;
    }
}
