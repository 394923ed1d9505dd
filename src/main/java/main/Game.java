package main;

import javax.microedition.lcdui.Graphics;

import unnamed.DoorTable;
import unnamed.ImageLoader;
import unnamed.Shop;
import unnamed.TaskManager;
import unnamed.TileMap;

/**
 * Global game state: the actor slots, the camera, the scene that is loaded and the script rows
 * of that scene. Scenes are loaded by load, and one play tick is update then render.
 */
public final class Game {
	/** Number of actor slots; Config divides them into ranges. */
	public static int actorCount = 64;
	/** All actor slots; slot 0 is the hero. */
	public static Actor[] actors;
	/** Sprite data by actor type. */
	public static SpriteSlot[] spriteSlots;
	/** Frame graphics that every draw call uses. */
	public static Graphics graphics;
	public static int cameraX;
	public static int cameraY;
	/**
	 * Script rows of the loaded scene, 8 shorts each: kind, value, actor, targetX or sequence,
	 * targetY or argument, state, delay, status (99 = done). Kinds 9, 10 and 11 edit a door
	 * (coordinates, area, value) of place [2], variant [1], with [3] and [4].
	 */
	public static short[][] triggers = new short[0][];
	/** True while a scene script runs; only scripted motion then moves the actors. */
	public static boolean paused;
	/** Top-level state: 7 play, 13 task offer, 14 shop, 15 menu, 2 title. */
	public static int state = 2;
	public static boolean appRunning;
	/** Place index of the loaded scene. */
	public static int currentMap;
	/** Scene code of the loaded place (DoorTable record element 0). */
	public static int sceneId;
	public static int chapter;
	/** Shorts per door variant in a door file. */
	public static int recordSize = 10;
	public static boolean skillCastActive;
	public static boolean skipIntro;
	public static boolean specialSkillUsed;
	/** Place that Config.leaveForPlace asked for, loaded at the end of the tick, or -1. */
	static int pendingDest = -1;
	static int pendingEntry;
	/** Script row that runs now, or -1. */
	private static int scriptRow = -1;

	/** Creates the actor slots, the hero in slot 0, and the sprite slots. */
	static void init() {
		actors = new Actor[actorCount];
		// Slot 0 is a Hero; the loop fills the other slots with plain actors and sets every id.
		actors[0] = new Hero();
		for (int i = 0; i < actorCount; i++) {
			if (i > 0) {
				actors[i] = new Actor();
			}
			actors[i].id = i;
		}
		// There is one sprite slot for each actor type from 0 to 200.
		spriteSlots = new SpriteSlot[201];
		for (int i = 0; i < spriteSlots.length; i++) {
			spriteSlots[i] = new SpriteSlot(i);
		}
		actors[0].initFromType((short) 0);
		// Slot 1 takes the first default weapon type.
		actors[1].setType(unnamed.Stats.defaultEquipTypes[0], 0);
	}

