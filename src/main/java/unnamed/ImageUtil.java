package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws one rectangular cell of an image (e.g. an icon of a sheet) at an anchored point.
 */
public final class ImageUtil {

	public static void drawRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
		if (img != null) {
			// A null image draws nothing, and anchor 0 is passed on as TOP|LEFT.
			g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		}
	}
}
