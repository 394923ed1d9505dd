package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.DoorTable;

@RunWith(Phone.class)
public class WalkTest {
	private static Actor hero() {
		return Game.actors[0];
	}

	private static void standAt(int x, int y) {
		hero().xPos = x << 8;
		hero().yPos = y << 8;
	}

	@Test
	public void portalsPromptAndPlaceMarkersLeadAroundTheWorld() {
		Phone.newGame();
		Phone.hold(0, 60);
		standAt(30, 250); // on the village's portal to the world map
		Phone.hold(0, 25);
		assertTrue(Prompt.active);
		Phone.tick(GameCanvas.FIRE);
		Phone.tick(0);
		assertEquals(1, Game.currentMap);
		assertEquals(66, hero().actorType);
		assertEquals(200, hero().xPos >> 8);
		standAt(450, 128); // at the marker of place 101, which enters without saving
		Phone.tick(0);
		Phone.tick(GameCanvas.FIRE);
		Phone.tick(0);
		assertEquals(101, Game.currentMap);
		assertEquals(0, hero().actorType);
		Phone.hold(0, 80); // the field's script: a door edit, then a monster chained for one state change
		assertEquals(100, DoorTable.loadDoor(1)[5]);
		assertEquals(99, Game.triggers[Game.triggers.length - 1][7]);
		assertEquals(false, Game.paused);
		standAt(30, 200); // on the portal back to the village, door 1
		Phone.hold(0, 25);
		assertEquals(301, Game.currentMap);
		assertEquals(700, hero().xPos >> 8);
	}

	@Test
	public void theWorldMapWalksTheWayOfTheKeysWhenTheHeroArrivesFacingLeft() {
		Phone.newGame();
		Phone.hold(0, 60);
		standAt(40, 250);
		Phone.hold(GameCanvas.LEFT, 10); // onto the village's west portal, facing left
		Phone.hold(0, 25);
		Phone.tick(GameCanvas.FIRE);
		Phone.tick(0);
		assertEquals(1, Game.currentMap);
		Phone.hold(GameCanvas.RIGHT, 10);
		assertTrue(hero().xPos >> 8 > 200);
		Phone.hold(GameCanvas.LEFT, 20);
		assertTrue(hero().xPos >> 8 < 200);
	}

	@Test
	public void wallsAndLedgesStopTheHeroAndTheCameraFollows() {
		Phone.newGame();
		Phone.hold(0, 60);
		standAt(300, 130);
		Phone.hold(GameCanvas.UP, 30); // the wall row 5 of the village
		assertTrue(hero().yPos >> 8 >= 96);
		Phone.hold(GameCanvas.RIGHT | GameCanvas.DOWN, 40);
		assertTrue(Game.cameraX > 0 && Game.cameraX <= SceneManager.maxX);
		assertEquals((hero().xPos >> 8) - GameCanvas.screenWidth / 2, Game.cameraX);
		Game.load(101, 0);
		Phone.hold(0, 80);
		standAt(160, 80);
		Phone.hold(GameCanvas.DOWN, 20); // lands on the ledge row 6
		assertTrue(hero().yPos >> 8 < 96);
	}

	@Test
	public void twoUpsJumpAndLand() {
		Phone.newGame();
		Phone.hold(0, 60);
		Phone.tick(4);
		Phone.tick(4);
		assertEquals(27, hero().state);
		boolean airborne = false;
		for (int i = 0; i < 40; i++) {
			Phone.tick(0);
			airborne |= hero().getVerticalSpeed() < 0;
		}
		assertTrue(airborne);
		assertEquals(0, hero().getVerticalSpeed());
		assertEquals(0, hero().state);
	}
}
