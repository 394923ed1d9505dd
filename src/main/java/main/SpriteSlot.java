package main;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ImageLoader;

/**
 * Sprite data of one actor type: animation frames and timings, speeds and boxes per state, and
 * the frame strip image. Data file /sprite/TYPE.bin (or /sprite/default.bin) is a short table:
 * row 0 {frameWidth, frameHeight}; row 1 the boxes, 8 per frame (hurt l,t,r,b then attack
 * l,t,r,b); row 2+s state s {xSpeed, ySpeed, xAccel, yAccel, then frame, ticks pairs}. A state
 * without a row shows frame 0 for 4 ticks and stands still.
 */
public final class SpriteSlot {
	private static final int STATES = 100;
	private final int type;
	boolean loaded;
	int[] frameCounts;
	int[] velocities;
	short[] frameBoxes;
	private short[][] frames;
	private Image image;
	private int frameWidth;
	private int frameHeight;

	SpriteSlot(int type) {
		this.type = type;
	}

	SpriteSlot() {
		this(0);
	}

	void load() {
		short[][] data = ImageLoader.loadShortTable("/sprite/" + type + ".bin");
		if (data == null) {
			data = ImageLoader.loadShortTable("/sprite/default.bin");
		}
		image = ImageLoader.loadImage("/sprite/" + type + ".png");
		if (image == null) {
			image = ImageLoader.loadImage("/sprite/default.png");
		}
		frameWidth = data[0][0];
		frameHeight = data[0][1];
		frameBoxes = data[1];
		// At least 100 states, more when the file has more state rows.
		int states = Math.max(STATES, data.length - 2);
		frameCounts = new int[states];
		// Four values per state: state s uses velocities[s * 4] to [s * 4 + 3].
		velocities = new int[states * 4];
		frames = new short[states][];
		for (int s = 0; s < states; s++) {
			short[] row = s + 2 < data.length ? data[s + 2] : null;
			if (row == null || row.length < 6) {
				// A missing or short row stands still and shows frame 0 for 4 ticks.
				row = new short[] {0, 0, 0, 0, 0, 4};
			}
			for (int k = 0; k < 4; k++) {
				velocities[s * 4 + k] = row[k];
			}
			frames[s] = row;
			// Pairs after the four speed values: a row of 10 shorts holds 3 frames.
			frameCounts[s] = (row.length - 4) / 2;
		}
		loaded = true;
	}

	void release() {
		// Frame counts, speeds and boxes stay; load must run again before frames are read.
		image = null;
		frames = null;
		loaded = false;
	}

	int frameAt(int state, int index) {
		// Past the last frame it gives -1, which draw skips.
		return index < frameCounts[state] ? frames[state][4 + index * 2] : -1;
	}

	int frameLength(int state, int index) {
		// Past the last frame each step lasts 1 tick.
		return index < frameCounts[state] ? frames[state][5 + index * 2] : 1;
	}

	/** Draws a frame with its bottom centre at (x, y) on the frame graphics. */
	void draw(int x, int y, boolean flipX, boolean flipY, int frame) {
		if (frame < 0 || image == null) {
			return;
		}
		// Frames lie in one row of the image; a frame past the last column wraps, so frame 7 with
		// 5 columns takes column 2.
		int columns = Math.max(1, image.getWidth() / frameWidth);
		// Flipping both ways is a 180 degree turn; flipping only vertically is a mirror turned by
		// 180 degrees.
		int transform = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
				: (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		Game.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// The frame is offset by half its width and its full height so (x, y) is its bottom
		// centre.
		Game.graphics.drawRegion(image, frame % columns * frameWidth, 0, frameWidth, frameHeight, transform,
				x - frameWidth / 2, y - frameHeight, 0);
	}
}
