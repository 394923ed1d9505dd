/*
 * Keeps the hero's numbers as static state: HP, magic, experience, level, timed stat effects,
 * equipped items and a table of skills that are cast by key combos. Each skill row's combo code is
 * split into a key sequence by initSkills or setSkillValue, and handleSkillInput matches key
 * presses against it. A matched skill is then checked for lock, cooldown and magic cost, and the
 * cast is handed to actor 0 in Game. Every derived stat is a base value plus statBonuses, plus
 * each equipped item's upgraded and rank bonuses, plus the sum of the live effect rows. The
 * compute methods can also swap in one inventory item, so the game can preview the power it would
 * give.
 */
package unnamed;

import main.Actor;
import main.Game;
import main.GameCanvas;
import main.Config;

public final class Stats {
    /**
     * Each of these four arrays has one element, so index 0 is the only valid actor index for
     * them; several methods below ignore their index argument and always use 0.
     */
    public static int[] hp = new int[1];
    public static int[] mp = new int[1];
    public static int[] exp = new int[1];
    public static int[] level = new int[1];
    public static int activeIndex = 0;
    /**
     * Element 0 is the actor whose type is reset to defaultEquipTypes[0] when slot 0 is emptied.
     */
    public static int[] defaultActorIndices = {1, 2};
    public static int[][] initialSkillRows;
    /**
     * Element 0 (3) is the actor type restored when the slot 0 item is removed; the other elements
     * are not read here.
     */
    public static int[] defaultEquipTypes;
    /**
     * Four slots, one per getEquipSlotName entry; a null row means the slot is empty, otherwise
     * columns are item id, upgrade, count, quality, power and rank.
     */
    public static int[][] equipment;
    /**
     * Actor index bound to each equipment slot, or -1 for none; only slot 0 is bound, to actor 1.
     */
    public static int[] slotActors;
    /**
     * Rows of 9 columns: 0 is the remaining ticks, 1 to 6 add to max HP, max magic, attack, speed,
     * defense and luck, and 7 and 8 carry two extra values; null when no effect is live.
     */
    public static int[][] effects;
    /**
     * Flat bonuses added in the compute methods: 0 max HP, 1 max magic, 2 attack, 3 speed, 4
     * defense, 5 luck.
     */
    public static int[] statBonuses;
    public static int[][] skills;
    /**
     * One key sequence per skills row; a key stored negative has already been pressed in the combo
     * that is in progress.
     */
    public static int[][] skillCombos;
    /**
     * Time of the latest combo check, used only to compare against comboTimes.
     */
    private static long currentTime;
    /**
     * Time of the last accepted key per skill; only initSkills and addSkill allocate it, so
     * initSkills must run before handleSkillInput matches any key after the first.
     */
    public static long[] comboTimes;
    /** Hits landed in the current attack chain; reset when the hero changes state. */
    public static int hitCombo;

    static {
        initialSkillRows = new int[][]{new int[5], new int[5]};
        defaultEquipTypes = new int[]{3, -1, -1, -1};
        int[] skillIds = {1, 2, 3, 19, 62, 67, 68};
        equipment = new int[4][];
        slotActors = new int[]{1, -1, -1, -1};
        statBonuses = new int[6];
        // The rows of skillCombos start out null, so until initSkills runs handleSkillInput skips
        // every skill.
        skillCombos = new int[(skills = createSkillTable()).length][];
        (new int[1][])[0] = new int[1];
        int[] skillTimings = {200, 5000, 8000, 1500, 500, 2000, 1, 500};
        String[] skillTexts = {"ki\u1ebfm b\u0103ng ",
                "\u0111em ch\u1eebng hai b\u00ean \u0111\u1ecbch nh\u00e2n v\u0103ng ra , c\u0169ng t\u1ea1o th\u00e0nh t\u1ed5n th\u01b0\u01a1ng , t\u1ed5n th\u01b0\u01a1ng v\u00ec b\u00ecnh th\u01b0\u1eddng c\u00f4ng k\u00edch 1.5 l\u1ea7n . ",
                "l\u00f4i nguy\u1ec1n r\u1ee7a ",
                "tia ch\u1edbp gi\u00e1ng tr\u1eddi ,c\u00f4ng k\u00edcn to\u00e0n b\u1ed9 k\u1ebb th\u00f9 ,t\u0103ng 5 l\u1ea7n s\u1ee9c m\u1ea1nh . ",
                "\u0111\u00f3ng b\u0103ng ph\u00f9 ",
                "\u0111em \u0111\u1ecbch nh\u00e2n \u0111\u00f3ng b\u0103ng \u1edf , n\u00e0y tr\u1ea1ng th\u00e1i h\u1ea1 \u0111\u00edch \u0111\u1ecbch nh\u00e2n s\u1ebd ph\u1ea3i ch\u1ecbu 1.5 l\u1ea7n \u0111\u00edch t\u1ed5n th\u01b0\u01a1ng . ",
                "b\u1ea1o li\u1ec7t ph\u00f9 ",
                "\u0111\u1ed1i v\u1edbi \u0111\u1ecbch nh\u00e2n ph\u00eda tr\u01b0\u1edbc ti\u1ebfn h\u00e0nh n\u1ed5 tung c\u00f4ng k\u00edch , t\u1ed5n th\u01b0\u01a1ng v\u00ec b\u00ecnh th\u01b0\u1eddng c\u00f4ng k\u00edch 1.5 l\u1ea7n . ",
                "ch\u1eadm l\u1ea1i ph\u00f9 ",
                "r\u1edbt xu\u1ed1ng \u0111\u1ecbch nh\u00e2n t\u1ed1c \u0111\u1ed9 di \u0111\u1ed9ng c\u00f9ng t\u1ed1c \u0111\u1ed9 c\u00f4ng k\u00edch . ",
                "ki\u1ebfm v\u0169 r\u00e1ch th\u1eadp ph\u01b0\u01a1ng ",
                "xoay tr\u00f2n c\u00f4ng k\u00edch b\u1ed1n ph\u00eda \u0111\u00edch \u0111\u1ecbch nh\u00e2n , t\u1ea1o th\u00e0nh nhi\u1ec1u \u0111o\u1ea1n b\u00ecnh th\u01b0\u1eddng c\u00f4ng k\u00edch t\u1ed5n th\u01b0\u01a1ng . ",
                "\u0111o\u1ea1n v\u00e2n \u0111\u1ea3m nhi\u1ec7m ", "", "ti\u1ec1m long ra uy\u00ean ", ""};
        initialSkillRows[0][1] = 100;
        initialSkillRows[0][3] = 1;
        initialSkillRows[1][1] = 100;
        initialSkillRows[1][3] = 2;
    }

