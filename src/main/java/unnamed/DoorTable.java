/*
 * Maps numeric door indexes to small fixed records, and keeps a lazily loaded cache of per-door
 * short arrays that callers can patch in place. getRecord decodes an index into a four-int record.
 * The range getters read its last two fields, and the setters use its second field as the door id.
 * Each setter first calls loadDoor so the row exists, then writes at an offset of variant times
 * Game.recordSize. clearDoorData drops the whole cache, so later loads reread the resources and
 * earlier patches are lost.
 */
package unnamed;

import main.Game;

public final class DoorTable {
    /**
     * Cache of door rows indexed by door id. It is null until the first loadDoor, which sizes it
     * to 124 slots, and each slot stays null until that id is loaded.
     */
    public static short[][] doorRecords;

    /**
     * Returns the record's third field, which is 5 for index 202; any index of 100 or below gives
     * 0.
     */
    public static int getRangeStart(int index) {
        return getRecord(index)[2];
    }

    /**
     * Returns the record's fourth field, 10 for index 202; entries whose first field is 204 carry
     * 0 both here and in the start field.
     */
    public static int getRangeEnd(int index) {
        return getRecord(index)[3];
    }

    /**
     * Indexes of 100 or below map to a fixed record {1,0,0,0}. Any other index is split as
     * hundreds/remainder, so 202 selects group 2, entry 2, which is {301, 3, 5, 10}. A remainder
     * of 0 or a group past 13 throws ArrayIndexOutOfBoundsException.
     */
    public static int[] getRecord(int index) {
        if (index <= 100) {
            int[] result = new int[4];
            result[0] = 1;
            return result;
        }
        // The table is rebuilt on every call, so the returned inner array is fresh and changing it
        // does not affect later lookups.
        int[][][] doorTable = new int[][][]{
            {{101, 1, 62, 66}},
            {{302, 2, 5, 10}, {301, 3, 5, 10}, {303, 64, 5, 10}, {301, 4, 5, 10}},
            {{204, 5, 0, 0}},
            {{301, 6, 11, 15}, {302, 7, 11, 15}, {302, 8, 11, 15}, {303, 9, 11, 15}},
            {{401, 10, 20, 25}, {403, 11, 20, 25}, {401, 12, 20, 25}, {402, 13, 20, 25}, {402, 14, 20, 25}, {403, 15, 20, 25}, {401, 16, 20, 25}, {204, 17, 0, 0}},
            {{102, 18, 30, 33}, {103, 19, 30, 33}, {101, 20, 30, 33}, {102, 21, 30, 33}, {101, 22, 30, 33}, {103, 23, 30, 33}, {101, 24, 30, 33}, {102, 25, 30, 33}, {103, 26, 30, 33}, {101, 27, 30, 33}},
            {{501, 28, 38, 40}, {502, 29, 38, 40}, {501, 30, 38, 40}, {501, 31, 38, 40}, {502, 32, 38, 40}, {501, 33, 38, 40}},
            {{204, 34, 0, 0}},
            {{302, 35, 46, 50}, {303, 36, 46, 50}, {302, 37, 46, 50}, {303, 38, 46, 50}, {301, 39, 46, 50}},
            {{204, 40, 0, 0}},
            {{201, 41, 55, 58}, {202, 42, 55, 58}, {203, 43, 55, 58}, {202, 44, 55, 58}, {203, 45, 55, 58}, {204, 46, 0, 0}},
            {{101, 47, 62, 66}},
            {{501, 48, 75, 80}, {501, 49, 75, 80}, {501, 50, 75, 80}, {501, 51, 75, 80}, {501, 52, 75, 80}, {501, 53, 75, 80}, {501, 54, 75, 80}, {502, 55, 75, 80}, {501, 56, 75, 80}, {501, 57, 75, 80}, {502, 58, 75, 80}, {501, 59, 75, 80}, {502, 60, 75, 80}, {501, 61, 75, 80}, {501, 62, 75, 80}, {502, 63, 75, 80}}
        };

        // hundreds select the group, the remainder the entry within it
        return doorTable[index / 100 - 1][index % 100 - 1];
    }

