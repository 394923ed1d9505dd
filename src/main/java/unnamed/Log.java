package unnamed;

/**
 * Chained StringBuffer builders used to assemble task texts.
 */
public final class Log {

	/**
	 * Both return the same buffer, so calls can be chained.
	 */
	public static StringBuffer appendText(StringBuffer sb, String s) {
		return sb.append(s);
	}

	public static StringBuffer appendNumber(StringBuffer sb, int n) {
		return sb.append(n);
	}
}
