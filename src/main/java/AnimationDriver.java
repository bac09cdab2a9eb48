/**
 * Runs a per-update state machine chosen by mode. In modes 1 to 4, a level value swings between
 * two ends, and each turn scores the slot on the side just left. In mode 5, direction slots steer
 * GameScreen.positions until a countdown or a fire press sets finished. initMode must run first,
 * because it allocates the arrays that update, onKeyAction and applySlot index; restart then sets
 * running and energy. Touches go through onKeyEvent, which picks the nearest on-screen target and
 * forwards its key code to onKeyAction. The later helpers derive row values, tie-aware ranks and
 * standing points from LevelController tables.
 */
public final class AnimationDriver {

	/**
	 * Set at each end of the swing for the slot on the opposite side; applySlot scores a slot only
	 * while it is ready, and clears it on use.
	 */
	public static boolean[] slotReady;

	private static int[] offsets;

	/**
	 * Per-slot tilt recomputed every update from level; tilts[1] is always the negation of
	 * tilts[0].
	 */
	private static int[] tilts;

	/**
	 * Kept between 0 and 81920 once it first reaches an end; the midpoint 40960 is the reference
	 * for tilts and for arming.
	 */
	private static int level;

	private static boolean rising;

	private static boolean armed;

	private static int rate;

	/**
	 * One flag per direction slot: a press after finishing marks one cell, and update clears all
	 * four once tick passes 200.
	 */
	public static int[] cells;

	private static int elapsed;

	private static int lastSide;

	/**
	 * True once a slot has been applied, so applySlot skips it; in modes 3 to 5 there are four
	 * entries, and in mode 5 they say which directions steer.
	 */
	public static boolean[] slotActive;

	private static int mode;

	private static int tick;

	/**
	 * Position history of posLength entries, oldest at index 0, fed by update in mode 5.
	 */
	private static int[] posX;

	private static int[] posY;

	private static int posLength;

	private static boolean positionsReady;

	public static boolean running;

	public static boolean finished;

	private static boolean enabledOnStart;

	/**
	 * Added to by applySlot results and kept at or above 24576 by update; it sets rate, the speed
	 * of the swing.
	 */
	private static int energy;

	public static int timeLeft;

	private static int peakEnergy;

	public static int lastY;

	public static int lastX;

	public static boolean flagged;

	public static void initMode(int mode) {
		// Every array is reallocated here, so this must run before update or any key handler;
		// modes other than 1 and 3 to 5 keep only these defaults.
		AnimationDriver.cells = new int[4];
		AnimationDriver.positionsReady = false;
		AnimationDriver.elapsed = 0;
		AnimationDriver.enabledOnStart = true;
		AnimationDriver.lastSide = -1;
		AnimationDriver.slotActive = new boolean[2];
		AnimationDriver.slotReady = new boolean[2];
		// The history holds one entry, so lastX and lastY track the newest position.
		AnimationDriver.posLength = 1;
		AnimationDriver.posX = new int[1];
		AnimationDriver.posY = new int[posLength];
		AnimationDriver.mode = mode;
		AnimationDriver.offsets = new int[2];
		AnimationDriver.tilts = new int[2];
		switch (mode) {
			case 1: {
				AnimationDriver.armed = false;
				// Both slots start active, so applySlot ignores them until a turn at an end clears
				// one.
				for (int i = 0; i < 2; i++) {
					AnimationDriver.slotActive[i] = true;
					AnimationDriver.slotReady[i] = false;
				}
				ArrayOps.clear(tilts, 0);
				AnimationDriver.flagged = false;
				// With energy at 24576, rate is 1228 + 614 = 1842 and one step is 9210, so the
				// first update reaches -31750, which is clamped to 0 as a turn at the low end.
				AnimationDriver.level = -40960;
				AnimationDriver.rising = true;
				break;
			}
			case 3:
			case 4:
			case 5: {
				// Time limit per level id: 10000 for 58 and 59, effectively none for 55 and 57,
				// and 20000 otherwise; at 100 per update, 20000 goes negative on the 201st update.
				if (LevelController.levelId != 58 && LevelController.levelId != 59) {
					if (LevelController.levelId != 55 && LevelController.levelId != 57) {
						AnimationDriver.timeLeft = 20000;
					} else {
						AnimationDriver.timeLeft = Integer.MAX_VALUE;
					}
				} else {
					AnimationDriver.timeLeft = 10000;
				}
				AnimationDriver.finished = false;
				AnimationDriver.slotActive = new boolean[4];
				for (int i = 0; i < 4; i++) {
					AnimationDriver.slotActive[i] = false;
				}
				// Slots 0 and 2 start on, so movement begins with both positions decreasing by
				// scrollSpeed.
				AnimationDriver.slotActive[0] = true;
				AnimationDriver.slotActive[2] = true;
				break;
			}
		}
	}

