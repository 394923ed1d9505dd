/*
 * Runs the pause menu's four pages over the map. openPage picks a page and switches the game into
 * the menu state. Each frame, update rebuilds the rows for the current page, draws them and a
 * detail box, and handles one key press. act applies the chosen row to the item store, the
 * equipment, the learned skills or nothing. The page and cursor are static, so the menu resumes
 * where it was left until openPage resets them.
 */
package main;

import javax.microedition.lcdui.Graphics;

import unnamed.Dialog;
import unnamed.ImageDrawer;
import unnamed.ItemStore;
import unnamed.ItemTable;
import unnamed.Painter;
import unnamed.Stats;
import unnamed.TaskManager;
import unnamed.TileMap;

/**
 * The in-game menu, opened with the right soft key: page 0 the items (use a potion or a seed, equip),
 * 1 the equipment (unequip), 2 the skills (learn a locked skill once its level is reached),
 * 3 the tasks. Left and right change the page, the right soft key closes it.
 */
public final class GameMenu {
	private static final String[] PAGES = {"vật phẩm", "trang bị", "kỹ năng", "nhiệm vụ"};
	/** Combo codes given to the locked skills 4 to 7 when they are learned. */
	private static final int[] LEARNED_COMBOS = {101, 303, 707, 909};
	/**
	 * Page index from 0 to 3, kept in range by the modulo in update.
	 */
	private static int page;
	/**
	 * Row index on the current page, reset to 0 on every page change.
	 */
	private static int cursor;

	public static void openPage(int n) {
		page = n;
		cursor = 0;
		Game.state = 15;
	}

	/** Gives the learned skills back their combos after Stats.initSkills rebuilt the table. */
	static void applyLearned() {
		// Only skills 4 to 7 can be learned here. Each learned one is re-enabled and given
		// LEARNED_COMBOS[i - 4], so skill 6 gets 707.
		for (int i = 4; i < 8; i++) {
			if (GameCanvas.skillUnlocked[i]) {
				Stats.setSkillEnabled(i, true);
				Stats.setSkillValue(i, LEARNED_COMBOS[i - 4]);
			}
		}
	}

	static void update(Graphics g) {
		TileMap.paint(Game.cameraX, Game.cameraY, g);
		// While the frame call returns true, nothing else is drawn and no key is read this frame.
		if (GameCanvas.drawMenuFrame(8, "xác định ", "trở về ")) {
			return;
		}
		int[] b = GameCanvas.getPanelBounds();
		int h = Painter.fontHeight() + 2;
		ImageDrawer.drawText(g, "< " + PAGES[page] + " >", b[0] + b[2] / 2, b[1] + 4, 0xFFFF00, 0, 17);
		String[] rows = rows();
		int top = b[1] + 8 + h;
		for (int i = 0; i < rows.length; i++) {
			// Only item rows get an icon, drawn centred on the row's middle.
			if (page == 0 && i < ItemStore.getSlotCount()) {
				ItemTable.drawItemIcon(g, GameCanvas.uiImages[1], b[0] + 14, top + i * h + h / 2,
						ItemStore.getItemId(i), 0);
			}
			ImageDrawer.drawText(g, rows[i], b[0] + 26, top + i * h, i == cursor ? 0xFFFF00 : 0xFFFFFF, 0, 0);
		}
		String detail = detail();
		if (detail != null) {
			// The detail box fills the lower third of the panel.
			Dialog.drawText(g, detail, 0xFFFFFF, b[0] + 6, b[1] + b[3] * 2 / 3, b[2] - 12, b[3] / 3 - 6);
		}
		// Left adds 3 rather than subtracting 1, so the modulo wraps without a negative value: (0
		// + 3) % 4 = 3.
		int turn = GameCanvas.consumePress(GameCanvas.KEYS_LEFT) ? 3 : GameCanvas.consumePress(GameCanvas.KEYS_RIGHT) ? 1 : 0;
		if (turn != 0) {
			page = (page + turn) % 4;
			cursor = 0;
			// Each handled key restarts the shared text box, so the new detail types in from its
			// first page.
			Dialog.setActive(false);
		} else if (GameCanvas.consumePress(GameCanvas.KEYS_UP) && cursor > 0) {
			cursor--;
			Dialog.setActive(false);
		} else if (GameCanvas.consumePress(GameCanvas.KEYS_DOWN) && cursor < rows.length - 1) {
			cursor++;
			Dialog.setActive(false);
		} else if (GameCanvas.consumePress(GameCanvas.KEYS_FIRE | GameCanvas.LSK) && rows.length > 0) {
			act();
			Dialog.setActive(false);
		} else if (GameCanvas.consumePress(GameCanvas.RSK)) {
			GameCanvas.closeMenuFrame();
			Game.state = 7;
		}
	}

