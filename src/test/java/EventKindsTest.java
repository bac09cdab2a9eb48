import static org.junit.Assert.*;

import org.junit.Test;

/** Each kind of event played to its results (the sprint: OneEventTest). */
public class EventKindsTest {
	/** Hurdles: a sign shows before each hurdle and key 5 jumps it. */
	@Test
	public void hurdles() throws Exception {
		Phone.mainMenu();
		Phone.oneEvent(3);
		Phone.play(64);
		// Row 0 is the player. Their result sits in scores[0].
		assertTrue(LevelController.scores[0][0] > 0);
		// Phone.act counts each rise of inCooldown as one jump.
		assertTrue(Phone.jumps >= 9); // 200 m, a hurdle every 20 m
	}

	/** Aimed throw with wind: three attempts, each near the centre when aimed against the wind shown. */
	@Test
	public void aimedThrowWithWind() throws Exception {
		Phone.mainMenu();
		Phone.oneEvent(8);
		Phone.play(64);
		assertNotEquals(0, LevelController.wind);
		for (int score : LevelController.scores[0]) {
			assertTrue("score " + score, score >= 85 && score <= 109);
		}
		// The player's row ranks first.
		assertEquals(0, LevelController.placeOrder[0]);
	}

	/** Targets: five targets hit, the time taken is the result. */
	@Test
	public void targets() throws Exception {
		Phone.mainMenu();
		Phone.oneEvent(7);
		Phone.play(64);
		assertArrayEquals(new boolean[] {true, true, true, true, true}, LevelController.targetHit);
		int time = LevelController.scores[0][0];
		// Target times come in steps of 10 ms.
		assertTrue("time " + time, time > 0 && time % 10 == 0);
	}
}
