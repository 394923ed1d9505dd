package main;

import java.util.Vector;

/**
 * Scene bounds, the draw order of the actors (by depth), the actors whose attacks hit enemies,
 * and the screen shake and slow motion of heavy hits.
 */
final class SceneManager {
	/** Horizontal camera limits in px. */
	static int minX;
	static int maxX;
	/**
	 * Indexes (Integer) of the hero's effects, whose attack boxes hit monsters; Actor checks the
	 * hero's own hits apart.
	 */
	static Vector attackers = new Vector();
	/**
	 * Holds at most Game.actorCount ids; rebuild puts each slot in once.
	 */
	static int[] drawOrder = new int[Game.actorCount];
	static int drawCount;
	/** Ticks of screen shake left, and of slow motion left. */
	static int shakeTicks;
	static int slowTicks;

	static void clear() {
		drawCount = 0;
		attackers.removeAllElements();
		shakeTicks = 0;
		slowTicks = 0;
	}

	/** Puts every actor slot in the draw list. */
	static void rebuild() {
		drawCount = 0;
		for (int i = 0; i < Game.actorCount; i++) {
			addActor(i);
		}
		sortActors();
	}

	static void collectAttackers() {
		attackers.removeAllElements();
		// Only slots spawnStart to shortEffectEnd - 1 with flags[3] set are collected, as boxed
		// Integers.
		for (int i = Config.spawnStart; i < Config.shortEffectEnd; i++) {
			if (Game.actors[i].flags[3]) {
				attackers.addElement(new Integer(i));
			}
		}
	}

	static int attackerAt(int i) {
		return ((Integer) attackers.elementAt(i)).intValue();
	}

	/** True when the actor lies on the screen, with a margin of 64 px. */
	static boolean isOnScreen(Actor a) {
		// Positions are fixed point with 8 fraction bits; shifting right by 8 gives pixels.
		int x = (a.xPos >> 8) - Game.cameraX;
		int y = (a.getCombinedY() >> 8) - Game.cameraY;
		return x > -64 && x < GameCanvas.screenWidth + 64 && y > -64 && y < GameCanvas.screenHeight + 64;
	}

	/** Shakes the screen for a few ticks. */
	static void shakeScreen() {
		shakeTicks = 6;
	}

	/** A short hit-stop: the next ticks run at half speed. */
	static void beginAction() {
		setSlowdown(4);
	}

	/** For the given ticks, only every second tick updates the scene. */
	static void setSlowdown(int ticks) {
		slowTicks = ticks;
	}

	static void removeActor(int id) {
		for (int n = 0; n < drawCount; n++) {
			if (drawOrder[n] == id) {
				// Shifting the tail left keeps the rest in depth order, so no sort is needed after
				// removal.
				System.arraycopy(drawOrder, n + 1, drawOrder, n, drawCount - n - 1);
				drawCount--;
				return;
			}
		}
	}

	static void addActor(int id) {
		// Appends at the end with no duplicate check; call sortActors afterwards to restore depth
		// order.
		drawOrder[drawCount++] = id;
	}

	/** Insertion sort by foot position, so lower actors are drawn over higher ones. */
	static void sortActors() {
		for (int n = 1; n < drawCount; n++) {
			int id = drawOrder[n];
			int k = n - 1;
			// The strict comparison keeps actors at equal yPos in their current order.
			while (k >= 0 && Game.actors[drawOrder[k]].yPos > Game.actors[id].yPos) {
				drawOrder[k + 1] = drawOrder[k];
				k--;
			}
			drawOrder[k + 1] = id;
		}
	}
}
