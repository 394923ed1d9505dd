package main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Dialog;
import unnamed.DoorTable;
import unnamed.HitTest;
import unnamed.ImageDrawer;
import unnamed.ImageLoader;
import unnamed.ItemStore;
import unnamed.ItemTable;
import unnamed.Painter;
import unnamed.Shop;
import unnamed.Stats;
import unnamed.TaskManager;

/**
 * The game's screens and shared UI: key queries, the title and slot list, the play screen with
 * its HUD, floating texts and save prompt, NPC dialogs, menu frames, message boxes, lists and
 * the item grid.
 */
public final class GameCanvas {
	/** Key bits: NUM0-9 are bits 0-9. */
	public static final int UP = 1 << 10, DOWN = 1 << 11, LEFT = 1 << 12, RIGHT = 1 << 13, FIRE = 1 << 14,
			LSK = 1 << 15, RSK = 1 << 16, STAR = 1 << 17, POUND = 1 << 18;
	/**
	 * The number keys join the arrows: 4 is NUM2, 256 NUM8, 16 NUM4, 64 NUM6 and 32 NUM5.
	 */
	public static final int KEYS_UP = 4 | UP, KEYS_DOWN = 256 | DOWN, KEYS_LEFT = 16 | LEFT, KEYS_RIGHT = 64 | RIGHT,
			KEYS_FIRE = 32 | FIRE;
	/** Keys down now, and keys pressed since the last tick (set by DirectionKeys). */
	static volatile int keyHeld;
	static volatile int keyLatch;
	/** Keys pressed for this tick; a query with consume true takes them. */
	private static int keys;
	public static boolean pendingInput;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static int tickCounter;

	public static int heroClass;
	public static int selectedSlot;
	public static int dialogIndex;
	public static int difficulty;
	/** Skills learned through the skill menu (rows 4 to 7 of the skill table). */
	public static boolean[] skillUnlocked = new boolean[8];
	/** Levels at which the locked skills 4 to 7 can be learned. */
	public static int[] skillUnlockLevels = {3, 5, 7, 9};
	public static int[][] gridData = new int[4][];
	public static int[] flagValues = new int[10];

	public static Hud hud = new Hud();
	public static DamageText damageText = new DamageText();
	public static DialogBox activeDialog = new DialogBox();
	public static Choice yesNoBox = new Choice();
	/** [0] the digit strip, [1] the item icon sheet (16 px cells, 13 to a row). */
	public static Image[] uiImages = new Image[2];
	public static int menuState2;

	public static boolean critical;
	public static int damageBonus;
	public static int hitCounter;
	private static int comboTicks;
	private static int shownHits;
	public static boolean targetLocked;
	public static int lockedTargetId = -1;
	public static int tipCount;
	public static boolean tipShown;
	public static int tipId;

	public static boolean atPlaceMarker;
	public static int saveX, saveY, markerPlace, saveMode;
	public static boolean saveConfirmed;
	public static String saveMessage;
	/** Answer of the save prompt: 1 yes, 2 no, 0 none yet. */
	public static int saveAnswer;

	private static int keyHintKey = -1;
	public static boolean keyHintShown;
	private static final int[] chase = {-1, -1, -1};
	private static final Vector floating = new Vector();
	private static final Vector notices = new Vector();
	private static String tip;
	private static int tipTicks;

	/** Title screen: 0 main, 1 slot list, 2 class choice. */
	private static int titleStep;
	private static int cursor;
	private static boolean newGame;
	private static final String[] slotLines = new String[3];
	private static final String[] CLASSES = {"võ sĩ", "kỵ sĩ", "pháp sư"};
	/** Menu frame animation ticks, and its panel. */
	private static int menuId = -1;
	private static int menuOpenTicks;
	private static final int[] panel = new int[4];
	private static int listCursor;
	private static int gridCursor;

	public GameCanvas() {
	}

	/** Loads once what the game keeps, then shows the title. */
	static void init() {
		Game.init();
		SaveManager.loadGlobal();
		SaveManager.loadOccupations();
		TaskManager.loadTaskNames();
		Stats.initSkills();
		GameMenu.applyLearned();
		uiImages[0] = ImageLoader.loadImage("/UI/digits.png");
		uiImages[1] = ImageLoader.loadImage("/UI/icons.png");
		enterTitle();
	}

