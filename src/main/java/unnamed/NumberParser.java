package unnamed;

import java.util.Vector;

/**
 * Parsing and splitting of texts, and the clock.
 */
public final class NumberParser {

	public static int parseIntOr(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Replaces every occurrence of from. */
	public static String replace(String s, String from, String to) {
		int i = s.indexOf(from);
		if (-1 == i) {
			return s;
		}
		StringBuffer buf = new StringBuffer();
		int start = 0;
		for (; -1 != i; i = s.indexOf(from, start)) {
			buf.append(s.substring(start, i)).append(to);
			start = i + from.length();
		}
		return buf.append(s.substring(start)).toString();
	}

	public static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = s.indexOf(separator); -1 != i; i = s.indexOf(separator, start)) {
			parts.addElement(s.substring(start, i));
			start = i + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** The current time in milliseconds. */
	public static long timestamp(boolean unused) {
		return System.currentTimeMillis();
	}

	/** A command is a text that starts with '/' and names something after it. */
	public static boolean isCommand(String s) {
		return null != s && 1 < s.length() && '/' == s.charAt(0);
	}
}