	public static void update() {
		switch (mode) {
			case 1:
			case 2:
			case 3:
			case 4: {
				// Nothing changes until restart sets running; within this class, only restart and
				// stop change it.
				if (running) {
					for (int i = 0; i < 2; i++) {
						offsets[i] += 100;
					}
					elapsed += 100;
					rate = 1228 + AnimationDriver.energy / 40;
					// This tests the level from before this update's step; once set, armed stays
					// set until initMode.
					if (!armed && level > 40960) {
						armed = true;
					}
					if (rising) {
						level += 100 * rate / 20;
					} else {
						level -= 100 * rate / 20;
					}
					// the level swings between 0 and 81920, switching sides at each end
					if (level <= 0) {
						level = 0;
						// updateSide must come first: it scores slot 0 if the player left it
						// unpressed while ready. Only then is slot 0 reset and slot 1 readied for
						// the next swing.
						updateSide(1);
						slotActive[0] = false;
						rising = !rising;
						slotReady[0] = false;
						slotReady[1] = true;
					} else if (level >= 81920) {
						level = 81920;
						updateSide(0);
						slotActive[1] = false;
						rising = !rising;
						slotReady[1] = false;
						slotReady[0] = true;
					}
					// Tilt follows the distance from the midpoint 40960; since slot 1 gets the
					// negated value, at most one slot has a positive tilt.
					tilts[0] = ArrayOps.fromFixed(ArrayOps.div(level - 40960, 8192) * 1000);
					tilts[1] = -tilts[0];
					// Negative tilts returned by applySlot can lower energy, so it is clamped back
					// to its floor.
					if (AnimationDriver.energy < 24576) {
						AnimationDriver.energy = 24576;
					}
					if (peakEnergy < getEnergyPercent()) {
						peakEnergy = getEnergyPercent();
					}
				}
				break;
			}
			case 5: {
				// Slots 0 and 1 decrease or increase positions[0], and slots 2 and 3 do the same
				// for positions[1], by scrollSpeed for each active slot.
				if (GameScreen.scrolled) {
					if (slotActive[0]) {
						GameScreen.positions[0] -= GameScreen.scrollSpeed;
					}
					if (slotActive[1]) {
						GameScreen.positions[0] += GameScreen.scrollSpeed;
					}
					if (slotActive[2]) {
						GameScreen.positions[1] -= GameScreen.scrollSpeed;
					}
					if (slotActive[3]) {
						GameScreen.positions[1] += GameScreen.scrollSpeed;
					}
				}
				// The first update fills the whole history with the current position; later ones
				// shift it by one.
				if (!positionsReady) {
					Util.fill(posX, 0, posLength, GameScreen.positions[0]);
					Util.fill(posY, 0, posLength, GameScreen.positions[1]);
					positionsReady = true;
				} else {
					pushBack(posX, GameScreen.positions[0]);
					pushBack(posY, GameScreen.positions[1]);
				}
				// Once finished, the countdown, lastX and lastY stop changing.
				if (!finished) {
					AnimationDriver.timeLeft -= 100;
					AnimationDriver.lastY = 100
							* posY[0] / 100;
					AnimationDriver.lastX = 100
							* posX[0] / 100;
				} else {
					LevelController.airborne = true;
				}
				// Running out of time ends the phase as a fire press does, and also sets airborne
				// and launched.
				if (AnimationDriver.timeLeft < 0) {
					AnimationDriver.finished = true;
					LevelController.airborne = true;
					LevelController.launched = true;
				}
				// A press after finishing zeroes tick, so its mark in cells survives three updates
				// (tick 0, 100, 200) and is cleared on the fourth.
				if (AnimationDriver.tick > 200) {
					Util.fill(AnimationDriver.cells, 0, 4, 0);
				}
				AnimationDriver.tick += 100;
			}
		}
	}

