import static org.junit.Assert.*;

import org.junit.Test;

public class HelpPopupTest {
	/** An event's first play opens its help popup (and stores that it did); the next play does not. */
	@Test
	public void helpOnFirstPlayOnly() throws Exception {
		Phone.mainMenu();
		Phone.oneEvent(9);
		Phone.key(53);
		Phone.until(80);
		assertEquals(4 + 9, LevelController.bonusPoints);
		Phone.key(53);
		Phone.until(67);
		assertTrue((Phone.saved()[45] & 1 << 9) != 0);
		Phone.key(53);
		Phone.until(57);
		Phone.key(-7); // back to the event list
		Phone.until(17);
		Phone.seen.clear();
		Phone.key(53);
		Phone.until(66);
		Phone.key(53);
		Phone.until(67);
		assertFalse(Phone.seen.get(80));
	}
}
