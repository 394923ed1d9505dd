package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * The shared text box. Text is wrapped on spaces and "\n" to a width; the markup "0xRRGGBB"
 * switches the colour and "^" returns to the base colour. drawText shows a box page by page with
 * a typewriter effect and turns full pages by itself; drawPanel draws all the text at once and
 * returns its size.
 */
public final class Dialog {

	/**
	 * Characters typed per drawText call.
	 */
	private static final int CHARS_PER_TICK = 2;
	/** Frames a full page stays before the next one is shown. */
	private static final int PAGE_HOLD = 40;

	// Layout of the last text: runs of one colour on one line, with {line, x, rgb} for each.
	private static String layoutText;
	private static int layoutWidth;
	private static int layoutRgb;
	private static Vector runs = new Vector();
	private static Vector runInfo = new Vector();
	private static int lineCount;
	private static int maxWidth;

	// Paging state of drawText.
	private static String pagedText;
	private static int pageLine;
	private static int shown;
	private static int hold;
	private static boolean ready;
	private static boolean more;

	private static Graphics lastGraphics;

	/** Either value restarts the box at its first page with nothing typed yet. */
	public static void setActive(boolean active) {
		pagedText = null;
		pageLine = 0;
		shown = 0;
		hold = 0;
		ready = false;
		more = false;
	}

	/** Draws the current page of text inside the rectangle, typing a few more characters. */
	public static void drawText(Graphics g, String text, int rgb, int x, int y, int w, int h) {
		lastGraphics = g;
		layout(text, w, rgb);
		// A different string starts again at its first page; the same string keeps its place and
		// typing.
		if (!text.equals(pagedText)) {
			setActive(true);
			pagedText = text;
		}
		int fh = Painter.FONT.getHeight();
		// At least one line per page, even when the box is lower than a line.
		int perPage = Math.max(1, h / fh);
		// After the last page is shown, paging starts over at the first line.
		if (pageLine >= lineCount) {
			pageLine = 0;
		}
		more = pageLine + perPage < lineCount;
		shown += CHARS_PER_TICK;
		// The text is moved up by the lines already paged, so the page's first line lands at y.
		int total = draw(g, x, y - pageLine * fh, pageLine, pageLine + perPage, shown);
		// total counts only this page's characters, so ready means this page is fully typed.
		ready = shown >= total;
		if (ready) {
			shown = total;
			// Once a page is fully typed and more follows, it stays for 40 calls before the next
			// page starts.
			if (more && ++hold >= PAGE_HOLD) {
				pageLine += perPage;
				shown = 0;
				hold = 0;
				ready = false;
			}
		}
	}

	/** True once the current page is fully typed. */
	public static boolean isReady() {
		return ready;
	}

	/** True while a full page waits to be turned to the next one. */
	public static boolean isScrolling() {
		return ready && more;
	}

	public static boolean hasNextPage() {
		return more;
	}

	/**
	 * Draws all the text wrapped to maxW with its top at y, moved up by scrollY pixels when scrollY
	 * is positive, within the current clip. Returns {widest line, text height, text height (at least
	 * 1)}; draw with a zero-size clip to only measure.
	 */
	public static int[] drawPanel(Graphics g, String text, int rgb, int x, int y, int maxW, int scrollY) {
		lastGraphics = g;
		layout(text, maxW, rgb);
		// Integer.MAX_VALUE shows every character at once.
		draw(g, x, y - Math.max(0, scrollY), 0, lineCount, Integer.MAX_VALUE);
		int height = lineCount * Painter.FONT.getHeight();
		return new int[] {maxWidth, height, Math.max(1, height)};
	}