	private static String[] rows() {
		String[] rows;
		switch (page) {
			case 0:
				rows = new String[ItemStore.getSlotCount()];
				for (int i = 0; i < rows.length; i++) {
					rows[i] = ItemTable.getName(ItemStore.getItemId(i)) + " x" + ItemStore.getItemCount(i);
				}
				return rows;
			case 1:
				// Rows 4 and 5 only show totals; act ignores them because it unequips only when
				// cursor < 4.
				rows = new String[6];
				for (int i = 0; i < 4; i++) {
					rows[i] = Stats.getEquipSlotName(i) + ": "
							+ (Stats.hasEquipItem(i) ? ItemTable.getName(Stats.getEquipItemId(i)) : "-");
				}
				rows[4] = "công kích " + Stats.getAttack(0) + " chống cự " + Stats.getDefense(0);
				rows[5] = "HP " + Stats.getMaxHp(0) + " MP " + Stats.getMaxMp(0);
				return rows;
			case 2:
				rows = new String[Stats.skills.length];
				for (int i = 0; i < rows.length; i++) {
					rows[i] = "kỹ năng " + (i + 1) + "  "
							+ (Stats.isSkillUnlocked(i) ? "phím " + keys(Stats.skillCombos[i]) + "  MP " + Stats.skills[i][5]
									: i >= 4 && i < 8 ? "không mở ra, cấp bậc " + GameCanvas.skillUnlockLevels[i - 4] : "không mở ra");
				}
				return rows;
			default:
				rows = new String[TaskManager.getActiveTaskCount()];
				for (int i = 0; i < rows.length; i++) {
					rows[i] = TaskManager.getTaskTitle(TaskManager.getTaskStateId(TaskManager.getActiveTaskId(i)));
				}
				return rows;
		}
	}

	/** The keys of a combo: codes 1 to 9 are those keys, 10 is 0, 11 is * and 12 is #. */
	private static String keys(int[] combo) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < combo.length; i++) {
			// Math.abs turns a negative code into the same key, so {1, -10, 12} reads "10#".
			int key = Math.abs(combo[i]);
			text.append(key == 10 ? "0" : key == 11 ? "*" : key == 12 ? "#" : String.valueOf(key));
		}
		return text.toString();
	}

	private static String detail() {
		if (page == 0 && cursor < ItemStore.getSlotCount()) {
			return ItemTable.buildItemDetail(ItemStore.getItemId(cursor), cursor, 0, false, false);
		}
		if (page == 3 && cursor < TaskManager.getActiveTaskCount()) {
			return TaskManager.getTaskBody(TaskManager.getTaskStateId(TaskManager.getActiveTaskId(cursor)));
		}
		return null;
	}

	private static void act() {
		switch (page) {
			case 0: {
				int id = ItemStore.getItemId(cursor);
				int[] values = ItemTable.getAllStats(id);
				if (ItemTable.getEquipPosition(id) >= 0) {
					Stats.equipItem(ItemTable.getEquipPosition(id), cursor);
					// The equipped item leaves the bag, taking one from its slot.
					ItemStore.adjustSlot(cursor, -1);
				} else if (ItemTable.isUsable(id)) {
					// stat columns 1 to 6 of a usable item become an effect of its duration (col 16)
					if (values[1] != 0 || values[2] != 0 || values[3] != 0 || values[4] != 0 || values[5] != 0
							|| values[6] != 0) {
						Stats.addEffect(values[1], values[2], values[3], values[4], values[5], values[6], 0, 0,
								values[16]);
					}
					if (values[18] != 0) {
						// A positive value heals that many HP. A negative one is a percent of max
						// HP, so -25 with 200 max heals 50.
						Stats.healHp(0, values[18] > 0 ? values[18] : Stats.getMaxHp(0) * -values[18] / 100);
					}
					if (values[19] > 0) {
						// The floating text shows whatever addMp returns.
						GameCanvas.addFloatingText("MP+" + Stats.addMp(0, values[19]), 0x4060FF);
					}
					ItemStore.adjustSlot(cursor, -1);
				}
				// Keeps the cursor on a row after a slot empties: 3 slots with the cursor on row 2
				// become 2 slots and row 1, and none leaves 0.
				cursor = Math.min(cursor, Math.max(0, ItemStore.getSlotCount() - 1));
				break;
			}
			case 1:
				if (cursor < 4) {
					Stats.unequipItem(cursor);
				}
				break;
			case 2:
				if (cursor >= 4 && cursor < 8 && !Stats.isSkillUnlocked(cursor)
						&& Stats.level[0] >= GameCanvas.skillUnlockLevels[cursor - 4]) {
					GameCanvas.skillUnlocked[cursor] = true;
					applyLearned();
					// Learned skills are saved right away, so they survive a reload.
					SaveManager.saveOccupations();
				}
				break;
			default:
				break;
		}
	}
}
