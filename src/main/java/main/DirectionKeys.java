package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.HitTest;

/**
 * The canvas and the game loop: it turns key presses and releases into GameCanvas's key bits
 * and the released flags (true while that key is up), and on each tick updates and paints.
 */
public final class DirectionKeys extends Canvas implements Runnable {
	/** Key up flags: NUM2/UP, NUM8/DOWN, NUM4/LEFT, NUM6/RIGHT, NUM5/FIRE. */
	public static boolean upReleased = true;
	public static boolean downReleased = true;
	public static boolean leftReleased = true;
	public static boolean rightReleased = true;
	public static boolean fireReleased = true;
	/** Milliseconds per tick. */
	private static final int TICK = 66;
	private Image buffer;
	private volatile boolean running;
	private volatile boolean hidden;

	public DirectionKeys() {
		setFullScreenMode(true);
	}

	/** Shows the canvas and starts the loop; run once, on the first startApp. */
	void start() {
		Display.getDisplay(cMIDlet.instance).setCurrent(this);
		Game.appRunning = true;
		running = true;
		new Thread(this).start();
	}

	void shutdown() {
		running = false;
	}

	protected void showNotify() {
		hidden = false;
	}

	protected void hideNotify() {
		hidden = true;
		// Every held key is dropped so none stays down after the canvas is hidden, and the
		// released flags are recomputed to match.
		GameCanvas.keyHeld = 0;
		updateFlags();
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!hidden) {
				int w = getWidth();
				int h = getHeight();
				// The buffer is made anew whenever the canvas size no longer matches it.
				if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
					buffer = Image.createImage(w, h);
				}
				GameCanvas.screenWidth = w;
				GameCanvas.screenHeight = h;
				Graphics g = buffer.getGraphics();
				Game.graphics = g;
				try {
					// An exception in one tick is printed, and the loop goes on with the next
					// tick.
					GameCanvas.tick(g);
				} catch (Exception e) {
					e.printStackTrace();
				}
				repaint();
				// This waits until paint has copied the buffer, so the next tick does not draw
				// into it during the copy.
				serviceRepaints();
			}
			// Ticks of 66 ms make about 15 per second. A tick that overruns still sleeps 5 ms, for
			// example after a 70 ms tick.
			long wait = TICK - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}

	protected void paint(Graphics g) {
		if (buffer != null) {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Key bit of a key code: NUM0-9 are bits 0-9, then UP, DOWN, LEFT, RIGHT, FIRE, soft keys, * and #. */
	private int bitOf(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		switch (keyCode) {
			// These raw codes are taken as soft keys before getGameAction is asked.
			case -6:
			case -21:
				return GameCanvas.LSK;
			case -7:
			case -22:
				return GameCanvas.RSK;
			case KEY_STAR:
				return GameCanvas.STAR;
			case KEY_POUND:
				return GameCanvas.POUND;
			default:
				break;
		}
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// getGameAction rejects codes it does not know, so such a key sets no bit.
			return 0;
		}
		switch (action) {
			case UP:
				return GameCanvas.UP;
			case DOWN:
				return GameCanvas.DOWN;
			case LEFT:
				return GameCanvas.LEFT;
			case RIGHT:
				return GameCanvas.RIGHT;
			case FIRE:
				return GameCanvas.FIRE;
			default:
				return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		int bit = bitOf(keyCode);
		GameCanvas.keyHeld |= bit;
		// The latch keeps a press that is released before the next tick reads it.
		GameCanvas.keyLatch |= bit;
		GameCanvas.pendingInput = true;
		updateFlags();
	}

	protected void keyReleased(int keyCode) {
		GameCanvas.keyHeld &= ~bitOf(keyCode);
		updateFlags();
	}

	protected void pointerPressed(int x, int y) {
		HitTest.press(x, y);
	}

	private static void updateFlags() {
		int held = GameCanvas.keyHeld;
		upReleased = (held & GameCanvas.KEYS_UP) == 0;
		downReleased = (held & GameCanvas.KEYS_DOWN) == 0;
		leftReleased = (held & GameCanvas.KEYS_LEFT) == 0;
		rightReleased = (held & GameCanvas.KEYS_RIGHT) == 0;
		fireReleased = (held & GameCanvas.KEYS_FIRE) == 0;
	}
}
