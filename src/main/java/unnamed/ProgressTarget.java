package unnamed;

// What a DisplayHost draws the progress of a job from
public final class ProgressTarget {

    public boolean shown = false;
    public long bytes = 0L;
    public long total = 0L;
    public String text = "";
    private DisplayHost display;

    public ProgressTarget(DisplayHost display) {
        this.display = display;
    }

    public final void repaint() {
        this.display.repaint();
    }
}
