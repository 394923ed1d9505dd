/*
 * JUnit tests run under the Phone runner that play the game tick by tick with Phone.tick and
 * Phone.hold and check combat outcomes. Each test starts from field(), which makes a new game and
 * loads field 101. The game's state is static (Game.actors, Stats, ItemStore, GameCanvas), so each
 * test reads it after the ticks. The checks cover kills, experience, coins, pickups, guarding,
 * death, chasing, shots, notices, sprite slots, combos and the HUD pixels.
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
public class CombatTest {
	/** The field 101 after its opening script, with the hero beside the first monster (type 9). */
	private static Actor field() {
		Phone.newGame();
		Game.load(101, 0);
		Phone.hold(0, 80);
		return Game.actors[6];
	}

	private static void attackUntilDead(Actor monster) {
		Actor hero = Game.actors[0];
		// Positions are fixed point with 8 fraction bits, so 30 << 8 = 7680 is 30 pixels. HP is
		// refilled every tick so the hero outlives the fight, and FIRE goes in on ticks 0, 20, 40
		// and so on. The loop stops when flags[3] clears or after 600 ticks.
		for (int t = 0; t < 600 && monster.flags[3]; t++) {
			hero.xPos = monster.xPos - (30 << 8);
			hero.yPos = monster.yPos;
			Stats.hp[0] = Stats.getMaxHp(0);
			Phone.tick(t % 20 == 0 ? GameCanvas.FIRE : 0);
		}
	}

	@Test
	public void killingAMonsterGivesExpCoinsAndALevel() {
		Actor monster = field();
		// Experience one short of getMaxExp makes any reward from the kill cross the threshold,
		// which is why level 2 is expected.
		Stats.exp[0] = Stats.getMaxExp() - 1;
		attackUntilDead(monster);
		assertFalse(monster.flags[3]);
		assertEquals(2, Stats.level[0]);
		assertTrue(GameCanvas.lockedTargetId == monster.id);
		Actor hero = Game.actors[0];
		for (int i = Config.pickupStart; i < Config.pickupEnd; i++) {
			Actor coin = Game.actors[i];
			// Stands the hero on each live pickup of type 32 for up to 40 ticks, so its coins are
			// collected before gold is checked.
			for (int t = 0; t < 40 && coin.flags[3] && coin.actorType == 32; t++) {
				hero.xPos = coin.xPos;
				hero.yPos = coin.yPos;
				Phone.tick(0);
			}
		}
		assertTrue(ItemStore.gold > 0);
	}

	@Test
	public void aDropIsPickedUpIntoTheInventory() {
		Actor monster = field();
		monster.spawnPickup(47, 1, 0, 1, -1);
		Actor hero = Game.actors[0];
		Actor pickup = Game.actors[Config.pickupStart];
		assertEquals(7, pickup.actorType);
		for (int t = 0; t < 60; t++) {
			hero.xPos = pickup.xPos;
			hero.yPos = pickup.yPos;
			Phone.tick(0);
		}
		// Expecting 6 means the pickup joined a stack of item 47 already held. ItemStore merges a
		// usable id into the first slot holding that id.
		assertEquals(6, ItemStore.getItemCount(ItemStore.findSlot(47)));
	}

	@Test
	public void guardingCutsDamageAndDeathLeadsToTheTitle() {
		Actor monster = field();
		Actor hero = Game.actors[0];
		Phone.tick(1); // key 0: guard
		assertEquals(8, hero.state);
		int hp = Stats.hp[0];
		for (int t = 0; t < 800 && Stats.hp[0] == hp; t++) {
			// flags[0] picks the side: the hero stands 28 pixels to the right when it is set, else
			// 28 pixels to the left.
			hero.xPos = monster.xPos - (monster.flags[0] ? -28 << 8 : 28 << 8);
			hero.yPos = monster.yPos;
			Phone.hold(1, 1);
		}
		int guarded = hp - Stats.hp[0];
		// Guarding must take some HP, but no more than a third of the monster's computeStat, plus
		// 1.
		assertTrue(guarded > 0 && guarded <= SaveManager.computeStat(monster) / 3 + 1);
		assertEquals(9, hero.state);
		int hp2 = Stats.hp[0];
		Phone.hold(1, 4); // the same swing hits no more
		assertEquals(hp2, Stats.hp[0]);
		Phone.tick(0); // releasing 0 counters
		assertEquals(11, hero.state);
		// With 1 HP the next hit is fatal; the loop then waits up to 1500 ticks for Game.state 2.
		Stats.hp[0] = 1;
		for (int t = 0; t < 1500 && Game.state != 2; t++) {
			hero.xPos = monster.xPos - (monster.flags[0] ? -28 << 8 : 28 << 8);
			hero.yPos = monster.yPos;
			Phone.tick(0);
		}
		assertEquals(2, Game.state);
	}

	@Test
	public void theChaseListAndTheTargetBarEndWithTheChaseAndTheScene() {
		Actor monster = field();
		Actor hero = Game.actors[0];
		hero.xPos = monster.xPos - (60 << 8);
		hero.yPos = monster.yPos;
		Phone.tick(0);
		assertTrue(monster.chaseSlot != -1);
		// At 400 pixels away the monster must drop its chase slot, which it had taken at 60
		// pixels.
		hero.xPos = monster.xPos - (400 << 8);
		Phone.tick(0);
		assertEquals(-1, monster.chaseSlot);
		hero.xPos = monster.xPos - (60 << 8);
		Phone.tick(0);
		GameCanvas.showTarget(monster);
		// Loading another scene must clear both the target lock and the chase slot.
		Game.load(301, 0);
		assertFalse(GameCanvas.targetLocked);
		assertEquals(-1, monster.chaseSlot);
	}

	@Test
	public void aShotOfThe20HitsTheHero() {
		Actor monster = field();
		Actor hero = Game.actors[0];
		int hp = Stats.hp[0];
		int shot = monster.spawnActorSlot(monster.id, false, 59, 0, 100, false, 0, 0);
		hero.xPos = Game.actors[shot].xPos;
		hero.yPos = Game.actors[shot].yPos;
		Phone.tick(0);
		assertTrue(Stats.hp[0] < hp);
	}

	@Test
	public void floatingTextsWaitWhileTheMenuIsOpen() throws Exception {
		field();
		GameCanvas.addNotice("+1");
		Phone.tick(GameCanvas.RSK);
		Phone.hold(0, 60);
		// notices is private, so reflection reads it; size 1 shows the notice was kept while the
		// RSK menu was open.
		java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("notices");
		f.setAccessible(true);
		assertEquals(1, ((java.util.Vector) f.get(null)).size());
	}

	@Test
	public void aTypeChangeKeepsTheSpritesAnotherMonsterStillUses() {
		field().switchType(16, 0, true);
		assertTrue(Game.spriteSlots[9].loaded); // actor 7 is a type 9 too
	}

	@Test
	public void twoMonstersSideBySideDoNotHurtEachOtherAndBothDie() {
		Actor a = field();
		Actor b = Game.actors[7];
		b.xPos = a.xPos + (20 << 8);
		b.yPos = a.yPos;
		Actor hero = Game.actors[0];
		int hp = b.hp;
		for (int t = 0; t < 2000 && (a.flags[3] || b.flags[3]); t++) {
			Actor m = a.flags[3] ? a : b;
			Stats.hp[0] = Stats.getMaxHp(0);
			hero.xPos = m.xPos - (30 << 8);
			hero.yPos = m.yPos;
			// FIRE lands only on tick 0 and then from tick 220 on. So at tick 200 only a has been
			// hit, and b, 20 pixels away, must still have its starting HP.
			Phone.tick(t < 10 || t > 200 ? t % 20 == 0 ? GameCanvas.FIRE : 0 : 0);
			if (t == 200) {
				assertTrue(a.hp < a.maxHp);
				assertEquals(hp, b.hp); // the sparks of a's hits struck nothing
			}
		}
		assertFalse(a.flags[3] || b.flags[3]);
	}

	@Test
	public void theComboGoesOnWhileItsHitsLand() {
		Actor monster = field();
		Actor hero = Game.actors[0];
		boolean finalStage = false;
		for (int t = 0; t < 40; t++) {
			Stats.hp[0] = Stats.getMaxHp(0);
			hero.xPos = monster.xPos - (30 << 8);
			hero.yPos = monster.yPos;
			Phone.tick(t % 3 == 0 ? GameCanvas.FIRE : 0);
			// FIRE on every third tick keeps the combo going; state 26 counts as reaching its
			// final stage.
			finalStage |= hero.state == 26;
		}
		assertTrue(finalStage);
	}

	@Test
	public void theTargetBarCoversNeitherTheHudTextNorTheHitCounter() {
		GameCanvas.showTarget(field());
		GameCanvas.hitCounter = 12;
		Phone.tick(0);
		int h = unnamed.Painter.fontHeight();
		// The counter text is right-aligned at x 236 on the 240-wide screen. Bar pixels (0xF0A000)
		// must stay out of the two text lines from x 90 and out of the counter on the third line.
		// bar > 0 proves the bar was drawn.
		int counterX = 236 - unnamed.Painter.stringWidth("12 liên kích");
		int[] px = new int[240 * 4 * h];
		Phone.screen.getRGB(px, 0, 240, 0, 0, 240, 4 * h);
		int bar = 0;
		for (int i = 0; i < px.length; i++) {
			int x = i % 240, y = i / 240;
			if ((px[i] & 0xFFFFFF) == 0xF0A000) {
				bar++;
				assertFalse(x >= 90 && y < 4 + 2 * h || x >= counterX && y >= 4 + 2 * h && y < 4 + 3 * h);
			}
		}
		assertTrue(bar > 0);
	}
}
