package main;

/**
 * Camera state kept with a save: the camera origin (scrollX/Y), the zoom, the actor the camera
 * follows (focusActorId, 0 = the hero) and whether the HUD is shown; the saved* copies are the
 * state at the last save.
 */
final class ScreenManager {
	static int scrollX;
	static int scrollY;
	static int zoom = 1;
	static int focusActorId;
	static boolean visible = true;
	static int savedScrollX;
	static int savedScrollY;
	static int savedZoom = 1;
	static int savedFocusActorId;
	static boolean savedVisible = true;

	/** Id of the actor the camera follows; a finished focus actor gives the camera back. */
	static int focusId() {
		// The hero (0) is never dropped; another id is dropped once it is out of range or its
		// flags[3] is off.
		if (focusActorId > 0 && (focusActorId >= Game.actorCount || !Game.actors[focusActorId].flags[3])) {
			clearFocus();
		}
		return focusActorId;
	}

	/** The hero waits while the camera follows one of its projectiles. */
	static boolean isActorLocked(int id) {
		return id == 0 && focusId() != 0;
	}

	static void setFocus(int actorId) {
		// A negative id means the hero.
		focusActorId = actorId < 0 ? 0 : actorId;
	}

	static void clearFocus() {
		focusActorId = 0;
	}

	/** Keeps the current state as the saved one. */
	static void flushState() {
		// The scroll is taken from the live camera before it is copied, so the saved origin is the
		// current one.
		scrollX = Game.cameraX;
		scrollY = Game.cameraY;
		savedScrollX = scrollX;
		savedScrollY = scrollY;
		savedZoom = zoom;
		savedFocusActorId = focusActorId;
		savedVisible = visible;
	}

	/** Returns to the saved state. */
	static void reloadState() {
		scrollX = savedScrollX;
		scrollY = savedScrollY;
		zoom = savedZoom;
		focusActorId = savedFocusActorId;
		visible = savedVisible;
	}
}