    /**
     * Rebuilds the skill table from createSkillTable, which resets every lock and cooldown, then
     * decodes each combo code into keys, two decimal digits per key from the most significant end.
     */
    public static void initSkills() {
        skillCombos = new int[(skills = createSkillTable()).length][];
        comboTimes = new long[skills.length];
        for (int skillIndex = 0; skillIndex < skills.length; ++skillIndex) {
            int code = getSkillValue(skillIndex);
            // Counts the keys: divisor grows by 100 while digits remain above it. For code 404,
            // 404/100 is 4, so keyCount becomes 2 and divisor 10000, where 404/10000 is 0 and the
            // loop stops.
            int divisor = 100;
            int keyCount = 1;
            skillCombos[skillIndex] = null;
            // each two decimal digits of the code are one key of the combo
            while (code / divisor > 0) {
                keyCount++;
                divisor *= 100;
            }
            skillCombos[skillIndex] = new int[keyCount];
            // Reads the keys back from the top: for 404, key 0 is 404/100%100 = 4 and key 1 is
            // 404/1%100 = 4, giving {4, 4}. A code of -1 gives {-1}, which handleSkillInput never
            // matches since only positive entries are checked.
            int key = 0;
            while (key < skillCombos[skillIndex].length) {
                skillCombos[skillIndex][key] = code / (divisor / 100) % 100;
                divisor /= 100;
                ++key;
            }
        }
    }

    /**
     * Each row has 11 columns: 0 is lock (0 or less means unlocked), 2 is the damage rate, 3 is the
     * cooldown length, 4 is the current cooldown, 5 is the magic cost, 6 is read by getSkillCost,
     * 7 and 8 are actor state arguments, 9 is facing, and 10 is the combo code.
     */
    private static int[][] createSkillTable() {
        int[][] table = new int[8][];
        table[0] = new int[]{0, -1, -100, 0, 0, 2, 4, 0, 8, -1, 10};
        table[1] = new int[]{0, -1, -100, 0, 0, 0, 0, 0, 17, 1, 404};
        table[2] = new int[]{0, -1, -100, 0, 0, 0, 0, 0, 17, 0, 606};
        table[3] = new int[]{0, -1, -100, 0, 0, 0, 4, 0, 27, -1, 202};
        table[4] = new int[]{1, -1, -100, 0, 0, 35, 2, 0, 19, -1, -1};
        table[5] = new int[]{1, -1, -100, 1000, 0, 55, 3, 0, 20, -1, -1};
        table[6] = new int[]{1, -1, -100, 300, 0, 25, 0, 0, 21, -1, -1};
        table[7] = new int[]{1, -1, -100, 300, 0, 0, 1, 0, 12, -1, -1};
        int[][] result = table;
        if (table.length <= 0) {
            result = null;
        }
        return result;
    }

