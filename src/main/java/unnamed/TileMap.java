/*
 * Draws a scrolling two-layer tile map for a MIDP canvas, with tiles first painted into an
 * off-screen cache whose coordinates wrap modulo its size. paint recomputes a top band
 * (backdropHeight), refreshes only the tile rows and columns newly exposed in the cache, then
 * copies up to four wrapped pieces of the cache to the screen. The top band is redrawn directly,
 * with the backdrop image and tiles over it. All state is static and shared, and the order
 * matters: loadMap sets the tile size, then loadImages builds the cache from it, then paint runs
 * with firstFrame true so the whole cache is filled once.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Classe chargee de la gestion des maps du jeu
 */

public final class TileMap {

	/**
	 * Slot 0 is drawn from the first half of tileData, on top; slot 1 from the second half,
	 * underneath; slot 2 is the backdrop image.
	 */
	private static Image[] tileImages = new Image[3];
	
	/**
	 * Four bytes per map cell in two halves of two bytes each; a first byte of -1 means the cell
	 * is empty on that layer.
	 */
	private static byte[] tileData;
	

	public static int tileWidth = 16;

	public static int tileHeight = 16;


	/**
	 * Set by release and cleared by loadImages; while true, paint only resets the clip.
	 */
	public static boolean released = false;

	public static int mapWidth;

	public static int mapHeight;

	/**
	 * Equals mapWidth * mapHeight * 2, the start of the layer drawn underneath; for a 10 by 8 map
	 * it is 160.
	 */
	private static int secondLayerOffset;

	/**
	 * Index 0 is the tile count per row of tileImages[0], index 1 that of tileImages[1].
	 */
	private static int[] tilesPerRow = new int[2];


	/**
	 * Ring buffer of tiles, about one screen plus two tiles wide and high; its pixel (px mod
	 * cacheWidth, py mod cacheHeight) holds map pixel (px, py).
	 */
	private static Image cacheImage;

	private static Graphics cacheGraphics;

	private static int cacheWidth;

	private static int cacheHeight;

	/**
	 * Column and row range already in the cache, compared on each frame to find what scrolled in.
	 */
	private static int cachedStartCol;

	private static int cachedEndCol;

	private static int cachedStartRow;

	private static int cachedEndRow;


	/**
	 * Must be true on the first paint after a cache is created, so that updateCachedBounds fills
	 * the cache whole.
	 */
	public static boolean firstFrame = true;

	private static int scratchInt = 0;

	private static Image spareImage;

	private static int backdropHeight = 0;

	/**
	 * Tileset source offset of the current tile, shared by the draw loops and flipMode, which
	 * mirrors it in place.
	 */
	private static int srcX;
	private static int srcY;


