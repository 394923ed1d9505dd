package main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Sound effects: /sound/N.wav played through the phone's media player. */
final class Sound {
	/**
	 * Effect ids must be 0 to 7; each player is created once and reused.
	 */
	private static final Player[] players = new Player[8];

	static void play(int id, int unused) {
		playEffect(id, unused, false);
	}

	/** Starts effect id from the beginning; loop repeats it until the next call. */
	static void playEffect(int id, int unused, boolean loop) {
		try {
			Player p = players[id];
			if (p == null) {
				InputStream in = Sound.class.getResourceAsStream("/sound/" + id + ".wav");
				if (in == null) {
					return;
				}
				p = players[id] = Manager.createPlayer(in, "audio/x-wav");
				p.realize();
			}
			// Stopping and rewinding makes a replay start from the beginning even while the effect
			// still plays.
			p.stop();
			p.setMediaTime(0);
			// A loop count of -1 repeats without end.
			p.setLoopCount(loop ? -1 : 1);
			p.start();
		} catch (Exception e) {
			// A failed player is dropped so the next call tries to create it again.
			players[id] = null;
		}
	}
}
