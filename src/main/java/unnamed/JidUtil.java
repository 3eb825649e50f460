package unnamed;

/**
 * Parts of Jabber ids: name@server/resource.
 */
public final class JidUtil {

	/** A server or service has no '@'. */
	public static boolean isService(String jid) {
		return -1 == jid.indexOf('@');
	}

	/** A room: a name at a server that starts with "conference.", without a resource (an occupant). */
	public static boolean isRoomJid(String jid) {
		int at = jid.indexOf('@');
		return -1 != at && -1 == jid.indexOf('/') && jid.startsWith("conference.", at + 1);
	}

	/** A jid with '@' that is no room. */
	public static boolean isUserJid(String jid) {
		return -1 != jid.indexOf('@') && !isRoomJid(jid);
	}

	/** The name before '@'. */
	public static String localPart(String jid) {
		int at = jid.indexOf('@');
		return (-1 == at) ? parentOf(jid) : jid.substring(0, at);
	}

	/** The resource when there is one, else the name before '@', else def. */
	public static String node(String jid, String def) {
		int slash = jid.indexOf('/');
		if (-1 != slash) {
			return jid.substring(slash + 1);
		}
		int at = jid.indexOf('@');
		return (-1 == at) ? def : jid.substring(0, at);
	}

	/** The server: after '@' up to '/'. */
	public static String serverOf(String jid) {
		String bare = parentOf(jid);
		return bare.substring(bare.indexOf('@') + 1);
	}

	/** The jid without its resource. */
	public static String parentOf(String jid) {
		int slash = jid.indexOf('/');
		return (-1 == slash) ? jid : jid.substring(0, slash);
	}

	/** Trimmed, and lower case before the resource; the resource is kept as it is. */
	public static String normalize(String jid) {
		jid = StringUtil.emptyIfNull(jid).trim();
		String bare = parentOf(jid);
		return bare.toLowerCase() + jid.substring(bare.length());
	}
}
