package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ItemStore;
import unnamed.Stats;

@RunWith(Phone.class)
public class SaveTest {
	/** New game in the given slot, then the village's portal and the prompt to the world map. */
	private static void newGameOnTheWorldMap(int slot) {
		Phone.boot();
		Phone.tick(GameCanvas.FIRE);
		for (int i = 0; i < slot; i++) {
			Phone.tick(GameCanvas.DOWN);
		}
		Phone.tick(GameCanvas.FIRE);
		Phone.tick(GameCanvas.FIRE);
		Phone.hold(0, 60);
		Game.load(1, 0);
	}

	/** Saves at the marker of place 301, which asks first; the hero then enters the village. */
	private static void saveAtTheMarker() {
		Game.actors[0].xPos = 200 << 8;
		Game.actors[0].yPos = 128 << 8;
		Phone.tick(0);
		Phone.tick(GameCanvas.FIRE);
		assertTrue(GameCanvas.saveConfirmed);
		Phone.tick(GameCanvas.FIRE); // yes
		Phone.tick(0);
		assertEquals(301, Game.currentMap);
	}

	/** Restarts the game (the record stores stay) and continues the slot. */
	private static void continueSlot(int slot) {
		Phone.boot();
		Phone.tick(GameCanvas.DOWN);
		Phone.tick(GameCanvas.FIRE);
		for (int i = 0; i < slot; i++) {
			Phone.tick(GameCanvas.DOWN);
		}
		Phone.tick(GameCanvas.FIRE);
	}

	@Test
	public void aSlotSavedAtAPlaceMarkerComesBackOnContinueAndAnotherStaysApart() {
		newGameOnTheWorldMap(0);
		Stats.level[0] = 4;
		ItemStore.addGold(1234);
		ItemStore.addItem(4, 0, 0, 1);
		Game.actors[0].setFacing(true); // as in saves made while type 66 kept the village's facing
		saveAtTheMarker();
		Game.load(1, 0);
		saveAtTheMarker(); // the marker asks again on a later visit
		newGameOnTheWorldMap(1);
		ItemStore.addGold(5);
		saveAtTheMarker();
		continueSlot(0);
		assertEquals(7, Game.state);
		assertEquals(1, Game.currentMap);
		assertEquals(200, Game.actors[0].xPos >> 8);
		assertEquals(4, Stats.level[0]);
		assertEquals(1234, ItemStore.gold);
		assertTrue(ItemStore.findSlot(4) >= 0);
		assertEquals(4, SaveManager.levels[0]);
		assertEquals(1, SaveManager.levels[1]);
		Phone.hold(GameCanvas.RIGHT, 5);
		assertTrue(Game.actors[0].xPos >> 8 > 200);
		continueSlot(1);
		assertEquals(5, ItemStore.gold);
		assertEquals(-1, ItemStore.findSlot(4));
		SaveManager.loadSlot(0); // listing a slot in play
		assertEquals(1234, SaveManager.golds[0]);
		assertEquals(4, SaveManager.levels[0]);
		assertEquals(5, ItemStore.gold);
		assertEquals(1, Stats.level[0]);
	}

	@Test
	public void theEndingPlaysItsDialogAndReturnsToTheTitle() {
		newGameOnTheWorldMap(2);
		Game.leave();
		Game.load(202, 0);
		boolean dialog = false;
		boolean rose = false;
		for (int t = 0; t < 300 && Game.state == 7; t++) {
			rose |= !dialog && Game.actors[0].getVerticalSpeed() < 0; // the hero leaps before the dialog
			dialog |= GameCanvas.isTextShowing();
			Phone.tick(GameCanvas.isTextShowing() ? GameCanvas.FIRE : 0);
		}
		assertTrue(dialog);
		assertTrue(rose);
		assertEquals(2, Game.state);
	}
}
