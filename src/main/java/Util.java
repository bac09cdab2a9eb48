import java.util.Random;

/**
 * Random numbers, array helpers, the saved record and the purchase check.
 */
public final class Util {
	/** Set only by a test's own call; no main code sets it. */
	static boolean fullVersion;
	/** Record store of the saved game. */
	private static final String SAVE = "save";
	/**
	 * One generator serves every caller.
	 */
	private static final Random random = new Random();
	/** Copies of loaded records, by slot. */
	private static byte[][] records = new byte[1][];

	/** 0 to n - 1; 0 when n is 0 or less. */
	public static int random(int n) {
		// A bound of 0 or less returns 0 and never throws.
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** Sets a[from] to a[from + count - 1] to v. */
	public static void fill(int[] a, int from, int count, int v) {
		// Only the given range is written. It must lie within a.
		for (int i = from; i < from + count; i++) {
			a[i] = v;
		}
	}

	public static void copy(Object src, int srcPos, Object dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	/** The saved record, or null when nothing was saved yet. */
	public static byte[] loadSave() {
		return Resources.readRecord(SAVE);
	}

	public static void saveRecord(byte[] data) {
		// The whole array is written as the record.
		Resources.writeRecord(SAVE, data, data.length);
	}

	/** Keeps the record that was loaded in full as the copy of slot. */
	public static void keepRecord(int slot, byte[] data) {
		// slot must be 0, since records has one entry. The copy is unaffected by later changes to
		// data.
		copy(data, 0, records[slot] = new byte[data.length], 0, data.length);
	}

	/** A read failed: there is nothing to recover, so it is only reported. */
	public static void handleError() {
		new Exception("read failed").printStackTrace();
	}

	/** Purchase check: false, the game is unpaid. */
	public static boolean isFullVersion() {
		return fullVersion;
	}
}
