import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {
	/** Sound: the item turns sound on and off, and the menu shows which. */
	@Test
	public void soundOnAndOff() throws Exception {
		Phone.mainMenu();
		// Taken with sound off. After two toggles the screen must match it pixel for pixel.
		int[] off = Phone.pixels();
		Phone.menu(4);
		assertTrue(KeyHandler.soundOn);
		Phone.step(1);
		assertFalse(java.util.Arrays.equals(off, Phone.pixels()));
		Phone.menu(4);
		assertFalse(KeyHandler.soundOn);
		Phone.step(1);
		assertArrayEquals(off, Phone.pixels());
	}

	/** Reset records: a stored record goes back to the shipped one, the message shows, then the menu. */
	@Test
	public void resetRecords() throws Exception {
		Phone.mainMenu();
		Phone.oneEvent(0);
		Phone.play(64);
		// 13000 is the shipped record for event 0; a played time below it is stored.
		assertTrue(Phone.saved()[0] < 13000);
		Phone.home();
		Phone.menu(5);
		Phone.until(1);
		int[] saved = Phone.saved();
		assertEquals(13000, saved[0]);
		// Slot 12 is the first best, reset to -1; slot 45 is the shown help, reset to 0.
		assertEquals(-1, saved[12]);
		assertEquals(0, saved[45]);
		// The message stays on top (1) for these steps, and the menu (0) follows.
		Phone.step(25);
		assertEquals(1, Phone.top());
		Phone.step(5);
		assertEquals(0, Phone.top());
	}
}
