import static org.junit.Assert.*;

import org.junit.Test;

public class RankingTest {
	/**
	 * Every row needs as many stages as the first, and at least one row is needed.
	 */
	private static void rows(int level, int[]... scores) {
		LevelController.levelId = level;
		LevelController.roundCount = scores.length;
		LevelController.stageCount = scores[0].length;
		LevelController.scores = scores;
		LevelController.placeOrder = new int[scores.length];
	}

	/** Times: fastest first, a tie in row order, no result (0) last. */
	@Test
	public void timesFastestFirst() {
		// 900 in row 2 is fastest; the two 1200s keep row order (0, then 3); the 0 in row 1 comes
		// last.
		rows(48, new int[] {1200}, new int[] {0}, new int[] {900}, new int[] {1200});
		Ranking.rankOrder(4, false);
		assertArrayEquals(new int[] {2, 0, 3, 1}, LevelController.placeOrder);
	}

	/** Throws: the sum of the three attempts, highest first, a tie in row order. */
	@Test
	public void throwsHighestSumFirst() {
		// The sums are 90, 95, 90 and 10, so row 1 leads and the 90s keep row order.
		rows(54, new int[] {30, 30, 30}, new int[] {95, 0, 0}, new int[] {0, 40, 50}, new int[] {10, 0, 0});
		Ranking.rankOrder(4, true);
		assertArrayEquals(new int[] {1, 0, 2, 3}, LevelController.placeOrder);
	}

	/** Hot seat: points 10 8 6 4 2 1 by place, a tie shares the better place; standings highest first. */
	@Test
	public void hotSeatPointsAndStandings() {
		rows(54, new int[] {40}, new int[] {50}, new int[] {50}, new int[] {30}, new int[] {20}, new int[] {10});
		// rows sets neither of these, and ranking and scoring write into them.
		Ranking.order = new int[6];
		LevelController.standingPoints = new int[6];
		Ranking.rankOrder(6, true);
		AnimationDriver.updateScores();
		// The two 50s share first (10 each), then 40 takes third place's 6, not second's 8.
		assertArrayEquals(new int[] {6, 10, 10, 4, 2, 1}, LevelController.standingPoints);
		assertEquals(1, AnimationDriver.firstTiedRank(1));
		assertEquals(3, AnimationDriver.firstTiedRank(2));
		Ranking.sortByValue();
		assertArrayEquals(new int[] {1, 2, 0, 3, 4, 5}, Ranking.order);
	}

	/** The five rivals' results never beat the event's record: slower times, lower throws. */
	@Test
	public void rivalsBelowTheRecord() {
		SaveData.initDefaults();
		for (int world : new int[] {0, 6}) {
			LevelController.world = world;
			for (int run = 0; run < 200; run++) {
				rows(48, new int[6][world == 0 ? 1 : 3]);
				Ranking.initOrder();
				Ranking.spawnRow();
				for (int row = 1; row < 6; row++) {
					int s = LevelController.scores[row][0];
					// Rival times must be above record 0; a throw attempt must be positive and
					// under a third of record 6.
					assertTrue(s + "", world == 0 ? s > SaveData.records[0] : s > 0 && s < SaveData.records[6] / 3);
				}
			}
		}
	}
}
