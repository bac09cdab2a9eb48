// Stands in for the Nokia UI API's com.nokia.mid.ui.DirectUtils (no registry serves it): only what Sprite calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
	/** A DirectGraphics over g that draws the flips through MIDP 2.0 drawRegion transforms. */
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// Rotation bits in manipulation are dropped, so only flips are drawn; the Nokia
				// DirectGraphics also applies ROTATE_90, ROTATE_180 and ROTATE_270.
				int flip = manipulation & (FLIP_HORIZONTAL | FLIP_VERTICAL);
				int transform = flip == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR
						: flip == FLIP_VERTICAL ? Sprite.TRANS_MIRROR_ROT180
						: flip != 0 ? Sprite.TRANS_ROT180 : Sprite.TRANS_NONE;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
