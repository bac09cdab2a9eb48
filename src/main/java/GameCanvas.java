/*
 * Drives the whole game from one canvas. A loop thread calls step and paints about every 100 ms,
 * while key and pointer callbacks arrive on the system thread. step, paint, key and pointer all
 * lock this object, so they never run at the same time. Input goes to the first of these layers
 * that is up: the trial screen, the more-games page, the main menu (when state 0 is on top of the
 * ActionStack), and otherwise the running states.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one Canvas: loads resources, runs the state stack every 100 ms, paints it and hands it the
 * keys and taps. Before the game it shows the trial screen; over state 0, the main menu.
 */
final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Cleared from outside to end run after its current pass; it is volatile because run reads it
	 * on its own thread.
	 */
	volatile boolean running = true;
	final MidletMenu trial;
	boolean trialUp;
	Menu mainMenu;
	boolean linksUp;
	private Thread linkThread;
	private boolean loading;
	private int pressY;

	GameCanvas() {
		setFullScreenMode(true);
		ResourceCache.init();
		Renderer.init(getWidth(), getHeight());
		SaveData.load();
		trial = new MidletMenu();
		trialUp = true;
	}

	/** The phone resumed the game: the trial screen comes back. */
	synchronized void resume() {
		if (trial.handleKey(2)) {
			trialUp = true;
		}
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			step();
			repaint();
			serviceRepaints();
			try {
				// Sleeps for whatever is left of the 100 ms, and always at least 1 ms. A pass that
				// took 130 ms sleeps 1 ms, and one that took 30 ms sleeps 70 ms.
				Thread.sleep(Math.max(1, 100 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One pass of the loop: the trial screen, loading steps, or a tick of the states. */
	synchronized void step() {
		if (trialUp) {
			// Code 0 advances the trial screen one tick without a key.
			trialInput(0);
			return;
		}
		// Loading steps are short: run them for most of the 100 ms, then show the progress.
		long start = System.currentTimeMillis();
		while (ResourceCache.hasMore() && System.currentTimeMillis() - start < 80) {
			ResourceCache.advance();
			ResourceCache.trim();
		}
		// Records whether loading is still going so that paint shows ResourceCache progress and
		// not a half-loaded state.
		loading = ResourceCache.hasMore();
		if (loading) {
			return;
		}
		if (linksUp) {
			// The link thread has finished. pendingState still -1 means opening failed; otherwise
			// the selected panel comes back.
			if (linkThread != null && !linkThread.isAlive()) {
				linkThread = null;
				LinkMenu.currentPanel = LinkMenu.pendingState == -1 ? LinkMenu.failedPanel : LinkMenu.panels[LinkMenu.selectedIndex];
			}
			return;
		}
		// An empty stack starts action 1 and rebuilds the menu.
		if (ActionStack.stackTop <= 0) {
			ActionStack.runAction(1);
			buildMainMenu();
			return;
		}
		ActionStack.tick();
	}

	private void trialInput(int code) {
		// The trial screen stays up only while it is enabled, unfinished, and update answers 0.
		trialUp = trial.enabled && !trial.finished && trial.update(code) == 0;
	}

	void buildMainMenu() {
		// Entry i runs action i + 1. Entries whose label is null are skipped, but their numbers
		// are kept. If entry 6 is dropped, row 6 carries action 8.
		int[] texts = {240, 241, 242, KeyHandler.soundOn ? 243 : 244, 245, 43, 44, 246};
		String[] labels = new String[texts.length];
		int[] actions = new int[texts.length];
		int rows = 0;
		for (int i = 0; i < texts.length; i++) {
			String label = Resources.getText(texts[i]);
			// Entry 5 always shows the trial screen's own status text, and entry 6 only appears
			// when settings slot 5 is set.
			if (i == 5) {
				label = trial.getStatusText();
			} else if (i == 6 && Resources.getString(5) == null) {
				label = null;
			}
			if (label != null) {
				labels[rows] = label;
				actions[rows++] = i + 1;
			}
		}
		mainMenu = new Menu();
		mainMenu.init(1, rows, 0);
		mainMenu.addItem(Resources.getText(247), null, 1);
		for (int i = 0; i < rows; i++) {
			mainMenu.addLine(i, 1, labels[i], null, 0);
			mainMenu.actions[i] = actions[i];
		}
		mainMenu.layout(getWidth(), getHeight(), false);
		mainMenu.enter();
	}

	/** Carries out the main menu's item. */
	private void mainAction(int action) {
		switch (action) {
		case 1:
			ActionStack.runAction(3);
			break;
		case 2:
			ActionStack.runAction(4);
			break;
		case 3:
			ActionStack.runAction(5);
			break;
		case 4:
			KeyHandler.soundOn = !KeyHandler.soundOn;
			ActionStack.runAction(10);
			// The menu is rebuilt so the sound entry shows the other text (243 or 244).
			buildMainMenu();
			break;
		case 5:
			KeyHandler.resetRequested = true;
			ActionStack.runAction(2);
			break;
		case 6:
			trialUp = trial.handleKey(4);
			break;
		case 7:
			LinkMenu.buildPanels(new int[]{248, 249}, new int[]{-1, -1}, new int[]{250, 251}, new int[]{-1, -1},
					LinkMenu.getLinks(), 0, 0);
			LinkMenu.selectedIndex = 0;
			LinkMenu.currentPanel = LinkMenu.panels[0];
			linksUp = true;
			break;
		case 8:
			AppHost.midlet.destroyApp(true);
			break;
		}
	}

	/** Keys on the more-games page: left and right page, fire opens the link, back leaves. */
	private void linksInput(int code) {
		// Keys are ignored while a link is being opened, so only one link thread runs at a time.
		if (linkThread != null) {
			return;
		}
		if (code == -7) {
			linksUp = false;
		} else if (LinkMenu.currentPanel == LinkMenu.failedPanel) {
			LinkMenu.currentPanel = LinkMenu.panels[LinkMenu.selectedIndex];
		} else if ((code == 52 || code == 54) && LinkMenu.linkCount > 1) {
			// Adding linkCount - 1 steps back one place with wraparound. With 3 links, left from 0
			// gives (0 + 2) % 3 = 2.
			LinkMenu.selectedIndex = (LinkMenu.selectedIndex + (code == 52 ? LinkMenu.linkCount - 1 : 1)) % LinkMenu.linkCount;
			LinkMenu.currentPanel = LinkMenu.panels[LinkMenu.selectedIndex];
		} else if (code == 53) {
			LinkMenu.url = LinkMenu.links[LinkMenu.selectedIndex];
			LinkMenu.pendingState = 0;
			LinkMenu.currentPanel = LinkMenu.openingPanel;
			(linkThread = new Thread(new LinkMenu())).start();
		}
	}

	protected void paint(Graphics g) {
		synchronized (this) {
			int w = getWidth();
			int h = getHeight();
			Renderer.setGraphics(g, w, h);
			if (trialUp) {
				if (trial.currentMenu != null) {
					clear(g, w, h);
					trial.currentMenu.paint(g, w, h);
				}
				return;
			}
			if (loading) {
				ResourceCache.refresh();
				return;
			}
			if (linksUp) {
				clear(g, w, h);
				int left = 0;
				if (LinkMenu.linkCount > 1 && LinkMenu.currentPanel != LinkMenu.openingPanel
						&& LinkMenu.currentPanel != LinkMenu.failedPanel) {
					g.drawImage(LinkMenu.arrowLeft, 2, h >> 1, Graphics.LEFT | Graphics.VCENTER);
					g.drawImage(LinkMenu.arrowRight, w - 2, h >> 1, Graphics.RIGHT | Graphics.VCENTER);
					left = LinkMenu.arrowLeft.getWidth() + 5;
				}
				// The panel is drawn between the arrows, narrowed by left on each side. The shift
				// is undone afterwards so later drawing starts at 0 again.
				g.translate(left, 0);
				LinkMenu.currentPanel.paint(g, w - 2 * left, h);
				g.translate(-left, 0);
				return;
			}
			ActionStack.activate();
			// The main menu is drawn only when state 0 is on top; otherwise the soft-button bar is
			// drawn.
			if (ActionStack.stackTop > 0 && ActionStack.peekAction(0) == 0 && mainMenu != null) {
				mainMenu.paint(g, w, h);
			} else {
				Effects.drawButtons();
			}
		}
	}

	private static void clear(Graphics g, int w, int h) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
	}

	/** The game's code for a phone key: digits as they are, the joystick as 2, 4, 6, 8 and 5. */
	private int codeOf(int keyCode) {
		// Digits and the right soft key keep their code, and the left soft key (-6) counts as fire
		// (53). Any other key is mapped through its game action, and unmapped keys give 0.
		if (keyCode >= 48 && keyCode <= 57 || keyCode == -6 || keyCode == -7) {
			return keyCode == -6 ? 53 : keyCode;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 50;
		case LEFT:
			return 52;
		case RIGHT:
			return 54;
		case DOWN:
			return 56;
		case FIRE:
			return 53;
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		key(0, keyCode);
	}

	protected void keyReleased(int keyCode) {
		key(1, keyCode);
	}

	private synchronized void key(int type, int keyCode) {
		int code = codeOf(keyCode);
		// Menus take only presses. In play, soft keys become button ids and release events reach
		// the states as well.
		if (trialUp || linksUp || ActionStack.stackTop > 0 && ActionStack.peekAction(0) == 0) {
			if (type == 0 && code != 0) {
				menuInput(code);
			}
		} else if (keyCode == -6 || keyCode == -7) {
			softKey(type, keyCode == -6 ? 0 : 1);
		} else if (code != 0) {
			ActionStack.handleKey(type, 0, code);
		}
	}

	private void menuInput(int code) {
		if (trialUp) {
			trialInput(code);
		} else if (linksUp) {
			linksInput(code);
		} else if (mainMenu != null) {
			int[] chosen = mainMenu.handleInput(code);
			if (chosen != null) {
				mainAction(chosen[1]);
			}
		}
	}

	/** A soft key sends the id of the button on that side, on press. */
	private void softKey(int type, int side) {
		// Only a press sends the id, and only when a button exists on that side.
		if (type == 0 && side < Effects.buttonCount) {
			ActionStack.handleKey(3, 0, Effects.buttons[side]);
		}
	}

	protected void pointerPressed(int x, int y) {
		pointer(0, x, y);
	}

	protected void pointerReleased(int x, int y) {
		pointer(1, x, y);
	}

	protected void pointerDragged(int x, int y) {
		pointer(2, x, y);
	}

	private synchronized void pointer(int type, int x, int y) {
		if (trialUp || linksUp || ActionStack.stackTop <= 0) {
			return;
		}
		// Drags and releases are placed by where the press began. A gesture started on the button
		// bar never reaches the states, even if it moves off the bar.
		if (type == 0) {
			pressY = y;
		}
		// A tap on the soft-button bar acts as that soft key.
		if (pressY >= getHeight() - Effects.getButtonHeight() && Effects.buttonCount > 0) {
			if (type == 0) {
				// The left half of the bar is side 0 and the right half is side 1.
				softKey(0, x < getWidth() >> 1 ? 0 : 1);
			}
			return;
		}
		ActionStack.handleEvent(type, x, y);
	}
}
