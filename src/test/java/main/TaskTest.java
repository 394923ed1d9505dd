package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ItemStore;
import unnamed.Stats;
import unnamed.TaskManager;

/**
 * Tasks of the placeholder data: 1 "Clear the field" from the village's task giver (reach the
 * field, kill two type-9 monsters; five of item 51 among its rewards), which leads to 2 "The
 * healer's potions" (kill the field's type 17, a talk with the shop keeper), after which the world
 * map offers 0 "A walk in the world".
 */
@RunWith(Phone.class)
public class TaskTest {
	private static void standAt(int x, int y) {
		Game.actors[0].xPos = x << 8;
		Game.actors[0].yPos = y << 8;
	}

	/** Fire, n times, a tick apart. */
	private static void fire(int n) {
		for (int i = 0; i < n; i++) {
			Phone.tick(GameCanvas.FIRE);
			Phone.tick(0);
		}
	}

	/** By the village's task giver (slot 8, at 470), pressing fire. */
	private static void atGiver() {
		standAt(445, 199);
		Phone.tick(0);
		Phone.tick(GameCanvas.FIRE);
	}

	/** A new game in the village, with task 1 taken from the giver and its dialog read. */
	private static void takeFieldTask() {
		Phone.newGame();
		Phone.hold(0, 60);
		atGiver();
		fire(2); // the giver's two pages
		Phone.hold(0, 5); // the offer opens
		fire(1); // accept
		fire(2); // the giver's pages again
	}

	/** The marker (type 78) of the given state that is shown, or null. */
	private static Actor marker(int state) {
		for (int i = Config.spawnStart; i < Config.spawnEnd; i++) {
			Actor a = Game.actors[i];
			if (a.flags[3] && a.actorType == 78 && a.state == state) {
				return a;
			}
		}
		return null;
	}

	private static int held(int item) {
		int slot = ItemStore.findSlot(item);
		return slot < 0 ? 0 : ItemStore.getItemCount(slot);
	}

	/** The first live monster of the type, attacked until it dies. */
	private static void kill(int type) {
		Actor monster = null;
		for (int i = Config.actorStart; i < Config.actorEnd && monster == null; i++) {
			if (Game.actors[i].flags[3] && Game.actors[i].actorType == type) {
				monster = Game.actors[i];
			}
		}
		for (int t = 0; t < 600 && monster.flags[3]; t++) {
			standAt((monster.xPos >> 8) - 30, monster.yPos >> 8);
			Stats.hp[0] = Stats.getMaxHp(0);
			Phone.tick(t % 20 == 0 ? GameCanvas.FIRE : 0);
		}
	}

