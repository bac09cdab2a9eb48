public final class StartRoundTask extends Ranking{

   /**
    * Slot 0 of the six rounds is picks[0]; fillDistinct fills the rest.
    */
   public static void initOrder() {
      LevelController.roundCount = 6;
      Ranking.initOrder();
      Ranking.needsRefresh = true;
      (LevelController.competitors = new int[LevelController.roundCount])[0] = SlotScreen.picks[0];
      Ranking.fillDistinct(LevelController.competitors);
   }
}
