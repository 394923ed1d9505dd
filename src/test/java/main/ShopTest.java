package main;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ItemStore;
import unnamed.Stats;

@RunWith(Phone.class)
public class ShopTest {
	private static void standAt(int x, int y) {
		Game.actors[0].xPos = x << 8;
		Game.actors[0].yPos = y << 8;
	}
	private static void show(String s) {
		System.out.println(s + " state=" + Game.state + " menu2=" + GameCanvas.menuState2 + " text=" + GameCanvas.isTextShowing() + " gold=" + ItemStore.gold + " hp=" + Stats.hp[0] + "/" + Stats.getMaxHp(0) + " slots=" + ItemStore.getSlotCount());
	}
	@Test
	public void probe() {
		Phone.newGame();
		Phone.hold(0, 60);
		int[] xs = {80, 150, 220, 290, 360};
		for (int k = 0; k < 5; k++) {
			standAt(xs[k] - 15, 130);
			Phone.hold(0, 3);
			show("near " + xs[k]);
			Phone.tick(GameCanvas.FIRE);
			show("fire");
			for (int i = 0; i < 6; i++) { Phone.tick(i == 2 ? GameCanvas.FIRE : 0); show(" t" + i); }
			Phone.tick(GameCanvas.RSK); show("rsk");
			Phone.hold(0, 3);
			Phone.tick(GameCanvas.FIRE); show("fire2");
			Phone.hold(0, 3);
			Phone.tick(GameCanvas.RSK); show("rsk");
			Phone.hold(0, 3);
			Phone.tick(GameCanvas.FIRE); Phone.tick(GameCanvas.FIRE); show("fire3");
		}
	}
}
