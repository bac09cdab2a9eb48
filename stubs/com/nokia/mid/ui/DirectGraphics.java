// Stands in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics (no registry serves it): only what Sprite calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Only the two flips and drawImage; the Nokia interface also has rotation constants and further
 * drawing methods.
 */
public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;

	/** Draws img flipped as manipulation says (FLIP_HORIZONTAL, FLIP_VERTICAL or both). */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
