import static org.junit.Assert.*;

import org.junit.Test;

public class TouchTest {
	/** By touch: hurdles run by tapping the markers and jumped by tapping the sign; a throw, nudged. */
	@Test
	public void runJumpAndThrowByTaps() throws Exception {
		Phone.mainMenu();
		Phone.touch = true;
		Phone.oneEvent(3);
		Phone.play(64);
		assertTrue(Phone.jumps >= 9); // 200 m, a hurdle every 20 m
		assertTrue(LevelController.scores[0][0] < 30000);
		Phone.home();
		Phone.oneEvent(6);
		Phone.key(53);
		Phone.until(54);
		Phone.play(() -> Phone.top() == 54 && LevelController.levelFinished, p -> false, true);
		int w = Phone.w, y = Phone.h - Phone.h / 4; // the nudge cells after the throw
		Phone.tap(w / 2, Phone.h / 3);
		Phone.step(1);
		assertTrue(LevelController.airborne);
		int[] vel = ItemTable.get(LevelController.playerId).velocity;
		// vel is the live array, so the values are copied before the nudges change it.
		int vx = vel[0], vz = vel[2];
		// Left of centre lights cell 0 and takes 10 from x velocity; below it lights cell 3 and
		// adds 10 to z.
		Phone.tap(w / 2 - 20, y);
		assertEquals(1, AnimationDriver.cells[0]);
		Phone.tap(w / 2, y + 20);
		assertEquals(1, AnimationDriver.cells[3]);
		assertEquals(vx - 10, vel[0]);
		assertEquals(vz + 10, vel[2]);
	}
}
