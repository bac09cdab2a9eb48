/**
 * Order of the levels played over several rounds.
 */
public final class SlotMenu extends Ranking {
  /** Level chosen for each round. */
  public static int[] roundWorlds;
  /** Number of rounds chosen. */
  public static int optionCount;
  /** Whether the current round is the last one. */
  public static boolean lastOption;

  /**
   * Reset the ranking and the per-round data.
   */
  public static void initOrder() {
    Ranking.initOrder();
    lastOption = false;
    Ranking.needsRefresh = true;
    // At most 12 rounds can be ordered.
    roundWorlds = new int[12];
    LevelController.standingPoints = new int[LevelController.roundCount];
    LevelController.competitors = new int[LevelController.roundCount];
    for (int i = 0; i < LevelController.roundCount; i++) {
      // SlotScreen.picks must hold at least roundCount entries.
      LevelController.competitors[i] = SlotScreen.picks[i];
    }
  }

  /**
   * Start the level of the current round.
   *
   * @param push true to push the level, false to replace the top state
   */
  public static void selectOption(boolean push) {
    // world must be 0 to 11 so that 48 + world is a level state. For example, world 3 gives state
    // 51.
    LevelController.world = roundWorlds[Ranking.stage];
    // Pushing keeps the menu below to return to. Replacing drops it.
    if (push) {
      ActionStack.push(48 + LevelController.world);
      return;
    }
    ActionStack.replaceTop(48 + LevelController.world);
  }
}
