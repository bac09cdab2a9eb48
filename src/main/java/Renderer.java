import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central graphics context wrapper for MIDlet rendering.
 * Manages images, fonts, graphics context, and clipping.
 * Keeps a table of sprite rectangles for atlas images.
 */
public final class Renderer {
	// Image slots for ids below 496
    private static Image[] images;
    // Image slots for ids from 496 on
    private static Image[] bigImages;
    // Font slots
    private static Font2[] fonts;
    // Graphics context passed to setGraphics
    private static Graphics graphics;
    // Size passed to setGraphics
    private static int rawWidth;
    private static int rawHeight;
    // Current active graphics context and logical screen size
    private static Graphics activeGraphics;
    private static int width;
    private static int height;
    // Table of sprite rectangles (image ID -> [x, y, w, h])
    private static int[] remapTable;
    // Reusable rectangle buffer for sprite lookups
    private static int[] spriteOffsets;
    // Current clip rect as int[4] = [x, y, width, height]
    private static int[] clipRect = new int[4];
    
    /** Returns the current logical width */
    public static int getWidth() {
        return width;
    }
    
    /** Returns the current logical height */
    public static int getHeight() {
        return height;
    }
    
    /** Sets the current drawing color */
    public static void setColor(int rgb) {
        activeGraphics.setColor(rgb);
    }
    
    /** Fills a rectangle with the current color */
    public static void fillRect(int x, int y, int w, int h) {
        activeGraphics.fillRect(x, y, w, h);
    }

    /** Returns the width of the image. */
    public static int imageWidth(int imageId) {
        // An atlas entry supplies w and h for ids below 495. Otherwise the whole image's size is
        // used.
        if (imageId < 495 && ArrayOps.lookupRect(remapTable, imageId, spriteOffsets)) {
            return spriteOffsets[2];
        }
        return getImage(imageId).getWidth();
    }

    /** Returns the height of the image. */
    public static int imageHeight(int imageId) {
        if (imageId < 495 && ArrayOps.lookupRect(remapTable, imageId, spriteOffsets)) {
            return spriteOffsets[3];
        }
        return getImage(imageId).getHeight();
    }

    public static void drawImage(int imageId, int dx, int dy) {
        // The table's x and y only shift where the image is drawn. The whole image is still drawn,
        // not cut to w by h.
        if (imageId < 495 && ArrayOps.lookupRect(remapTable, imageId, spriteOffsets)) {
            dx += spriteOffsets[0];
            dy += spriteOffsets[1];
        }
        Image i = getImage(imageId);
        // In MIDP an anchor of 0 is treated as TOP | LEFT.
        activeGraphics.drawImage(i, dx, dy, 0);
    }
    
    /** Returns the height of the font. */
    public static int getFontHeight(int fontId) {
        return fonts[fontId].getHeight();
    }
    
    /** Returns the width of a font char. */
    public static int charWidth(int fontId, char ch) {
        return fonts[fontId].charWidth(ch);
    }
    
    /** Returns the width of a font string. */
    public static int stringWidth(int fontId, String str) {
        return fonts[fontId].stringWidth(str);
    }
    
    public static void drawString(int fontId, String str, int x, int y) {
        // x and y give the top-left corner of the text.
        fonts[fontId].draw(activeGraphics, str, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /** Returns the x origin of the clip rectangle */
    public static int getClipX() {
        return clipRect[0];
    }
    
    /** Returns the y origin of the clip rectangle */
    public static int getClipY() {
        return clipRect[1];
    }

    /** Returns the width of the clip rectangle */
    public static int getClipWidth() {
        return clipRect[2];
    }

    /** Returns the height of the clip rectangle */
    public static int getClipHeight() {
        return clipRect[3];
    }
    
    /** Sets the clip rectangle */
    public static void setClip(int x, int y, int w, int h) {
        // Cached so the getClip methods answer without querying the Graphics object.
        clipRect[0] = x;
        clipRect[1] = y;
        clipRect[2] = w;
        clipRect[3] = h;
        activeGraphics.setClip(x, y, w, h);
    }
    
    protected static Image getImage(int imageId) {
        // bigImages holds one slot, so ids above 496 throw ArrayIndexOutOfBoundsException.
        if (imageId >= 496) {
            return bigImages[imageId - 496];
        }
        return images[imageId];
    }
    
    public static void init(int w, int h) {
        // Only the first call takes effect. Later calls do not update width or height; setGraphics
        // does that.
        if (Renderer.images != null) {
            return;
        }
        Renderer.images = new Image[496];
        Renderer.width = w;
        Renderer.height = h;
        Renderer.bigImages = new Image[1];
        Renderer.fonts = new Font2[6];
        
        spriteOffsets = new int[4];

        // Records of five values: key followed by x, y, w, h
        int[] remapData = ResourceCache.loadIntArray(0);
        // The record count times 4 is passed as the table size.
        remapTable = ArrayOps.newTable(4, remapData.length / 5 << 2);
        int pos = 0;
        while (pos < remapData.length) {
            int key = remapData[pos++];
            for (int i = 0; i < 4; i++) {
                // The cast keeps the low 16 bits, sign-extended; for example, 65535 becomes -1.
                // Keys are not cast.
                spriteOffsets[i] = (short) remapData[pos++];
            }
            // spriteOffsets doubles as the rectangle buffer here and in every lookup, so each
            // lookup overwrites it.
            ArrayOps.storeRect(remapTable, key, spriteOffsets);
        }
    }
    
    /** Sets an image */
    public static void setImage(int imageId, Image img) {
        Renderer.images[imageId] = img;
    }
    
    /** Removes an image */
    public static void clearImage(int imageId) {
        Renderer.images[imageId] = null;
    }
    
    /** Sets a font */
    public static void setFont(int fontId, Font2 f) {
        Renderer.fonts[fontId] = f;
    }
    
    /** Sets the graphics context */
    public static void setGraphics(Graphics g, int graphicsWidth, int graphicsHeight) {
        Renderer.graphics = g;
        Renderer.rawWidth = graphicsWidth;
        Renderer.rawHeight = graphicsHeight;
        Renderer.activeGraphics = Renderer.graphics;
        Renderer.width = Renderer.rawWidth;
        Renderer.height = Renderer.rawHeight;        
        // A new context resets the clip to the full surface.
        Renderer.clipRect[0] = 0;
        Renderer.clipRect[1] = 0;
        Renderer.clipRect[2] = Renderer.width;
        Renderer.clipRect[3] = Renderer.height;
        Renderer.activeGraphics.setClip(Renderer.clipRect[0], Renderer.clipRect[1], Renderer.clipRect[2], Renderer.clipRect[3]);        
    }
    
    public static boolean hasFont(int fontId) {
        if (Renderer.fonts[fontId] != null) {
            return true;
        }
        return false;
    }
    public static Font2 getFont(int fontId) {
        return Renderer.fonts[fontId];
    }
}
