/*
 * Declares a named, sized target that can be written to, read back into a buffer and closed.
 */
package unnamed;

public interface ChunkSink {
	public abstract String getName();
	public abstract int getSize();
	public abstract void write(byte[] buffer, int start, int length);
	public abstract int read(byte[] buffer, int start);
	public abstract void close();
}
