import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: shows the game's Canvas and answers pause, resume and exit.
 */
public final class AppHost extends MIDlet {
	/** The running MIDlet. */
	public static AppHost midlet;
	static GameCanvas canvas;

	public AppHost() {
		midlet = this;
	}

	protected void startApp() {
		// The first start creates the canvas and starts its thread. Later starts after a pause
		// resume it.
		if (canvas == null) {
			canvas = new GameCanvas();
			new Thread(canvas).start();
		} else {
			canvas.resume();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		Effects.stopAll();
	}

	public void destroyApp(boolean unconditional) {
		// The canvas is stopped before the sounds, and the platform is told last.
		canvas.running = false;
		Effects.stopAll();
		notifyDestroyed();
	}

	/** Asks the phone to open url; false where it can't. */
	public static boolean openLink(String url) {
		try {
			midlet.platformRequest(url);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
