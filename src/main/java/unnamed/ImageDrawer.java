package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers for the HUD and menus: filled shapes, anchored boxes, digit-strip numbers,
 * sprites, outlined text and nine-slice frames. Anchors are Graphics anchors; 0 means TOP|LEFT.
 */
public final class ImageDrawer {

	public static void fillArc(Graphics g, int x, int y, int w, int h, int start, int arc, int rgb) {
		g.setColor(rgb);
		g.fillArc(x, y, w, h, start, arc);
	}

	public static void fillBox(Graphics g, int x, int y, int w, int h, int rgb) {
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}

	/** A filled rectangle placed by an anchor, e.g. HCENTER|TOP. */
	public static void fillAnchoredBox(Graphics g, int x, int y, int w, int h, int rgb, int anchor) {
		fillBox(g, left(x, w, anchor), top(y, h, anchor), w, h, rgb);
	}

	/** Draws value with a strip of ten equal cells holding the digits 0-9 left to right. */
	public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int anchor) {
		// Negative values draw as 0, so s holds only digits '0'-'9' and no minus sign, which the
		// strip has no cell for.
		String s = String.valueOf(Math.max(0, value));
		if (digits == null) {
			drawText(g, s, x, y, 0xFFFFFF, 0, anchor);
			return;
		}
		// Cell width rounds down, so a 95-pixel strip gives 9-pixel cells.
		int cw = digits.getWidth() / 10;
		int ch = digits.getHeight();
		// The anchor places the whole number: HCENTER at x=50 with three 8-pixel digits starts at
		// 38.
		int dx = left(x, cw * s.length(), anchor);
		int dy = top(y, ch, anchor);
		for (int i = 0; i < s.length(); i++) {
			g.drawRegion(digits, (s.charAt(i) - '0') * cw, 0, cw, ch, Sprite.TRANS_NONE, dx + i * cw, dy,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawSprite(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	/** Draws the whole image with a TileTransform code (1 = mirrored). */
	public static void drawTransformedImage(Graphics g, Image img, int x, int y, int transform, int anchor) {
		if (img != null) {
			// transform & 7 folds any code into the table's range 0-7.
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TileTransform.TRANSFORMS[transform & 7], x, y,
					anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		}
	}

	/** A black box with a grey border, used behind a line of text. */
	public static void drawBorderedBox(Graphics g, int x, int y, int w, int h, int anchor) {
		x = left(x, w, anchor);
		y = top(y, h, anchor);
		fillBox(g, x, y, w, h, 0);
		g.setColor(0x808080);
		// drawRect covers w+1 by h+1 pixels, so w-1 and h-1 keep the border inside the filled box.
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** Draws text in the shared font, with a 1-pixel outline when outlineRgb is not 0. */
	public static void drawText(Graphics g, String text, int x, int y, int rgb, int outlineRgb, int anchor) {
		int h = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		int v = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
		// drawString does not accept VCENTER, so it becomes TOP with y raised by half the font
		// height.
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= Painter.FONT.getHeight() / 2;
			v = Graphics.TOP;
		}
		// A missing part defaults to LEFT or TOP, since drawString needs one horizontal and one
		// vertical flag.
		anchor = (h == 0 ? Graphics.LEFT : h) | (v == 0 ? Graphics.TOP : v);
		g.setFont(Painter.FONT);
		// Four copies offset by one pixel are drawn first, so the main text lands on top; an
		// outline colour of 0 cannot be drawn.
		if (outlineRgb != 0) {
			g.setColor(outlineRgb);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(rgb);
		g.drawString(text, x, y, anchor);
	}

	/** A nine-slice frame of w by h placed by an anchor, e.g. HCENTER|BOTTOM. */
	public static void drawFrame(Graphics g, Image frame, int x, int y, int w, int h, int anchor) {
		x = left(x, w, anchor);
		y = top(y, h, anchor);
		if (frame == null) {
			fillBox(g, x, y, w, h, 0);
		} else {
			GameUtil.drawNineSlice(g, frame, x, y, w, h, 0, 0);
		}
	}

	private static int left(int x, int w, int anchor) {
		// HCENTER wins over RIGHT, and anchor 0 or LEFT leaves x as is. w / 2 rounds down: x=10,
		// w=5 gives 8.
		return (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
	}

	private static int top(int y, int h, int anchor) {
		return (anchor & Graphics.VCENTER) != 0 ? y - h / 2 : (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
	}
}