	/**
	 * Must run after loadMap and loadImages; the cache is drawn first and the top band over it.
	 */
	public static void paint(int x, int y, Graphics g) {
		TileTransform.resetClip(g, 0);
		if (released) {
			return;
		}
		backdropHeight = 0;
		computeBackdropHeight(x, y);
		updateCachedBounds(x, y);
		// Offsets of the screen's left/top and right/bottom edges inside the wrapped cache.
		int leftOver = x % cacheWidth;
		int topOver = y % cacheHeight;
		int leftOver2 = (x + GameCanvas.screenWidth) % cacheWidth;
		int topOver2 = (y + GameCanvas.screenHeight) % cacheHeight;
		// leftOver2 > leftOver means the screen span does not cross the cache's right edge; for
		// example, with cacheWidth 208, a 176-wide screen and x = 50, leftOver2 is 18, so the
		// cache is copied as 158 pixels from 50, then 18 pixels from 0 placed at 158.
		if (leftOver2 > leftOver) {
			if (topOver2 > topOver) {
				drawCacheRegion(g, leftOver, topOver + backdropHeight, GameCanvas.screenWidth,
						GameCanvas.screenHeight, 0, backdropHeight);
			} else {
				drawCacheRegion(g, leftOver, topOver + backdropHeight, GameCanvas.screenWidth,
						GameCanvas.screenHeight - topOver2, 0, backdropHeight);
				drawCacheRegion(g, leftOver, 0, GameCanvas.screenWidth, topOver2,
						0, GameCanvas.screenHeight - topOver2);
			}
		} else if (topOver2 > topOver) {
			// Horizontal wrap only: the piece left of the seam comes from leftOver onward, the
			// piece right of it from cache column 0.
			drawCacheRegion(g, leftOver, topOver + backdropHeight, GameCanvas.screenWidth - leftOver2,
					GameCanvas.screenHeight, 0, backdropHeight);
			drawCacheRegion(g,
					0, topOver + backdropHeight, leftOver2, GameCanvas.screenHeight,
					GameCanvas.screenWidth - leftOver2, backdropHeight);
		} else {
			// Both axes wrap, so four corner pieces are copied.
			drawCacheRegion(g, leftOver, topOver + backdropHeight, GameCanvas.screenWidth - leftOver2,
					GameCanvas.screenHeight - topOver2,
					0, backdropHeight);
			drawCacheRegion(g, leftOver, 0, GameCanvas.screenWidth - leftOver2, topOver2,
					0, GameCanvas.screenHeight - topOver2);
			drawCacheRegion(g, 0, topOver + backdropHeight, leftOver2,
					GameCanvas.screenHeight - topOver2,
					GameCanvas.screenWidth - leftOver2, backdropHeight);
			drawCacheRegion(g, 0, 0, leftOver2, topOver2,
					GameCanvas.screenWidth - leftOver2,
					GameCanvas.screenHeight - topOver2);
		}
		// Rows above backdropHeight are drawn tile by tile over the background, on top of what was
		// copied from the cache.
		drawTiles(g, x, y, backdropHeight);
		// Drawn after the map so it lies over the tiles.
		Overlay.paint(g);
	}