	private static boolean pressed(int mask, boolean consume) {
		if (!consume) {
			// Without consume, a held key also counts, so the query stays true for as long as the
			// key is down.
			return ((keys | keyHeld) & mask) != 0;
		}
		boolean hit = (keys & mask) != 0;
		// A consumed key reads false for the rest of the tick, so one press acts only once.
		keys &= ~mask;
		return hit;
	}

	/**
	 * The masks 2, 8, 128, 512 and 1 are the bits of NUM1, NUM3, NUM7, NUM9 and NUM0.
	 */
	public static boolean isKey1Pressed(boolean consume) { return pressed(2, consume); }
	public static boolean isUpPressed(boolean consume) { return pressed(KEYS_UP, consume); }
	public static boolean isKey3Pressed(boolean consume) { return pressed(8, consume); }
	public static boolean isLeftPressed(boolean consume) { return pressed(KEYS_LEFT, consume); }
	public static boolean isConfirmPressed(boolean consume) { return pressed(KEYS_FIRE, consume); }
	public static boolean isRightPressed(boolean consume) { return pressed(KEYS_RIGHT, consume); }
	public static boolean isKey7Pressed(boolean consume) { return pressed(128, consume); }
	public static boolean isDownPressed(boolean consume) { return pressed(KEYS_DOWN, consume); }
	public static boolean isKey9Pressed(boolean consume) { return pressed(512, consume); }
	public static boolean isKey0Pressed(boolean consume) { return pressed(1, consume); }
	public static boolean isStarPressed(boolean consume) { return pressed(STAR, consume); }
	public static boolean isPoundPressed(boolean consume) { return pressed(POUND, consume); }

	/** True once for a press of any key in the mask during this tick. */
	public static boolean consumePress(int mask) {
		return pressed(mask, true);
	}

	/** One tick of the screen that Game.state selects. */
	static void tick(Graphics g) {
		if (Game.actors == null) {
			// The first tick sets up the game on the loop thread.
			init();
		}
		// This tick's presses are taken from the latch, and the latch starts over.
		keys = keyLatch;
		keyLatch = 0;
		tickCounter++;
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (Game.state) {
			case 2:
				title(g);
				break;
			case 13:
				TaskManager.showTaskDialog();
				break;
			case 14:
				Shop.updateMenu();
				break;
			case 15:
				GameMenu.update(g);
				break;
			default:
				play(g);
				break;
		}
	}

