import java.util.Hashtable;

/**
 * One frame of a Sprite: the drawing commands Sprite.paint runs.
 */
public final class Frame {
	/** DirectGraphics wrapper of each Graphics Sprite.paint has flipped on. */
	public static Hashtable graphicsCache = new Hashtable();
	/** {1, x, y, image, flags} draws an image; {0, rgb} sets the colour. */
	int[][] commands;

	/** An empty frame draws nothing; any other gets its commands from parse. */
	Frame(boolean empty) {
		if (empty) {
			commands = new int[0][];
		}
	}

	/**
	 * Reads a command count byte, then each command: a type byte, for type 1 x and y (big-endian
	 * shorts), the image's resource id (big-endian int) and a flags byte, otherwise a 24-bit RGB
	 * colour. shared is not needed here. Returns the position after the frame.
	 */
	int parse(byte[] data, int pos, boolean shared) {
		commands = new int[data[pos++] & 255][];
		for (int i = 0; i < commands.length; i++) {
			int[] cmd;
			// Any type byte other than 1 is read as a colour command.
			if (data[pos++] == 1) {
				cmd = new int[5];
				cmd[0] = 1;
				for (int k = 1; k < 3; k++, pos += 2) {
					// The short cast sign-extends, so bytes FF FE give -2.
					cmd[k] = (short) (data[pos] << 8 | data[pos + 1] & 255);
				}
				for (int k = 0; k < 4; k++) {
					// Four bytes gathered big-endian; e.g. 00 01 00 3E gives 65598.
					cmd[3] = cmd[3] << 8 | data[pos++] & 255;
				}
				// The flags byte sign-extends, so 0x80 and above become negative.
				cmd[4] = data[pos++];
			} else {
				// For example, bytes 12 34 56 give 0x123456.
				cmd = new int[] {0, (data[pos] & 255) << 16 | (data[pos + 1] & 255) << 8 | data[pos + 2] & 255};
				pos += 3;
			}
			commands[i] = cmd;
		}
		return pos;
	}
}