	// Hauteur, depuis le haut de l'ecran, des rangees dont la couche de fond est vide
	private static void computeBackdropHeight(int x, int y) {
		// Same visible range as updateCachedBounds: one tile past the screen on each axis.
		int startCol = x / tileWidth;
		int endCol = startCol + GameCanvas.screenWidth / tileWidth + 1;
		int startRow = y / tileHeight;
		int endRow = startRow + GameCanvas.screenHeight / tileHeight + 1;
		backdropHeight = 0;
		for (int i = startCol; i <= endCol; i++) {
			int skip = 0;
			if (backdropHeight > 0) {
				// Rows already inside the band are not scanned again for later columns.
				skip = backdropHeight / tileHeight;
			}
			for (int j = startRow + skip; j <= endRow; j++) {
				int tileindex = tileIndex(i, j);
				if (tileindex != -1) {
					boolean filled = false;
					for (byte k = 0; k <= 1; k = (byte) (k + 1)) {
						// Only the layer at secondLayerOffset, the one drawn underneath, is
						// checked.
						if (tileData[(tileindex + secondLayerOffset)] != -1) {
							filled = true;
							break;
						}
					}
					// The band grows to the bottom of the deepest row with an empty underneath
					// layer; with startRow 10 and row 12 empty it becomes 3 * 16 = 48.
					if (!filled && backdropHeight < (j - startRow + 1) * tileHeight) {
						backdropHeight = (j - startRow + 1) * tileHeight;
					}
				}
			}
			// The band is capped at screen height, and no more columns are scanned once it is
			// reached.
			if (backdropHeight >= GameCanvas.screenHeight) {
				backdropHeight = GameCanvas.screenHeight;
				break;
			}
		}
	}

	
	/**
	 * Fills the top height pixels with the backdrop, or with black if there is none; a negative
	 * height means the image's own height.
	 */
	private static void drawBackground(Graphics g, Image image, int horizontalScroll, int height, int mode) {
		if (image != null) {
			if (height < 0) {
				height = image.getHeight();
			}
			// A backdrop at least as wide as the screen is drawn once at the origin without
			// scrolling.
			if (image.getWidth() >= GameCanvas.screenWidth)
			{
				
				Painter.setClip(g, 0, 0, GameCanvas.screenWidth, height);
				Painter.drawImage(g, tileImages[2], 0, 0, 20);

			} else {
				// Narrower backdrops repeat across the screen and scroll at half speed; with width
				// 64, screen 176 and scroll 100, w is 4 and copies start at -50, 14, 78 and 142.
				int w = GameCanvas.screenWidth / image.getWidth() + 2;
				int startX = -(horizontalScroll / 2 % image.getWidth());

				for (int j = 0; j < w; j++) {
					int X = startX + j * image.getWidth();
					int WIDTH = image.getWidth();
					if (X + WIDTH > GameCanvas.screenWidth)
						WIDTH = GameCanvas.screenWidth - X;
					if (X < 0)
						X = 0;
					Painter.setClip(g, X, 0, WIDTH, height);
					Painter.drawImage(g, tileImages[2], startX + j * image.getWidth(), 0, 0);
				}
			}
		} else {
			// No backdrop: the band is filled with black.
			Painter.setColor(g, 0);
			Painter.setClip(g, 0, 0, GameCanvas.screenWidth, height);
			Painter.fillRect(g, 0, 0, GameCanvas.screenWidth, height);
		}
	}

	
	/**
	 * Builds the black cache from the current tileWidth and tileHeight, so loadMap must already
	 * have set them.
	 */
	public static void createCache() {	
		// The sum is taken before the mask, which rounds down to a whole number of tiles when the
		// tile size is a power of two; a 180-wide screen with 16-pixel tiles gives 212 & ~15 =
		// 208.
		cacheWidth = GameCanvas.screenWidth + (tileWidth << 1) & ~(tileWidth - 1);
		cacheHeight = GameCanvas.screenHeight + (tileHeight << 1) & ~(tileHeight - 1);
		cacheImage = Image.createImage(cacheWidth, cacheHeight);
		cacheGraphics = cacheImage.getGraphics();
		cacheGraphics.setClip(0, 0, cacheImage.getWidth(), cacheImage.getHeight());
		cacheGraphics.setColor(0);
		cacheGraphics.fillRect(0, 0, cacheImage.getWidth(), cacheImage.getHeight());
	}
	
	
	/**
	 * @param img1 	tileset foreground
	 * @param img2 	tileset background
	 * @param bgImg	image de fond
	 */
	public static void loadImages(String img1, String img2, String bgImg) {
		// A null name leaves the image already in that slot.
		if (bgImg != null) {
			tileImages[2] = ImageLoader.loadImage(bgImg);
		}
		createCache();
		if (img1 != null) {
			tileImages[0] = ImageLoader.loadImage(img1);
		}
		if (img2 != null) {
			tileImages[1] = ImageLoader.loadImage(img2);
		}
		// Both tileset slots must be filled by now, or this throws.
		tilesPerRow[0] = tileImages[0].getWidth() / tileWidth;
		tilesPerRow[1] = tileImages[1].getWidth() / tileWidth;
		released = false;
	}

	/**
	 * Drops the cache and images so the heap can reclaim them; tileData is kept, and loadImages
	 * must run before drawing again.
	 */
	public static void release() {
		cacheImage = null;
		spareImage = null;
		cacheGraphics = null;
		System.gc();
		released = true;
		tileImages[0] = null;
		tileImages[1] = null;
		tileImages[2] = null;
		System.gc();
	}

	public static int getTileWidth() {
		return tileWidth;
	}


	public static int getTileHeight() {
		return tileHeight;
	}


