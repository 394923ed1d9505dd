package unnamed;

/**
 * Remembers the last pointer press and tests it against rectangles. A press is used up by the
 * first rectangle that contains it, and is ignored once it is older than half a second.
 */
public final class HitTest {

	private static boolean pressed;
	private static int pressX;
	private static int pressY;
	private static long pressTime;

	/** Called by the canvas from pointerPressed. */
	public static void press(int x, int y) {
		pressX = x;
		pressY = y;
		pressTime = System.currentTimeMillis();
		pressed = true;
	}

	public static boolean contains(int x, int y, int w, int h) {
		// A stale press is dropped here, on the next test, not by a timer: 501 ms after press() it
		// no longer hits.
		if (pressed && System.currentTimeMillis() - pressTime > 500) {
			pressed = false;
		}
		// Right and bottom edges are exclusive: a box at x=0 with w=10 takes presses at 0 to 9.
		if (pressed && pressX >= x && pressX < x + w && pressY >= y && pressY < y + h) {
			pressed = false;
			return true;
		}
		return false;
	}
}
