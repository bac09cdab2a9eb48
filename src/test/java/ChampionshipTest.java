import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class ChampionshipTest {
	/** Stages 1 and 2 won (stage 3 won before): medals in the saved history, bonus stage 4 unlocked. */
	@Test
	public void medalsUnlockTheBonusStage() throws Exception {
		Phone.mainMenu();
		Phone.menu(2);
		Phone.until(21);
		Phone.key(53); // country, saved
		int[] saved = Phone.saved();
		// Saved ints 24 to 43 hold stage places, so index 24 + 2 is stage 3.
		saved[24 + 2] = 1; // stage 3 won before
		Phone.write("save", Phone.bytes(saved));
		// Each entry is the bonusPoints value of a popup in the order shown.
		int[][] popups = {{26}, {30}, {16}}; // championship, stage won, bonus stage unlocked
		for (int stage = 0; stage < 2; stage++) {
			assertArrayEquals(popups[stage], settle());
			// flags[3] stays false until the bonus stage is unlocked.
			assertFalse(StateFlags.flags[3]);
			Phone.key(53);
			Phone.play(18);
			assertEquals(stage, StateFlags.level);
			assertEquals(1, Phone.saved()[24 + stage]);
		}
		assertArrayEquals(popups[2], settle());
		assertTrue(StateFlags.flags[3]);
		Phone.key(53);
		Phone.until(66);
		assertEquals(3, StateFlags.level);
		assertTrue(StateFlags.bonusStage);
	}

	/** Closes the popups the stage screen opens; answers their texts (bonusPoints). */
	private static int[] settle() {
		int[] shown = new int[8];
		int n = 0;
		// This takes 30 steps in all and holds at most 8 popups.
		for (int i = 0; i < 30; i++) {
			Phone.step(1);
			if (Phone.top() == 80) {
				// One more step lets the popup set bonusPoints before it is read.
				Phone.step(1);
				shown[n++] = LevelController.bonusPoints;
				Phone.key(53);
			}
		}
		assertEquals(18, Phone.top());
		return Arrays.copyOf(shown, n);
	}
}
