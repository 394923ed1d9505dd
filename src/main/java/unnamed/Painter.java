package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Thin Graphics wrappers, the metrics of the one font all text is drawn with, and a debug log.
 */
public final class Painter {

	/** The font every text helper draws with. */
	static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void setColor(Graphics g, int rgb) {
		g.setColor(rgb);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	/**
	 * The same font ImageDrawer.drawText sets, so measured heights match what it draws.
	 */
	public static int fontHeight() {
		return FONT.getHeight();
	}

	public static int stringWidth(String s) {
		return FONT.stringWidth(s);
	}

	/** Width of one wide character, for length estimates. */
	public static int charWidth() {
		// Most glyphs of a proportional font are narrower, so n * charWidth() errs on the wide
		// side.
		return FONT.charWidth('W');
	}

	public static void debugLog(String s) {
		// Goes to standard output only.
		System.out.println(s);
	}
}
