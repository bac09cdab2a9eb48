import static org.junit.Assert.*;

import org.junit.Test;

public class TrialLimitTest {
	/** Past the trial's run limit (5) only the restricted screen shows: open the link, or exit. */
	@Test
	public void pastTheLimitOnlyTheRestrictedMenu() throws Exception {
		Phone.start();
		Phone.write("pc", new byte[] {5});
		// The restart counts a run: 5 becomes 6, past the limit.
		Phone.restart();
		assertArrayEquals(new byte[] {6}, Phone.record("pc"));
		assertEquals(1, Phone.c.trial.menuIndex);
		assertArrayEquals(new int[] {24, 6}, Phone.c.trial.currentMenu.actions);
		// None of these keys may leave the restricted screen.
		for (int code : new int[] {-7, 52, 54, 50, 48}) {
			Phone.key(code);
			Phone.step(2);
			assertTrue(Phone.c.trialUp);
		}
		Phone.key(56);
		Phone.key(53); // exit
		assertTrue(Phone.c.trial.finished);
		assertFalse(Phone.c.running);
		// Exiting from the trial screen never builds the main menu.
		assertNull(Phone.c.mainMenu);
	}
}
