/**
 * Builds and sorts the finishing order of rows. initOrder resets placeOrder and order to identity
 * and decides which cost table spawnRow uses for each row. spawnRow fills rows 1 onward with
 * random stage scores placed relative to SaveData.records, and rankOrder sorts rows by
 * AnimationDriver.rowValue into LevelController.placeOrder. advance re-sorts, then queues the next
 * stage or saves, and sortByValue sorts by standingPoints into order. initOrder must run first,
 * because it allocates the arrays the others use.
 */
public class Ranking {

	public static int stage;

	/**
	 * Per row, whether spawnRow uses variantCosts instead of baseCosts.
	 */
	private static boolean[] randomized;

	/**
	 * Both cost tables are indexed by LevelController.world, so every world in use needs an entry in each.
	 */
	private static int[] baseCosts = new int[]{ 40000, 100000, 300000, 60000, 120000, 350000,
			42, 60000, 35, 75000, 40, 30 };

	private static int[] variantCosts = new int[]{ 25000, 70000, 200000,
			45000, 90000, 250000, 80, 40000, 75, 45000, 78, 70 };

	public static int[] order;

	public static boolean needsRefresh;

	public static boolean rankDirty;

	public static void initOrder() {
		Ranking.stage = 0;
		LevelController.placeOrder = new int[LevelController.roundCount];
		Ranking.order = new int[LevelController.roundCount];
		for (int i = 0; i < LevelController.roundCount; i++) {
			LevelController.placeOrder[i] = i;
			Ranking.order[i] = i;
		}
		Ranking.rankDirty = false;
		Ranking.randomized = new boolean[LevelController.roundCount];
		for (int i = 0; i < LevelController.roundCount; i++) {
			// Row 0 always stays false; each later row is set when Util.random(2) returns 0.
			if (i > 0 && Util.random(2) == 0) {
				Ranking.randomized[i] = true;
			} else {
				Ranking.randomized[i] = false;
			}
		}
	}

	public static void advance() {
		// Worlds 6, 8, 10 and 11 onward rank highest value first; the rest rank lowest first.
		rankOrder(LevelController.roundCount, (LevelController.world >= 6 && LevelController.world != 7 && LevelController.world != 9));
		if (LevelController.stageIndex < LevelController.stageCount - 1) {
			ActionStack.push(65);
		} else {
			ActionStack.replaceTop(64);
			SaveData.save();
		}
		Ranking.needsRefresh = false;
	}

	/**
	 * Keeps values[0] as given and redraws each later entry from Util.random(18) until it differs
	 * from every earlier entry, values[0] included.
	 */
	public static void fillDistinct(int[] values) {
		for (int i = 1; i < values.length; i++) {
			boolean unique;
			do {
				values[i] = Util.random(18);
				unique = true;
				for (int k = i - 1; k >= 0; k--) {
					if (values[i] == values[k]) {
						unique = false;
						break;
					}
				}
			} while (!unique);
		}
	}

	public static void spawnRow() {
		final int world = LevelController.world;
		final int stageIndex = LevelController.stageIndex;
		// Worlds 6, 8, 10 and 11 compare against a third of the record.
		int stat = SaveData.records[world];
		if (world == 6 || world == 8 || world == 10 || world == 11) {
			stat /= 3;
		}
		// Example for world 0 with a record of 30000: baseLow is -10000, so a non-randomized row
		// scores 40000 - Util.random(10000).
		final int baseLow = stat - baseCosts[world];
		final int variantLow = stat - variantCosts[world];
		final boolean special = (world >= 6 && world != 7 && world != 9);
		for (int row = 1; row < LevelController.roundCount; row++) {
			// Special worlds add a random share of the record minus the cost to the cost; the
			// others subtract a random share of the cost minus the record.
			if (special) {
				if (Ranking.randomized[row]) {
					LevelController.scores[row][stageIndex] = variantCosts[world]
							+ Util.random(variantLow);
				} else {
					LevelController.scores[row][stageIndex] = baseCosts[world]
							+ Util.random(baseLow);
				}
			} else if (Ranking.randomized[row]) {
				LevelController.scores[row][stageIndex] = variantCosts[world]
						- Util.random(-variantLow);
			} else {
				LevelController.scores[row][stageIndex] = baseCosts[world] - Util.random(-baseLow);
			}
		}
		rankOrder(LevelController.roundCount, special);
	}

	/**
	 * Sorts indices by standingPoints, highest first; strict > keeps the lower index first among
	 * ties.
	 */
	public static void sortByValue() {
		// sorted holds values in descending order alongside order. For example, standingPoints 5,
		// 9, 5 give order 1, 0, 2.
		final int[] sorted = new int[LevelController.roundCount];
		Util.fill(sorted, 0, LevelController.roundCount, Integer.MIN_VALUE);
		for (int i = 0; i < LevelController.roundCount; i++) {
			int value = LevelController.standingPoints[i];
			for (int pos = 0; pos < LevelController.roundCount; pos++) {
				if (value > sorted[pos]) {
					for (int shift = LevelController.roundCount - 1; shift > pos; shift--) {
						sorted[shift] = sorted[shift - 1];
						Ranking.order[shift] = Ranking.order[shift - 1];
					}
					sorted[pos] = value;
					Ranking.order[pos] = i;
					break;
				}
			}
		}
	}

	// insertion sort into LevelController.placeOrder; in ascending order non-positive values go last
	public static void rankOrder(int count, boolean descending) {
		// Each row is inserted at the first position it beats, shifting later entries down, so
		// equal values keep earlier rows first.
		final int[] best = new int[count];
		if (descending) {
			Util.fill(best, 0, count, Integer.MIN_VALUE);
			for (int row = 0; row < count; row++) {
				int value = AnimationDriver.rowValue(row);
				for (int pos = 0; pos < count; pos++) {
					if (value > best[pos]) {
						for (int shift = count - 1; shift > pos; shift--) {
							best[shift] = best[shift - 1];
							LevelController.placeOrder[shift] = LevelController.placeOrder[shift - 1];
						}
						best[pos] = value;
						LevelController.placeOrder[pos] = row;
						break;
					}
				}
			}
		} else {
			Util.fill(best, 0, count, Integer.MAX_VALUE);
			for (int row = 0; row < count; row++) {
				int value = AnimationDriver.rowValue(row);
				// Puts non-positive values just below the Integer.MAX_VALUE fill, so those rows
				// are still placed, after every positive one; values 0, 300, 200 give placeOrder
				// 2, 1, 0.
				if (value <= 0) {
					value = Integer.MAX_VALUE - 1;
				}
				for (int pos = 0; pos < count; pos++) {
					if (value < best[pos]) {
						for (int shift = count - 1; shift > pos; shift--) {
							best[shift] = best[shift - 1];
							LevelController.placeOrder[shift] = LevelController.placeOrder[shift - 1];
						}
						best[pos] = value;
						LevelController.placeOrder[pos] = row;
						break;
					}
				}
			}
		}
	}
}
