import java.util.Vector;

/**
 * State 80: a popup text, wrapped and scrollable; confirm or a tap closes it.
 */
public final class Dialog {
	private static Vector lines;
	/** Scroll shown and scroll aimed at, in pixels. */
	private static int scroll;
	private static int target;
	private static int pressY;
	private static int lastY;
	private static boolean pressed;
	private static boolean dragged;

	/** Shows text (a backslash-n breaks the line); kind and flags are not needed here. */
	public static void show(int kind, String text, int flags) {
		// Wraps to the inner width of the box render draws; e.g. w = 240 gives 184, inside a 192
		// px box at x = 24.
		lines = Menu.wrap(text, Renderer.getWidth() * 4 / 5 - 8, null, 2);
		scroll = target = 0;
		pressed = false;
	}

	/** One tick: the scroll eases toward its aim. */
	public static void update() {
		// This moves halfway to the aim each tick. The +1 rounds downward moves up so they land on
		// the aim instead of stalling one short; upward moves already round away because >> floors
		// negatives. For example, 0 toward 10 goes 5, 8, 9, 10.
		scroll += target - scroll + (target > scroll ? 1 : 0) >> 1;
	}

	/** Draws the level below (else a plain background), then the box over it. */
	public static void render() {
		int below = ActionStack.peekAction(1);
		int w = Renderer.getWidth();
		if (below >= 32 && below < 60) {
			LevelController.draw(below);
		} else {
			Renderer.setColor(0xFFC080);
			Renderer.fillRect(0, 0, w, Renderer.getHeight());
		}
		int fh = Renderer.getFontHeight(2);
		int x = w / 10;
		int h = Math.min(lines.size() * fh, maxHeight());
		// Centres the box vertically: (height - h) / 2, since - binds before >>.
		int y = Renderer.getHeight() - h >> 1;
		Renderer.setColor(0x203060);
		Renderer.fillRect(x - 2, y - 6, w - 2 * x + 4, h + 12);
		Renderer.setColor(0xFFFFEE);
		Renderer.fillRect(x, y - 4, w - 2 * x, h + 8);
		// Lines scrolled outside the box are hidden by this clip, which is reset after drawing.
		Renderer.setClip(x, y, w - 2 * x, h);
		Renderer.setColor(0);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			Renderer.drawString(2, line, w - Renderer.stringWidth(2, line) >> 1, y + i * fh - scroll);
		}
		Renderer.setClip(0, 0, w, Renderer.getHeight());
	}

	/** Keys: 50 and 56 scroll, confirm closes. */
	public static void onKey(int eventType, int keyCode) {
		// A confirm press (53) closes the popup, as does a soft-button event (type 3) with button
		// id 0, 1 or 19.
		if (eventType == 0 && keyCode == 53 || eventType == 3 && (keyCode == 0 || keyCode == 1 || keyCode == 19)) {
			ActionStack.pop();
		} else if (eventType == 0 && (keyCode == 50 || keyCode == 56)) {
			scrollBy(keyCode == 50 ? -Renderer.getFontHeight(2) : Renderer.getFontHeight(2));
		}
	}

	/** Pointer: a drag scrolls, a press and release without drag closes. */
	public static void onEvent(int eventType, int penY) {
		if (eventType == 0) {
			pressed = true;
			dragged = false;
			pressY = lastY = penY;
		} else if (eventType == 2) {
			// Once the pen strays more than 3 px from the press, the release no longer closes.
			dragged |= Math.abs(penY - pressY) > 3;
			scrollBy(lastY - penY);
			// A drag follows the pen at once, without easing.
			scroll = target;
			lastY = penY;
		} else if (eventType == 1 && pressed && !dragged) {
			ActionStack.pop();
		}
	}

	private static void scrollBy(int dy) {
		// When the text fits, the upper bound is negative and the max keeps the scroll at 0.
		target = Math.max(0, Math.min(target + dy, lines.size() * Renderer.getFontHeight(2) - maxHeight()));
	}

	/** Height the text may take: the screen less margins and the soft-button bar. */
	private static int maxHeight() {
		return Renderer.getHeight() - 2 * Effects.getButtonHeight() - 16;
	}
}
