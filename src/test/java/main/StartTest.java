/*
 * Checks that boot stops at the title (state 2) and that a new game puts the hero in village 301
 * with 10 potions and lets held LEFT and RIGHT keys move him.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ItemStore;

@RunWith(Phone.class)
public class StartTest {
	@Test
	public void newGameShowsTheVillageAndTheKeysMoveTheHero() {
		Phone.boot();
		assertEquals(2, Game.state);
		Phone.newGame();
		Actor hero = Game.actors[0];
		assertEquals(7, Game.state);
		assertEquals(301, Game.currentMap);
		// xPos holds 8 fraction bits, so shifting right by 8 gives whole pixels.
		assertEquals(120, hero.xPos >> 8);
		assertEquals(10, ItemStore.getItemCount(ItemStore.findSlot(46)));
		Phone.hold(0, 60); // the village's opening script
		assertEquals(false, Game.paused);
		Phone.hold(GameCanvas.RIGHT, 10);
		assertTrue(hero.xPos >> 8 > 130);
		int x = hero.xPos;
		Phone.hold(GameCanvas.LEFT, 10);
		assertTrue(hero.xPos < x);
	}
}