	private static void play(Graphics g) {
		if (SceneManager.slowTicks > 0) {
			// slowTicks counts down once per tick.
			SceneManager.slowTicks--;
		}
		// Play halts for a dialog, a prompt or an unanswered save question. While slowTicks runs,
		// play updates only on even counts, at half speed: from 6, updates fall at 4, 2 and 0.
		if (!isTextShowing() && !Prompt.active && !(saveConfirmed && saveAnswer == 0)
				&& (SceneManager.slowTicks & 1) == 0) {
			// The flag stays false unless this tick's update sets it again.
			atPlaceMarker = false;
			Game.update();
		}
		// The update may have switched to the title or the menu; then nothing of play is drawn.
		if (Game.state != 7 && Game.state != 13 && Game.state != 14) {
			return;
		}
		// The shake offset is -1 or +1 and changes every two ticks: shakeTicks 4, 3, 2 and 1 give
		// -1, 1, 1 and -1.
		int shake = SceneManager.shakeTicks > 0 ? (SceneManager.shakeTicks-- & 2) - 1 : 0;
		Game.cameraX += shake;
		Game.render(g);
		// The offset is undone after drawing, so the shake never moves the camera for good.
		Game.cameraX -= shake;
		if (atPlaceMarker) {
			drawSavePrompt(g);
		}
		activeDialog.update();
		Prompt.update(g);
		drawHud(g);
		// the task progress panel at the bottom; it waits for an open dialog, as both page with Dialog
		if (!isTextShowing()) {
			TaskManager.drawTaskPanel(0, screenHeight - 4 * Painter.fontHeight());
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		drawTexts(g);
		// The menu opens only in play and only when no dialog is open.
		if (Game.state == 7 && !isTextShowing() && consumePress(RSK)) {
			GameMenu.openPage(0);
		}
	}

	/** Name of the place marker and the answer of its save question. */
	private static void drawSavePrompt(Graphics g) {
		String[][] names = DoorTable.getMapNames();
		// markerPlace / 100 picks the name list and markerPlace % 100 is a 1-based entry, so 203
		// names names[2][2]. An entry of 0 or one out of range gives "". Anchor 17 is TOP |
		// HCENTER.
		String name = markerPlace / 100 < names.length && markerPlace % 100 > 0 && markerPlace % 100 <= names[markerPlace / 100].length
				? names[markerPlace / 100][markerPlace % 100 - 1] : "";
		ImageDrawer.drawText(g, name, saveX - Game.cameraX, saveY - Game.cameraY - 60, 0xFFFFFF, 0, 17);
		// With saveMode 0, confirm travels to the marker's place at once.
		if (saveMode == 0 && isConfirmPressed(true)) {
			Config.leaveForPlace(markerPlace, 0, 0, 0);
		}
		if (saveConfirmed && saveAnswer == 0) {
			int answer = yesNoBox.choose(saveMessage, "có ", "không ");
			if (answer == 1 || answer == 2) {
				saveAnswer = answer;
			}
		}
	}

	/** True when confirm is pressed at a place marker: the save question is then asked. */
	public static void hideMessage() {
		// The marker and the save question are cleared so that neither is left over.
		atPlaceMarker = false;
		saveConfirmed = false;
		saveAnswer = 0;
		Dialog.setActive(false);
	}

	/** Back to the title, with the slot list read anew. */
	public static void enterTitle() {
		Game.state = 2;
		titleStep = 0;
		cursor = 0;
		activeDialog.close();
		Prompt.active = false;
		hideMessage();
	}

	private static int moveCursor(int count) {
		if (consumePress(KEYS_UP)) {
			// The cursor wraps: up from 0 in a list of 3 goes to 2.
			cursor = (cursor + count - 1) % count;
		} else if (consumePress(KEYS_DOWN)) {
			cursor = (cursor + 1) % count;
		}
		return cursor;
	}

	private static void title(Graphics g) {
		g.setColor(0x102040);
		g.fillRect(0, 0, screenWidth, screenHeight);
		String[] lines;
		if (titleStep == 0) {
			lines = new String[] {"trò chơi mới", "tiếp tục"};
		} else if (titleStep == 1) {
			lines = slotLines;
		} else {
			lines = CLASSES;
		}
		moveCursor(lines.length);
		for (int i = 0; i < lines.length; i++) {
			ImageDrawer.drawText(g, lines[i], screenWidth / 2, 120 + i * 24, i == cursor ? 0xFFFF00 : 0xFFFFFF, 0, 17);
		}
		if (consumePress(KEYS_FIRE | LSK)) {
			if (titleStep == 0) {
				// The first line starts a new game; either way a slot is chosen next.
				newGame = cursor == 0;
				titleStep = 1;
				listSlots();
			} else if (titleStep == 1) {
				selectedSlot = cursor;
				if (newGame) {
					// A new game takes any slot, filled or not, and then asks for the class.
					titleStep = 2;
				} else if (SaveManager.restoreSlot(cursor)) {
					// saves are made at the world map's place markers, so play resumes there
					Stats.initSkills();
					GameMenu.applyLearned();
					SaveManager.saveGlobal();
					// loadActors must follow load, which resets the hero and every slot from
					// actorStart.
					Game.load(1, 0);
					SaveManager.loadActors(cursor);
					// the facing saved with the hero would mirror type 66's fixed walk directions
					Game.actors[0].setFacing(false);
				}
			} else {
				heroClass = cursor;
				// The state is reset before the old scene is left and the opening place 301 is
				// loaded.
				SaveManager.resetState(true);
				Game.leave();
				Game.load(301, 0);
			}
			// Each step has its own list, so the cursor starts at the top.
			cursor = 0;
		} else if (consumePress(RSK) && titleStep > 0) {
			titleStep = 0;
			cursor = 0;
		}
	}

	/** Reads the slot list: time, class, level and gold of each save. */
	private static void listSlots() {
		for (int s = 0; s < 3; s++) {
			// The class index picks from CLASSES, so it must be 0 to 2. Minutes are padded, so 5
			// shows as "05".
			slotLines[s] = SaveManager.loadSlot(s)
					? (s + 1) + ". chương " + SaveManager.chapters[s] + " " + CLASSES[SaveManager.classes[s]] + " cấp bậc "
							+ SaveManager.levels[s] + " " + SaveManager.golds[s] + " kim tệ " + SaveManager.hours[s] + ":"
							+ (SaveManager.minutes[s] < 10 ? "0" : "") + SaveManager.minutes[s]
					: "lưu trữ " + (s + 1) + "  trống";
		}
	}

	private static void drawHud(Graphics g) {
		// Each maximum is at least 1, so a zero maximum cannot divide by zero.
		int maxHp = Math.max(1, Stats.getMaxHp(0));
		int maxMp = Math.max(1, Stats.getMaxMp(0));
		g.setColor(0);
		g.fillRect(4, 4, 82, 16);
		g.setColor(hud.flash > 0 ? 0xFFFFFF : 0xE02020);
		// The bar width is out of 80 pixels: HP 30 of 120 draws 20.
		g.fillRect(5, 5, 80 * Stats.getCurrentHp(0) / maxHp, 6);
		g.setColor(0x2060F0);
		g.fillRect(5, 13, 80 * Stats.mp[0] / maxMp, 6);
		if (hud.flash > 0) {
			hud.flash--;
		}
		ImageDrawer.drawText(g, "cấp bậc " + Stats.level[0] + " HP" + Stats.getCurrentHp(0) + " MP" + Stats.mp[0], 90, 4,
				0xFFFFFF, 0, 0);
		ImageDrawer.drawText(g, ItemStore.gold + " kim tệ  kinh nghiệm " + Stats.exp[0], 90, 4 + Painter.fontHeight(), 0xFFFF80, 0, 0);
		if (targetLocked && lockedTargetId >= 0) {
			Actor t = Game.actors[lockedTargetId];
			if (t.flags[3] && t.hp > 0) {
				g.setColor(0);
				g.fillRect(4, 22, 82, 8);
				g.setColor(0xF0A000);
				g.fillRect(5, 23, 80 * t.hp / Math.max(1, t.maxHp), 6);
			} else {
				// A dead or inactive target drops the lock and its bar.
				targetLocked = false;
			}
		}
		// a juggle hit (hitCounter) also keeps the counter up
		if (hitCounter > shownHits) {
			// More hits than last tick restart the 30-tick counter display, about two seconds.
			comboTicks = 30;
		}
		shownHits = hitCounter;
		// The counter shows while ticks remain; on the tick the count runs out, hitCounter goes
		// back to 0.
		if (comboTicks > 0 && --comboTicks > 0 && hitCounter > 0) {
			ImageDrawer.drawText(g, hitCounter + " liên kích", screenWidth - 4, 4 + 2 * Painter.fontHeight(), 0xFFC000, 0, 24);
		} else if (comboTicks == 0) {
			hitCounter = 0;
		}
		if (critical) {
			addFloatingText("!", 0xFF4000);
			critical = false;
		}
		damageText.draw(g);
		if (keyHintKey >= 0 && uiImages[0] != null) {
			Actor hero = Game.actors[0];
			// The hint number is drawn 70 px above the hero.
			ImageDrawer.drawNumber(g, uiImages[0], keyHintKey, (hero.xPos >> 8) - Game.cameraX,
					(hero.yPos >> 8) - Game.cameraY - 70, 17);
		}
	}

	/** Notices at the top, floating texts in the middle and the queued tip at the bottom. */
	private static void drawTexts(Graphics g) {
		int h = Painter.fontHeight();
		for (int i = 0; i < notices.size(); i++) {
			Object[] n = (Object[]) notices.elementAt(i);
			ImageDrawer.drawText(g, (String) n[0], screenWidth / 2, 40 + i * h, 0xFFFFFF, 0, 17);
			// Notices last 45 ticks, about three seconds.
			int[] life = (int[]) n[1];
			if (--life[0] <= 0) {
				// Stepping back after a removal keeps the next entry from being skipped.
				notices.removeElementAt(i--);
			}
		}
		for (int i = 0; i < floating.size(); i++) {
			Object[] f = (Object[]) floating.elementAt(i);
			int[] v = (int[]) f[1];
			// Floating texts rise 2 px per tick for 30 ticks, and later entries sit one line
			// higher each.
			ImageDrawer.drawText(g, (String) f[0], screenWidth / 2, screenHeight / 2 - 40 - (30 - v[1]) * 2 - i * h,
					v[0], 0, 17);
			if (--v[1] <= 0) {
				floating.removeElementAt(i--);
			}
		}
		if (tip != null) {
			ImageDrawer.drawText(g, tip, screenWidth / 2, screenHeight - 4, 0xFFFFC0, 0, 33);
			if (--tipTicks <= 0) {
				tip = null;
			}
		}
	}

	public static void addFloatingText(String text, int rgb) {
		floating.addElement(new Object[] {text, new int[] {rgb, 30}});
	}

	/** A notice line at the top of the screen. */
	public static void addNotice(String text) {
		notices.addElement(new Object[] {text, new int[] {45}});
	}

	/** A tip shown at the bottom for seconds (the delay argument is not needed). */
	public static void showTip(String text, int delay, int seconds) {
		tip = text;
		// Ticks are 66 ms, about 15 a second, so 2 seconds is 30 ticks.
		tipTicks = seconds * 15;
	}

	/**
	 * Shows the key hint over the hero: key 5 for "press 5"; -1 hides it. keyHintShown tells
	 * the shops, which clear the hint when no keeper is near, that a task NPC has set it.
	 */
	public static void setKeyHint(int key, int unused) {
		keyHintKey = key;
		keyHintShown = key >= 0;
	}

	public static void onHit() {
		comboTicks = 30;
	}

	public static void playHitEffect(int strength) {
		SceneManager.shakeTicks = strength * 2;
	}

	public static void showTarget(Actor target) {
		targetLocked = true;
		lockedTargetId = target.id;
	}

	/** Puts a monster in the chase list, which holds at most three. */
	public static void addChaser(int actorId) {
		for (int i = 0; i < chase.length; i++) {
			// An actor already in the list keeps its slot. When other actors hold all three slots,
			// the call does nothing.
			if (chase[i] == -1 || chase[i] == actorId) {
				chase[i] = actorId;
				Game.actors[actorId].chaseSlot = i;
				return;
			}
		}
	}

	/** Frees chase-list slot i (an actor's chaseSlot). */
	public static void removeChaser(int i) {
		// i must be 0 to 2.
		if (chase[i] != -1) {
			Game.actors[chase[i]].chaseSlot = -1;
			chase[i] = -1;
		}
	}

	public static boolean isChaseListFull() {
		for (int i = 0; i < chase.length; i++) {
			// Only the first free or inactive slot is freed before the method returns false.
			if (chase[i] == -1 || !Game.actors[chase[i]].flags[3]) {
				removeChaser(i);
				return false;
			}
		}
		return true;
	}

	/** An item pickup reaches the hero: it goes into the inventory. */
	public static void collectItem(int sx, int sy, int item, int upgrade, int quality, int count, int unused) {
		// A count below 1 still adds one item.
		ItemStore.addItem(item, upgrade, quality, Math.max(1, count));
		addNotice("+" + ItemTable.getName(item));
		// task objectives of type 1 count the item held
		for (int i = 0; i < TaskManager.mapTasks.size(); i++) {
			if (TaskManager.getMapTaskItemId(i) == item) {
				// Progress is set to the count now held, not increased.
				TaskManager.setProgress(TaskManager.getMapTaskId(i), TaskManager.getMapTaskStep(i),
						ItemStore.getItemCount(ItemStore.findSlot(item)));
			}
		}
	}

	/** A coin pickup: kind 0 and kind 1 coins both pay gold. */
	public static void collectCoin(int kind, int amount, int sx, int sy) {
		ItemStore.addGold(amount);
		addFloatingText("+" + amount + " kim tệ", kind == 0 ? 0xFFE040 : 0xFFA0FF);
	}

	/** Task reward 5: sets value at row, column of gridData. */
	public static void setGridValue(int row, int column, int value) {
		if (row >= gridData.length) {
			// Rows and columns grow just enough to fit and keep their old values: row 5 on 4 rows
			// gives 6 rows.
			int[][] grown = new int[row + 1][];
			System.arraycopy(gridData, 0, grown, 0, gridData.length);
			gridData = grown;
		}
		if (gridData[row] == null || column >= gridData[row].length) {
			int[] grown = new int[column + 1];
			if (gridData[row] != null) {
				System.arraycopy(gridData[row], 0, grown, 0, gridData[row].length);
			}
			gridData[row] = grown;
		}
		gridData[row][column] = value;
	}

	public static void startDialog(int dialogId, int start) {
		activeDialog.open(dialogId, start);
		// a talk: task objectives of type 5 whose dialog this is
		for (int i = 0; i < TaskManager.reachTasks.size(); i++) {
			if (TaskManager.getStepValue(TaskManager.getTaskStateId(TaskManager.getReachTaskId(i)),
					TaskManager.getReachTaskStep(i)) == dialogId) {
				TaskManager.setProgress(TaskManager.getReachTaskId(i), TaskManager.getReachTaskStep(i), 1);
			}
		}
	}

	public static boolean isTextShowing() {
		return activeDialog.isOpen();
	}

	/** Closes a menu frame after the task offer or a shop. */
	public static void closeMenuFrame() {
		menuId = -1;
		menuState2 = 0;
		Dialog.setActive(false);
	}

	/**
	 * Draws the menu frame of image row id with its soft-key labels. Returns true while the frame
	 * opens; then false, and the caller draws the content in getPanelBounds.
	 */
	public static boolean drawMenuFrame(int id, String left, String right) {
		if (menuId != id) {
			// A different id restarts the opening animation.
			menuId = id;
			menuOpenTicks = 0;
		}
		int w = screenWidth - 20;
		int h = screenHeight - 40;
		// The frame grows by a quarter per tick: a 220 px width draws 55, 110, 165 and then 220.
		int grow = Math.min(4, ++menuOpenTicks);
		panel[2] = w * grow / 4;
		panel[3] = h * grow / 4;
		panel[0] = (screenWidth - panel[2]) / 2;
		// The frame is centred vertically in the area below the top 10 px.
		panel[1] = 10 + (h - panel[3]) / 2;
		Graphics g = Game.graphics;
		ImageDrawer.fillBox(g, panel[0], panel[1], panel[2], panel[3], 0x203050);
		g.setColor(0xC0C0FF);
		g.drawRect(panel[0], panel[1], panel[2] - 1, panel[3] - 1);
		if (left != null) {
			// Anchor 36 is BOTTOM | LEFT; 40 below is BOTTOM | RIGHT.
			ImageDrawer.drawText(g, left, 4, screenHeight - 4, 0xFFFFFF, 0, 36);
		}
		if (right != null) {
			ImageDrawer.drawText(g, right, screenWidth - 4, screenHeight - 4, 0xFFFFFF, 0, 40);
		}
		return grow < 4;
	}

	public static int[] getPanelBounds() {
		// This returns a copy, so callers cannot change the stored panel.
		return new int[] {panel[0], panel[1], panel[2], panel[3]};
	}

	/** A message box; true on the tick it is dismissed with confirm or back. */
	public static boolean showMessageBox(String text, int rgb) {
		int w = screenWidth - 40;
		Game.graphics.setClip(0, 0, 0, 0);
		int[] size = Dialog.drawPanel(Game.graphics, text, rgb, 26, 0, w - 12, 0);
		// The zero clip only measured the text; the box itself is drawn on the whole screen.
		Dialog.restoreClip();
		int h = size[1] + 12;
		int y = (screenHeight - h) / 2;
		ImageDrawer.drawBorderedBox(Game.graphics, 20, y, w, h, 0);
		Dialog.drawPanel(Game.graphics, text, rgb, 26, y + 6, w - 12, 0);
		Dialog.restoreClip();
		// Back dismisses the box as well as confirm does.
		return consumePress(KEYS_FIRE | LSK | RSK);
	}

	/** A pop-up list at (x, y): the chosen index, -2 on back, -1 while it is open. */
	public static int handleListMenu(String[] options, int x, int y) {
		int h = Painter.fontHeight() + 4;
		int w = 0;
		for (int i = 0; i < options.length; i++) {
			// The width is that of the widest option plus 12 px of padding.
			w = Math.max(w, Painter.stringWidth(options[i]) + 12);
		}
		// The list is clamped so that all of it stays on screen.
		x = Math.max(0, Math.min(x, screenWidth - w));
		y = Math.max(0, Math.min(y, screenHeight - h * options.length));
		for (int i = 0; i < options.length; i++) {
			ImageDrawer.fillBox(Game.graphics, x, y + i * h, w, h, i == listCursor ? 0x806020 : 0x202020);
			ImageDrawer.drawText(Game.graphics, options[i], x + 6, y + i * h + 2, 0xFFFFFF, 0, 0);
		}
		if (consumePress(KEYS_UP)) {
			listCursor = (listCursor + options.length - 1) % options.length;
		} else if (consumePress(KEYS_DOWN)) {
			listCursor = (listCursor + 1) % options.length;
		} else if (consumePress(KEYS_FIRE | LSK)) {
			int chosen = listCursor;
			// One cursor serves every list, so it is reset whenever a list closes.
			listCursor = 0;
			return chosen;
		} else if (consumePress(RSK)) {
			listCursor = 0;
			return -2;
		}
		return -1;
	}

	/**
	 * The item grid: icons of ids in cells of 22 px inside w by h. While active, the arrow keys
	 * move the cursor (menuState2 2), confirm selects (3) and back leaves (0). Returns {cursor,
	 * 0, cell x, cell y}.
	 */
	public static int[] drawItemGrid(boolean unused, int[] ids, int x, int y, int w, int h, boolean active) {
		int columns = Math.max(1, w / 22);
		int rows = Math.max(1, h / 22);
		// The grid scrolls so the cursor's row is the last one visible: with 5 columns, 3 rows and
		// cursor 17 (row 3), drawing starts at item 5.
		int first = gridCursor / columns >= rows ? (gridCursor / columns - rows + 1) * columns : 0;
		Graphics g = Game.graphics;
		for (int i = first; i < ids.length && i < first + columns * rows; i++) {
			int cx = x + (i - first) % columns * 22;
			int cy = y + (i - first) / columns * 22;
			ImageDrawer.fillBox(g, cx, cy, 20, 20, i == gridCursor ? 0xC08020 : 0x404040);
			ItemTable.drawItemIcon(g, uiImages[1], cx + 10, cy + 10, ids[i], 0);
		}
		if (active) {
			int before = gridCursor;
			if (consumePress(KEYS_LEFT)) {
				gridCursor--;
			} else if (consumePress(KEYS_RIGHT)) {
				gridCursor++;
			} else if (consumePress(KEYS_UP)) {
				gridCursor -= columns;
			} else if (consumePress(KEYS_DOWN)) {
				gridCursor += columns;
			} else if (consumePress(KEYS_FIRE | LSK)) {
				menuState2 = 3;
			} else if (pressed(RSK, false)) {
				menuState2 = 0;
			}
			// Moves past either end stop at the first or last item; with no ids the cursor is 0.
			gridCursor = Math.max(0, Math.min(ids.length - 1, gridCursor));
			if (gridCursor != before) {
				// Any cursor move reports state 2 in the same tick.
				menuState2 = 2;
			}
		}
		int cell = gridCursor - first;
		// The returned cell centre is in pixels, for anchoring a frame.
		return new int[] {gridCursor, 0, x + cell % columns * 22 + 10, y + cell / columns * 22 + 10};
	}

	/** The description frame of itemId, anchored at (x, y). */
	public static void drawItemInfoFrame(boolean unused, Image frame, int itemId, int x, int y, int w, int h,
			boolean showText, int anchor) {
		ImageDrawer.drawFrame(Game.graphics, frame, x, y, w, h, anchor);
		if (showText && itemId >= 0) {
			// The anchor is turned into the frame's top-left corner for placing the text.
			int left = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : x;
			int top = (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
			Dialog.drawText(Game.graphics, ItemTable.getItemInfo(itemId, 1, true, true, -1, -1), 0xFFFFFF, left + 6,
					top + 6, w - 12, h - 12);
		}
	}

	/** The tavern: its keeper's talk, then back to play. */
	public static void openTavern() {
		menuState2 = 0;
	}

	public static void handleTavernMenu() {
		if (!drawMenuFrame(2, null, "trở về ")) {
			int[] b = getPanelBounds();
			Dialog.drawText(Game.graphics, "quán rượu", 0xFFFFFF, b[0] + 8, b[1] + 8, b[2] - 16, b[3] - 16);
			// Either back or confirm leaves the tavern.
			if (consumePress(RSK | KEYS_FIRE)) {
				Game.state = 7;
				Shop.reset();
			}
		}
	}

	/** Flashes the HP bar when the hero is hit. */
	public static final class Hud {
		int flash;

		public void refresh() {
			// The HP bar flashes white for 4 ticks.
			flash = 4;
		}
	}

	/** Damage numbers rising from where they were dealt (world px). */
	public static final class DamageText {
		private final Vector items = new Vector();

		public void add(int x, int y, int value, boolean crit) {
			// Each entry is {x, y, value, crit, ticks left}; a number rises 2 px per tick for 20
			// ticks.
			items.addElement(new int[] {x, y, value, crit ? 1 : 0, 20});
		}

		void draw(Graphics g) {
			for (int i = 0; i < items.size(); i++) {
				int[] d = (int[]) items.elementAt(i);
				ImageDrawer.drawText(g, String.valueOf(d[2]), d[0] - Game.cameraX, d[1] - Game.cameraY - (20 - d[4]) * 2,
						d[3] == 1 ? 0xFFFF00 : 0xFF6060, 0, 17);
				if (--d[4] <= 0) {
					items.removeElementAt(i--);
				}
			}
		}
	}

	/** A yes/no box. */
	public static final class Choice {
		private int answer = 1;

		/** Draws the question; returns 1 for yes, 2 for no once chosen, 0 while open. */
		public int choose(String question, String yes, String no) {
			Graphics g = Game.graphics;
			int w = screenWidth - 40;
			// The question wraps inside the box: measured first with a zero clip, then drawn.
			g.setClip(0, 0, 0, 0);
			int textH = Dialog.drawPanel(g, question, 0xFFFFFF, 26, 0, w - 12, 0)[1];
			Dialog.restoreClip();
			// The 34 px below the text hold the answers and the margins.
			int y = (screenHeight - textH - 34) / 2;
			ImageDrawer.drawBorderedBox(g, 20, y, w, textH + 34, 0);
			Dialog.drawPanel(g, question, 0xFFFFFF, 26, y + 6, w - 12, 0);
			Dialog.restoreClip();
			ImageDrawer.drawText(g, yes, screenWidth / 2 - 40, y + textH + 12, answer == 1 ? 0xFFFF00 : 0x808080, 0, 17);
			ImageDrawer.drawText(g, no, screenWidth / 2 + 40, y + textH + 12, answer == 2 ? 0xFFFF00 : 0x808080, 0, 17);
			if (consumePress(KEYS_LEFT)) {
				answer = 1;
			} else if (consumePress(KEYS_RIGHT)) {
				answer = 2;
			} else if (consumePress(KEYS_FIRE | LSK)) {
				int chosen = answer;
				// Each new question starts on yes.
				answer = 1;
				return chosen;
			} else if (consumePress(RSK)) {
				answer = 1;
				// Back answers no.
				return 2;
			}
			return 0;
		}
	}
}