	private static Object canvas(String field) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	private static boolean noticed(String text) throws Exception {
		Vector notices = (Vector) canvas("notices");
		for (int i = 0; i < notices.size(); i++) {
			if (((String) ((Object[]) notices.elementAt(i))[0]).indexOf(text) >= 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void fieldTaskIsTakenFulfilledAndHandedIn() throws Exception {
		Phone.newGame();
		Phone.hold(0, 60);
		assertTrue(marker(0) != null);
		standAt(445, 199);
		Phone.tick(0);
		assertEquals(5, canvas("keyHintKey")); // the "press 5" hint by the giver
		Phone.tick(GameCanvas.FIRE);
		assertEquals(13, Game.state);
		fire(2);
		Phone.hold(0, 5);
		fire(1);
		assertEquals(7, Game.state);
		assertTrue(marker(0) == null);
		assertEquals(6, held(47)); // the mana potion given on accept
		fire(2);
		Game.load(101, 0);
		Phone.hold(0, 80);
		kill(9);
		kill(9);
		assertEquals(2, TaskManager.getProgress(0, 1));
		Game.load(301, 1);
		Phone.hold(0, 60);
		int gold = ItemStore.gold;
		atGiver();
		assertEquals(gold + 200, ItemStore.gold);
		assertTrue(noticed("< Dọn sạch cánh đồng>"));
		assertEquals(5, held(51)); // what the pawn buys
		assertEquals(1, TaskManager.getActiveTaskCount());
		assertEquals(2, TaskManager.getTaskStateId(TaskManager.getActiveTaskId(0)));
	}

	@Test
	public void theNextTasksCountAKillATalkAndAWalkAndPayTheirRewards() {
		takeFieldTask();
		TaskManager.setProgress(0, 0, 1);
		TaskManager.setProgress(0, 1, 2);
		atGiver();
		fire(1);
		assertFalse(TaskManager.isTaskComplete((byte) 1)); // nothing held fulfils task 2
		Game.load(101, 0);
		Phone.hold(0, 80);
		kill(17);
		assertEquals(1, TaskManager.getProgress(1, 0));
		Game.load(301, 0);
		Phone.hold(0, 60);
		standAt(205, 130); // the shop keeper of dialog 56
		Phone.hold(0, 3);
		Phone.tick(GameCanvas.FIRE);
		assertEquals(1, TaskManager.getProgress(1, 1));
		for (int i = 0; i < 10 && (Game.state != 7 || GameCanvas.isTextShowing()); i++) {
			Phone.tick(GameCanvas.RSK);
			fire(1);
		}
		int skills = Stats.skills.length;
		int attack = Stats.getAttack(0);
		atGiver();
		fire(1);
		Phone.hold(0, 20); // the hero keeps running with the new skill row
		assertEquals(skills + 1, Stats.skills.length);
		GameMenu.openPage(2); // which lists it
		Phone.hold(0, 6);
		Phone.tick(GameCanvas.RSK);
		assertEquals(attack + 3, Stats.getAttack(0));
		assertTrue(Config.hasFlag(4));
		assertEquals(0, TaskManager.getActiveTaskCount());
		Game.load(1, 0);
		assertEquals(13, Game.state); // offered without an NPC
		Phone.hold(0, 5);
		fire(1);
		int gold = ItemStore.gold;
		Phone.hold(GameCanvas.RIGHT, 10);
		assertEquals(0, TaskManager.getActiveTaskCount());
		assertEquals(gold + 50, ItemStore.gold);
		assertEquals(1, GameCanvas.gridData[0][0]);
	}

	@Test
	public void requirementsHoldOffersBack() {
		Phone.newGame();
		Config.setFlag(4, true);
		Game.load(301, 0);
		Phone.hold(0, 60);
		assertTrue(marker(0) == null);
		atGiver();
		assertEquals(7, Game.state);
		Game.load(1, 0); // the walk needs task 2 finished
		assertEquals(7, Game.state);
		Phone.newGame(); // which clears the flags
		Phone.hold(0, 60);
		assertTrue(marker(0) != null);
	}

	@Test
	public void tasksAreKeptWithTheSaveSlot() {
		takeFieldTask();
		TaskManager.setProgress(0, 1, 1);
		TaskManager.saveTasks(1);
		Phone.newGame();
		TaskManager.loadTasks(1);
		Game.load(301, 0);
		Phone.hold(0, 60);
		assertEquals(1, TaskManager.getActiveTaskCount());
		assertEquals(1, TaskManager.getProgress(0, 1));
		assertTrue(marker(0) == null);
		TaskManager.setProgress(0, 0, 1);
		TaskManager.setProgress(0, 1, 2);
		atGiver();
		fire(1);
		TaskManager.saveTasks(1);
		Phone.newGame();
		TaskManager.loadTasks(1);
		Game.load(301, 0);
		Phone.hold(0, 60);
		int gold = ItemStore.gold;
		atGiver();
		assertEquals(gold, ItemStore.gold); // the finished task is not handed in again
		assertTrue(marker(0) == null && marker(1) == null);
		assertEquals(1, TaskManager.getActiveTaskCount());
		assertEquals(2, TaskManager.getTaskStateId(TaskManager.getActiveTaskId(0)));
	}

	@Test
	public void theHandInMarkerIsBackAfterLeavingTheVillage() {
		takeFieldTask();
		TaskManager.setProgress(0, 0, 1);
		TaskManager.setProgress(0, 1, 2);
		Phone.tick(0);
		assertTrue(marker(1) != null);
		Game.load(1, 0);
		Game.load(301, 1);
		Phone.hold(0, 60);
		assertTrue(marker(1) != null);
	}
}
