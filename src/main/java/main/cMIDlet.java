package main;

import javax.microedition.midlet.MIDlet;

/**
 * Entry point; the constructor creates the shared canvas objects before the platform calls
 * startApp.
 */
public class cMIDlet extends MIDlet {
	/** The running MIDlet. */
	public static cMIDlet instance;
    /** The canvas created at startup. */
	public static DirectionKeys directionKeys;
	/** Shared game canvas state. */
	public static GameCanvas gameCanvas;

	public cMIDlet() {
		instance = this;
		directionKeys = new DirectionKeys();
		gameCanvas = new GameCanvas();
	}

	public void startApp() {
		// The first start launches the canvas loop, and later resumes only notify it.
		if (!Game.appRunning) {
			directionKeys.start();
		} else {
			directionKeys.showNotify();
		}
	}
	
	public void pauseApp() {
		// A running game is paused with its canvas.
		if (Game.appRunning) {
			directionKeys.hideNotify();
		}
	}
	
	public void destroyApp(final boolean forced) {
		directionKeys.shutdown();
		notifyDestroyed();
	}
}
