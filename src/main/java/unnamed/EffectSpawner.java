package unnamed;

/**
 * Kill rewards. Kind 0 grants the hero `amount` EXP; Stats.addExpIfAlive itself shows the floating
 * "EXP gained" text, so nothing else is drawn here. The position and the last three arguments are
 * not needed.
 */
public final class EffectSpawner {

	public static void grantKillReward(int kind, int x, int y, int amount, int a, int b, int c) {
		// Other kinds and amounts of zero or less grant nothing.
		if (kind == 0 && amount > 0) {
			Stats.addExpIfAlive(0, amount);
		}
	}
}
