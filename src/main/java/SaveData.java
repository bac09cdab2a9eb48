/*
 * Holds the player's persistent progress and moves it to and from a saved byte record.
 * initDefaults resets every field. load calls initDefaults, then overlays the saved values in a
 * fixed order and recomputes which StateFlags entries are open. save writes the same fields in the
 * same order. Because initDefaults replaces StateFlags.flags, loading discards any flags set
 * earlier.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveData {
   public static int country;
   /**
    * Only the first three entries start open.
    */
   private static boolean[] initialFlags = new boolean[]{true, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
   public static int[] records;
   private static int[] defaults;
   public static int shownPopups;
   public static int[] history;
   public static int[] bests;

   public static void initDefaults() {
      records = new int[12];
      bests = new int[12];
      history = new int[20];
      StateFlags.flags = new boolean[20];
      country = -1;
      Util.copy(initialFlags, 0, StateFlags.flags, 0, 20);
      shownPopups = 0;
      Util.copy(defaults, 0, records, 0, 12);
      // A best of -1 marks an entry with no result yet.
      Util.fill(bests, 0, 12, -1);
   }

   public static void load() {
      try {
         SaveData.initDefaults();
         byte[] data;
         // With no stored record, load leaves the defaults in place.
         if ((data = Util.loadSave()) != null) {
            // The layout must match save(): 12 records, 12 bests, 20 history, country,
            // shownPopups, which is 46 ints or 184 bytes. A short record throws EOFException, which is silently
            // ignored. The fields read before that point stay overwritten and the rest keep their
            // defaults.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            int i;
            for(i = 0; i < 12; ++i) {
               records[i] = in.readInt();
            }

            for(i = 0; i < 12; ++i) {
               bests[i] = in.readInt();
            }

            for(i = 0; i < 20; ++i) {
               history[i] = in.readInt();
            }

            i = 3;

            while(true) {
               if (i >= 20) {
                  country = in.readInt();
                  shownPopups = in.readInt();
                  in.close();
                  // Util.keepRecord is reached only after the whole layout has been read.
                  Util.keepRecord(0, data);
                  break;
               }

               int result;
               // The full version opens every entry from index 3 on, whatever the history.
               if (Util.isFullVersion()) {
                  StateFlags.flags[i] = true;
               } else {
                  // every fourth entry opens once the three before it are cleared
                  if ((i + 1) % 4 == 0) {
                     // For i = 7 this checks history[4] to history[6], and each must be from 1 to
                     // 3.
                     int cleared = 0;

                     for(int back = 1; back <= 3; ++back) {
                        if ((result = history[i - back]) > 0 && result <= 3) {
                           ++cleared;
                        }
                     }

                     StateFlags.flags[i] = cleared == 3;
                     ++i;
                     continue;
                  }

                  // the other entries follow the fourth entry of their group
                  result = history[((i + 1) / 4 << 2) - 1];
                  // For i = 4, 5 and 6 the index is ((i + 1) / 4 << 2) - 1 = 3, so they open when
                  // history[3] is from 1 to 3.
                  boolean[] flags = StateFlags.flags;
                  if (result > 0 && result <= 3) {
                     flags[i] = true;
                  } else {
                     flags[i] = false;
                  }
               }

               ++i;
            }

            return;
         }
      } catch (IOException ex) {
      }

   }

   public static void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);

         int i;
         for(i = 0; i < 12; ++i) {
            out.writeInt(records[i]);
         }

         for(i = 0; i < 12; ++i) {
            out.writeInt(bests[i]);
         }

         for(i = 0; i < 20; ++i) {
            out.writeInt(history[i]);
         }

         out.writeInt(country);
         out.writeInt(shownPopups);
         out.close();
         // An IOException ends save without any report to the caller.
         Util.saveRecord(bytes.toByteArray());
      } catch (IOException ex) {
      }

   }

   static {
      defaults = new int[]{13000, 48000, 135000, 30000, 58000, 175000, 275, 30000, 260, 35000, 250, 245};
   }
}
