package main;

/**
 * The question asked at a portal of a village (scene 204) that leads back to the world map;
 * yes leaves through Config.leaveForPlace with the portal's arguments. autoCollect makes pickups
 * and coins fly to the hero at once.
 */
final class Prompt {
	static boolean autoCollect;
	static int destination;
	static int entry;
	static int param1;
	static int team;
	static boolean active;

	/**
	 * The kind is not used; every call asks the same question.
	 */
	static void show(int kind) {
		active = true;
	}

	static void update(javax.microedition.lcdui.Graphics g) {
		if (!active) {
			return;
		}
		// Zero keeps asking; any other answer closes the question, and only 1 leaves for the
		// portal's place.
		int answer = GameCanvas.yesNoBox.choose("bản đồ thế giới ?", "có ", "không ");
		if (answer != 0) {
			active = false;
			if (answer == 1) {
				Config.leaveForPlace(destination, entry, param1, team);
			}
		}
	}
}
