/**
 * State 1: shows its message, then closes itself after 3 seconds.
 */
public final class Timer {
	/** Milliseconds the state has been shown; 3000 or more closes it. */
	public static int timeout;
	private static String message;

	/** Entry of the state. */
	public static void enter() {
		timeout = 0;
		message = Resources.getText(252);
	}

	/** One tick (100 ms); pops the state once its time is up. */
	public static void update() {
		// Each update counts 100 ms, so the 30th update pops the state.
		timeout += 100;
		if (timeout >= 3000) {
			ActionStack.pop();
		}
	}

	/** Draws the screen: the message centred. */
	public static void draw() {
		int w = Renderer.getWidth();
		int h = Renderer.getHeight();
		Renderer.setColor(0xFFC080);
		Renderer.fillRect(0, 0, w, h);
		Renderer.setColor(0);
		// >> binds looser than -, so each coordinate is (size - text size) / 2.
		Renderer.drawString(2, message, w - Renderer.stringWidth(2, message) >> 1, h - Renderer.getFontHeight(2) >> 1);
	}
}