	/**
	 * Scores the slot opposite the reached end only on the first turn at that end; repeated turns
	 * there, as when the level bounces at 0 at the start, add nothing.
	 */
	private static void updateSide(int side) {
		if (side != lastSide) {
			energy += applySlot(1 - side);
		}
		lastSide = side;
	}

	public static void resetEnergy() {
		AnimationDriver.energy = 24576;
	}

	/**
	 * Example: the floor energy 24576 gives 24576 * 100 / 1000 = 2457.
	 */
	public static int getEnergyPercent() {
		return AnimationDriver.energy * 100 / 1000;
	}

	/**
	 * Halves each axis difference before squaring, which makes each term multiplied by 8192 a
	 * quarter as large, then doubles the result to restore the scale; onKeyEvent only compares
	 * these costs.
	 */
	private static int distanceCost(int[] point, int x, int y) {
		int dx = (Math.abs(x - point[0]) / 2);
		int dy = (Math.abs(y - point[1]) / 2);
		return 2 * ArrayOps.fromFixed(ArrayOps.sqrt((dx * dx) * 8192
				+ (dy * dy) * 8192));
	}

	/**
	 * Maps a touch at (x, y) to the key code of the nearest target for the current mode and sends
	 * it as a press; action 0 is a press, 1 a release, and every release sends code 53.
	 */
	public static void onKeyEvent(int key, int action, int x, int y) {
		final boolean pressed = action == 0;
		final boolean released = action == 1;
		if (pressed) {
			// fire, left, right, up, down
			final int[] codes = {53, 52, 54, 50, 56};
			final int[] point = new int[2];
			int bestCode = -1;
			switch (mode) {
				case 1: {
					// Starting at half the screen width means a touch whose cost to each target is
					// at least that picks nothing.
					int best = Renderer.getWidth() >> 1;
					for (int k = 0; k < 3; k++) {
						// the hurdle sign, then the left and right markers, where GameScreen draws them
						int w = Renderer.getWidth(), h = Renderer.getHeight();
						point[0] = k == 0 ? w >> 1 : k == 1 ? Math.max(w >> 3, Renderer.imageWidth(484) >> 1)
								: Math.min(w - (w >> 3), w - (Renderer.imageWidth(485) >> 1));
						point[1] = k == 0 ? (h >> 2) + (Renderer.imageHeight(486) >> 1) : (h >> 1) + (h >> 3);
						int cost;
						if ((cost = distanceCost(point, x, y)) < best) {
							best = cost;
							bestCode = codes[k];
						}
					}
					break;
				}
				case 2:
					bestCode = codes[0];
					break;
				case 3: {
					distanceCost(point, x, y);
					bestCode = codes[0];
					break;
				}
				case 4: {
					distanceCost(point, x, y);
					bestCode = codes[0];
					break;
				}
				case 5: {
					int best = Math.max(Renderer.getWidth(),
							Renderer.getHeight());
					// Before finishing, a touch at y >= 0 means fire, while a touch at negative y
					// picks a direction around the point sizes plus positions.
					if (!finished) {
						for (int k = 0; k < 5; k++) {
							if (k > 0) {
								point[0] = GameScreen.sizes[0]
										+ GameScreen.positions[0];
								point[1] = GameScreen.sizes[1]
										+ GameScreen.positions[1];
								// The four candidates sit one unit left, right, above and below
								// the same point. For a touch at (150, 100) around (100, 100), the
								// right candidate (101, 100) costs least and gives code 54.
								if (k == 1) {
									point[0]--;
								} else if (k == 2) {
									point[0]++;
								} else if (k == 3) {
									point[1]--;
								} else if (k == 4) {
									point[1]++;
								}
								int cost;
								if (y < 0) {
									if ((cost = distanceCost(point, x, y)) < best) {
										best = cost;
										bestCode = codes[k];
									}
								}
							} else if (y >= 0) {
								bestCode = codes[k];
							}
						}
					} else {
						// After finishing, the same four-way choice is made around a fixed point
						// at half the width and three quarters down the screen, and fire is not
						// offered.
						for (int k = 1; k < 5; k++) {
							point[0] = Renderer.getWidth() >> 1;
							point[1] = Renderer.getHeight()
									- (Renderer.getHeight() >> 2);
							if (k == 1) {
								point[0]--;
							} else if (k == 2) {
								point[0]++;
							} else if (k == 3) {
								point[1]--;
							} else if (k == 4) {
								point[1]++;
							}
							int cost;
							if ((cost = distanceCost(point, x, y)) < best) {
								best = cost;
								bestCode = codes[k];
							}
						}
					}
				}
			}
			if (bestCode > -1) {
				onKeyAction(key, 0, bestCode);
			}
		}
		if (released) {
			onKeyAction(key, 1, 53);
		}
	}

