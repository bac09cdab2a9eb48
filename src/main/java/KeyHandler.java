/**
 * Reacts to state changes: leaveState stops the running level or carries out a pending save, and
 * enterState plays an effect chosen by the state number, or repeats entry for the state returned
 * by ActionStack.peekAction(1).
 */
public final class KeyHandler {

	// input state
	public static int stateTime;
	public static int keyIdleTime;
	
	public static boolean resetRequested;
	public static boolean soundOn;
	public static boolean exitPending;
	
	public static void leaveState(int state) {
		switch (state) {
		default:
			break;
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 64:
		case 66:
			LevelController.stopLevel();
			break;
		case 80:
			// The save happens only if exitPending was set beforehand, and clearing the flag means
			// a second leave of state 80 skips saving.
			if (exitPending) {
				SaveData.save();
				exitPending = false;
			}
			break;
		}
	}
	
	public static void enterState(int state) {
		switch (state) {
		default:
			break;
		case 0:
		case 1:
			Effects.play(3);
			break;
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			Effects.play(3);
			break;
		case 25:
		case 65:
		case 67:
			// These states play no effect of their own; entry is replayed for the action at stack
			// depth 1, so the effect comes from that state.
			enterState(ActionStack.peekAction(1));
			break;
		case 32:
		case 39:
		case 48:
		case 55:
			Effects.play(1);
			break;
		case 33:
		case 37:
		case 40:
		case 49:
		case 53:
		case 56:
			Effects.play(8);
			break;
		case 34:
		case 35:
		case 38:
		case 42:
		case 50:
		case 51:
		case 54:
		case 58:
			Effects.play(13);
			break;
		case 36:
		case 41:
		case 43:
		case 52:
		case 57:
		case 59:
			Effects.play(1);
			break;
		case 64:
		case 66:
			Effects.play(3);
			break;
		case 80:
			enterState(ActionStack.peekAction(1));
			break;
		}
	}
	
}