	/**
	 * Reads four shorts (map width, height, tile width, tile height), then mapWidth * mapHeight *
	 * 4 layer bytes; returns 8 plus the count readBytes reports, or -1 if anything throws.
	 */
	public static int loadMap(String mapName) {
		try {
			InputStream i = null;
			i = "a".getClass().getResourceAsStream(mapName);
			mapWidth = ImageLoader.readShort(i);
			mapHeight = ImageLoader.readShort(i);
			tileWidth = ImageLoader.readShort(i);
			tileHeight = ImageLoader.readShort(i);
			// Two bytes per cell per layer; a 10 by 8 map gives 160, doubled to 320 bytes.
			int tmp = mapWidth * mapHeight << 1;
			secondLayerOffset = tmp;
			tmp <<= 1;
			tileData = new byte[tmp];
			int idx = 8;
			idx += ImageLoader.readBytes(i, tileData, 0, tmp);
			i.close();
			// Drops the old cache, whose size came from the previous tile size; loadImages or
			// createCache must build a new one.
			cacheImage = null;
			return idx;
		} catch (Exception e) {
			System.out.println("Map_err");
		}
		return -1;
	}


	/**
	 * Draws the top band straight to the screen, with the backdrop first and then both layers.
	 */
	private static void drawTiles(Graphics g, int offsetX, int offsetY, int backdropHeight) {
		if ((!released) && (tileImages[0] != null) && (tileImages[1] != null)) {
			int startCol = offsetX / tileWidth;
			int endCol = startCol + GameCanvas.screenWidth / tileWidth;
			int startRow = offsetY / tileHeight;
			// Only the rows inside the backdrop band at the top are redrawn here.
			int endRow = startRow + (backdropHeight / tileHeight);
			// The backdrop covers only the band, so the cache copy below it stays visible.
			drawBackground(g, tileImages[2], offsetX, backdropHeight, 1);
			for (int j = startRow; j <= endRow; j++) {
				for (int i = startCol; i <= endCol; i++) {
					int tileindex = tileIndex(i, j);
					if (tileindex != -1) {
						int x = i * tileWidth - offsetX;
						int y = j * tileHeight - offsetY;
						// k = 0 draws the second-half layer with tileImages[1], then k = 1 draws
						// the first-half layer with tileImages[0] on top.
						for (byte k = 0; k <= 1; k = (byte) (k + 1)) {
							int layerOffset = 0;
							if (k < 1) {
								layerOffset = secondLayerOffset;
							}
							if (tileData[(tileindex + layerOffset)] != -1) {
								byte tileByte = tileData[(tileindex + layerOffset)];
								if (tileByte == -1) {
									continue;
								}
								int t = k == 1 ? tilesPerRow[0] : tilesPerRow[1];
								// Bit 0 of the first byte is the ninth bit of the tile number;
								// bytes 0x01 and 0x05 give 261, which in a 16-per-row tileset is
								// srcX 80, srcY 256.
								int tile = (tileData[(tileindex + layerOffset + 1)] & 0xFF) + ((tileByte & 0x1) << 8);
								srcY = tile / t * tileHeight;
								srcX = tile % t * tileWidth;
								
								// The clip limits drawing to one cell, so placing the whole
								// tileset at (x - srcX, y - srcY) shows just the chosen tile.
								g.setClip(x, y, tileWidth, tileHeight);
								if (k > 0) {
									if ((tileByte & 0xC0) == 0) {
										g.drawImage(tileImages[0], x - srcX, y - srcY, 20);
									} else {
										// Bits 0x40 and 0x80 select a mirrored draw, and flipMode
										// moves srcX and srcY to match the flipped image.
										int mode = flipMode(tileByte, tileImages[0].getWidth(), tileImages[0].getHeight());
										TileTransform.drawTransformed(g, tileImages[0], x - srcX, y - srcY, mode);
									}
								} else if ((tileByte & 0xC0) == 0) {
									g.drawImage(tileImages[1], x - srcX, y - srcY, 20);
								} else {
									int mode = flipMode(tileByte, tileImages[1].getWidth(), tileImages[1].getHeight());
									TileTransform.drawTransformed(g, tileImages[1], x - srcX, y - srcY, mode);
								}
							}
						}
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Copies the w by h cache area at (srcX, srcY) to (dstX, dstY) on the screen.
	 */
	private static void drawCacheRegion(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
		g.setClip(dstX, dstY, w, h);
		g.clipRect(dstX, dstY, w, h);
		g.drawImage(cacheImage, dstX - srcX, dstY - srcY, 20);
	}

	/**
	 * Redraws the tiles of columns startCol..endCol and rows startRow..endRow at their wrapped
	 * places in the cache.
	 */
	private static void updateCache(int startCol, int startRow, int endCol, int endRow) {
		// Cache coordinates wrap modulo its size, so a freshly exposed column or cacheX overwrites
		// the one that just scrolled out.
		int cacheY = (startRow * tileHeight) % cacheHeight;
		// Clears each cell to black first, where it lands after the wrap, so that empty cells or
		// layers do not leave stale tiles from an earlier wrap.
		Painter.setColor(cacheGraphics, 0);
		for (int j = startRow; j <= endRow; j++) {
			int cacheX = (startCol * tileWidth) % cacheWidth;
			for (int i = startCol; i <= endCol; i++) {
				Painter.setClip(cacheGraphics, cacheX, cacheY, tileWidth, tileHeight);
				Painter.fillRect(cacheGraphics, cacheX, cacheY, tileWidth, tileHeight);
				int tileindex = tileIndex(i, j);
				if (tileindex != -1) {
					for (byte k = 0; k <= 1; k = (byte) (k + 1)) {
						int layerOffset = 0;
						if (k < 1) {
							layerOffset = secondLayerOffset;
						}
						// The same two-pass layer order as drawTiles, so cached and band tiles
						// look alike.
						byte tileByte = tileData[(tileindex + layerOffset)];
						if (tileByte == -1) {
							continue;
						}
						int tilesPerTilesetRow = k == 1 ? tilesPerRow[0] : tilesPerRow[1];
						int tileNum = (tileData[(tileindex + layerOffset + 1)] & 0xFF) + ((tileByte & 0x1) << 8);
						
						srcY = tileNum / tilesPerTilesetRow * tileHeight;
						srcX = tileNum % tilesPerTilesetRow * tileWidth;
						
						cacheGraphics.setClip(cacheX, cacheY, tileWidth, tileHeight);
						if (k > 0) {
							if ((tileByte & 0xC0) == 0) {
								cacheGraphics.drawImage(tileImages[0], cacheX - srcX, cacheY - srcY, 20);
							} else {
								int mode = flipMode(tileByte, tileImages[0].getWidth(), tileImages[0].getHeight());
								TileTransform.drawTransformed(cacheGraphics, tileImages[0], cacheX - srcX, cacheY - srcY, mode);
							}
						} else if ((tileByte & 0xC0) == 0) {
							cacheGraphics.drawImage(tileImages[1], cacheX - srcX, cacheY - srcY, 20);
						} else {
							int mode = flipMode(tileByte, tileImages[1].getWidth(), tileImages[1].getHeight());
							TileTransform.drawTransformed(cacheGraphics, tileImages[1], cacheX - srcX, cacheY - srcY, mode);
						}
					}
				}
				// Steps to the next cell, wrapping at the cache's right edge.
				cacheX += tileWidth;
				if (cacheX >= cacheWidth) {
					cacheX -= cacheWidth;
				}
			}
			cacheY += tileHeight;
			if (cacheY >= cacheHeight) {
				cacheY -= cacheHeight;
			}
		}
	}

	/**
	 * Returns the draw mode for the flip bits (1 for 0x40, 2 for 0x80, 3 for both) and mirrors the
	 * shared srcX and srcY about the image bounds; for 0x40 with a 128-wide image and srcX 80,
	 * srcX becomes 32.
	 */
	private static int flipMode(int tileByte, int imageWidth, int imageHeight) {
		int mode = 0;
		if ((tileByte & 0x40) != 0) {
			if ((tileByte & 0x80) != 0) {
				srcX = (imageWidth - srcX - tileWidth);
				srcY = (imageHeight - srcY - tileHeight);
				mode = 3;
			} else {
				srcX = (imageWidth - srcX - tileWidth);
				mode = 1;
			}
		} else if ((tileByte & 0x80) != 0) {
			srcY = (imageHeight - srcY - tileHeight);
			mode = 2;
		}
		return mode;
	}

	/**
	 * Compares the visible range with the cached one and redraws only the difference.
	 */
	private static void updateCachedBounds(int x, int y) {
		int startCol = x / tileWidth;
		int endCol = startCol + GameCanvas.screenWidth / tileWidth + 1;
		int startRow = y / tileHeight;
		int endRow = startRow + GameCanvas.screenHeight / tileHeight + 1;
		// On the first frame the cache is filled whole; the checks below then find nothing to do.
		if (firstFrame) {
			firstFrame = false;
			updateCache(startCol, startRow, endCol, endRow);
			cachedStartCol = startCol;
			cachedEndCol = endCol;
			cachedStartRow = startRow;
			cachedEndRow = endRow;
		}
		// Scrolling right from startCol 10 to 11 with a 176-wide screen moves cachedEndCol from 22
		// to 23, so only column 23 is drawn; scrolling left draws only the new startCol.
		if (cachedStartCol != startCol) {
			int beginCol;
			
			int endCol2;
			if (cachedStartCol < startCol) {
				beginCol = cachedEndCol + 1;
				endCol2 = endCol;
			} else {
				beginCol = startCol;
				endCol2 = cachedStartCol - 1;
			}
			updateCache(beginCol, startRow, endCol2, endRow);
			cachedStartCol = startCol;
			cachedEndCol = endCol;
		}
		// Columns are handled first, so new rows are drawn across the column range that was just
		// updated.
		if (cachedStartRow != startRow) {
			int beginRow;
			int endRow2;
			if (cachedStartRow < startRow) {
				beginRow = cachedEndRow + 1;
				endRow2 = endRow;
			} else {
				beginRow = startRow;
				endRow2 = cachedStartRow - 1;
			}
			updateCache(startCol, beginRow, endCol, endRow2);
			cachedStartRow = startRow;
			cachedEndRow = endRow;
		}
	}

	/**
	 * Returns the byte offset of the cell in the first layer, or -1 outside the map; add
	 * secondLayerOffset for the other layer.
	 */
	private static int tileIndex(int col, int row) {
		if ((col >= 0) && (col < mapWidth) && (row >= 0) && (row < mapHeight)) {
			int tileindex = (row * mapWidth + col) << 1;
			return tileindex;
		}
		return -1;
	}
	
	/**
	 * Recuperer le type d'un tile
	 * 
	 * @param x	Coordonnees abscisse
	 * @param y Coordonnees ordonne
	 * 
	 * @return retourne le type d'un tile selon le byte type
	 */
	public static byte getTileType(int x, int y) {
		// Cells outside the map report type 3.
		if ((x < 0) || (x >= mapWidth)) {
			return 3;
		}
		if ((y < 0) || (y >= mapHeight)) {
			return 3;
		}
		// Bits 1 to 5 of the cell's first-layer byte give the raw type, then 2 maps to 1 and 1
		// maps to 3; a byte of 0x04 gives raw 2 and returns 1.
		byte type = (byte) ((tileData[((y * mapWidth + x) << 1)] & 0x3E) >> 1);
		if (type == 2) {
			return 1;
		}
		if (type == 1) {
			return 3;
		}
		return type;
	}
}
