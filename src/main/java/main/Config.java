package main;

/**
 * Scene layout: the ranges of Game.actors that each kind of actor uses, the story flags, the
 * effect sequences of scripts, and the scene change.
 */
public final class Config {
	/** Slots 1 and 2 are Stats' weapon actors; scene actors from the scene file follow them. */
	public static int actorStart = 3;
	public static int actorEnd = 30;
	/**
	 * Blockers share the scene actors' slots, 3 to 29.
	 */
	public static int blockerStart = 3;
	public static int blockerEnd = 30;
	/** Effects spawned by actors (spawnActorAt). */
	public static int spawnStart = 30;
	public static int spawnEnd = 40;
	/** Short effects (spawnNear), recycled when full. */
	public static int shortEffectStart = 40;
	public static int shortEffectEnd = 46;
	/** Minions and projectiles. */
	public static int minionStart = 46;
	public static int minionEnd = 54;
	/** Pickups and coins: pickupCount slots from pickupStart; pickupEnd ends the culled range. */
	public static int pickupStart = 54;
	/**
	 * pickupStart plus pickupCount is 54 + 10 = 64, which equals pickupEnd and Game.actorCount.
	 */
	public static int pickupCount = 10;
	public static int pickupEnd = 64;
	/** Added to a task NPC code whose last digit is not 0. */
	public static int actorTypeOffset = 0;
	public static int baseDamage = 0;
	public static int bonusDamage = 0;
	/** EXP multiplier less one. */
	public static int expRate = 0;
	public static int sequenceIndex = 0;
	/** Story flags, saved with the slot. */
	public static int[] values = new int[32];
	/** Effect types that a kind-33 script spawns, one list per sequence. */
	private static final short[][] SEQUENCES = {{34}, {34, 34}};

	public static short[][] getSequences() {
		return SEQUENCES;
	}

	/** Spawns one script effect of type effectType at the hero, with damage as its strength. */
	static void spawnEffect(short damage, int effectType, boolean facingHero, int state, int scriptIndex) {
		Actor hero = Game.actors[0];
		// The hero's spawnNear places the effect, and the slot it returns then takes damage as its
		// strength.
		int slot = hero.spawnNear(0, false, effectType, state, hero.flags[0], 0, 0);
		Game.actors[slot].strength = damage;
	}

	public static boolean hasFlag(int flag) {
		// A flag beyond the array reads as unset; only setFlag grows the array.
		return values != null && flag < values.length && values[flag] != 0;
	}

	public static void setFlag(int flag, boolean set) {
		if (values == null || flag >= values.length) {
			// The array grows to exactly flag + 1 entries and keeps the old flags: setting flag 40
			// on 32 entries gives 41.
			int[] grown = new int[flag + 1];
			if (values != null) {
				System.arraycopy(values, 0, grown, 0, values.length);
			}
			values = grown;
		}
		values[flag] = set ? 1 : 0;
	}

	/**
	 * Leaves the scene for place dest at the end of this tick, entering at door variant entry;
	 * the other two arguments of portals and place markers are not needed here.
	 */
	static void leaveForPlace(int dest, int entry, int unused, int team) {
		// The change is only recorded here; Game.update loads the place after every actor and the
		// camera have moved this tick.
		Game.pendingDest = dest;
		Game.pendingEntry = entry;
	}
}
