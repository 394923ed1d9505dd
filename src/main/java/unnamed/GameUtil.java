/*
 * Static helpers for a game on the MIDP lcdui graphics API: random numbers from one shared Random,
 * a call counter that fires every nth call, two constant integer tables built once at class load,
 * a nine-slice frame painter, and a per-step movement delta toward a target. drawNineSlice caches
 * the source rectangles of the image's 3x3 grid in sliceMode and hands each cell to
 * drawRotatedTile. drawRotatedTile remaps the rectangle for the transform, clips to the tile and
 * leaves the clip set to the full GameCanvas screen. The random, tick and slice-cache state is
 * static and shared by every caller.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameCanvas;

public final class GameUtil {

    /**
     * One generator serves randomInt, randomSignedInt and rollPercent, so their draws interleave
     * in one sequence.
     */
    private static Random random = new Random();
    /**
     * Shared by every everyNthTick caller; counts calls since the last true result.
     */
    private static int tickCount = 0;

    /**
     * For positive n the result lies in 0..n-1: the remainder of nextInt() lies in -(n-1)..n-1 and
     * Math.abs folds negatives onto the positive side. For n = 10 a draw of -37 gives remainder -7
     * and result 7. With n of zero the modulo throws ArithmeticException; a negative n gives
     * 0..|n|-1.
     */
    public static int randomInt(int n) {
        return Math.abs(random.nextInt() % n);
    }

    /**
     * Keeps the sign of the raw draw, so the result has magnitude below |n| and can be negative,
     * e.g. -37 % 10 = -7. Zero is handled first so the modulo never divides by zero.
     */
    public static int randomSignedInt(int n) {
        if (n == 0) return 0;
        return random.nextInt() % n;
    }

    /**
     * True when a draw in 0..99 falls below percent, so percent 30 passes on 30 of the 100
     * possible draws. Percent 0 or less never passes, and 100 or more always does.
     */
    public static boolean rollPercent(int percent) {
        if (randomInt(100) < percent) return true;
        return false;
    }

    /**
     * The counter is shared, so calls with different n advance the same count. With n = 3 the
     * calls return false, false, true, then repeat. For n of 1 or less every call returns true and
     * resets the counter.
     */
    public static boolean everyNthTick(int n) {
        tickCount++;
        if (tickCount >= n) {
            tickCount = 0;
            return true;
        }
        return false;
    }

    /**
     * Five fixed ascending constants, set at class load.
     */
    private static final int[] stepSizes = {64, 173, 472, 1285, 3494};

    /**
     * Assigned once in the static initializer from a 92-entry array. Entries 0 and 1 keep the
     * default 0, and the rest strictly increase from 1 at index 2 to 33554431 at index 91.
     */
    private static final int[] curveTable;

    static {
        // A 91-entry table whose values never decrease, running from 0 at index 0 to 64 at index
        // 90.
        short[] shiftIndex = new short[91];
        shiftIndex[1] = 1;
        shiftIndex[2] = 2;
        shiftIndex[3] = 3;
        shiftIndex[4] = 4;
        shiftIndex[5] = 5;
        shiftIndex[6] = 6;
        shiftIndex[7] = 7;
        shiftIndex[8] = 8;
        shiftIndex[9] = 10;
        shiftIndex[10] = 11;
        shiftIndex[11] = 12;
        shiftIndex[12] = 13;
        shiftIndex[13] = 14;
        shiftIndex[14] = 15;
        shiftIndex[15] = 16;
        shiftIndex[16] = 17;
        shiftIndex[17] = 18;
        shiftIndex[18] = 19;
        shiftIndex[19] = 20;
        shiftIndex[20] = 21;
        shiftIndex[21] = 22;
        shiftIndex[22] = 23;
        shiftIndex[23] = 25;
        shiftIndex[24] = 26;
        shiftIndex[25] = 27;
        shiftIndex[26] = 28;
        shiftIndex[27] = 29;
        shiftIndex[28] = 30;
        shiftIndex[29] = 31;
        shiftIndex[30] = 32;
        shiftIndex[31] = 32;
        shiftIndex[32] = 33;
        shiftIndex[33] = 34;
        shiftIndex[34] = 35;
        shiftIndex[35] = 36;
        shiftIndex[36] = 37;
        shiftIndex[37] = 38;
        shiftIndex[38] = 39;
        shiftIndex[39] = 40;
        shiftIndex[40] = 41;
        shiftIndex[41] = 41;
        shiftIndex[42] = 42;
        shiftIndex[43] = 43;
        shiftIndex[44] = 44;
        shiftIndex[45] = 45;
        shiftIndex[46] = 46;
        shiftIndex[47] = 46;
        shiftIndex[48] = 47;
        shiftIndex[49] = 48;
        shiftIndex[50] = 49;
        shiftIndex[51] = 49;
        shiftIndex[52] = 50;
        shiftIndex[53] = 51;
        shiftIndex[54] = 51;
        shiftIndex[55] = 52;
        shiftIndex[56] = 53;
        shiftIndex[57] = 53;
        shiftIndex[58] = 54;
        shiftIndex[59] = 54;
        shiftIndex[60] = 55;
        shiftIndex[61] = 55;
        shiftIndex[62] = 56;
        shiftIndex[63] = 57;
        shiftIndex[64] = 57;
        shiftIndex[65] = 58;
        shiftIndex[66] = 58;
        shiftIndex[67] = 58;
        shiftIndex[68] = 59;
        shiftIndex[69] = 59;
        shiftIndex[70] = 60;
        shiftIndex[71] = 60;
        shiftIndex[72] = 60;
        shiftIndex[73] = 61;
        shiftIndex[74] = 61;
        shiftIndex[75] = 61;
        shiftIndex[76] = 62;
        shiftIndex[77] = 62;
        shiftIndex[78] = 62;
        shiftIndex[79] = 62;
        shiftIndex[80] = 63;
        shiftIndex[81] = 63;
        shiftIndex[82] = 63;
        shiftIndex[83] = 63;
        shiftIndex[84] = 63;
        shiftIndex[85] = 63;
        shiftIndex[86] = 63;
        shiftIndex[87] = 63;
        shiftIndex[88] = 63;
        shiftIndex[89] = 63;
        shiftIndex[90] = 64;
        // One slot longer than shiftIndex; indices 0 and 1 are not assigned and stay at the
        // default 0.
        int[] table = new int[92];
        table[2] = 1;
        table[3] = 2;
        table[4] = 3;
        table[5] = 5;
        table[6] = 6;
        table[7] = 7;
        table[8] = 8;
        table[9] = 9;
        table[10] = 10;
        table[11] = 11;
        table[12] = 13;
        table[13] = 14;
        table[14] = 15;
        table[15] = 16;
        table[16] = 17;
        table[17] = 18;
        table[18] = 20;
        table[19] = 21;
        table[20] = 22;
        table[21] = 23;
        table[22] = 25;
        table[23] = 26;
        table[24] = 27;
        table[25] = 29;
        table[26] = 30;
        table[27] = 31;
        table[28] = 33;
        table[29] = 34;
        table[30] = 36;
        table[31] = 37;
        table[32] = 39;
        table[33] = 40;
        table[34] = 42;
        table[35] = 43;
        table[36] = 45;
        table[37] = 47;
        table[38] = 49;
        table[39] = 50;
        table[40] = 52;
        table[41] = 54;
        table[42] = 56;
        table[43] = 58;
        table[44] = 60;
        table[45] = 62;
        table[46] = 65;
        table[47] = 67;
        table[48] = 69;
        table[49] = 72;
        table[50] = 74;
        table[51] = 77;
        table[52] = 80;
        table[53] = 83;
        table[54] = 86;
        table[55] = 89;
        table[56] = 93;
        table[57] = 96;
        table[58] = 100;
        table[59] = 104;
        table[60] = 108;
        table[61] = 113;
        table[62] = 117;
        table[63] = 122;
        table[64] = 128;
        table[65] = 134;
        table[66] = 140;
        table[67] = 147;
        table[68] = 154;
        table[69] = 162;
        table[70] = 171;
        table[71] = 180;
        table[72] = 191;
        table[73] = 202;
        table[74] = 216;
        table[75] = 230;
        table[76] = 247;
        table[77] = 266;
        table[78] = 288;
        table[79] = 314;
        table[80] = 345;
        table[81] = 382;
        table[82] = 428;
        table[83] = 486;
        table[84] = 561;
        table[85] = 664;
        table[86] = 813;
        table[87] = 1046;
        table[88] = 1465;
        table[89] = 2444;
        table[90] = 7333;
        table[91] = 33554431;
        // The final field receives the array only after every entry has been filled.
        curveTable = table;
    }

    // Cached source rectangles {x, y, w, h} of the nine tiles, in the order of the selected orientation
    private static int[][] sliceMode;

    /**
     * Orientation the cached sliceMode was built for; a mismatch with the current orientation
     * forces a rebuild.
     */
    private static int sliceOrientation = 0;

    /**
     * Paints a framed box of width by height at (x, y) from an image cut into a 3x3 grid of cells,
     * each image width/3 by image height/3 (call it t). It fills the interior with color, repeats
     * the edge cells along each side, and draws the four corner cells last.
     */
    public static void drawNineSlice(Graphics graphics, Image image, int x, int y, int width, int height, int color, int count) {
        // Fixed at 4, so the case 4 table below is the one built, and 4 is also the transform
        // passed to every drawRotatedTile call.
        int orientation = 4;
        // The cache records only cell sizes, and source rectangles depend only on image
        // dimensions. Another image of the same size therefore reuses the same rectangles, while a
        // different size or orientation drops the cache.
        if (sliceMode != null && (sliceMode[0][2] != image.getWidth() / 3 || sliceMode[0][3] != image.getHeight() / 3
                || orientation != sliceOrientation)) {
            sliceMode = null;
        }
        if (sliceMode == null) {
            sliceOrientation = orientation;
            // The case 4 entries list cells column by column from the bottom-left, and
            // drawRotatedTile's case 4 remapping turns that into row-major order in the
            // transformed image: 0-2 top row, 3-5 middle, 6-8 bottom. For a 48x48 image (t = 16),
            // entry 1 is {0, 16, 16, 16} and maps to srcX = 48 - 16 - 16 = 16, srcY = 0, the
            // top-middle cell. The drawing below relies on 1 and 7 being the top and bottom edges,
            // 3 and 5 the sides, and 0, 2, 6, 8 the corners.
            switch (orientation) {
                case 1: {
                    sliceMode = new int[][]{
                            {2 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3}};
                    break;
                }
                case 2: {
                    sliceMode = new int[][]{
                            {0 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3}};
                    break;
                }
                case 3: {
                    sliceMode = new int[][]{
                            {2 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3}};
                    break;
                }
                case 4: {
                    sliceMode = new int[][]{
                            {0 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3}};
                    break;
                }
                case 5: {
                    sliceMode = new int[][]{
                            {0 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3}};
                    break;
                }
                case 6: {
                    sliceMode = new int[][]{
                            {0 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3}};
                    break;
                }
                case 7: {
                    sliceMode = new int[][]{
                            {2 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3}};
                    break;
                }
                default: {
                    sliceMode = new int[][]{
                            {0 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 0 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 1 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {0 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {1 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3},
                            {2 * image.getWidth() / 3, 2 * image.getHeight() / 3, image.getWidth() / 3, image.getHeight() / 3}};
                    break;
                }
            }
        }
        // Fill the interior with the solid color
        if (width > image.getWidth() / 3 || height > image.getHeight() / 3) {
            graphics.setColor(color);
            // This clip stays in force only until the first drawRotatedTile call resets it.
            // Example: width 100, height 60 and t 16 give an interior at (x + 16, y + 16) of 68 by
            // 28.
            graphics.setClip(x + image.getWidth() / 3, y + image.getHeight() / 3,
                    width - (image.getWidth() / 3 << 1), height - (image.getHeight() / 3 << 1));
            graphics.fillRect(x + image.getWidth() / 3, y + image.getHeight() / 3,
                    width - (image.getWidth() / 3 << 1), height - (image.getHeight() / 3 << 1));
        }
        // Top and bottom edges, tiled from both ends toward the middle
        if (width >= image.getWidth() / 3 << 1) {
            // The count (width / t - 2) / 2 + 1 covers about half the inner span from each end.
            // For width 100 and t 16 it is (6 - 2) / 2 + 1 = 3, placing left-run tiles at x+16,
            // x+32, x+48 and right-run tiles at x+68, x+52, x+36. The two runs overlap near the
            // middle instead of leaving a gap, and each stays flush against its own corner.
            for (int i = 0; i < (width / (image.getWidth() / 3) - 2) / 2 + 1; ++i) {
                drawRotatedTile(graphics, image, x + image.getWidth() / 3 + i * image.getWidth() / 3, y,
                        sliceMode[1][0], sliceMode[1][1], sliceMode[1][2], sliceMode[1][3], orientation, 20);
                // The right-hand run starts one cell in from the right corner and walks leftwards
                // by t each pass.
                drawRotatedTile(graphics, image, x + width - 2 * image.getWidth() / 3 - i * image.getWidth() / 3, y,
                        sliceMode[1][0], sliceMode[1][1], sliceMode[1][2], sliceMode[1][3], orientation, 20);
            }
            // The same two runs along the bottom, with y moved to y + height - t and entry 7 as
            // the cell.
            for (int j = 0; j < (width / (image.getWidth() / 3) - 2) / 2 + 1; ++j) {
                drawRotatedTile(graphics, image, x + image.getWidth() / 3 + j * image.getWidth() / 3,
                        y + height - image.getHeight() / 3,
                        sliceMode[7][0], sliceMode[7][1], sliceMode[7][2], sliceMode[7][3], orientation, 20);
                drawRotatedTile(graphics, image, x + width - 2 * image.getWidth() / 3 - j * image.getWidth() / 3,
                        y + height - image.getHeight() / 3,
                        sliceMode[7][0], sliceMode[7][1], sliceMode[7][2], sliceMode[7][3], orientation, 20);
            }
        }
        // Left and right edges
        if (height >= image.getHeight() / 3 << 1) {
            // Side runs are tiled only when at least three cells fit vertically. Between 2t and
            // 3t, one cell per side is centred instead.
            if (height >= image.getHeight() / 3 * 3) {
                // Same count formula as the top edge, using heights; the lower run walks upward
                // from one cell above the bottom corner.
                for (int k = 0; k < (height / (image.getHeight() / 3) - 2) / 2 + 1; ++k) {
                    drawRotatedTile(graphics, image, x, y + image.getHeight() / 3 + k * image.getHeight() / 3,
                            sliceMode[3][0], sliceMode[3][1], sliceMode[3][2], sliceMode[3][3], orientation, 20);
                    drawRotatedTile(graphics, image, x, y + height - 2 * image.getHeight() / 3 - k * image.getHeight() / 3,
                            sliceMode[3][0], sliceMode[3][1], sliceMode[3][2], sliceMode[3][3], orientation, 20);
                }
                for (int l = 0; l < (height / (image.getHeight() / 3) - 2) / 2 + 1; ++l) {
                    drawRotatedTile(graphics, image, x + width - image.getWidth() / 3,
                            y + image.getHeight() / 3 + l * image.getHeight() / 3,
                            sliceMode[5][0], sliceMode[5][1], sliceMode[5][2], sliceMode[5][3], orientation, 20);
                    drawRotatedTile(graphics, image, x + width - image.getWidth() / 3,
                            y + height - 2 * image.getHeight() / 3 - l * image.getHeight() / 3,
                            sliceMode[5][0], sliceMode[5][1], sliceMode[5][2], sliceMode[5][3], orientation, 20);
                }
            }
            else {
                // Centring example: for height 40 and t 16 the cell starts at y + 20 - 8 = y + 12
                // and ends at y + 28. The corners drawn afterwards cover y..y+16 and y+24..y+40.
                drawRotatedTile(graphics, image, x, y + height / 2 - image.getHeight() / 3 / 2, sliceMode[3][0], sliceMode[3][1], sliceMode[3][2], sliceMode[3][3], orientation, 20);
                drawRotatedTile(graphics, image, x + width - image.getWidth() / 3, y + height / 2 - image.getHeight() / 3 / 2, sliceMode[5][0], sliceMode[5][1], sliceMode[5][2], sliceMode[5][3], orientation, 20);
            }
        }
        // Corners
        drawRotatedTile(graphics, image, x, y, sliceMode[0][0], sliceMode[0][1], sliceMode[0][2], sliceMode[0][3], orientation, 20);
        // Corners come after all edges so they paint over any edge tile that reaches into a
        // corner. With width = 2t, for example, the single top pass places tiles at x + t and at
        // x, and the top-left corner covers the second.
        drawRotatedTile(graphics, image, x + width - image.getWidth() / 3, y, sliceMode[2][0], sliceMode[2][1], sliceMode[2][2], sliceMode[2][3], orientation, 20);
        drawRotatedTile(graphics, image, x, y + height - image.getHeight() / 3, sliceMode[6][0], sliceMode[6][1], sliceMode[6][2], sliceMode[6][3], orientation, 20);
        drawRotatedTile(graphics, image, x + width - image.getWidth() / 3, y + height - image.getHeight() / 3, sliceMode[8][0], sliceMode[8][1], sliceMode[8][2], sliceMode[8][3], orientation, 20);
    }

    // Maps the source rectangle into the transformed image space, then draws it clipped to the tile
    private static void drawRotatedTile(final Graphics graphics, final Image image, final int x, final int y, int srcX, int srcY, final int tileWidth, final int tileHeight, int transform, final int anchor) {
        // Remaps the cell's top-left corner into the coordinate space of the transformed image.
        // Cases 4 to 7 swap the axes, so the new x is measured against the image height and the
        // new y against its width.
        switch (transform) {
            // Mirrors x only: with a 48-wide image and 16-wide tiles, srcX 32 becomes 48 - 32 - 16
            // = 0.
            case 1: {
                srcX = image.getWidth() - srcX - tileWidth;
                break;
            }
            case 2: {
                srcY = image.getHeight() - srcY - tileHeight;
                break;
            }
            // Mirrors both axes, each against its own image dimension.
            case 3: {
                srcX = image.getWidth() - srcX - tileWidth;
                srcY = image.getHeight() - srcY - tileHeight;
                break;
            }
            // Swaps the axes with the new x mirrored against the image height; the new y takes the
            // old x unchanged.
            case 4: {
                final int oldX = srcX;
                srcX = image.getHeight() - srcY - tileHeight;
                srcY = oldX;
                break;
            }
            // A plain swap of x and y with no mirroring.
            case 5: {
                final int oldX = srcX;
                srcX = srcY;
                srcY = oldX;
                break;
            }
            // Swaps the axes and mirrors both, x against the height and y against the width.
            case 6: {
                final int oldX = srcX;
                srcX = image.getHeight() - srcY - tileHeight;
                srcY = image.getWidth() - oldX - tileWidth;
                break;
            }
            // Swaps the axes with only the new y mirrored against the image width.
            case 7: {
                final int oldX = srcX;
                srcX = srcY;
                srcY = image.getWidth() - oldX - tileWidth;
                break;
            }
            default: {
                // Any other value, including 0, draws untransformed with the source corner
                // unchanged.
                transform = 0;
                break;
            }
        }
        // The tile-sized clip is what trims the whole-image draw down to one cell.
        graphics.setClip(x, y, tileWidth, tileHeight);
        // The full image is drawn shifted up and left by the mapped corner, so that corner lands
        // at (x, y) and only its cell shows inside the clip.
        TileTransform.drawTransformed(graphics, image, x - srcX, y - srcY, transform);
        // Sets a full-screen clip rather than restoring whatever clip the caller had, so a clip
        // set before drawNineSlice does not survive it.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Returns {dx, dy} for one step between two points. Each value is positive when the target
     * lies at a smaller coordinate, so subtracting the result from the start moves toward the
     * target. The axis with the larger gap moves by speed. The other axis moves by its gap divided
     * by one tenth of the larger gap, capped at 10. A new array is allocated on each call.
     */
    public static int[] stepToward(int fromX, final int fromY, int toX, int toY, int speed) {
        final int[] array = new int[2];
        int startX = fromX;
        int startY = fromY;
        // Ties go to the else branch, so equal gaps make y the main axis.
        if (Math.abs(toX - startX) > Math.abs(toY - startY)) {
            // One tenth of the main gap, raised to 1 for gaps under 10 so the next division never
            // divides by zero. From (0, 0) to (100, 30) the divisor is 10 and sideStep is 30 / 10
            // = 3.
            int divisor = Math.abs(toX - startX) / 10;
            if (divisor == 0) {
                divisor = 1;
            }
            int sideStep = Math.abs(toY - startY) / divisor;
            if (sideStep > 10) {
                sideStep = 10;
            }
            // Within 10 units on the main axis the main step drops to 0, and only the side step
            // remains.
            if (Math.abs(toX - startX) < 10) {
                toX = startX;
                speed = 0;
            }
            // Continuing the example with speed 5: toX is larger, so dx = -5, and toY is larger,
            // so dy = -3. Subtracting {-5, -3} from (0, 0) gives (5, 3).
            array[0] = ((toX < startX) ? speed : (-speed));
            array[1] = ((toY < startY) ? sideStep : (-sideStep));
        }
        else {
            int divisor = Math.abs(toY - startY) / 10;
            if (divisor == 0) {
                divisor = 1;
            }
            int sideStep = Math.abs(toX - startX) / divisor;
            if (sideStep > 10) {
                sideStep = 10;
            }
            if (Math.abs(toY - startY) < 10) {
                toY = startY;
                speed = 0;
            }
            // The array starts at zero, so += gives the same values as plain assignment. When
            // start and target coincide, the gap is 0, the divisor 1, sideStep 0 and speed 0,
            // giving {0, 0}.
            array[1] += ((toY < startY) ? speed : (-speed));
            array[0] += ((toX < startX) ? sideStep : (-sideStep));
        }
        return array;
    }

}
