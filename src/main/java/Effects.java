import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sounds of the states (MIDP media API) and the soft-button bar.
 */
public final class Effects {
	/** Button ids of the soft keys: [0] left, [1] right; buttonCount of them are set. */
	public static int[] buttons = new int[2];
	public static int buttonCount;
	/** 0 while the loading progress shows (the bar is hidden); any other value shows it. */
	public static int layer = 1;
	private static Player player;

	/** Plays sound id when sound is on; every sound is resource 65598. Media failures are ignored. */
	public static void play(int id) {
		if (!KeyHandler.soundOn) {
			return;
		}
		stopAll();
		try {
			// The player before is closed first, so at most one sound is held at a time.
			player = Manager.createPlayer(Effects.class.getResourceAsStream("/65598"), "audio/x-wav");
			player.start();
		} catch (Exception e) {
		}
	}

	/** Stops and frees the sound that plays (one at a time). */
	public static void stopAll() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	/** Skips the current sound (key 9). */
	public static void skip() {
		stopAll();
	}

	/** The stack was emptied: stop the sound and drop the buttons. */
	public static void clear() {
		stopAll();
		clearButtons();
	}

	/** A state change: stop the sound and show the bar again. */
	public static void refresh() {
		stopAll();
		layer = 1;
	}

	public static void clearButtons() {
		buttonCount = 0;
	}

	/** The first button added goes to the left soft key, the second to the right. */
	public static void addButton(int id) {
		// buttons has room for two ids; clearButtons resets the count so the next add goes to the
		// left key.
		buttons[buttonCount++] = id;
	}

	public static void setLayer(int layer) {
		Effects.layer = layer;
	}

	/** Height of the soft-button bar. */
	public static int getButtonHeight() {
		// The small system font's height plus 4 px of padding. Dialog and GameCanvas use this for
		// margins and hit tests.
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 4;
	}

	/** Draws the bar at the bottom of the screen: label 210 + id of each button. */
	public static void drawButtons() {
		// The bar is hidden while layer is 0 or no button is set.
		if (layer == 0 || buttonCount == 0) {
			return;
		}
		int w = Renderer.getWidth();
		int h = getButtonHeight();
		int y = Renderer.getHeight() - h;
		Renderer.setClip(0, 0, w, Renderer.getHeight());
		Renderer.setColor(0x203060);
		Renderer.fillRect(0, y, w, h);
		Renderer.setColor(0xFFFFFF);
		// Centres the labels vertically: y + (h - fontHeight) / 2.
		y += h - Renderer.getFontHeight(2) >> 1;
		for (int i = 0; i < buttonCount; i++) {
			String label = Resources.getText(210 + buttons[i]);
			// The first label sits 2 px from the left edge; the second is right-aligned 2 px from
			// the right edge.
			Renderer.drawString(2, label, i == 0 ? 2 : w - 2 - Renderer.stringWidth(2, label), y);
		}
	}
}
