package main;

import unnamed.Dialog;
import unnamed.ImageDrawer;
import unnamed.ImageLoader;

/**
 * The NPC dialog: text id of /text/dialog.t, whose pages are split by '|', shown one page at a
 * time in a box at the bottom of the screen; confirm turns the page and closes after the last.
 */
public final class DialogBox {
	private static String[] texts;
	private String[] pages;
	private int page;

	/** Opens dialog id at page start. */
	void open(int id, int start) {
		if (texts == null) {
			// The texts are loaded on the first open and kept; a failed load is tried again on the
			// next open.
			texts = ImageLoader.loadStrings("/text/dialog.t");
		}
		pages = null;
		// A missing or empty text leaves pages null, so the box stays closed.
		if (texts != null && id >= 0 && id < texts.length && texts[id] != null && texts[id].length() > 0) {
			pages = split(texts[id]);
			// The start page is clamped: start 5 with three pages shows the last page, index 2.
			page = Math.max(0, Math.min(start, pages.length - 1));
			Dialog.setActive(false);
		}
	}

	void close() {
		pages = null;
	}

	boolean isOpen() {
		return pages != null;
	}

	/** Draws the current page and turns it on confirm. */
	public void update() {
		if (pages == null) {
			return;
		}
		int h = GameCanvas.screenHeight / 3;
		int y = GameCanvas.screenHeight - h - 4;
		ImageDrawer.fillBox(Game.graphics, 4, y, GameCanvas.screenWidth - 8, h, 0x101830);
		Dialog.drawText(Game.graphics, pages[page], 0xFFFFFF, 10, y + 6, GameCanvas.screenWidth - 20, h - 12);
		if (GameCanvas.consumePress(GameCanvas.KEYS_FIRE | GameCanvas.LSK)) {
			Dialog.setActive(false);
			if (++page >= pages.length) {
				pages = null;
			}
		}
	}

	private static String[] split(String text) {
		java.util.Vector parts = new java.util.Vector();
		int from = 0;
		// There is one page per '|' plus one, so "a||b" gives "a", "" and "b".
		for (int at; (at = text.indexOf('|', from)) >= 0; from = at + 1) {
			parts.addElement(text.substring(from, at));
		}
		parts.addElement(text.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
