import static org.junit.Assert.*;

import org.junit.Test;

public class HotSeatTest {
	/** Two players over the sprint and a throw; player 2 idles: points 10 + 10 against 8 + 8. */
	@Test
	public void twoPlayersTwoEventsPointsTable() throws Exception {
		Phone.mainMenu();
		Phone.menu(3);
		Phone.until(22);
		// Key 5 pressed three times: player 1, player 2, done.
		Phone.keys(53, 3); // player 1, player 2, done
		Phone.until(19);
		Phone.key(53); // the short sprint
		Phone.keys(54, 6);
		Phone.key(53); // aimed throw 1
		Phone.keys(52, 6);
		Phone.key(53); // start
		Phone.until(66);
		Phone.seen.clear();
		for (int event = 0; event < 2; event++) {
			// Only turn 1 is played, so player 2 idles.
			Phone.play(() -> Phone.top() == 64, p -> p == 1, true);
			assertTrue(LevelController.scores[0][0] > 0);
			Phone.key(53);
			Phone.step(2);
		}
		assertTrue(Phone.seen.get(25));
		Phone.until(66);
		// Points are 20 = 10 + 10 and 16 = 8 + 8.
		assertArrayEquals(new int[] {20, 16}, LevelController.standingPoints);
		// Player 1 is ranked first.
		assertArrayEquals(new int[] {0, 1}, Ranking.order);
	}
}
