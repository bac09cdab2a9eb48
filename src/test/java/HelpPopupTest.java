import static org.junit.Assert.*;

import org.junit.Test;

public class HelpPopupTest {
	/** An event's first play opens its help popup over the event (and stores that it did); the next play does not. */
	@Test
	public void helpOnFirstPlayOnly() throws Exception {
		Phone.mainMenu();
		Phone.oneEvent(10);
		Phone.key(53);
		Phone.until(80);
		// bonusPoints holds the popup's text id, 4 plus the event.
		assertEquals(4 + 10, LevelController.bonusPoints);
		Phone.step(3);
		int box = 0; // the popup's box, drawn over the aimed event's target
		for (int p : Phone.pixels()) {
			box += (p & 0xFFFFFF) == 0xFFFFEE ? 1 : 0;
		}
		assertTrue(box > 0);
		Phone.key(53);
		Phone.until(67);
		// Saved int 45 marks shown help, one bit per event.
		assertTrue((Phone.saved()[45] & 1 << 10) != 0);
		Phone.key(53);
		Phone.until(58);
		Phone.key(-7); // back to the event list
		Phone.until(17);
		// Clearing seen makes the check below cover only the second play.
		Phone.seen.clear();
		Phone.key(53);
		Phone.until(66);
		Phone.key(53);
		Phone.until(67);
		assertFalse(Phone.seen.get(80));
	}
}
