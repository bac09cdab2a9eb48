/*
 * Walks from the main menu into the links screen, pages through its panels, opens one link and
 * checks the URL it builds, waits for the opening panel to clear, then backs out.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
	/** More games: the links of setting 5 as pages; left and right page, fire opens, back leaves. */
	@Test
	public void linksPaged() throws Exception {
		Phone.mainMenu();
		Phone.menu(7);
		assertTrue(Phone.c.linksUp);
		assertEquals(2, LinkMenu.linkCount);
		assertSame(LinkMenu.panels[0], LinkMenu.currentPanel);
		Phone.key(54);
		Phone.key(54);
		Phone.key(52);
		Phone.step(1);
		assertSame(LinkMenu.panels[1], LinkMenu.currentPanel);
		Phone.key(53);
		assertEquals("http://127.0.0.1:9/two?x=2&aid=YOUR_APP_ID&clk=0&car=local&lng=en", LinkMenu.url);
		assertSame(LinkMenu.openingPanel, LinkMenu.currentPanel);
		// Capped at 100 passes so an opening that never clears fails the next assertion rather
		// than hanging.
		for (int i = 0; i < 100 && LinkMenu.currentPanel == LinkMenu.openingPanel; i++) {
			Thread.sleep(10);
			Phone.step(1);
		}
		assertSame(LinkMenu.panels[1], LinkMenu.currentPanel);
		Phone.key(-7);
		Phone.step(1);
		assertFalse(Phone.c.linksUp);
		assertEquals(0, Phone.top());
	}
}
