/*
 * Loads a frame animation from a resource byte array and paints the frame whose start time has
 * been reached. The constructor reads an 8-byte header, one type byte per frame, then durations
 * turned into cumulative start times. It then parses each type-255 frame through Frame.parse, and
 * other type values reuse the Frame at that index. paint finds the frame for a time, offsets by
 * the origin and runs the frame's commands, drawing images or setting the color.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	Frame[] frames;

	byte[] frameTypes;

	int originX;

	int originY;

	int width;

	int height;

	boolean looping;

	int[] frameDurations;

	int[] frameStarts;

	/**
	 * An id of -1 builds a single Frame(true) held forever without loading anything; otherwise the
	 * image store is reset unless shared is set.
	 */
	public Sprite(int id, boolean shared) {
		if (id == -1) {
			this.frames = new Frame[1];
			this.frames[0] = new Frame(true);
			this.frameTypes = new byte[]{ 0 };
			this.frameDurations = new int[]{ Integer.MAX_VALUE };
			this.frameStarts = new int[1];
		} else {
			if (!shared) {
				ImageStore.reset();
			}
			final byte[] data = Resources.loadBytes(id);
			// flag bit 1 clear: frame durations are stored in one byte each
			final boolean hasShortFrames = (data[0] & 2) == 0;
			final int frameCount;
			frameDurations = new int[frameCount = data[1] & 255];
			frameStarts = new int[frameCount];
			frames = new Frame[frameCount];
			frameTypes = new byte[frameCount];
			looping = data[2] == 1;
			// Header: byte 0 holds flags, byte 1 the frame count, byte 2 the looping flag, bytes 4
			// and 5 the signed origin, and bytes 6 and 7 the unsigned size.
			int pos = 8;
			originX = data[4];
			originY = data[5];
			width = data[6] & 255;
			height = data[7] & 255;
			for (int i = 0; i < frameCount; i++) {
				frameTypes[i] = data[pos++];
				if ((frameTypes[i] & 255) == 255) {
					frames[i] = new Frame(false);
				}
			}
			int start = 0;
			for (int i = 0; i < frameCount; i++) {
				int duration;
				if (hasShortFrames) {
					duration = data[pos++] & 255;
				} else {
					// Two-byte durations are big-endian.
					duration = (data[pos++] & 255) << 8 | data[pos++] & 255;
				}
				// A zero duration holds that frame indefinitely.
				if (duration == 0) {
					duration = Integer.MAX_VALUE;
				}
				frameDurations[i] = duration;
				// Start times accumulate: durations 100, 200, 50 give starts 0, 100, 300.
				frameStarts[i] = start;
				start += duration;
			}
			pos++;
			for (int i = 0; i < frameCount; i++) {
				if ((frameTypes[i] & 255) == 255) {
					// Frame.parse returns the position after its frame, so type-255 frames are
					// read in index order.
					pos = frames[i].parse(data, pos, shared);
				}
			}
			// any other type value refers to the frame at that index
			for (int i = 0; i < frameCount; i++) {
				int type;
				if ((type = frameTypes[i] & 255) != 255) {
					frames[i] = frames[type];
				}
			}
		}
	}

	public final void paint(Graphics g, int x, int y, int time) {
		final Frame frame = frames[frameIndexForTime(time)];
		final int px = x - originX;
		final int py = y - originY;
		DirectGraphics dg = null;
		for (int i = 0; i < frame.commands.length; i++) {
			int[] cmd;
			if ((cmd = frame.commands[i])[0] == 1) {
				final int dstX = cmd[1] + px;
				final int dstY = cmd[2] + py;
				final int imageIndex = cmd[3];
				final int flags = cmd[4];
				final Image image = ImageStore.get(imageIndex);
				// Bit 0 flips horizontally and bit 1 vertically. Flipped images go through the
				// Nokia DirectGraphics, fetched at most once per paint and cached per Graphics in
				// Frame.graphicsCache.
				if (flags != 0) {
					int mode = 0;
					if ((flags & 1) != 0) {
						mode = DirectGraphics.FLIP_HORIZONTAL;
					}
					if ((flags & 2) != 0) {
						mode |= DirectGraphics.FLIP_VERTICAL;
					}
					if (dg == null && (dg = (DirectGraphics) Frame.graphicsCache.get(g)) == null) {
						dg = DirectUtils.getDirectGraphics(g);
						Frame.graphicsCache.put(g, dg);
					}
					dg.drawImage(image, dstX, dstY, Graphics.TOP
							| Graphics.LEFT, mode);
				} else {
					g.drawImage(image, dstX, dstY, Graphics.TOP
							| Graphics.LEFT);
				}
			} else {
				// Any command whose first entry is not 1 sets the color from cmd[1].
				g.setColor(cmd[1]);
			}
		}
	}

	// last frame whose start time has been reached
	private int frameIndexForTime(int time) {
		// With starts 0, 100, 300, time 150 gives frame 1, and any time from 300 on gives the last
		// frame; looping is not applied here.
		int search = frameDurations.length;
		while (--search >= 0) {
			if (time >= frameStarts[search]) {
				return search;
			}
		}
		return -1;
	}
}
