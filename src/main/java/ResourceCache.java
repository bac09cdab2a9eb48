/*
 * Caches resources by category in static tables and drives a stepwise loading pass. init reads the
 * per-category id tables, a frame table and a font description table. isLoaded, loadEntry and
 * unloadEntry use those tables to fill or clear names, byte blobs, images and fonts; images and
 * fonts are held by Renderer. start, startWith and reset queue work with Loader and mark the cache
 * dirty. The next hasMore or getCount then takes the pending count and restarts the index, and
 * advance, refresh and trim step, draw and end that pass. init must run before any lookup.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ResourceCache {
   private static int index;
   private static int count;
   private static boolean dirty;
   /**
    * One id table per category, with -1 marking an entry that has no resource. ids[4] is never
    * allocated, because fonts are described in values instead.
    */
   private static int[][] ids = new int[6][];
   private static int[] table;
   private static String[] names;
   /**
    * Slots 0 to 6 hold category 0 entries and slots 7 and 8 hold category 5 entries, matching
    * sizes 7 and 2.
    */
   private static byte[][] blobs;
   private static final int[] sizes;
   private static final int[] baseIds;
   private static int[] values;

   public static void trim() {
      // Once index reaches count the pass is over. Zeroing count makes hasMore false until more
      // work is queued.
      if (index >= count) {
         count = 0;
         Resources.flush();
      }

   }

   public static void advance() {
      Loader.step();
      ++index;
   }

   public static void refresh() {
      ActionStack.drawProgress(index, count);
   }

   public static boolean hasMore() {
      // Work queued since the last check replaces the current pass: count comes from Loader and
      // index restarts at 0.
      if (dirty) {
         dirty = false;
         count = Loader.getPendingCount();
         index = 0;
         Loader.begin();
         Resources.flush();
      }

      if (count > 0) {
         return true;
      } else {
         return false;
      }
   }

   public static int getCount() {
      if (dirty) {
         hasMore();
      }

      return count;
   }

   public static final void reset() {
      Loader.queueAll();
      dirty = true;
   }

   public static final void start(int group) {
      Loader.queueGroup(group);
      dirty = true;
   }

   public static final void startWith(int entry) {
      Loader.queueEntry(4, entry);
      dirty = true;
   }

   public static String getName(int entry) {
      String name;
      int textId;
      if ((name = names[entry]) == null && (textId = ids[1][entry]) != -1) {
         name = Resources.getText(textId);
      }

      return name;
   }

   public static int[] loadIntArray(int id) {
      byte[] bytes;
      if ((bytes = blobs[7]) == null) {
         bytes = Resources.loadBytes(ids[5][0]);
      }

      int[] result = new int[bytes.length >> 2];
      int pos = 0;

      // big-endian 32-bit values
      for(int i = 0; i < bytes.length >> 2; ++i) {
         result[i] = (bytes[pos++] & 255) << 24 | (bytes[pos++] & 255) << 16 | (bytes[pos++] & 255) << 8 | bytes[pos++] & 255;
      }

      return result;
   }

   private static void readInts(int[] target, int resourceId) {
      try {
         DataInputStream in = Resources.openStream(resourceId);
         int length = target.length;

         for(int i = 0; i < length; ++i) {
            target[i] = in.readInt();
         }

         in.close();
      } catch (IOException ex) {
         Util.handleError();
      }

   }

   public static void init() {
      if (table == null) {
         // The null check on table makes repeated calls do nothing.
         readInts(table = new int[96], 65590);
         readInts(values = new int[40], 65595);
         names = new String[158];
         blobs = new byte[9][];
         ensureLoaded(0);
         ensureLoaded(1);
         ensureLoaded(2);
         ensureLoaded(3);
         ensureLoaded(5);
      }
   }

   public static int getFrame(int row, int column, int frame) {
      // table is read as rows of 6 columns, and the entry 6 places further holds that column's
      // limit. Frame 0 starts at first, or at 1 if first is 0. Any other frame steps by one, and
      // reaching the limit returns 0. With first 0 and limit 3: 0 gives 1, 1 gives 2, and 2 gives
      // 0.
      int base = row * 6;
      int first = table[base + column];
      int limit = table[base + column + 6];
      if (frame == 0) {
         if ((frame = first) == 0) {
            ++frame;
         }
      } else {
         ++frame;
      }

      if (frame >= limit) {
         return 0;
      } else {
         return frame;
      }
   }

   public static boolean isValidCategory(int category) {
      if (category != 2 && category != 1 && category != 4 && category != 0 && category != 5) {
         return false;
      } else {
         return true;
      }
   }

   public static boolean isLoaded(int category, int entry) {
      // entries without a resource count as loaded
      if (category != 4 && ids[category][entry] == -1) {
         return true;
      }

      switch(category) {
      case 0:
         if (blobs[entry] != null) {
            return true;
         }
         break;
      case 1:
         if (names[entry] != null) {
            return true;
         }
         break;
      case 2:
         if (Renderer.getImage(entry) != null) {
            return true;
         }
         break;
      case 4:
         return Renderer.hasFont(entry);
      case 5:
         if (blobs[entry + 7] != null) {
            return true;
         }
      }

      return false;
   }

   public static void loadEntry(int category, int entry) {
      switch(category) {
      case 0:
         blobs[entry] = Resources.loadBytes(ids[0][entry]);
         break;
      case 1:
         names[entry] = Resources.getText(ids[1][entry]);
         break;
      case 2:
         Renderer.setImage(entry, Resources.getImage(ids[2][entry]));
         break;
      case 4:
         loadFont: {
            int fontId = entry;
            // values[entry] is an offset into values. A kind-2 record lists stream index, image
            // index, style, spacing and line height in that order. Any other kind, or an
            // IOException while building the font, falls through and leaves the font unset.
            int offset = values[entry];
            int kind = values[offset];
            if (kind == 2) {
               int streamIndex = values[offset + 1];
               int imageIndex = values[offset + 2];
               int style = values[offset + 3];
               int spacing = values[offset + 4];
               int lineHeight = values[offset + 5];
               Image image = Resources.getImage(ids[2][imageIndex]);
               DataInputStream in = Resources.openStream(ids[0][streamIndex]);

               try {
                  // The style word packs the MIDP Font face bits (mask 96), style bits (mask 7)
                  // and size bits (mask 24).
                  Font font = Font.getFont(style & 96, style & 7, style & 24);
                  Renderer.setFont(fontId, new Font2(image, in, font, spacing, lineHeight));
               } catch (IOException ex) {
                  break loadFont;
               }

               return;
            }
         }
      case 3:
      default:
         break;
      case 5:
         blobs[entry + 7] = Resources.loadBytes(ids[5][entry]);
      }

   }

   public static void unloadEntry(int category, int entry) {
      // Fonts and category 3 are not released here.
      switch(category) {
      case 0:
         blobs[entry] = null;
         return;
      case 1:
         names[entry] = null;
         return;
      case 2:
         Renderer.clearImage(entry);
         return;
      case 3:
      default:
         return;
      case 5:
         blobs[entry + 7] = null;
      }

   }

   public static int getIndex(int entry) {
      return ids[3][entry];
   }

   private static void ensureLoaded(int category) {
      if (ids[category] == null) {
         ids[category] = new int[sizes[category]];
         readInts(ids[category], baseIds[category]);
      }

   }

   public static void clearNames() {
      names = null;
      names = new String[158];
   }

   static {
      sizes = new int[]{7, 158, 495, 16, 0, 2};
      baseIds = new int[]{65624, 65623, 65625, 65626, 0, 65627};
   }
}