	/**
	 * Loads place dest: its door record, map, actors and scripts, and puts the hero at door
	 * variant entry. A place of 100 or less is the world map, where the hero walks as type 66.
	 * Scene file rows: {minX, maxX, tileset, background}, the 11-short actor records for slots
	 * from Config.actorStart, then the script rows.
	 */
	static void load(int dest, int entry) {
		SceneManager.clear();
		for (int i = 0; i < 3; i++) {
			// All three chase-list slots of the scene being left are emptied.
			GameCanvas.removeChaser(i);
		}
		GameCanvas.targetLocked = false;
		// Places 100 and below share scene and map file 0, so dest 1 reads /scene/s0.bin. The door
		// record still uses dest.
		int place = dest <= 100 ? 0 : dest;
		int[] record = DoorTable.getRecord(dest);
		currentMap = dest;
		sceneId = record[0];
		short[][] scene = ImageLoader.loadShortTable("/scene/s" + place + ".bin");
		TileMap.loadMap("/map/m" + place + ".bin");
		String tiles = "/map/t" + scene[0][2] + ".png";
		// A negative background number loads no background image.
		TileMap.loadImages(tiles, tiles,
				scene[0][3] < 0 ? null : "/map/bg" + scene[0][3] + ".png");
		TileMap.firstFrame = true;
		SceneManager.minX = scene[0][0];
		SceneManager.maxX = scene[0][1];
		// Slots 1 and 2 are kept. Every slot from actorStart is reset before the records fill it.
		for (int i = Config.actorStart; i < actorCount; i++) {
			actors[i].resetState();
			actors[i].id = i;
		}
		short[] data = scene[1];
		// Each record is 11 shorts: 33 shorts fill slots 3, 4 and 5, and a partial record at the
		// end is ignored.
		for (int i = 0; data != null && i < data.length / 11; i++) {
			actors[Config.actorStart + i].loadFromData(data, i * 11, Config.actorStart + i);
		}
		// Scene rows from index 2 on are the script rows, so a scene file needs at least two rows.
		triggers = new short[scene.length - 2][];
		System.arraycopy(scene, 2, triggers, 0, triggers.length);
		scriptRow = -1;
		paused = false;
		Actor hero = actors[0];
		// type 66 walks in fixed directions, so the hero faces right there
		if (dest <= 100) {
			hero.setFacing(false);
		}
		hero.setType(dest <= 100 ? 66 : 0, 0);
		hero.flags[3] = true;
		short[] door = DoorTable.loadDoor(record[1]);
		// Only a door file that holds the whole variant moves the hero. Shorts 5 and 6 are pixels,
		// shifted by 8: 100 becomes 25600.
		if (door != null && door.length >= (entry + 1) * recordSize) {
			hero.xPos = door[entry * recordSize + 5] << 8;
			hero.yPos = door[entry * recordSize + 6] << 8;
		}
		SceneManager.rebuild();
		Shop.refreshEntries();
		TaskManager.refreshAvailableTasks();
		TaskManager.rebuildRewardLists();
		TaskManager.refreshReadyTasks();
		// reaching a place: task objectives of type 3 whose place is this one
		for (int i = 0; i < TaskManager.monsterTasks.size(); i++) {
			if (TaskManager.getStepValue(TaskManager.getTaskStateId(TaskManager.getMonsterTaskId(i)),
					TaskManager.getMonsterTaskStep(i)) == dest) {
				TaskManager.setProgress(TaskManager.getMonsterTaskId(i), TaskManager.getMonsterTaskStep(i), 1);
			}
		}
		// The camera follows only after the hero has been placed.
		follow();
		// Play is set before the arrival offer, so any state that opening the offer sets is kept.
		state = 7;
		// a task that no NPC offers (start type 3) is offered on arrival at its start map
		if (TaskManager.itemTasks.size() > 0) {
			TaskManager.openDialog(TaskManager.getAvailableTaskId(TaskManager.getItemTaskId(0)), 3, 0);
		}
	}

	/** Releases the scene that is left: its tiles, its door data and the task definitions. */
	static void leave() {
		TileMap.release();
		DoorTable.clearDoorData();
		TaskManager.clearTaskData();
	}

	/** One play tick: input for skills, scripts, every actor, then the camera. */
	static void update() {
		// The hero's position is taken before anything moves, for the move objectives below.
		int heroX = actors[0].xPos;
		int heroY = actors[0].yPos;
		runScript();
		if (!paused) {
			// Effects wait while a scene script pauses the game.
			unnamed.Stats.updateEffects();
		}
		SceneManager.collectAttackers();
		for (int i = 0; i < actorCount; i++) {
			Actor a = actors[i];
			if (a.flags[3] && a.behavior != null) {
				a.updateActor();
				// updateActor can deactivate the actor, so its frame advances only if it is still
				// active.
				if (a.flags[3]) {
					a.advanceFrame(false);
				}
			}
		}
		SceneManager.sortActors();
		// moving: task objectives of type 0 are done once the hero has moved
		for (int i = 0; i < TaskManager.moveTasks.size(); i++) {
			if ((actors[0].xPos != heroX || actors[0].yPos != heroY)
					&& TaskManager.getProgress(TaskManager.getMoveTaskId(i), TaskManager.getMoveTaskStep(i)) == 0) {
				TaskManager.setProgress(TaskManager.getMoveTaskId(i), TaskManager.getMoveTaskStep(i), 1);
			}
		}
		follow();
		if (pendingDest >= 0) {
			// The pending place is cleared before load so the new scene starts with no pending
			// change; the old scene is released first.
			int dest = pendingDest;
			pendingDest = -1;
			leave();
			load(dest, pendingEntry);
		}
	}

