package unnamed;

/**
 * Names of the presence states: 0 offline, 1 online, 2 away, 3 extended away, 4 busy, 5 free for chat.
 */
public final class TextFormatter {

	public static final String[] STATUS_NAMES = {"offline", "online", "away", "extended away", "busy", "free for chat"};

	public static String format(byte status) {
		return (0 <= status && status < STATUS_NAMES.length) ? STATUS_NAMES[status] : STATUS_NAMES[0];
	}
}
