/*
 * Tests the in-game menu and key combos under the Phone runner, so each test starts a new game,
 * waits 60 ticks past the village's opening script, then drives the hero with key bits passed to
 * Phone.tick and checks Stats, ItemStore and the hero actor's state. The menu helper opens the
 * menu with RSK, then moves one page per RIGHT tick and one row per DOWN tick, so rows are counted
 * from the top of the page.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ItemStore;
import unnamed.Stats;

@RunWith(Phone.class)
public class SkillMenuTest {
	private static void village() {
		Phone.newGame();
		Phone.hold(0, 60);
	}

	/** Opens the menu on page n and puts the cursor on row. */
	private static void menu(int page, int row) {
		Phone.tick(GameCanvas.RSK);
		assertEquals(15, Game.state);
		// Without these idle ticks the RIGHT and DOWN presses that follow would land before the
		// frame is open.
		Phone.hold(0, 4); // the frame opens
		for (int i = 0; i < page; i++) {
			Phone.tick(GameCanvas.RIGHT);
		}
		for (int i = 0; i < row; i++) {
			Phone.tick(GameCanvas.DOWN);
		}
	}

	@Test
	public void aComboCastsItsSkillForMpAndFailsWithoutMp() {
		village();
		int mp = Stats.mp[0];
		Phone.tick(1); // key 0: skill 0, guard, 2 MP
		assertEquals(8, Game.actors[0].state);
		assertEquals(mp - 2, Stats.mp[0]);
		// The idle ticks let the first cast run out, so the hero is no longer in state 8 when the
		// check after the failed cast is made.
		Phone.hold(0, 20);
		// One MP is below the two the guard costs, so the second combo must not start and must
		// leave MP at 1.
		Stats.mp[0] = 1;
		Phone.tick(1);
		assertFalse(Game.actors[0].state == 8);
		assertEquals(1, Stats.mp[0]);
	}

	@Test
	public void thePotionHealsAndTheSwordRaisesAttackUntilUnequipped() {
		village();
		Stats.hp[0] = 10;
		// The row passed is the potion's inventory slot, so the cursor lands on the potion
		// whatever slot it sits in.
		menu(0, ItemStore.findSlot(46));
		Phone.tick(GameCanvas.FIRE);
		assertEquals(Stats.getMaxHp(0), Stats.hp[0]);
		// A new game starts with 10 potions, so one use leaves 9.
		assertEquals(9, ItemStore.getItemCount(ItemStore.findSlot(46)));
		int attack = Stats.getAttack(0);
		ItemStore.addItem(4, 0, 0, 1); // knight's sword, attack 15
		for (int i = 0; i < ItemStore.findSlot(4); i++) {
			Phone.tick(GameCanvas.DOWN);
		}
		Phone.tick(GameCanvas.FIRE);
		// Equipping moves the sword out of the inventory; unequipping below puts it back.
		assertEquals(-1, ItemStore.findSlot(4));
		assertTrue(Stats.getAttack(0) > attack);
		Phone.tick(GameCanvas.RIGHT); // equipment page, weapon row
		Phone.tick(GameCanvas.FIRE);
		assertEquals(attack, Stats.getAttack(0));
		assertTrue(ItemStore.findSlot(4) >= 0);
		Phone.tick(GameCanvas.RSK);
		assertEquals(7, Game.state);
	}

	@Test
	public void aLockedSkillIsLearnedAtItsLevelAndCastByItsCombo() {
		village();
		menu(2, 4);
		Phone.tick(GameCanvas.FIRE);
		assertFalse(Stats.isSkillUnlocked(4)); // level 1 is too low
		Phone.tick(GameCanvas.RSK);
		// 7 + 14 = 21 experience, which the next line checks takes the hero from level 1 to level
		// 3.
		Stats.gainExp(0, 7 + 14);
		assertEquals(3, Stats.level[0]);
		menu(2, 4);
		Phone.tick(GameCanvas.FIRE);
		assertTrue(Stats.isSkillUnlocked(4));
		Phone.tick(GameCanvas.RSK);
		// Clearing the flag by hand and reloading checks that the unlock is restored by
		// SaveManager.loadOccupations.
		GameCanvas.skillUnlocked[4] = false;
		SaveManager.loadOccupations();
		assertTrue(GameCanvas.skillUnlocked[4]);
		int mp = Stats.mp[0];
		// Low HP makes the heal visible in the check after the hold.
		Stats.hp[0] = 10;
		Phone.tick(2); // keys 1 1: the healing skill, 35 MP
		Phone.tick(2);
		assertEquals(19, Game.actors[0].state);
		assertEquals(mp - 35, Stats.mp[0]);
		Phone.hold(0, 20);
		assertTrue(Stats.hp[0] > 10);
	}

	@Test
	public void theShotSkillJugglesTheDummyAndTheHitsAreCounted() {
		village();
		// 147 experience lifts level 1 to level 7, which the skill on row 6 of page 2 needs.
		Stats.gainExp(0, 147);
		assertEquals(7, Stats.level[0]);
		menu(2, 6);
		Phone.tick(GameCanvas.FIRE);
		Phone.tick(GameCanvas.RSK);
		Actor dummy = Game.actors[12];
		assertEquals(77, dummy.actorType);
		Actor hero = Game.actors[0];
		// Positions carry 8 fraction bits, so 30 << 8 puts the hero 30 pixels to the left of the
		// dummy.
		hero.xPos = dummy.xPos - (30 << 8);
		hero.yPos = dummy.yPos;
		Phone.tick(128); // keys 7 7
		Phone.tick(128);
		assertEquals(21, hero.state);
		Phone.hold(0, 20);
		assertTrue(GameCanvas.hitCounter > 1);
	}
}