	/** Draws the map, the actors in depth order and their status bars. */
	static void render(Graphics g) {
		TileMap.paint(cameraX, cameraY, g);
		for (int n = 0; n < SceneManager.drawCount; n++) {
			Actor a = actors[SceneManager.drawOrder[n]];
			if (a.flags[3] && a.visible && a.behavior != null) {
				a.render(cameraX, cameraY);
			}
		}
		for (int i = 0; i < actorCount; i++) {
			Actor a = actors[i];
			if (a.flags[3] && a.behavior != null) {
				a.updateStatusBar(1);
				a.updateStatusBar(2);
				a.drawStatus();
				a.updateFade();
			}
		}
		// Actors may narrow the clip, and the UI drawn next needs the full screen.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/** Centres the camera on the hero, or on the ScreenManager focus, within the scene bounds. */
	static void follow() {
		Actor focus = actors[ScreenManager.focusId()];
		// Fixed point to pixels: xPos 25600 is x 100, so on a 240 px screen the camera x is -20
		// before the clamp.
		int x = (focus.xPos >> 8) - GameCanvas.screenWidth / 2;
		int y = (focus.yPos >> 8) - GameCanvas.screenHeight / 2;
		int maxY = TileMap.mapHeight * TileMap.tileHeight - GameCanvas.screenHeight;
		cameraX = Math.max(SceneManager.minX, Math.min(SceneManager.maxX, x));
		// A map shorter than the screen gives a negative maxY, which is held at 0.
		cameraY = Math.max(0, Math.min(maxY < 0 ? 0 : maxY, y));
	}

	/**
	 * Starts the next unfinished script row and waits for the actor to mark it done (99). A row
	 * with a delay chains the actor: it is done after that many state changes. The hero runs its
	 * rows frozen, the other actors while the game is paused.
	 */
	private static void runScript() {
		// A row keeps running until its actor sets status 99.
		if (scriptRow >= 0 && triggers[scriptRow][7] != 99) {
			return;
		}
		// The hero's row has just finished, so the freeze it was given is released.
		if (scriptRow >= 0 && triggers[scriptRow][2] == 0) {
			actors[0].setFreezeTimer(0);
		}
		scriptRow = -1;
		paused = false;
		for (int i = 0; i < triggers.length; i++) {
			short[] row = triggers[i];
			if (row[7] != 99 && row[0] >= 9 && row[0] <= 11) {
				// door edits: {kind, variant, place, x or width or value, y or height}
				if (row[0] == 9) {
					// Kind 9 passes the same x and y for both coordinate pairs.
					DoorTable.setDoorCoords(row[2], row[1], row[3], row[4], row[3], row[4]);
				} else if (row[0] == 10) {
					DoorTable.setDoorArea(row[2], row[1], row[3], row[4]);
				} else {
					DoorTable.setDoorValue(row[2], row[1], row[3]);
				}
				// Door edits finish at once, and the loop goes on to the next row in the same
				// tick.
				row[7] = 99;
			}
			if (row[7] != 99) {
				Actor a = actors[row[2]];
				// Only the first unfinished row starts; the rows after it wait their turn.
				scriptRow = i;
				a.targetX = row[3];
				a.targetY = row[4];
				if (row[6] > 0) {
					a.chained = true;
					a.linkedIndex = i;
					a.delay = row[6];
				} else {
					a.scriptIndex = i;
				}
				// The actor restarts in its own type with the row's state.
				a.setType(a.actorType, row[5]);
				if (a.id == 0) {
					// The hero is frozen for 1000 ticks; the finishing branch above unfreezes it.
					a.setFreezeTimer(1000);
				}
				// Rows of other actors pause the game; rows of the hero leave it running.
				paused = a.id != 0;
				return;
			}
		}
	}
}
