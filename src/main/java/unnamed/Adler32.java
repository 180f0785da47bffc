/*
 * Computes an Adler-32 checksum in steps: update adds bytes to two running sums packed into one
 * int, and getValue returns that int as an unsigned value.
 */
package unnamed;

public final class Adler32 {
	private int adler;

	public Adler32() {
		reset();
	}

	public final void reset() {
		this.adler = 1;
	}

	public final void update(byte[] data, int off, int len) {
		int s1 = this.adler & 0xffff;
		int s2 = this.adler >>> 16;
		
		while (len > 0) {
			// The sums are reduced modulo 65521 after every 3800 bytes, so they can't overflow an
			// int.
			int n = 3800;
			if (n > len) {
				n = len;
			}
			len -= n;
			while (--n >= 0) {
				s1 = s1 + (data[off++] & 0xff);
				s2 = s2 + s1;
			}
			s1 %= 65521;
			s2 %= 65521;
		}

		this.adler = (s2 << 16) | s1;
	}

	public final long getValue() {
		return (long) this.adler & 0xffffffffL;
	}
}
