import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StartTest {
	/** The start: the trial screen first, its run counted; then the main menu with its eight items. */
	@Test
	public void trialScreenThenMainMenu() throws Exception {
		Phone.start();
		Phone.step(10);
		assertTrue(Phone.c.trialUp);
		// No menu is on top while the trial screen is up.
		assertEquals(-1, Phone.top());
		assertEquals(0, Phone.c.trial.menuIndex);
		// "pc" holds the run count in one byte; this first start makes it 1.
		assertArrayEquals(new byte[] {1}, Phone.record("pc"));
		Phone.key(Phone.c.getKeyCode(Canvas.FIRE));
		Phone.until(0);
		assertFalse(Phone.c.trialUp);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, Phone.c.mainMenu.actions);
	}
}
