// Test harness: the game in MicroEmulator's headless phone, its Canvas driven by hand.
import static org.junit.Assert.*;

import java.io.*;
import java.util.BitSet;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class Phone {
	static GameCanvas c;
	static Image screen;
	static int w, h;
	/** States seen on top after each step. */
	static final BitSet seen = new BitSet();
	/** Taps in place of keys in the running events. */
	static boolean touch;
	/** Jumps made in the runs played. */
	static int jumps;
	private static boolean jumping;

	/** Starts AppHost once per JVM and stops its loop: the tests step it. */
	static void start() throws Exception {
		if (c == null) {
			// The headless phone runs AppHost in this JVM.
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "AppHost"});
			take();
		}
	}

	/** The phone starts the game anew: a new Canvas, and the run counted again. */
	static void restart() throws Exception {
		// Stopping the game's own loop leaves every step to the tests.
		c.running = false;
		AppHost.canvas = null;
		AppHost.midlet.startApp();
		take();
	}

	private static void take() throws Exception {
		// Waits up to 3 s for the new canvas.
		for (int i = 0; i < 300 && AppHost.canvas == null; i++) {
			Thread.sleep(10);
		}
		c = AppHost.canvas;
		c.running = false;
		Thread.sleep(200);
		w = c.getWidth();
		h = c.getHeight();
		screen = Image.createImage(w, h);
		step(1);
	}

	/** Started, past the trial screen, at the main menu. */
	static void mainMenu() throws Exception {
		start();
		if (c.trialUp) {
			key(53);
		}
		home();
	}

	/** n passes of the loop (100 ms each), each painted. */
	static void step(int n) {
		while (n-- > 0) {
			c.step();
			c.paint(screen.getGraphics());
			// top is -1 on an empty stack, which a BitSet cannot take.
			if (top() >= 0) {
				seen.set(top());
			}
		}
	}

	static int top() {
		return ActionStack.stackTop > 0 ? ActionStack.peekAction(0) : -1;
	}

	static int[] pixels() {
		int[] p = new int[w * h];
		screen.getRGB(p, 0, w, 0, 0, w, h);
		return p;
	}

	static void key(int code) {
		c.keyPressed(code);
		c.keyReleased(code);
	}

	static void keys(int code, int times) {
		while (times-- > 0) {
			key(code);
		}
	}

	static void tap(int x, int y) {
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
	}

	/** Steps until state is on top and set up. */
	static void until(int state) {
		// close false and no active player: steps only, presses no keys.
		play(() -> top() == state, p -> false, false);
	}

	/** Soft key back until the main menu shows. */
	static void home() {
		for (int i = 0; top() != 0; i++) {
			// The back key may be pressed at most 20 times before the test fails.
			assertTrue("no way back to the main menu from " + top(), i < 20);
			key(-7);
			step(2);
		}
	}

	/** From the main menu, the item of action (1 one event ... 8 exit), by the joystick. */
	static void menu(int action) {
		until(0);
		keys(c.getKeyCode(Canvas.DOWN), action - 1);
		key(c.getKeyCode(Canvas.FIRE));
		step(1);
	}

	/** From the main menu, one event: country, the event of world, the start list. */
	static void oneEvent(int world) {
		menu(1);
		until(20);
		key(53);
		until(17);
		keys(54, world);
		key(53);
		until(66);
	}

	/** Plays with every player until state end is on top. */
	static void play(int end) {
		play(() -> top() == end, p -> true, true);
	}

	/**
	 * Steps until done: when close, confirms popups, whose-turn, start lists and result tables, and
	 * plays the event for the players (1-based turn) that active accepts.
	 */
	static void play(BooleanSupplier done, IntPredicate active, boolean close) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// The bound is 5000 steps, that is 500 s of game time.
			assertTrue("stuck at " + top(), i < 5000);
			int s = top();
			if (close && (s == 25 || s >= 64 && s <= 67 || s == 80)) {
				key(53);
			} else if (s >= 48 && s < 60 && LevelController.levelFinished && active.test(LevelController.roundIndex)) {
				act(LevelController.world);
			}
			step(1);
		}
		// One more step sets up the end state.
		step(1);
	}

	/** One tick of play as the screen shows it: markers and signs to run, the target to aim. */
	static void act(int world) {
		if (world < 6) {
			// A jump counts only when inCooldown turns true.
			jumps += LevelController.inCooldown && !jumping ? 1 : 0;
			jumping = LevelController.inCooldown;
			int i = AnimationDriver.findPositiveSlot();
			if (LevelController.hitFlags[0] && LevelController.hitFlags[1]) { // the sign shows
				hit(53);
			} else if (i >= 0 && AnimationDriver.slotReady[i] && !AnimationDriver.slotActive[i]) {
				hit(i == 0 ? 52 : 54);
			}
			return;
		}
		if (AnimationDriver.finished || LevelController.spawnTimer <= 3000) {
			return;
		}
		int gx = 0, tol = 2;
		if (world == 7 || world == 9) {
			tol = 4; // a target is 6 wide either way
			int j = 0;
			while (LevelController.targetHit[j]) {
				j++;
			}
			// For example, j = 0 gives -49152 / 1320 = -37, since integer division drops the
			// fraction. j = 2 gives 0.
			gx = (3 * j - 6) * 8192 / 1320; // lands on target j
		} else if (world == 8 || world == 11) {
			// Wind 8 gives -3.
			gx = Math.round(-3f * LevelController.wind / 8); // against the wind shown
		}
		int dx = GameScreen.positions[0] - gx, dy = GameScreen.positions[1];
		if (Math.abs(dx) <= tol && Math.abs(dy) <= tol) {
			key(53);
		} else {
			key(dx > 0 ? 52 : 54);
			key(dy > 0 ? 50 : 56);
		}
	}

	/** Key code, or with touch a tap where the running event draws it: sign, left or right marker. */
	static void hit(int code) {
		if (!touch) {
			key(code);
		} else if (code == 53) {
			// The sign is aimed at the middle of image 486, drawn from a quarter of the height
			// down.
			tap(w / 2, h / 4 + Renderer.imageHeight(486) / 2);
		} else {
			tap(code == 52 ? w / 8 : w - w / 8, h * 5 / 8);
		}
	}

	static byte[] record(String name) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	static void write(String name, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	static byte[] bytes(int... v) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		for (int x : v) {
			// writeInt is big-endian, matching readInt in saved.
			out.writeInt(x);
		}
		return b.toByteArray();
	}

	/** The saved game as ints: 12 records, 12 bests, 20 stage places, country, shown help. */
	static int[] saved() throws Exception {
		byte[] data = record("save");
		// 46 ints of 4 bytes each are 184 bytes.
		assertEquals(46 * 4, data.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[] v = new int[46];
		for (int i = 0; i < 46; i++) {
			v[i] = in.readInt();
		}
		return v;
	}
}
