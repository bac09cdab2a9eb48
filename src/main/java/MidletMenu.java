/**
 * Reads link, delay and attempt-limit settings from string slots, counts launches in the
 * persistent record "pc", and shows one of three text menus. The constructor picks the starting
 * menu, and handleKey can switch it. On the first update the menus are built lazily and the chosen
 * menu is entered; later updates pass actions to it. Each chosen item's action code becomes either
 * result 4 (back), or a finish that may open linkUrl and then destroys the midlet.
 */
public final class MidletMenu implements Runnable {

	// per-attempt menu state
	int menuIndex = 0;
	int retries;
	int delayMs;
	boolean pendingBack;

	// instance state
	private Menu[] menus;
	private int attemptCount;
	private int attemptLimit;
	private String linkUrl;
	private boolean hasLink;
	Menu currentMenu;
	boolean enabled;
	boolean finished;

	public MidletMenu() {
		// read link URL from string slot 10
		linkUrl = Resources.getString(10);
		// When no link string exists the whole screen is off: handleKey returns false, update
		// returns 2 and getStatusText returns null.
		enabled = (linkUrl != null);
		// Any value other than the literal "nolink" counts as a link, including null.
		hasLink = !("nolink".equals(linkUrl));

		// delay in seconds (slot 11)
		String s = Resources.getString(11);
		if (s != null) delayMs = Integer.parseInt(s) * 1000;

		// read and increment attempt counter
		s = Resources.getString(12);
		if (s != null) {
			attemptLimit = Integer.parseInt(s);
			// A limit of 0 turns counting off, so the record is neither read nor written and
			// attemptCount stays 0.
			if (attemptLimit != 0) {
				byte[] data = Resources.readRecord("pc");
				if (data != null) {
					attemptCount = data[0];
				} else {
					// With no stored record a new one-byte buffer starts the count at 0, so the
					// first launch counts as attempt 1.
					data = new byte[1];
				}
				attemptCount++;
				// The count is kept in one signed byte: a count of 128 is stored as -128 and reads
				// back that way on the next launch.
				data[0] = (byte) attemptCount;
				Resources.writeRecord("pc", data, 1);
				// show menu 1 once the limit is exceeded
				if (attemptCount > attemptLimit) {
					menuIndex = 1;
				}
			}
		}
	}

	public final boolean handleKey(int key) {
		if (!enabled) {
			return false;
		}
		// Key 2 clears resource state and then reselects menu 0 or 1 by the same
		// count-against-limit rule as the constructor.
		if (key == 2) {
			Resources.clearState();
			if (attemptCount > attemptLimit) {
				menuIndex = 1;
			} else {
				menuIndex = 0;
			}
			return true;
		}
		if (key == 4) {
			pendingBack = false;
			menuIndex = 2;
			return true;
		}
		return false;
	}

	public final int update(int action) {
		if (!enabled) {
			return 2;
		}
		if (finished) {

			return 0;
		}

		int result = 0;

		// lazy init: build menus on first update call
		if (menus == null) {
			buildMenus();
		}

		// A menu gets input only once it is current; the first update after a reset or an index
		// change just enters the menu and returns 0.
		if ((currentMenu != null) && (currentMenu == menus[menuIndex])) {
			int[] menuAction = currentMenu.handleInput(action);
			if (menuAction != null) {
				// menuAction[1] is the action code of the chosen item: 1 and 5 both ask to go
				// back, 24 opens linkUrl and finishes, and 6 finishes without opening it.
				if (menuAction[1] == 1) {
					pendingBack = true;
					result = 4;
				} else if (menuAction[1] == 24) {
					AppHost.openLink(linkUrl);
					finished = true;
				} else if (menuAction[1] == 5) {
					pendingBack = true;
					result = 4;
				} else if (menuAction[1] == 6) {
					finished = true;
				}
			}
		} else {
			currentMenu = menus[menuIndex];
			currentMenu.enter();
		}

		// A nonzero result drops the menus and releases resources, so the next update rebuilds
		// them through buildMenus, starting at menu 0.
		if (result != 0) {

			menuIndex = 0;
			Resources.release();
			currentMenu = null;
			menus = null;
		}
		// destroyApp is tried on the same call that sets finished, and any exception it throws is
		// ignored; later calls return 0 at once.
		if (finished) {
			try {
				AppHost.midlet.destroyApp(false);
			} catch (Exception e) {}
		}
		return result;
	}

	public final void run() {
	}

	public final void buildMenus() {
		// strings 199-207: menu screen text
		String promoText = Resources.getText(199);
		String statusText;
		if (attemptLimit > 0) {
			// The %U0 placeholder gets attemptLimit - attemptCount + 1; for example, a limit of 3
			// and a count of 2 gives 2.
			promoText = promoText + "\\n" + ArrayOps.replace(
					new StringBuffer(Resources.getText(200)),
					"%U0", "" + (attemptLimit - attemptCount + 1));
			if (attemptCount > attemptLimit) {
				statusText = Resources.getText(201);
			} else {
				statusText = Resources.getText(202);
			}
		} else {
			statusText = Resources.getText(202);
		}

		String restrictedText;
		String noLinkText;
		// Without a link, the no-link text is both the body of menu 2 and the line added to the
		// status in menu 1.
		if (hasLink) {
			Resources.setMenuItem(24, 203, 0);
			restrictedText = statusText + "\\n" + Resources.getText(204);
			noLinkText = Resources.getText(205);
		} else {
			noLinkText = Resources.getText(206);
			restrictedText = statusText + "\\n" + noLinkText;
		}

		// Array positions must match menuIndex: 0 is used within the limit, 1 past it, and 2 after
		// key 4.
		menus = new Menu[3];
		String backLabel = Resources.getText(207);

		menus[0] = new Menu();
		menus[0].init(1, 2, 0);
		menus[0].addItem(backLabel, null, 1);
		menus[0].addLine(1, 1, promoText, null, 0);
		menus[0].actions[0] = 1;
		menus[0].layout(Renderer.getWidth(), Renderer.getHeight(), false);

		menus[1] = new Menu();
		menus[1].init(1, 2, 0);
		menus[1].addItem(backLabel, null, 1);
		menus[1].addLine(1, 1, restrictedText, null, 0);
		if (hasLink) {
			menus[1].actions[0] = 24; // item 0 -> open link
		}
		menus[1].actions[1] = 6; // item 1 -> finish
		menus[1].layout(Renderer.getWidth(), Renderer.getHeight(), false);

		// with or without link button
		menus[2] = new Menu();
		menus[2].init(1, 2, 0);
		menus[2].addItem(backLabel, null, 1);
		menus[2].addLine(1, 1, noLinkText, null, 0);
		if (hasLink) {
			menus[2].actions[0] = 24;
		}
		// Menu 2 finishes only past the limit; otherwise its action 5 turns into result 4 in
		// update.
		if (attemptCount > attemptLimit) {
			menus[2].actions[1] = 6; // finish
		} else {
			menus[2].actions[1] = 5; // go back
		}
		menus[2].layout(Renderer.getWidth(), Renderer.getHeight(), false);
	}

	public final String getStatusText() {
		if (!enabled) return null;
		return Resources.getText(43);
	}
}
