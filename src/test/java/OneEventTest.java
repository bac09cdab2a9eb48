import static org.junit.Assert.*;

import org.junit.Test;

public class OneEventTest {
	/** One event (the short sprint) played to its results: a new record and a personal best stored. */
	@Test
	public void sprintToResultsStoresRecordAndBest() throws Exception {
		Phone.mainMenu();
		Phone.oneEvent(0);
		Phone.play(64);
		int time = LevelController.scores[0][0];
		// 13000 ms is the upper bound this run has to beat.
		assertTrue("time " + time, time > 0 && time < 13000);
		assertEquals(0, LevelController.placeOrder[0]);
		int[] saved = Phone.saved();
		// Saved int 0 is world 0's record, and int 12 is its best.
		assertEquals(time, saved[0]);
		assertEquals(time, saved[12]);
		Phone.key(53);
		Phone.until(17);
	}
}