    /**
     * Checks the skills in order against this frame's key presses. Keys already pressed are
     * negated in skillCombos and the time of the last one is kept in comboTimes, so a combo spans
     * several calls. At most one completed combo is acted on per call, and true is returned only
     * when its skill was actually cast.
     */
    public static final boolean handleSkillInput() {
        for (int skillIndex = 0; skillIndex < skills.length; ++skillIndex) {
            boolean matched = false;
            if (skillCombos[skillIndex] != null) {
                for (int step = 0; step < skillCombos[skillIndex].length; ++step) {
                    // Zero and negative entries are skipped, so the first positive entry is the
                    // next key the combo expects.
                    if (skillCombos[skillIndex][step] > 0) {
                        boolean pressed = false;
                        // too long since the previous key: restart the combo
                        if (step > 0 && (currentTime = System.currentTimeMillis()) - comboTimes[skillIndex] > 400L) {
                            comboTimes[skillIndex] = currentTime;
                            for (int k = 0; k < step; ++k) {
                                skillCombos[skillIndex][k] = Math.abs(skillCombos[skillIndex][k]);
                            }
                            matched = false;
                            break;
                        }
                        // Combo digits map to keys: 1 key 1, 2 up, 3 key 3, 4 left, 5 confirm, 6
                        // right, 7 key 7, 8 down, 9 key 9, 10 key 0, 11 star, 12 pound. A pressed
                        // key is stored negative and its time recorded.
                        switch (skillCombos[skillIndex][step]) {
                            case 1: {
                                if (GameCanvas.isKey1Pressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (GameCanvas.isUpPressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                if (GameCanvas.isKey3Pressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (GameCanvas.isLeftPressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                if (GameCanvas.isConfirmPressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                if (GameCanvas.isRightPressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                if (GameCanvas.isKey7Pressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    // This flag also turns off the HP doubling in healHp.
                                    Game.specialSkillUsed = true;
                                    break;
                                }
                                break;
                            }
                            case 8: {
                                if (GameCanvas.isDownPressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 9: {
                                if (GameCanvas.isKey9Pressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 10: {
                                if (GameCanvas.isKey0Pressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 11: {
                                if (GameCanvas.isStarPressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                            case 12: {
                                if (GameCanvas.isPoundPressed(true)) {
                                    skillCombos[skillIndex][step] = -Math.abs(skillCombos[skillIndex][step]);
                                    comboTimes[skillIndex] = System.currentTimeMillis();
                                    pressed = true;
                                    break;
                                }
                                break;
                            }
                        }
                        // When the last entry is pressed, the whole row is made positive again so
                        // the same combo can be entered afresh; either way the scan of this skill
                        // ends at the first accepted key.
                        if (pressed) {
                            if (skillCombos[skillIndex].length == step + 1) {
                                matched = true;
                                for (int k = 0; k < skillCombos[skillIndex].length; ++k) {
                                    skillCombos[skillIndex][k] = Math.abs(skillCombos[skillIndex][k]);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // A completed combo alone is not enough: the skill must be unlocked (column 0 at most
            // 0) and have column 4 at most 0, and the cost in column 5 must be paid from mp[0].
            if (matched) {
                System.out.println("th\u1ee9 " + skillIndex + "k\u1ef9 n\u0103ng ");
                final int skillState;
                if ((skillState = getSkillState(skillIndex)) == 1) {
                    final int cost = skills[skillIndex][5];
                    boolean paid = false;
                    // a negative cost is a percentage of the maximum magic
                    if (cost < 0) {
                        // With cost -20 and a max magic of 145, the skill needs and spends
                        // 145*20/100 = 29 magic.
                        if (mp[0] < computeMaxMp(0, -1) * Math.abs(cost) / 100) {
                            paid = false;
                        }
                        else {
                            mp[0] -= computeMaxMp(0, -1) * Math.abs(cost) / 100;
                            paid = true;
                        }
                    }
                    else if (mp[0] < cost) {
                        paid = false;
                    }
                    else {
                        // A non-negative cost is taken as flat magic; when mp[0] is lower nothing
                        // is spent and the floating text below is shown.
                        mp[0] -= cost;
                        paid = true;
                    }
                    if (paid) {
                        // When heroClass is 2, column 4 is not reset from column 3, so
                        // casting starts no cooldown.
                        switch (GameCanvas.heroClass) {
                            case 2: {
                                break;
                            }
                            default: {
                                skills[skillIndex][4] = skills[skillIndex][3];
                                break;
                            }
                        }
                        // Actor 0 switches to the state given by columns 7 and 8, and
                        // Game.skillCastActive marks a cast as running.
                        Actor actor;
                        (actor = Game.actors[0]).setType(skills[skillIndex][7], skills[skillIndex][8]);
                        Game.skillCastActive = true;
                        final int facing;
                        // Column 9 sets facing: 0 calls setFacing(false), 1 calls setFacing(true),
                        // and -1 keeps the current facing.
                        if ((facing = skills[skillIndex][9]) == 0) {
                            actor.setFacing(false);
                        }
                        else if (facing == 1) {
                            actor.setFacing(true);
                        }
                        return true;
                    }
                    // Reached only when the skill was usable but the magic cost could not be paid.
                    GameCanvas.addFloatingText("ma l\u1ef1c ch\u01b0a \u0111\u1ee7", 16711680);
                }
                else if (skillState == 2) {
                    GameCanvas.addFloatingText("k\u1ef9 n\u0103ng \u0111ang h\u1ed3i ph\u1ee5c", 16711680);
                }
                else {
                    GameCanvas.addFloatingText("k\u1ef9 n\u0103ng kh\u00f4ng m\u1edf ra ", 16711680);
                    GameCanvas.showTip("b\u1ea5m ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i \u0111\u1ec3 v\u00e0o menu k\u0129 n\u0103ng ", 0, 10);
                }
                // Only the first completed combo is handled; the skills after it are not checked
                // on this call.
                break;
            }
        }
        // Also returned when a combo completed but the skill was locked, cooling down or
        // unaffordable.
        return false;
    }

    /**
     * Appends one 11-column row. Columns 6 to 10 are left at zero, so the combo code is 0.
     * skillCombos and comboTimes grow with it (handleSkillInput walks every row); the new row gets
     * the key sequence of code 0, {0}, which no key completes, until setSkillValue sets one.
     */
    public static final void addSkill(final int lockState, final int cooldownLength) {
        // The first-row branch creates only skills; skillCombos and comboTimes are left as they
        // are.
        if (skills == null) {
            (skills = new int[1][11])[0][0] = lockState;
            skills[0][1] = -1;
            skills[0][2] = -1;
            skills[0][3] = cooldownLength;
            skills[0][4] = 0;
            skills[0][5] = 0;
            return;
        }
        // Existing rows are copied by reference, so the grown table shares its old rows with the
        // previous array.
        final int[][] grown = new int[skills.length + 1][11];
        System.arraycopy(skills, 0, grown, 0, skills.length);
        grown[skills.length][0] = lockState;
        grown[skills.length][1] = -1;
        grown[skills.length][2] = -1;
        grown[skills.length][3] = cooldownLength;
        grown[skills.length][4] = 0;
        grown[skills.length][5] = 0;
        skills = grown;
        // The new combo row {0} has only a zero entry, which handleSkillInput skips, so the skill
        // cannot be triggered by keys yet.
        final int[][] combos = new int[skills.length][];
        System.arraycopy(skillCombos, 0, combos, 0, skillCombos.length);
        combos[skills.length - 1] = new int[1];
        skillCombos = combos;
        // When comboTimes was never allocated it stays null here, and initSkills must still
        // allocate it.
        if (comboTimes != null) {
            final long[] times = new long[skills.length];
            System.arraycopy(comboTimes, 0, times, 0, comboTimes.length);
            comboTimes = times;
        }
    }

    public static final int getSkillValue(int skillIndex) {
        return skills[skillIndex][10];
    }

    public static final int getSkillCost(int skillIndex) {
        return skills[skillIndex][6];
    }

    /**
     * A negative column 2 is a percentage: with -100 the value is unchanged, and with -150 a value
     * of 40 becomes 40*150/100 = 60. A zero or positive rate returns the value as it is.
     */
    public static final int scaleBySkillDamageRate(int skillIndex, int value) {
        int scaled;
        if (skills[skillIndex][2] < 0) {
            scaled = value * Math.abs(skills[skillIndex][2]) / 100;
        }
        else {
            scaled = value;
        }
        return scaled;
    }

    /**
     * Only rows in state 2 (unlocked with column 4 above 0) are touched, so locked skills keep
     * their cooldown until unlocked.
     */
    public static final void updateCooldowns() {
        if (skills != null) {
            for (int i = 0; i < skills.length; ++i) {
                if (getSkillState(i) == 2) {
                    if (skills[i][4] > 0) {
                        skills[i][4]--;
                    }
                    setSkillCooldown(i, skills[i][4] - 1);
                }
            }
        }
    }

    // 0: locked, 1: usable, 2: cooling down
    private static int getSkillState(int skillIndex) {
        if (!isSkillUnlocked(skillIndex)) {
            return 0;
        }
        if (skills[skillIndex][4] <= 0) {
            return 1;
        }
        return 2;
    }

    /**
     * Column 0 at 0 or below counts as unlocked, so both 0 and -1 enable a skill.
     */
    public static final boolean isSkillUnlocked(int skillIndex) {
        boolean ready = false;
        if (skills[skillIndex][0] <= 0) {
            ready = true;
        }
        return ready;
    }

    public static final int getSkillCooldown(int skillIndex) {
        return skills[skillIndex][4];
    }

    public static final void setSkillCooldown(int skillIndex, int cooldown) {
        skills[skillIndex][4] = cooldown;
    }

    public static final int getSkillCooldownLength(int skillIndex) {
        return skills[skillIndex][3];
    }

    public static final void setSkillEnabled(int skillIndex, boolean enabled) {
        // Writes 0 or 1 into column 0, the values isSkillUnlocked tests.
        skills[skillIndex][0] = enabled ? 0 : 1;
    }

    public static final void setSkillSevenBonus(int skillIndex, int value) {
        skills[7][8] = 15;
    }

    /**
     * Stores a new combo code and decodes it like initSkills. For 30405 the keys are 3, 4 and 5;
     * for 30005 they are 3, 0 and 5, and the zero entry is skipped during matching. The row's
     * index must already exist in skillCombos.
     */
    public static final void setSkillValue(int skillIndex, int value) {
        skills[skillIndex][10] = value;
        int code = getSkillValue(skillIndex);
        int divisor = 100;
        int keyCount = 1;
        skillCombos[skillIndex] = null;
        while (code / divisor > 0) {
            keyCount++;
            divisor *= 100;
        }
        skillCombos[skillIndex] = new int[keyCount];
        int key = 0;
        while (key < skillCombos[skillIndex].length) {
            skillCombos[skillIndex][key] = code / (divisor / 100) % 100;
            divisor /= 100;
            ++key;
        }
    }

    /**
     * Index 0 to 3 matches the four equipment slots; any other index throws.
     */
    public static final String getEquipSlotName(final int index) {
        return new String[] { "v\u0169 kh\u00ed ", "kh\u00f4i gi\u00e1p ", "chi\u1ebfc nh\u1eabn ", "nh\u1eefng kh\u00e1c " }[index];
    }

    public static final int getEquipCount() {
        if (equipment == null) {
            return 0;
        }
        return equipment.length;
    }

    /**
     * Returns -1 for an empty slot, as do getEquipItemPower and getEquipItemRank.
     */
    public static final int getEquipItemId(final int slot) {
        if (equipment[slot] == null) {
            return -1;
        }
        return equipment[slot][0];
    }

    public static final int getEquipItemPower(final int slot) {
        if (equipment[slot] == null) {
            return -1;
        }
        return equipment[slot][4];
    }

    public static final int getEquipItemRank(final int slot) {
        if (equipment[slot] == null) {
            return -1;
        }
        return equipment[slot][5];
    }

    public static final boolean hasEquipItem(final int slot) {
        return equipment[slot] != null;
    }

    /**
     * Puts the item from inventorySlot into slot. Any item already in the slot is first handed
     * back to ItemStore at inventorySlot, so the slot is always empty when the new row is built.
     */
    public static final void equipItem(final int slot, final int inventorySlot) {
        unequipSlot(slot, inventorySlot);
        if (equipment[slot] == null) {
            equipment[slot] = new int[6];
            equipment[slot][0] = ItemStore.getItemId(inventorySlot);
            equipment[slot][1] = ItemStore.getItemUpgrade(inventorySlot);
            // Column 2 is always 1; it is passed back to ItemStore.addItem when the item is taken
            // off.
            equipment[slot][2] = 1;
            equipment[slot][3] = ItemStore.getItemQuality(inventorySlot);
            equipment[slot][4] = ItemStore.getItemPower(inventorySlot);
            equipment[slot][5] = ItemStore.getItemRank(inventorySlot);
            // Slots whose slotActors entry is -1 have no bound actor. For slot 0, the bound
            // actor's type changes to the item's equip actor type.
            if (slotActors[slot] >= 0) {
                Game.actors[slotActors[slot]].flags[0] = true;
                Game.actors[slotActors[slot]].switchType(ItemTable.getEquipActorType(equipment[slot][0]), Game.actors[slotActors[slot]].state, true);
            }
        }
    }

    public static final boolean unequipItem(final int slot) {
        return unequipSlot(slot, ItemStore.getSelectedSlot());
    }

    /**
     * Returns false and changes nothing when the slot is empty. Otherwise the item's six columns
     * go to ItemStore at inventorySlot and the slot becomes null.
     */
    private static boolean unequipSlot(final int slot, final int inventorySlot) {
        if (equipment[slot] != null) {
            ItemStore.addItem(inventorySlot, equipment[slot][0], equipment[slot][1], equipment[slot][2], equipment[slot][3], equipment[slot][4], equipment[slot][5]);
            equipment[slot] = null;
            // Only a slot with a bound actor can trigger this, and only while slot 0 is empty;
            // defaultActorIndices[0] then returns to defaultEquipTypes[0] and keeps the state of
            // the slot's bound actor.
            if (slotActors[slot] >= 0 && !hasEquipItem(0)) {
                Game.actors[defaultActorIndices[0]].flags[0] = true;
                Game.actors[defaultActorIndices[0]].switchType(defaultEquipTypes[0], Game.actors[slotActors[slot]].state, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Counts every live effect down by one per call. An effect added with duration 3 is removed on
     * the third call; one added with 0 or less is never counted down and stays in the row list.
     */
    public static final void updateEffects() {
        if (effects == null) {
            return;
        }
        for (int i = 0; i < effects.length; ++i) {
            if (effects[i][0] > 0) {
                effects[i][0]--;
                if (effects[i][0] <= 0) {
                    // The expired row is removed by copying the rows before and after it into an
                    // array one shorter.
                    final int removed = i;
                    if (effects != null && removed <= effects.length) {
                        final int[][] remaining = new int[effects.length - 1][9];
                        System.arraycopy(effects, 0, remaining, 0, removed);
                        System.arraycopy(effects, removed + 1, remaining, removed, effects.length - (removed + 1));
                        effects = null;
                        effects = remaining;
                    }
                    // The next row has shifted into index i, so i is stepped back to visit it on
                    // the next pass.
                    --i;
                }
            }
        }
    }

    /**
     * Appends one 9-column effect row; the compute methods read columns 1 to 6 for as long as the
     * row exists, and updateEffects counts down column 0.
     */
    public static final void addEffect(final int hpBonus, final int mpBonus, final int attackBonus, final int speedBonus, final int defenseBonus, final int luckBonus, final int extra7, final int extra8, final int duration) {
        if (effects == null) {
            (effects = new int[1][9])[0][1] = hpBonus;
            effects[0][2] = mpBonus;
            effects[0][3] = attackBonus;
            effects[0][4] = speedBonus;
            effects[0][5] = defenseBonus;
            effects[0][6] = luckBonus;
            effects[0][7] = extra7;
            effects[0][8] = extra8;
            effects[0][0] = duration;
            return;
        }
        final int[][] grown = new int[effects.length + 1][9];
        System.arraycopy(effects, 0, grown, 0, effects.length);
        grown[effects.length][1] = hpBonus;
        grown[effects.length][2] = mpBonus;
        grown[effects.length][3] = attackBonus;
        grown[effects.length][4] = speedBonus;
        grown[effects.length][5] = defenseBonus;
        grown[effects.length][6] = luckBonus;
        grown[effects.length][7] = extra7;
        grown[effects.length][8] = extra8;
        grown[effects.length][0] = duration;
        effects = grown;
    }

    /**
     * Clamps the stored HP down to the current maximum before returning it, so a fall in max HP
     * (for example when an effect expires) lowers the stored value the next time it is read.
     */
    public static final int getCurrentHp(final int index) {
        if (hp[index] > computeMaxHp(index, -1)) {
            hp[index] = computeMaxHp(index, -1);
        }
        return hp[index];
    }

    public static final int getExp(final int index) {
        return exp[index];
    }

    public static final int getLevel(final int index) {
        return level[index];
    }

    /**
     * Works on hp[0] whatever the index. A negative amount is a percentage of max HP: with max
     * 330, -10 heals 33. The result is clamped to the maximum, and the return value is the HP
     * actually gained, 0 when already full.
     */
    public static final int healHp(final int index, int amount) {
        final int before = hp[0];
        // The doubling happens before the sign test, so a percentage doubles too: -10 becomes -20,
        // or 20 percent of max HP.
        if (GameCanvas.flagValues[8] == 1 && !Game.specialSkillUsed) {
            amount <<= 1;
        }
        // a negative amount is a percentage of the maximum
        if (amount < 0) {
            hp[0] += computeMaxHp(0, -1) * Math.abs(amount) / 100;
        }
        else {
            hp[0] += amount;
        }
        if (hp[0] > computeMaxHp(0, -1)) {
            hp[0] = computeMaxHp(0, -1);
        }
        // The floating text appears only for a real gain, so a heal at full HP shows nothing.
        if (hp[0] - before > 0) {
            GameCanvas.addFloatingText("h\u1ed3i ph\u1ee5c " + (hp[0] - before) + "sinh m\u1ea1ng ", 53534);
        }
        return hp[0] - before;
    }

    /**
     * Works on hp[0] whatever the index; a negative amount removes that percentage of max HP, and
     * the result never drops below 0.
     */
    public static final void damageHp(final int index, int amount) {
        if (amount < 0) {
            hp[0] -= computeMaxHp(0, -1) * Math.abs(amount) / 100;
        }
        else {
            hp[0] -= amount;
        }
        if (hp[0] < 0) {
            hp[0] = 0;
        }
    }

    /**
     * Clamps the stored magic to the current maximum as a side effect, like getCurrentHp.
     */
    public static final int getCurrentMp(final int index) {
        if (mp[index] > computeMaxMp(index, -1)) {
            mp[index] = computeMaxMp(index, -1);
        }
        return mp[index];
    }

    /**
     * Same as healHp for mp[0], without the doubling and without any text; returns the magic
     * actually gained after the cap.
     */
    public static final int addMp(final int index, int amount) {
        final int before = mp[0];
        if (amount < 0) {
            mp[0] += computeMaxMp(0, -1) * Math.abs(amount) / 100;
        }
        else {
            mp[0] += amount;
        }
        if (mp[0] > computeMaxMp(0, -1)) {
            mp[0] = computeMaxMp(0, -1);
        }
        return mp[0] - before;
    }

    /**
     * Base HP grows with level, with a different rate for each heroClass value. For example,
     * level 10 with heroClass of 1 gives 180 + 150 = 330. Any other heroClass value
     * gives 0.
     */
    private static int getBaseHp(final int index) {
        int base = 0;
        switch (GameCanvas.heroClass) {
            case 0: {
                base = 201 + 9 * level[index];
                break;
            }
            case 1: {
                base = 180 + 15 * level[index];
                break;
            }
            case 2: {
                base = 180 + 22 * level[index];
                break;
            }
        }
        return base;
    }

    /**
     * Only index 0 has a base attack, 11 plus its level; every other index gets 0.
     */
    private static int getBaseAttack(final int index) {
        int base = 0;
        switch (index) {
            case 0: {
                base = 11 + level[index];
                break;
            }
        }
        return base;
    }

    /**
     * Base speed is 1 for heroClass 0, 1 or 2, and 0 for any other value.
     */
    private static int getBaseSpeed() {
        int base = 0;
        switch (GameCanvas.heroClass) {
            case 0: {
                base = 1;
                break;
            }
            case 1: {
                base = 1;
                break;
            }
            case 2: {
                base = 1;
                break;
            }
        }
        return base;
    }

    /**
     * Base luck is 2, and heroClass 2 adds the level, so level 10 gives 12; other heroClass values
     * give 0.
     */
    private static int getBaseLuck(final int index) {
        int base = 0;
        switch (GameCanvas.heroClass) {
            case 0: {
                base = 2;
                break;
            }
            case 1: {
                base = 2;
                break;
            }
            case 2: {
                base = 2 + level[index];
                break;
            }
        }
        return base;
    }

    /**
     * Only index 0 has a base defense, 5.
     */
    private static int getBaseDefense(final int index) {
        int base = 0;
        switch (index) {
            case 0: {
                base = 5;
                break;
            }
        }
        return base;
    }

    // each upgrade level above the first adds 5% plus one to the value
    private static int compoundScaled(final int value, final int upgrades) {
        // The sign is dropped, so a negative item stat still adds. For value 20 with upgrade 3:
        // upgrade 1 gives 20, upgrade 2 gives 20+1+1 = 22, upgrade 3 gives 22+1+1 = 24. Upgrades
        // of 1 or less return the absolute value, and the recursion goes one call deep per
        // upgrade.
        final int abs = Math.abs(value);
        if (upgrades > 1) {
            final int previous;
            return (previous = compoundScaled(abs, upgrades - 1)) + previous * 5 / 100 + 1;
        }
        return abs;
    }

    /**
     * Always uses level[0]; level 10 needs 70 experience for the next level.
     */
    public static final int getMaxExp() {
        return level[0] * 7;
    }

    public static final void addExpIfAlive(final int index, final int amount) {
        if (hp[index] > 0) {
            gainExp(index, amount);
        }
    }

    /**
     * At level 99 or above, experience is pinned at the threshold and nothing is added. Otherwise
     * the amount is multiplied by Config.expRate + 1: with expRate 1, an amount of 5 gives 10.
     */
    public static final void gainExp(final int index, final int amount) {
        if (level[index] >= 99) {
            exp[index] = getMaxExp();
            return;
        }
        final int gained = (Config.expRate + 1) * amount;
        exp[index] += gained;
        if (gained > 0) {
            GameCanvas.addFloatingText("\u0111\u1ea1t \u0111\u01b0\u1ee3c kinh nghi\u1ec7m " + gained, 15467203);
        }
        checkLevelUp(index);
    }

    /**
     * Loops by recursion until experience is below the threshold, so one large gain can give
     * several levels. From level 2 with 40 experience: 40-14 leaves 26 at level 3, then 26-21
     * leaves 5 at level 4. HP and magic are refilled to the new maximums each time.
     */
    private static void checkLevelUp(final int index) {
        if (exp[index] >= getMaxExp()) {
            Game.actors[0].showingLevelUp = true;
            exp[index] = exp[index] - getMaxExp();
            addLevel(index, 1);
            hp[index] = computeMaxHp(index, -1);
            mp[index] = computeMaxMp(index, -1);
            GameCanvas.addFloatingText("ch\u00fac m\u1eebng th\u0103ng c\u1ea5p ", 15597476);
            GameCanvas.addFloatingText("c\u1ea5p b\u1eadc t\u0103ng l\u00ean t\u1edbi " + level[index], 15597476);
            // Announces a level listed in GameCanvas.skillUnlockLevels; the skill itself is not
            // unlocked here.
            for (int i = 0; i < GameCanvas.skillUnlockLevels.length; ++i) {
                if (level[index] == GameCanvas.skillUnlockLevels[i]) {
                    GameCanvas.addFloatingText("ng\u00e0i c\u00f3 th\u1ec3 h\u1ecdc t\u1eadp m\u1edbi k\u1ef9 n\u0103ng . ", 2);
                }
            }
            checkLevelUp(index);
        }
    }

    /**
     * The three weaken methods subtract fixed amounts from the attack, speed and defense bonuses
     * and ignore their index.
     */
    public static final void weakenStatTwo(final int index) {
        statBonuses[2] -= 15;
    }

    public static final void weakenStatThree(final int index) {
        statBonuses[3] -= 5;
    }

    public static final void weakenStatFour(final int index) {
        statBonuses[4] -= 15;
    }

    private static void addLevel(final int index, final int amount) {
        level[index] += amount;
    }

    /**
     * The three boost methods add to the attack, speed and defense bonuses.
     */
    public static final void boostStatTwo(final int amount) {
        statBonuses[2] += amount;
    }

    public static final void boostStatThree(final int amount) {
        statBonuses[3] += amount;
    }

    public static final void boostStatFour(final int amount) {
        statBonuses[4] += amount;
    }

    /**
     * The stat code picks the bonus and is also the amount added: code 3 adds 3 to the attack
     * bonus, and code 6 adds 6 to the luck bonus. Codes outside 0 to 6 do nothing.
     */
    public static void applyStatBonus(final int index, final int stat) {
        switch (stat) {
            case 0: {
                addLevel(index, stat);
                break;
            }
            case 1: {
                statBonuses[0] += stat;
                break;
            }
            case 2: {
                statBonuses[1] += stat;
                break;
            }
            case 3: {
                boostStatTwo(stat);
                break;
            }
            case 4: {
                boostStatThree(stat);
                break;
            }
            case 5: {
                boostStatFour(stat);
                break;
            }
            case 6: {
                statBonuses[5] += stat;
                break;
            }
        }
    }

    /**
     * Returns one value by code for display: base and full figures side by side for HP, attack,
     * speed, luck and defense. Any code outside 0 to 14 gives 0.
     */
    public static int getStatValue(final int index, final int stat) {
        switch (stat) {
            case 0: {
                return level[index];
            }
            case 1: {
                return getBaseHp(index);
            }
            case 2: {
                return getCurrentHp(index);
            }
            case 3: {
                // 145 is the base that computeMaxMp starts from, without bonuses, equipment or
                // effects.
                return 145;
            }
            case 4: {
                return getCurrentMp(index);
            }
            case 5: {
                return getMaxExp();
            }
            case 6: {
                return exp[index];
            }
            case 7: {
                return getBaseAttack(index);
            }
            case 8: {
                return computeAttack(index, -1);
            }
            case 9: {
                return computeSpeed(index, -1);
            }
            case 10: {
                return getBaseSpeed();
            }
            case 11: {
                return getBaseLuck(index);
            }
            case 12: {
                return computeLuck(index, -1);
            }
            case 13: {
                return getBaseDefense(index);
            }
            case 14: {
                return computeDefense(index, -1);
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * A weighted sum of all stats minus 64. For example, level 10, max HP 330, max magic 145,
     * attack 21, luck 2, speed 1 and defense 5 give 10+16+29+126+10+5+45-64 = 177.
     */
    public static final int getTotalPower() {
        return level[0] + computeMaxHp(0, -1) / 20 + computeMaxMp(0, -1) / 5 + computeAttack(0, -1) * 6 + computeLuck(0, -1) * 5 + computeSpeed(0, -1) * 5 + computeDefense(0, -1) * 9 - 64;
    }

    /**
     * Same formula with the item at inventorySlot counted in place of whatever is in its equip
     * slot, so it can be compared with getTotalPower.
     */
    public static final int getPowerWith(final int inventorySlot) {
        return level[0] + computeMaxHp(0, inventorySlot) / 20 + computeMaxMp(0, inventorySlot) / 5 + computeAttack(0, inventorySlot) * 6 + computeLuck(0, inventorySlot) * 5 + computeSpeed(0, inventorySlot) * 5 + computeDefense(0, inventorySlot) * 9 - 64;
    }

    public static final int getMaxHp(final int index) {
        return computeMaxHp(index, -1);
    }

    // inventorySlot -1 uses the current equipment; otherwise that item replaces the one in its slot
    public static final int computeMaxHp(final int index, final int inventorySlot) {
        // Sum of base HP, the HP bonus, each slot's item HP compounded by its upgrade plus its
        // rank bonus, a level bonus behind flagValues[4], and every live effect's column 1.
        int total = 0 + getBaseHp(index) + statBonuses[0];
        for (int slot = 0; slot < equipment.length; ++slot) {
            // A slot whose equip position matches the candidate item counts the candidate instead
            // of the equipped item. Every other slot counts what is equipped, so an empty matching
            // slot still gains the candidate.
            if (inventorySlot == -1) {
                if (equipment[slot] != null) {
                    total = total + compoundScaled(ItemTable.getMaxHpBonus(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankHpBonus(equipment[slot][5]);
                }
            }
            else if (ItemTable.getEquipPosition(ItemStore.getItemId(inventorySlot)) == slot) {
                total = total + compoundScaled(ItemTable.getMaxHpBonus(ItemStore.getItemId(inventorySlot)), ItemStore.getItemUpgrade(inventorySlot)) + ItemStore.getRankHpBonus(ItemStore.getItemRank(inventorySlot));
            }
            else if (equipment[slot] != null) {
                total = total + compoundScaled(ItemTable.getMaxHpBonus(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankHpBonus(equipment[slot][5]);
            }
        }
        // This bonus always uses level[0]: level 10 adds 100.
        if (GameCanvas.flagValues[4] == 1) {
            total += level[0] * 10;
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; ++e) {
                total += effects[e][1];
            }
        }
        return total;
    }

    public static final int getMaxMp(final int index) {
        return computeMaxMp(index, -1);
    }

    public static final int computeMaxMp(final int index, final int inventorySlot) {
        // Starts from a fixed 145 rather than a level-based value; the rest follows computeMaxHp
        // without the flag bonus.
        int total = 145 + statBonuses[1];
        for (int slot = 0; slot < equipment.length; ++slot) {
            if (inventorySlot == -1) {
                if (equipment[slot] != null) {
                    total = total + compoundScaled(ItemTable.getMaxMagicPower(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankMpBonus(equipment[slot][5]);
                }
            }
            else if (ItemTable.getEquipPosition(ItemStore.getItemId(inventorySlot)) == slot) {
                total = total + compoundScaled(ItemTable.getMaxMagicPower(ItemStore.getItemId(inventorySlot)), ItemStore.getItemUpgrade(inventorySlot)) + ItemStore.getRankMpBonus(ItemStore.getItemRank(inventorySlot));
            }
            else if (equipment[slot] != null) {
                total = total + compoundScaled(ItemTable.getMaxMagicPower(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankMpBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; ++e) {
                total += effects[e][2];
            }
        }
        return total;
    }

    public static final int getAttack(final int index) {
        return computeAttack(index, -1);
    }

    public static final int computeAttack(final int index, final int inventorySlot) {
        // The base part here is getBaseAttack, which is 11 plus the level for index 0.
        int total = getBaseAttack(index) + statBonuses[2];
        for (int slot = 0; slot < equipment.length; ++slot) {
            if (inventorySlot == -1) {
                if (equipment[slot] != null) {
                    total = total + compoundScaled(ItemTable.getAttack(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankAttackBonus(equipment[slot][5]);
                }
            }
            else if (ItemTable.getEquipPosition(ItemStore.getItemId(inventorySlot)) == slot) {
                total = total + compoundScaled(ItemTable.getAttack(ItemStore.getItemId(inventorySlot)), ItemStore.getItemUpgrade(inventorySlot)) + ItemStore.getRankAttackBonus(ItemStore.getItemRank(inventorySlot));
            }
            else if (equipment[slot] != null) {
                total = total + compoundScaled(ItemTable.getAttack(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankAttackBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; ++e) {
                total += effects[e][3];
            }
        }
        return total;
    }

    /**
     * Compares a random roll with the defense total, which computeDefense caps at 100. When the
     * roll is at or below it, the result is attack*3/2 (attack 21 gives 31); otherwise it is the
     * plain attack.
     */
    public static final int rollDamage(final int index) {
        final int roll = GameUtil.randomInt(100);
        int multiplier;
        if (roll <= computeDefense(0, -1)) {
            multiplier = 2;
        }
        else {
            multiplier = 1;
        }
        if (multiplier == 2) {
            return computeAttack(0, -1) * 3 / 2;
        }
        return computeAttack(0, -1) * multiplier;
    }

    public static final int getSpeed(final int index) {
        return computeSpeed(index, -1);
    }

    public static final int computeSpeed(final int index, final int inventorySlot) {
        // The base part is getBaseSpeed, and the item contribution comes from
        // ItemTable.getDefense.
        int total = getBaseSpeed() + statBonuses[3];
        for (int slot = 0; slot < equipment.length; ++slot) {
            if (inventorySlot == -1) {
                if (equipment[slot] != null) {
                    total = total + compoundScaled(ItemTable.getDefense(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankSpeedBonus(equipment[slot][5]);
                }
            }
            else if (ItemTable.getEquipPosition(ItemStore.getItemId(inventorySlot)) == slot) {
                total = total + compoundScaled(ItemTable.getDefense(ItemStore.getItemId(inventorySlot)), ItemStore.getItemUpgrade(inventorySlot)) + ItemStore.getRankSpeedBonus(ItemStore.getItemRank(inventorySlot));
            }
            else if (equipment[slot] != null) {
                total = total + compoundScaled(ItemTable.getDefense(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankSpeedBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; ++e) {
                total += effects[e][4];
            }
        }
        return total;
    }

    public static final int getDefense(final int index) {
        return computeDefense(index, -1);
    }

    public static final int computeDefense(final int index, final int inventorySlot) {
        // The base part is getBaseDefense, and the items add ItemTable.getCritical.
        int total = getBaseDefense(index) + statBonuses[4];
        for (int slot = 0; slot < equipment.length; ++slot) {
            if (inventorySlot == -1) {
                if (equipment[slot] != null) {
                    total = total + compoundScaled(ItemTable.getCritical(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankDefenseBonus(equipment[slot][5]);
                }
            }
            else if (ItemTable.getEquipPosition(ItemStore.getItemId(inventorySlot)) == slot) {
                total = total + compoundScaled(ItemTable.getCritical(ItemStore.getItemId(inventorySlot)), ItemStore.getItemUpgrade(inventorySlot)) + ItemStore.getRankDefenseBonus(ItemStore.getItemRank(inventorySlot));
            }
            else if (equipment[slot] != null) {
                total = total + compoundScaled(ItemTable.getCritical(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankDefenseBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; ++e) {
                total += effects[e][5];
            }
        }
        // Only the top is capped; strong negative bonuses can take the total below zero.
        if (total > 100) {
            total = 100;
        }
        return total;
    }

    public static final int getLuck(final int index) {
        return computeLuck(index, -1);
    }

    public static final int computeLuck(final int index, final int inventorySlot) {
        // The base part is getBaseLuck, and the items add ItemTable.getLuck.
        int total = getBaseLuck(index) + statBonuses[5];
        for (int slot = 0; slot < equipment.length; ++slot) {
            if (inventorySlot == -1) {
                if (equipment[slot] != null) {
                    total = total + compoundScaled(ItemTable.getLuck(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankLuckBonus(equipment[slot][5]);
                }
            }
            else if (ItemTable.getEquipPosition(ItemStore.getItemId(inventorySlot)) == slot) {
                total = total + compoundScaled(ItemTable.getLuck(ItemStore.getItemId(inventorySlot)), ItemStore.getItemUpgrade(inventorySlot)) + ItemStore.getRankLuckBonus(ItemStore.getItemRank(inventorySlot));
            }
            else if (equipment[slot] != null) {
                total = total + compoundScaled(ItemTable.getLuck(equipment[slot][0]), equipment[slot][1]) + ItemStore.getRankLuckBonus(equipment[slot][5]);
            }
        }
        if (effects != null) {
            for (int e = 0; e < effects.length; ++e) {
                total += effects[e][6];
            }
        }
        return total;
    }
}
