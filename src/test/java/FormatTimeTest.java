import static org.junit.Assert.*;

import org.junit.Test;

public class FormatTimeTest {
	/** Runs and targets: seconds and hundredths, minutes from one minute on; no time is "-". */
	@Test
	public void times() {
		ResourceCache.init();
		// 13000 ms is shown as 13.00 s.
		assertEquals("13.00 s", GameScreen.formatTime(13000, 0));
		assertEquals("3.45 s", GameScreen.formatTime(3450, 7));
		// 754321 ms is 12 minutes 34.321 s. The thousandths are dropped.
		assertEquals("12:34.32", GameScreen.formatTime(754321, 9));
		assertEquals("-", GameScreen.formatTime(-1, 0));
	}

	/** Throws: points with one decimal. */
	@Test
	public void points() {
		ResourceCache.init();
		// 1234 is shown as 123.4 points.
		assertEquals("123.4 pts", GameScreen.formatTime(1234, 6));
		assertEquals("-", GameScreen.formatTime(-1, 8));
	}
}
