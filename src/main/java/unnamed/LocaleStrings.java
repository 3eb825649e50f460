package unnamed;

/**
 * The program's strings behind short keys, read from the localized /lang.txt. A key with no
 * translation shows as the key.
 */
public final class LocaleStrings {

	private static IniSection table;

	public static String get(String key) {
		if (null == table) {
			table = new IniSection().loadLocalized("/lang.txt");
		}
		for (int i = 0; i < table.keys.length; ++i) {
			if (table.keys[i].equals(key)) {
				return table.values[i];
			}
		}
		return key;
	}

	/** The language of microedition.locale, "en" when unset. */
	public static String localeSuffix() {
		String locale = System.getProperty("microedition.locale");
		return (null == locale || 2 > locale.length()) ? "en" : locale.substring(0, 2);
	}
}