	/**
	 * Applies a key code for the current mode; presses depend on mode, while a release only
	 * matters for key 48 or 55 with code 53.
	 */
	public static void onKeyAction(int key, int action, int code) {
		final boolean pressed = action == 0;
		final boolean released = action == 1;
		if (pressed) {
			switch (mode) {
				case 1:
				case 2:
				case 3:
				case 4: {
					// Presses count only while running and outside cooldown; codes 52 and 54 pick
					// slot 0 or 1, and other codes add applySlot(-1), which is 0.
					if (running && !LevelController.inCooldown) {
						int slot = -1;
						if (code == 52) {
							slot = 0;
							if (!slotActive[0] && slotReady[0] && !LevelController.inPlay) {
							}
						} else if (code == 54) {
							slot = 1;
							if (!slotActive[1] && slotReady[1] && !LevelController.inPlay) {
							}
						} else if (code == 53 && LevelController.hitFlags[0]) {
							flagged = true;
						}
						energy += applySlot(slot);
					}
					break;
				}
				case 5: {
					// Mode 5 ignores presses until spawnTimer exceeds 3000.
					if (LevelController.spawnTimer > 3000) {
						if (code == 53) {
							// Fire sets finished before the slot checks, and since fire maps to no
							// slot, the same press changes nothing else.
							finished = true;
						}
						int slot = -1;
						if (code == 52) {
							slot = 0;
						} else if (code == 54) {
							slot = 1;
						} else if (code == 50) {
							slot = 2;
						} else if (code == 56) {
							slot = 3;
						}
						// A direction press switches its slot on and the opposite one of its pair
						// off, so each pair steers one way at a time.
						if (!finished) {
							if (slot == 0) {
								slotActive[0] = true;
								slotActive[1] = false;
							}
							if (slot == 1) {
								slotActive[1] = true;
								slotActive[0] = false;
							}
							if (slot == 2) {
								slotActive[2] = true;
								slotActive[3] = false;
							}
							if (slot == 3) {
								slotActive[3] = true;
								slotActive[2] = false;
							}
						} else if (slot > -1) {
							AnimationDriver.tick = 0;
							Util.fill(AnimationDriver.cells, 0, 4, 0);
							cells[slot] = 1;
							LevelController.nudge(slot);
						}
					}
					break;
				}
			}
			// Every press, whatever the mode or code, resets the idle time.
			KeyHandler.keyIdleTime = 0;
		} else if (released) {
			if (key == 48 || key == 55) {
				if (code == 53) {
					slotActive[0] = false;
					slotActive[1] = true;
					AnimationDriver.tick = 0;
				}
			}
		}
	}

	/**
	 * running takes enabledOnStart, which initMode sets to true, and energy returns to its floor.
	 */
	public static void restart() {
		AnimationDriver.running = AnimationDriver.enabledOnStart;
		AnimationDriver.energy = 24576;
	}

	public static void stop() {
		AnimationDriver.running = false;
	}

