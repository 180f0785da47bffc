/*
 * Forwards a job's Callback events to a ProgressTarget and repaints it. A job is bound to the
 * target lazily, on its first update while active is set. onStart clears that binding so each job
 * decides anew, and onEnd hides the target again.
 */
package unnamed;

// Shows what a job reports on the progress box of a DisplayHost
public final class ProgressView implements Callback {

    public ProgressTarget target;
    private boolean active = false;
    // the target this job's progress is shown on, null while nothing is shown
    private ProgressTarget current = null;

    public ProgressView(ProgressTarget target) {
        this.target = target;
    }

    // Whether the next job shows its progress
    public final void setActive(boolean active) {
        this.active = active;
    }

    private ProgressTarget show() {
        // active is checked at every update while nothing is shown, so a job started inactive
        // stays hidden only until active is set.
        if (this.current == null && this.active) {
            this.current = this.target;
            this.current.shown = true;
        }
        return this.current;
    }

    private void update(long bytes, long total, String text) {
        ProgressTarget shownOn = this.show();
        if (shownOn != null) {
            shownOn.bytes = bytes;
            // A negative total, as onBytes and onStatus pass, keeps the previous total; a null
            // text keeps the previous text.
            if (total >= 0L) {
                shownOn.total = total;
            }
            if (text != null) {
                shownOn.text = text;
            }
            shownOn.repaint();
        }
    }

    public final void onStart() {
        this.current = null;
        this.update(0L, 0L, "");
    }

    public final void onBytes(long bytes) {
        this.update(bytes, -1L, null);
    }

    public final void onStatus(long bytes, String message) {
        this.update(bytes, -1L, message);
    }

    public final void onProgress(long bytes, long totalBytes, String description) {
        this.update(bytes, totalBytes, description);
    }

    public final void onEnd() {
        if (this.current != null) {
            this.current.shown = false;
            this.current.repaint();
            this.current = null;
        }
    }
}
