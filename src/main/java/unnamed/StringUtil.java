package unnamed;

/**
 * Null-safe string helpers of the CLDC kind.
 */
public final class StringUtil {

	public static boolean isEmpty(String s) {
		return null == s || 0 == s.length();
	}

	/** True for null and for text of spaces only. */
	public static boolean isBlank(String s) {
		return null == s || 0 == s.trim().length();
	}

	public static String emptyIfNull(String s) {
		return (null == s) ? "" : s;
	}

	public static String trim(String s) {
		return (null == s) ? null : s.trim();
	}

	/** Null becomes "", and carriage returns are dropped. */
	public static String normalize(String s) {
		if (null == s) {
			return "";
		}
		return NumberParser.replace(s, "\r", "");
	}

	/** Decodes UTF-8. */
	public static String fromBytes(byte[] data, int length) {
		try {
			return new String(data, 0, length, "UTF-8");
		} catch (Exception e) {
			return new String(data, 0, length);
		}
	}

	/** Keys of ini files match without regard to case. */
	public static boolean matchesKey(String key, String iniKey) {
		return key.equalsIgnoreCase(iniKey);
	}

	public static char toUpper(char c) {
		return Character.toUpperCase(c);
	}
}
