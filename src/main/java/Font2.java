import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from an image of glyphs; characters the glyph stream does not list are drawn in
 * the phone's font.
 */
public final class Font2 {
	private final Image image;
	private final Font font;
	private final int spacing;
	private final int lineHeight;
	/** Listed characters, and x, y and width of each in the image (glyphs are lineHeight tall). */
	private final char[] chars;
	private final int[] rects;

	/** The stream holds a short count, then per glyph a char and shorts x, y, width. */
	public Font2(Image image, DataInputStream glyphs, Font font, int spacing, int lineHeight) throws IOException {
		this.image = image;
		this.font = font;
		this.spacing = spacing;
		this.lineHeight = lineHeight;
		// The count is a signed short, so one stream lists at most 32767 glyphs.
		int count = glyphs.readShort();
		chars = new char[count];
		rects = new int[count * 3];
		for (int i = 0; i < count; i++) {
			chars[i] = glyphs.readChar();
			for (int k = 0; k < 3; k++) {
				rects[i * 3 + k] = glyphs.readShort();
			}
		}
		glyphs.close();
	}

	private int find(char c) {
		// A linear search per character; if a char is listed twice, the first entry wins.
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}

	public int getHeight() {
		// The taller of the two fonts, so lines that mix both fit.
		return Math.max(lineHeight, font.getHeight());
	}

	public int charWidth(char c) {
		int i = find(c);
		// Spacing follows every character, so stringWidth includes a trailing gap.
		return (i < 0 ? font.charWidth(c) : rects[i * 3 + 2]) + spacing;
	}

	public int stringWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += charWidth(s.charAt(i));
		}
		return w;
	}

	/** Draws s at x, y placed by a MIDP anchor (HCENTER or RIGHT, VCENTER, BOTTOM or BASELINE). */
	public void draw(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= stringWidth(s) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(s);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= getHeight() >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		} else if ((anchor & Graphics.BASELINE) != 0) {
			// The baseline comes from the phone font, not the glyph image.
			y -= font.getBaselinePosition();
		}
		// The font is set here for drawChar on unlisted characters.
		g.setFont(font);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = find(c);
			if (k < 0) {
				g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				// This copies a width x lineHeight cell with no transform (0).
				g.drawRegion(image, rects[k * 3], rects[k * 3 + 1], rects[k * 3 + 2], lineHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += charWidth(c);
		}
	}
}