	/** Sets the clip of the last graphics drawn on back to the full screen. */
	public static void restoreClip() {
		if (lastGraphics != null) {
			lastGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	/** Draws the runs of lines from..to-1, the first limit characters only; returns their length. */
	private static int draw(Graphics g, int x, int y, int from, int to, int limit) {
		g.setFont(Painter.FONT);
		int fh = Painter.FONT.getHeight();
		int total = 0;
		for (int i = 0; i < runs.size(); i++) {
			int[] info = (int[]) runInfo.elementAt(i);
			// Runs outside the lines from..to are neither drawn nor counted.
			if (info[0] < from || info[0] >= to) {
				continue;
			}
			String s = (String) runs.elementAt(i);
			if (total < limit) {
				g.setColor(info[2]);
				// The last run that is partly typed is cut at the limit.
				g.drawString(limit - total < s.length() ? s.substring(0, limit - total) : s, x + info[1],
						y + info[0] * fh, Graphics.TOP | Graphics.LEFT);
			}
			total += s.length();
		}
		return total;
	}

	/** Splits text into coloured runs placed on lines no wider than maxW (cached). */
	private static void layout(String text, int maxW, int rgb) {
		// The layout is reused only when text, width and base colour all match.
		if (text.equals(layoutText) && maxW == layoutWidth && rgb == layoutRgb) {
			return;
		}
		layoutText = text;
		layoutWidth = maxW;
		layoutRgb = rgb;
		runs.removeAllElements();
		runInfo.removeAllElements();
		maxWidth = 0;
		Font f = Painter.FONT;
		StringBuffer run = new StringBuffer();
		int n = text.length();
		int line = 0;
		int x = 0;
		int runX = 0;
		int colour = rgb;
		for (int i = 0; i < n;) {
			char c = text.charAt(i);
			int end = i + 1;
			// Markup ends the current run; a colour tag takes 8 characters, "0x" and 6 hex digits.
			if (c == '\n' || c == '^' || isColourTag(text, i)) {
				addRun(run, line, runX, colour);
				if (c == '\n') {
					line++;
					x = 0;
				} else if (c == '^') {
					colour = rgb;
				} else {
					colour = Integer.parseInt(text.substring(i + 2, i + 8), 16);
					end = i + 8;
				}
				i = end;
				continue;
			}
			// A word runs to the next space, line break or markup; a space is a word of its own.
			if (c != ' ') {
				while (end < n && " \n^".indexOf(text.charAt(end)) < 0 && !isColourTag(text, end)) {
					end++;
				}
			}
			int ww = f.substringWidth(text, i, end - i);
			// A word at the start of a line is never moved down; if it is too wide it is cut below
			// instead.
			if (x > 0 && x + ww > maxW) {
				addRun(run, line, runX, colour);
				line++;
				x = 0;
				// A space that would wrap is dropped, so no line starts with a space.
				if (c == ' ') {
					i = end;
					continue;
				}
			}
			if (ww > maxW) {
				// Longer than a whole line: take as many characters as fit, at least one.
				int wordEnd = end;
				// At least one character is taken so the loop always moves on, even when one
				// character is wider than maxW.
				end = i + 1;
				while (end < wordEnd && f.substringWidth(text, i, end + 1 - i) <= maxW) {
					end++;
				}
				ww = f.substringWidth(text, i, end - i);
			}
			// A run keeps the x of its first word.
			if (run.length() == 0) {
				runX = x;
			}
			run.append(text.substring(i, end));
			x += ww;
			maxWidth = Math.max(maxWidth, x);
			i = end;
		}
		addRun(run, line, runX, colour);
		// A final line break does not add an empty line.
		lineCount = x == 0 && line > 0 ? line : line + 1;
	}

	private static void addRun(StringBuffer run, int line, int x, int rgb) {
		if (run.length() > 0) {
			runs.addElement(run.toString());
			runInfo.addElement(new int[] {line, x, rgb});
			run.setLength(0);
		}
	}

	private static boolean isColourTag(String text, int i) {
		// A tag needs all 8 characters inside the text; a shorter "0x" at the end is plain text.
		if (i + 8 > text.length() || text.charAt(i) != '0' || text.charAt(i + 1) != 'x') {
			return false;
		}
		for (int k = i + 2; k < i + 8; k++) {
			if (Character.digit(text.charAt(k), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
