public final class StateFlags extends Ranking {
   public static int[] bonusWorlds;
   public static boolean[] flags;
   public static int bonusEvents;
   public static int flagBits;
   static boolean paused;
   public static boolean finished;
   public static boolean bonusStage;
   public static int level;

   public static void initOrder() {
      // LevelController.roundCount is set before Ranking.initOrder runs. LevelController.competitors is then sized from it.
      LevelController.roundCount = 6;
      Ranking.initOrder();
      LevelController.standingPoints = new int[6];
      Ranking.needsRefresh = true;
      (LevelController.competitors = new int[LevelController.roundCount])[0] = SaveData.country;
      Ranking.fillDistinct(LevelController.competitors);
      paused = false;
      finished = false;
      flagBits = 0;
      int result;
      // A history result from 1 to 3 counts as cleared. Otherwise a single mode bit is set: 4 in
      // a bonus stage, 1 otherwise.
      if ((result = SaveData.history[level]) <= 0 || result > 3) {
         if (bonusStage) {
            flagBits |= 4;
         } else {
            flagBits |= 1;
         }
      }

   }
}
