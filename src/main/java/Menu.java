import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of a title and rows of text, images and selectable items, drawn in the phone's own font
 * (it shows before the game's fonts load).
 */
public final class Menu {
	/** Action of each row: 0 for plain text, any other makes the row a selectable item. */
	public int[] actions;
	/** Height of each row; a value set before layout is a minimum. */
	public int[] rowHeights;
	private String title;
	private Image icon;
	private String[] texts;
	private Image[][] images;
	/** Wrapped text of each row (layout). */
	private Vector[] lines;
	private int titleHeight;
	/** Height of the rows below the title, and of the screen they scroll in. */
	private int total;
	private int view;
	private int cursor = -1;
	private int scroll;

	/** rows rows, one more for an image when imageFlag is 1; columns is always 1. */
	public void init(int columns, int rows, int imageFlag) {
		int n = rows + imageFlag;
		// actions always has at least two entries, even for fewer rows.
		actions = new int[Math.max(n, 2)];
		rowHeights = new int[n];
		texts = new String[n];
		images = new Image[n][];
		lines = new Vector[n];
	}

	/** Sets the title: label and icon, either may be null. */
	public void addItem(String label, Image icon, int kind) {
		title = label;
		this.icon = icon;
	}

	/** Sets the text and the images of a row. */
	public void addLine(int row, int kind, String text, Image[] images, int flags) {
		texts[row] = text;
		this.images[row] = images;
	}

	/**
	 * Wraps each row to width and works out the row heights. A selectable row with no text shows the
	 * label of its action. flag is not needed here.
	 */
	public void layout(int width, int height, boolean flag) {
		Font f = font();
		// The title height is 0 with neither label nor icon; otherwise the taller of font and icon
		// plus 4 px.
		titleHeight = title == null && icon == null ? 0 : Math.max(f.getHeight(), icon == null ? 0 : icon.getHeight()) + 4;
		view = height - titleHeight;
		total = 0;
		for (int r = 0; r < texts.length; r++) {
			int a = actions[r];
			// A selectable row with no text falls back to menuItems[action], then to text 210 +
			// action.
			String text = texts[r] != null || a == 0 ? texts[r]
					: Resources.menuItems[a] != null ? Resources.menuItems[a] : Resources.getText(210 + a);
			lines[r] = wrap(text, width - 8, f, 0);
			int h = lines[r].size() * f.getHeight() + imageHeight(r);
			// A row with no lines or images stays at its preset height; others get 4 px padding.
			rowHeights[r] = Math.max(rowHeights[r], h > 0 ? h + 4 : 0);
			total += rowHeights[r];
		}
	}

	/** Puts the cursor on the first selectable row and scrolls to the top. */
	public void enter() {
		scroll = 0;
		// The cursor stays -1 when no row is selectable, and 50 or 56 then only scroll.
		cursor = next(-1, 1);
	}

	/**
	 * Game key code: 50 and 56 move the cursor, or scroll when no selectable row lies that way;
	 * 53 answers {row, action} of the cursor row. Anything else (-7 too) answers null.
	 */
	public int[] handleInput(int code) {
		if (code == 53 && cursor >= 0) {
			return new int[] {cursor, actions[cursor]};
		}
		if (code == 50 || code == 56) {
			int step = code == 50 ? -1 : 1;
			int r = cursor < 0 ? -1 : next(cursor, step);
			if (r < 0) {
				scroll += step * font().getHeight();
			} else {
				cursor = r;
				int top = 0;
				// top is the sum of the row heights above the cursor.
				while (--r >= 0) {
					top += rowHeights[r];
				}
				if (top < scroll || top + rowHeights[cursor] > scroll + view) {
					// The row comes to rest at the bottom of the view; a row taller than the view
					// is shown from its top.
					scroll = Math.min(top, top + rowHeights[cursor] - view);
				}
			}
			// The max is applied last, so content shorter than the view stays at scroll 0.
			scroll = Math.max(0, Math.min(scroll, total - view));
		}
		return null;
	}

	/** Draws the menu over the whole width by height. */
	public void paint(Graphics g, int width, int height) {
		Font f = font();
		int fh = f.getHeight();
		g.setClip(0, 0, width, height);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		if (titleHeight > 0) {
			g.setColor(0x203060);
			g.fillRect(0, 0, width, titleHeight);
			int x = 4;
			if (icon != null) {
				g.drawImage(icon, x, titleHeight - icon.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
				x += icon.getWidth() + 4;
			}
			if (title != null) {
				g.setColor(0xFFFFFF);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				// Centred with the plain font's height although the title is drawn bold.
				g.drawString(title, x, titleHeight - fh >> 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Scrolled rows are clipped below the title so they never cover it.
		g.setClip(0, titleHeight, width, height - titleHeight);
		g.setFont(f);
		int y = titleHeight - scroll;
		for (int r = 0; r < texts.length; y += rowHeights[r++]) {
			if (r == cursor) {
				g.setColor(0xFFCC22);
				g.fillRect(0, y, width, rowHeights[r]);
			}
			int ty = y + 2;
			if (images[r] != null) {
				// Centres the image strip; e.g. width 100 with two 20 px images starts at (102 -
				// 44) / 2 = 29.
				int x = width + 2;
				for (int i = 0; i < images[r].length; i++) {
					x -= images[r][i].getWidth() + 2;
				}
				x >>= 1;
				for (int i = 0; i < images[r].length; x += images[r][i++].getWidth() + 2) {
					g.drawImage(images[r][i], x, ty, Graphics.TOP | Graphics.LEFT);
				}
				ty += imageHeight(r);
			}
			g.setColor(0);
			for (int i = 0; i < lines[r].size(); i++, ty += fh) {
				g.drawString((String) lines[r].elementAt(i), width >> 1, ty, Graphics.TOP | Graphics.HCENTER);
			}
		}
		g.setClip(0, 0, width, height);
	}

	/** The first selectable row after from, going by step, or -1. */
	private int next(int from, int step) {
		for (int r = from + step; r >= 0 && r < texts.length; r += step) {
			if (actions[r] != 0) {
				return r;
			}
		}
		return -1;
	}

	private int imageHeight(int row) {
		int h = 0;
		for (int i = 0; images[row] != null && i < images[row].length; i++) {
			h = Math.max(h, images[row][i].getHeight());
		}
		return h;
	}

	private static Font font() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Splits text into lines no wider than width, breaking at spaces and at each line feed or
	 * backslash-n; with a null font it measures in Renderer's font fontId. A null text gives no lines.
	 */
	static Vector wrap(String text, int width, Font font, int fontId) {
		Vector lines = new Vector();
		// Skips the break: 1 char for a line feed, 2 for the backslash-n pair.
		for (int start = 0, end; text != null; start = end + (text.charAt(end) == '\n' ? 1 : 2)) {
			end = text.indexOf("\\n", start);
			int feed = text.indexOf('\n', start);
			// Whichever break comes first ends the line.
			if (feed >= 0 && (end < 0 || feed < end)) {
				end = feed;
			}
			String part = text.substring(start, end < 0 ? text.length() : end);
			String line = null;
			// Consecutive spaces give empty words, which keep extra spaces in the line.
			for (int p = 0, q; p < part.length(); p = q + 1) {
				q = part.indexOf(' ', p);
				if (q < 0) {
					q = part.length();
				}
				String word = part.substring(p, q);
				String longer = line == null ? word : line + " " + word;
				// A single word wider than width is kept whole on its own line.
				if (line != null && (font != null ? font.stringWidth(longer) : Renderer.stringWidth(fontId, longer)) > width) {
					lines.addElement(line);
					longer = word;
				}
				line = longer;
			}
			// An empty part still adds "", so consecutive breaks keep blank lines.
			lines.addElement(line == null ? "" : line);
			if (end < 0) {
				break;
			}
		}
		return lines;
	}
}
