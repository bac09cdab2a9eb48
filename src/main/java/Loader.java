import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads what the states ask for and releases what they no longer ask for, one entry per step,
 * through ResourceCache. A group's list is the category 0 blob ResourceCache.getIndex(group):
 * records of three ints, category, first entry and entry count.
 */
public final class Loader {
	/** Entries per category: 0 blobs, 1 names, 2 images, 3 indices (nothing to load), 4 fonts, 5 blobs. */
	private static final int[] SIZES = {7, 158, 495, 0, 6, 2};
	/** Entries asked for since the last queueAll. */
	private static boolean[][] wanted = new boolean[6][];
	/** Entries loaded here and not yet released. */
	private static boolean[][] held = new boolean[6][];
	/** Where step goes on looking. */
	private static int category;
	private static int entry;

	static {
		for (int c = 0; c < 6; c++) {
			// held outlives queueAll; only wanted is reset.
			held[c] = new boolean[SIZES[c]];
		}
		queueAll();
	}

	/** Marks everything loaded for release: nothing is asked for until queued again. */
	public static void queueAll() {
		for (int c = 0; c < 6; c++) {
			// After this, every entry held here is pending release until queued again.
			wanted[c] = new boolean[SIZES[c]];
		}
	}

	public static void queueGroup(int group) {
		try {
			DataInputStream in = Resources.openStream(65624);
			// The stream starts with one int per index; e.g. index 3 skips 12 bytes. That int
			// names the blob of the list.
			in.skipBytes(ResourceCache.getIndex(group) << 2);
			byte[] list = Resources.loadBytes(in.readInt());
			in.close();
			in = new DataInputStream(new ByteArrayInputStream(list));
			// Each record is three 4-byte ints, 12 bytes.
			for (int n = list.length / 12; n > 0; n--) {
				int c = in.readInt();
				int first = in.readInt();
				// Marks first to first + count - 1; e.g. first 10, count 3 marks 10, 11 and 12. A
				// count of 0 marks none.
				for (int e = first + in.readInt() - 1; e >= first; e--) {
					wanted[c][e] = true;
				}
			}
		} catch (IOException e) {
			Util.handleError();
		}
	}

	public static void queueEntry(int category, int entry) {
		wanted[category][entry] = true;
	}

	/** Loads and releases still to do. */
	public static int getPendingCount() {
		int count = 0;
		for (int c = 0; c < 6; c++) {
			for (int e = 0; e < SIZES[c]; e++) {
				if (isPending(c, e)) {
					count++;
				}
			}
		}
		return count;
	}

	public static void begin() {
		category = 0;
		entry = 0;
	}

	/** Loads or releases the next pending entry. */
	public static void step() {
		for (; category < 6; category++, entry = 0) {
			for (; entry < SIZES[category]; entry++) {
				if (isPending(category, entry)) {
					boolean load = wanted[category][entry];
					held[category][entry] = load;
					if (load) {
						ResourceCache.loadEntry(category, entry);
					} else {
						ResourceCache.unloadEntry(category, entry);
					}
					// Resumes after this entry on the next call; begin restarts from the start.
					entry++;
					return;
				}
			}
		}
	}

	/** Asked for and not loaded, or loaded here and no longer asked for. */
	private static boolean isPending(int c, int e) {
		// A wanted entry already loaded by someone else is not pending, and is not counted as held
		// here.
		return wanted[c][e] ? !ResourceCache.isLoaded(c, e) : held[c][e];
	}
}
