package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ItemStore;
import unnamed.Shop;
import unnamed.Stats;

@RunWith(Phone.class)
public class ShopTest {
	/** Keeper x in the village 301; all stand at y 130. */
	private static final int TAVERN = 80, PAWN = 150, POTIONS = 220, EQUIPMENT = 290, HEALER = 360;

	/** A new game past the village's opening script. */
	private static void village() {
		Phone.newGame();
		Phone.hold(0, 60);
	}

	/**
	 * Walks up to a keeper, presses 5, reads its first words and waits for the shop's frame to
	 * open; true when the shop opened.
	 */
	private static boolean visit(int keeperX) {
		Game.actors[0].xPos = keeperX - 15 << 8;
		Game.actors[0].yPos = 130 << 8;
		Phone.hold(0, 3);
		Phone.tick(GameCanvas.FIRE);
		boolean open = Game.state == 14;
		Phone.tick(GameCanvas.FIRE);
		Phone.hold(0, 4);
		return open;
	}

	/** Holds a direction for n ticks as the canvas does, with its key-up flag cleared. */
	private static void holdKey(int key, int n) {
		DirectionKeys.rightReleased = key != GameCanvas.RIGHT;
		DirectionKeys.leftReleased = key != GameCanvas.LEFT;
		Phone.hold(key, n);
		DirectionKeys.rightReleased = DirectionKeys.leftReleased = true;
		Phone.tick(0);
	}

	private static int count(int item) {
		return ItemStore.getItemCount(ItemStore.findSlot(item));
	}

	@Test
	public void potionsAreBoughtWithinTheGold() {
		village();
		ItemStore.addGold(5000);
		assertTrue(visit(POTIONS));
		holdKey(GameCanvas.RIGHT, 6); // a held key steps once, then waits before it repeats
		Phone.tick(GameCanvas.DOWN);
		Phone.tick(GameCanvas.DOWN);
		for (int i = 0; i < 3; i++) {
			holdKey(GameCanvas.RIGHT, 1); // item 48 at 2000: the third one would pass the gold
		}
		Phone.tick(GameCanvas.FIRE); // closes the "not enough gold" box
		for (int i = 0; i < 4; i++) {
			Phone.tick(GameCanvas.FIRE); // confirm, then one box for each kind bought
		}
		assertEquals(800, ItemStore.getGold());
		assertEquals(11, count(46));
		assertEquals(2, count(48));
		Phone.tick(GameCanvas.RSK);
		assertEquals(7, Game.state);
		assertTrue(GameCanvas.isTextShowing()); // "Come again."
	}

	@Test
	public void pawnTakesFiveBadgesForGoldAndRefusesFewer() {
		village();
		ItemStore.addItem(51, 0, 0, 4);
		assertTrue(!visit(PAWN));
		assertEquals(4, count(51));
		ItemStore.addItem(51, 0, 0, 1);
		assertTrue(visit(PAWN));
		assertEquals(2000, ItemStore.getGold());
		assertEquals(-1, ItemStore.findSlot(51));
		assertEquals(7, Game.state);
	}

	@Test
	public void healerHealsOnlyTheHurt() {
		village();
		assertTrue(!visit(HEALER));
		Stats.damageHp(0, 120);
		assertTrue(visit(HEALER));
		assertEquals(Stats.getMaxHp(0), Stats.getCurrentHp(0));
		assertEquals(7, Game.state);
	}

	@Test
	public void swordIsInspectedThenBoughtOnlyWithEnoughGold() {
		village();
		ItemStore.addGold(300);
		assertTrue(visit(EQUIPMENT));
		Phone.hold(GameCanvas.LEFT, 3); // the grid's first cell: item 0, a sword at 200
		Phone.tick(GameCanvas.FIRE);
		Phone.tick(GameCanvas.DOWN);
		Phone.tick(GameCanvas.FIRE); // inspect
		Phone.hold(0, 3);
		assertEquals(4, GameCanvas.menuState2);
		Phone.tick(GameCanvas.FIRE);
		for (int round = 0; round < 2; round++) {
			Phone.tick(GameCanvas.FIRE); // buy or inspect
			Phone.tick(GameCanvas.FIRE); // buy
			Phone.tick(GameCanvas.FIRE); // yes
			Phone.tick(GameCanvas.FIRE); // "bought" or "not enough gold"
		}
		assertEquals(100, ItemStore.getGold());
		assertTrue(ItemStore.findSlot(0) >= 0);
		assertEquals(3, ItemStore.getSlotCount()); // the new game's two potions and one sword
		Phone.tick(GameCanvas.RSK);
		assertEquals(7, Game.state);
	}

	@Test
	public void tavernOpensUnlessTheSavedTableClosedIt() {
		village();
		assertTrue(visit(TAVERN));
		Phone.tick(GameCanvas.RSK);
		assertEquals(7, Game.state);
		Phone.tick(GameCanvas.FIRE);
		Shop.setRowState(0, 1);
		Shop.saveShop(2);
		Shop.setRowState(0, 0);
		Shop.loadShop(2);
		assertTrue(!visit(TAVERN));
		Shop.setRowState(0, 0);
		Shop.saveShop(2);
	}
}
