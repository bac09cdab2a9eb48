import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Resource files under src/main/resources (named by id), the texts and settings files, and the
 * phone's record store (one record per store name).
 */
public final class Resources {
	/** Label of each menu action set by setMenuItem; null keeps the default text 210 + action. */
	public static String[] menuItems = new String[32];
	/** Lines of texts.txt, read on first use and dropped by flush. */
	private static String[] texts;

	/** Text id (line id of texts.txt), or null when the line is missing or empty. */
	public static String getText(int id) {
		if (texts == null) {
			texts = readLines("texts.txt");
		}
		return line(texts, id);
	}

	/** Setting slot (line slot of settings.txt), or null when the line is missing or empty. */
	public static String getString(int slot) {
		// Unlike texts, settings.txt is read again on every call.
		return line(readLines("settings.txt"), slot);
	}

	/** The image file id, or null when there is none. */
	public static Image getImage(int id) {
		try {
			// A file is named only by its id, at the root of the class path.
			return Image.createImage("/" + id);
		} catch (IOException e) {
			return null;
		}
	}

	/** All bytes of file id, or null when there is none. */
	public static byte[] loadBytes(int id) {
		return read("/" + id);
	}

	public static DataInputStream openStream(int id) {
		return new DataInputStream(Resources.class.getResourceAsStream("/" + id));
	}

	/** The record of store name, or null when there is none. */
	public static byte[] readRecord(String name) {
		try {
			// With false, a store that does not exist throws RecordStoreNotFoundException. That
			// case returns null without a report.
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				// Record ids start at 1, and each store holds one record.
				return store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			Util.handleError();
		}
		return null;
	}

	/** Stores the first len bytes of data as the record of store name. */
	public static void writeRecord(String name, byte[] data, int len) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				// The first write adds the record, which gets id 1. Later writes replace record 1.
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, len);
				} else {
					store.setRecord(1, data, 0, len);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			Util.handleError();
		}
	}

	/** Drops the cached texts; they are read again when next asked for. */
	public static void flush() {
		texts = null;
	}

	/** Forgets all that is held here: cached texts and menu labels. */
	public static void clearState() {
		flush();
		release();
	}

	/** Drops the menu labels set by setMenuItem. */
	public static void release() {
		menuItems = new String[32];
	}

	/** Makes text textId the label of menu action action. */
	public static void setMenuItem(int action, int textId, int unused) {
		menuItems[action] = getText(textId);
	}

	/** count line breaks (backslash and n), a blank gap under a link's text. */
	public static String getSuffix(int count) {
		String s = "";
		while (count-- > 0) {
			// The literal is a backslash and an n, two characters, not a line feed. getSuffix(2)
			// returns four characters.
			s += "\\n";
		}
		return s;
	}

	private static String line(String[] lines, int n) {
		// An empty line counts as missing, like an index out of range.
		return n < 0 || n >= lines.length || lines[n].length() == 0 ? null : lines[n];
	}

	/** The lines of a UTF-8 file, split at each line feed. */
	private static String[] readLines(String file) {
		try {
			String s = new String(read("/" + file), "UTF-8");
			// There is one line more than there are line feeds. "a\nb\n" gives "a", "b" and "",
			// and line() maps the last one to null.
			int count = 1;
			for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1)) {
				count++;
			}
			String[] lines = new String[count];
			for (int i = 0, start = 0; i < count; i++) {
				int end = s.indexOf('\n', start);
				lines[i] = s.substring(start, end < 0 ? s.length() : end);
				start = end + 1;
			}
			return lines;
		} catch (IOException e) {
			Util.handleError();
			return new String[0];
		}
	}

	private static byte[] read(String path) {
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			Util.handleError();
		}
		// After an IOException this returns the bytes read so far.
		return out.toByteArray();
	}
}