	/**
	 * Because tilts[1] negates tilts[0], this gives the positive side, or -1 when the tilt is zero
	 * or running and armed do not both hold.
	 */
	public static int findPositiveSlot() {
		if (running && armed) {
			for (int i = 0; i < 2; i++) {
				if (tilts[i] > 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Acts only on a slot that is not yet active; -1 or an active slot yields 0. Otherwise the
	 * slot becomes active: if ready, its tilt is stored rounded and returned for energy, else -1
	 * is stored and 0 returned.
	 */
	private static int applySlot(int slot) {
		if (slot > -1 && !slotActive[slot]) {
			slotActive[slot] = true;
			if (slotReady[slot]) {
				// The stored value rounds half away from zero: a tilt of 1500 stores 2, 1499
				// stores 1, and -1500 stores -2.
				slotReady[slot] = false;
				// rounded tilt in thousandths
				GameScreen.slotStates[slot] = slot > -1 ? tilts[slot] > 0
						? (tilts[slot] + 500) / 1000
						: (tilts[slot] - 500) / 1000
						: 0;
				return tilts[slot];
			} else {
				GameScreen.slotStates[slot] = -1;
			}
		}
		return 0;
	}

	/**
	 * Moves each axis by step under one of two randomly chosen rules, both pushing inward at the
	 * edges: with width 100, pos[0] = 50 always decreases and pos[0] = -50 always increases.
	 */
	public static void moveTarget(int[] pos, int width, int height, int step) {
		if (Util.random(2) == 0) {
			if (pos[0] >= width >> 1) {
				pos[0] -= step;
			} else {
				pos[0] += step;
			}
		} else if (pos[0] > -(width >> 1)) {
			pos[0] -= step;
		} else {
			pos[0] += step;
		}
		if (Util.random(2) == 0) {
			if (pos[1] >= height >> 1) {
				pos[1] -= step;
			} else {
				pos[1] += step;
			}
		} else if (pos[1] > -(height >> 1)) {
			pos[1] -= step;
		} else {
			pos[1] += step;
		}
	}

	/**
	 * For level ids 54, 56, 58 and 59, a row's value is the sum of its stage scores; otherwise it
	 * is the highest score, starting from 0, so an all-negative row gives 0.
	 */
	public static int rowValue(int row) {
		int result;
		if (LevelController.levelId == 54 || LevelController.levelId == 56 || LevelController.levelId == 58
				|| LevelController.levelId == 59) {
			result = 0;
			for (int col = 0; col < LevelController.stageCount; col++) {
				result += LevelController.scores[row][col];
			}
		} else {
			result = 0;
			for (int col = 0; col < LevelController.stageCount; col++) {
				int value;
				if ((value = LevelController.scores[row][col]) > result) {
					result = value;
				}
			}
		}
		return result;
	}

	/**
	 * Points follow positions in placeOrder, so rankOrder must have sorted it first.
	 */
	public static void updateScores() {
		for (int i = 0; i < LevelController.roundCount; i++) {
			int index = LevelController.placeOrder[i];
			LevelController.standingPoints[index] += pointsForRank(i);
		}
	}

	/**
	 * Returns the 1-based rank shared by a tie: if positions 0 and 1 have equal rowValue, both
	 * report 1 and position 2 reports 3.
	 */
	public static int firstTiedRank(int i) {
		if (i > 0 && rowValue(LevelController.placeOrder[i]) == rowValue(LevelController.placeOrder[i - 1])) {
			return firstTiedRank(i - 1);
		}
		return i + 1;
	}

	/**
	 * Same tie rule as firstTiedRank, but compares standingPoints along Ranking.order as left by
	 * sortByValue.
	 */
	public static int firstTiedOrder(int i) {
		if (i > 0 && LevelController.standingPoints[Ranking.order[i]] == LevelController.standingPoints[Ranking.order[i - 1]]) {
			return firstTiedOrder(i - 1);
		}
		return i + 1;
	}

	/**
	 * Tied rows take the points of the first position in their tie: if positions 1 and 2 tie, both
	 * get 8 and position 3 gets 4; untied rows from position 5 on get 1.
	 */
	private static int pointsForRank(int i) {
		if (i > 0 && rowValue(LevelController.placeOrder[i]) == rowValue(LevelController.placeOrder[i - 1])) {
			return pointsForRank(i - 1);
		} else if (i == 0) {
			return 10;
		} else if (i == 1) {
			return 8;
		} else if (i == 2) {
			return 6;
		} else if (i == 3) {
			return 4;
		} else if (i == 4) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Drops the entry at index 0, shifts the rest down and appends value at the end.
	 */
	private static void pushBack(int[] values, int value) {
		Util.copy(values, 1, values, 0, values.length - 1);
		values[values.length - 1] = value;
	}
}
