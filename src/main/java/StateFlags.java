public final class StateFlags extends GameMode {
   public static int[] scores;
   public static boolean[] flags;
   public static int lives;
   public static int flagBits;
   static boolean paused;
   public static boolean finished;
   public static boolean hardMode;
   public static int level;

   public static void initOrder() {
      // Round.size is set before GameMode.initOrder runs. Round.order is then sized from it.
      Round.size = 6;
      GameMode.initOrder();
      Round.results = new int[6];
      GameMode.active = true;
      (Round.order = new int[Round.size])[0] = SaveData.score;
      GameMode.fillDistinct(Round.order);
      paused = false;
      finished = false;
      flagBits = 0;
      int result;
      // A history result from 1 to 3 counts as cleared. Otherwise a single mode bit is set: 4 in
      // hard mode, 1 otherwise.
      if ((result = SaveData.history[level]) <= 0 || result > 3) {
         if (hardMode) {
            flagBits |= 4;
         } else {
            flagBits |= 1;
         }
      }

   }
}