    /**
     * Builds a new jagged array of 14 rows on each call, and several rows repeat one name once per
     * entry.
     */
    public static String[][] getMapNames() {
        String[][] result = new String[][]{
            {"b\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi"},
            {"T\u00e1c Ph\u1ec9 \u00c1 \u0111\u1ea1i th\u00e1nh \u0111\u01b0\u1eddng "},
            {"\u0111\u01b0\u1eddng m\u00f2n b\u00f3ng \u0111\u00eam", "\u0111\u01b0\u1eddng m\u00f2n b\u00f3ng \u0111\u00eam", "\u0111\u01b0\u1eddng m\u00f2n b\u00f3ng \u0111\u00eam"},
            {"m\u1ed7 l\u1ee3i th\u00f4n "},
            {"l\u1ea1c \u0111\u01b0\u1eddng \u0111\u01b0\u1eddng m\u00f2n ", "l\u1ea1c \u0111\u01b0\u1eddng \u0111\u01b0\u1eddng m\u00f2n ", "l\u1ea1c \u0111\u01b0\u1eddng \u0111\u01b0\u1eddng m\u00f2n ", "l\u1ea1c \u0111\u01b0\u1eddng \u0111\u01b0\u1eddng m\u00f2n "},
            {"th\u00e0nh b\u0103ng", "th\u00e0nh b\u0103ng", "th\u00e0nh b\u0103ng", "th\u00e0nh b\u0103ng", "th\u00e0nh b\u0103ng", "th\u00e0nh b\u0103ng", "th\u00e0nh b\u0103ng", "m\u1ed7 l\u1ee3i th\u00f4n "},
            {"chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p ", "chi\u00eam tinh th\u00e1p "},
            {"th\u1ea7n b\u00ed l\u0129nh v\u1ef1c ", "th\u1ea7n b\u00ed l\u0129nh v\u1ef1c ", "th\u1ea7n b\u00ed l\u0129nh v\u1ef1c ", "th\u1ea7n b\u00ed l\u0129nh v\u1ef1c ", "th\u1ea7n b\u00ed l\u0129nh v\u1ef1c ", "th\u1ea7n b\u00ed l\u0129nh v\u1ef1c "},
            {"m\u1ed7 l\u1ee3i th\u00f4n "},
            {"uy li\u00eam K\u1ef5 s\u0129 \u0111o\u00e0n ", "uy li\u00eam K\u1ef5 s\u0129 \u0111o\u00e0n ", "uy li\u00eam K\u1ef5 s\u0129 \u0111o\u00e0n ", "uy li\u00eam K\u1ef5 s\u0129 \u0111o\u00e0n ", "uy li\u00eam K\u1ef5 s\u0129 \u0111o\u00e0n "},
            {"m\u1ed7 l\u1ee3i th\u00f4n "},
            {"qu\u00e2n s\u0129 th\u1ea3n \u0111inh b\u1ea3o ", "qu\u00e2n s\u0129 th\u1ea3n \u0111inh b\u1ea3o ", "qu\u00e2n s\u0129 th\u1ea3n \u0111inh b\u1ea3o ", "qu\u00e2n s\u0129 th\u1ea3n \u0111inh b\u1ea3o ", "qu\u00e2n s\u0129 th\u1ea3n \u0111inh b\u1ea3o ", "m\u1ed7 l\u1ee3i th\u00f4n "},
            {"T\u00e1c Ph\u1ec9 \u00c1 \u0111\u1ea1i th\u00e1nh \u0111\u01b0\u1eddng "},
            {"tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh ", "tinh phi c\u1ea3nh "}
        };

        return result;
    }

    /**
     * Only drops the cache: rows edited through the setters are discarded and reloaded from their
     * resource files on the next access.
     */
    public static void clearDoorData() {
        doorRecords = null;
    }

    /**
     * For example, index 202 gives door id 3, so with variant 1 srcX lands at doorRecords[3][3 +
     * Game.recordSize]. An argument of -1 leaves that field unchanged, and an index of 100 or
     * below targets door 0.
     */
    public static void setDoorCoords(int index, int variant, int srcX, int srcY, int dstX, int dstY) {
        loadDoor(getRecord(index)[1]);

        if (srcX != -1) {
            // Values are cast to short, so anything outside -32768..32767 wraps.
            doorRecords[getRecord(index)[1]][3 + variant * Game.recordSize] = (short)srcX;
        }

        if (srcY != -1) {
            doorRecords[getRecord(index)[1]][4 + variant * Game.recordSize] = (short)srcY;
        }

        if (dstX != -1) {
            doorRecords[getRecord(index)[1]][5 + variant * Game.recordSize] = (short)dstX;
        }

        if (dstY != -1) {
            doorRecords[getRecord(index)[1]][6 + variant * Game.recordSize] = (short)dstY;
        }
    }

    /**
     * Writes fields 7 and 8 of the variant's slot, with the same -1 skip rule as setDoorCoords.
     */
    public static void setDoorArea(int index, int variant, int width, int height) {
        loadDoor(getRecord(index)[1]);

        if (width != -1) {
            doorRecords[getRecord(index)[1]][7 + variant * Game.recordSize] = (short)width;
        }

        if (height != -1) {
            doorRecords[getRecord(index)[1]][8 + variant * Game.recordSize] = (short)height;
        }
    }

    /**
     * Unlike the other setters this has no -1 sentinel: field 9 is always written, so -1 is stored
     * as a value.
     */
    public static void setDoorValue(int index, int variant, int value) {
        loadDoor(getRecord(index)[1]);
        doorRecords[getRecord(index)[1]][9 + variant * Game.recordSize] = (short)value;
    }

    /**
     * Loads on first use only, so a later call for the same id returns the cached array, including
     * any edits. An id of 124 or above throws ArrayIndexOutOfBoundsException.
     */
    public static short[] loadDoor(int id) {
        if (doorRecords == null) {
            doorRecords = new short[124][];
        }

        if (doorRecords[id] == null) {
            // For id 3 the resource path is /door_date/door3.bin.
            doorRecords[id] = ImageLoader.loadShorts(new StringBuffer("/door_date/door").append(id).append(".bin").toString());
        }

        return doorRecords[id];
    }
}
