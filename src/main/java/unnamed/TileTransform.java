package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.GameCanvas;

/**
 * Draws whole images flipped or rotated, with the top-left corner of the result at (x, y). Codes:
 * 0 none, 1 horizontal flip, 2 vertical flip, 3 both (= rotate 180), 4 rotate 90, 5 mirror+270
 * (transpose), 6 mirror+90, 7 rotate 270 (clockwise, as MIDP Sprite transforms).
 */
public final class TileTransform {

	/** MIDP transform for each code 0-7. */
	static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90,
			Sprite.TRANS_ROT270};

	/** Resets the clip to the full screen before a batch of drawing; only code 0 is used. */
	public static void resetClip(Graphics g, int transform) {
		// The transform argument is ignored; every call resets the clip to the whole screen.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public static void drawTransformed(Graphics g, Image img, int x, int y, int mode) {
		if (mode == 0) {
			// Code 0 skips drawRegion and draws the image as is.
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			// mode & 7 folds any code into 0-7, so 9 draws as 1. For codes 4-7 width and height
			// swap, while TOP|LEFT keeps the result's corner at (x, y).
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[mode & 7], x, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/** A filled bar, e.g. the stun/slow timer under an actor. */
	public static void drawBar(Graphics g, int rgb, int x, int y, int w, int h) {
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}
}
