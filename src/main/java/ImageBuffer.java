import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image with pixel buffers and palette data.
 */
public final class ImageBuffer {
	/** Underlying image */
	Image image;
	
	/** Graphics context for drawing into the image */
	Graphics graphics;
	
	/** Dirty flag */
	boolean dirty;
	
	/** 
	 * Nine pixel buffers; buffer 8 is used when colors[0] is the sentinel 0xFF808080.
	 */
	int[][] buffers = new int[9][];
	
	int bufferSize;
	
	/** Width of the image in pixels */
	int width;
	
	/** Height of the image in pixels */
	int height;
	
	int offset;
	
	/**
	 * Palette colors; colors[0] == -8355712 (0xFF808080) selects buffer 8.
	 */
	int[] colors = new int[6];
	
	int[] pixels;
	
	int frameIndex;
	
	int lastX;
	
	int[] palette;
	
	int[] indices;
	
	int tileX;
	
	int tileY;
	
	int tileCount;
	
	Image backBuffer;
	
	/** Scratch buffer shared by all instances */
	static int[] scratch;

	/** Allocates buffer which if it is missing or too small; returns true when allocated. */
	final boolean ensureBuffer(int which, int size, boolean hasStaticColors) {
		// Grows only when the buffer is missing or too small, never shrinks, and keeps the
		// existing contents when no allocation happens.
		if (buffers[which] == null || size > buffers[which].length) {
			if (hasStaticColors) {
				// Adds 20% headroom; for example, 1000 becomes 1200. 120 * size overflows int
				// above 17,895,697.
				size = 120 * size / 100;
			}
			buffers[which] = new int[size];
			return true;
		}
		return false;
	}

	final int[] getActiveBuffer() {
		// Only this sentinel colour switches reads to buffer 8.
		if (colors[0] != -8355712) {
			return buffers[0];
		}
		return buffers[8];
	}
}
