/*
 * Rounds up by adding one less than the unit before dividing: 1025 bytes give 2 kilobytes, and 1
 * byte gives 1 megabyte.
 */
package app.units;

/**
 * Byte counts in larger units, rounded up (core.size.SizeUtil is this class).
 */
public final class SizeUtil {
	private SizeUtil() {
	}

	public static long toKilobytes(long bytes) {
		return (bytes + 1023) / 1024;
	}

	public static long megabytes(long bytes) {
		return (bytes + (1L << 20) - 1) >> 20;
	}
}
