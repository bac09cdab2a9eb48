import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Images of the sprites, loaded on first use and kept until reset.
 */
public final class ImageStore {
	private static Hashtable images = new Hashtable();

	/** The image of resource id index (a frame command's image). */
	public static Image get(int index) {
		// Each id is loaded once and reused until reset.
		Image image = (Image) images.get(index);
		if (image == null) {
			images.put(index, image = Resources.getImage(index));
		}
		return image;
	}

	/** Drops every kept image (a sprite that shares none is loading). */
	public static void reset() {
		images.clear();
	}
}
