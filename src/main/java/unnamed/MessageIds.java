package unnamed;

import java.util.Hashtable;

/**
 * The program's options (109 QWERTY input, 132 hide offline rooms and services; all off by
 * default) and the ids of outgoing stanzas.
 */
public final class MessageIds {

	public static final Hashtable options = new Hashtable();
	private static int lastId = 0;

	public static int getOption(int id) {
		Integer value = (Integer) options.get(new Integer(id));
		return (null == value) ? 0 : value.intValue();
	}

	public static boolean isOptionSet(int id) {
		return 1 == getOption(id);
	}

	public static synchronized int nextId() {
		return ++lastId;
	}
}
