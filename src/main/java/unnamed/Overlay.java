package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * Full-screen effects drawn over the map (under the actors): a short solid flash of a light
 * colour, and a translucent darkening held while a skill runs.
 */
public final class Overlay {

	/** Flash colour per kind: 0 white (boss death), 1 pale yellow, 2 pale red (critical hit). */
	private static final int[] FLASH_RGB = {0xFFFFFF, 0xFFFFC0, 0xFFD0D0};

	private static int flashKind;
	private static int flashTicks;
	private static int darkness;
	private static int[] shade;

	/** Fills the screen with the kind's colour for the next `ticks` frames. */
	public static void flash(int kind, int ticks) {
		// An out-of-range kind falls back to white (kind 0) instead of failing later in paint.
		flashKind = kind < 0 || kind >= FLASH_RGB.length ? 0 : kind;
		flashTicks = ticks;
	}

	/** Darkens the screen (more for a larger level) until hide(). */
	public static void show(int level) {
		darkness = level;
	}

	public static void hide() {
		darkness = 0;
	}

	public static void reset() {
		darkness = 0;
		flashTicks = 0;
	}

	/** Draws the active effects and counts the flash down; leaves the clip at the full screen. */
	public static void paint(Graphics g) {
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		g.setClip(0, 0, w, h);
		if (darkness > 0) {
			// Level 1 gives alpha 0x80, and level 2 or more is capped at 0xC0.
			int alpha = Math.min(0xC0, darkness * 0x80);
			int rows = 8;
			// The 8-row strip is rebuilt only when the width or alpha changes, then stamped down
			// the screen; the last band is cut to h - y rows.
			if (shade == null || shade.length != w * rows || shade[0] >>> 24 != alpha) {
				shade = new int[w * rows];
				for (int i = 0; i < shade.length; i++) {
					shade[i] = alpha << 24;
				}
			}
			for (int y = 0; y < h; y += rows) {
				g.drawRGB(shade, 0, w, 0, y, w, Math.min(rows, h - y), true);
			}
		}
		if (flashTicks > 0) {
			// Counted down per painted frame, so flash(k, 3) lasts three frames; the solid fill
			// also covers the darkening.
			flashTicks--;
			g.setColor(FLASH_RGB[flashKind]);
			g.fillRect(0, 0, w, h);
		}
	}
}
