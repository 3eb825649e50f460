package unnamed;

/**
 * A notice in a contact's chat.
 */
public final class Alert {

	public static void show(ChatSession session, String jid, String text, String reason) {
		session.addMessage(new SystemMessage(session, 8, jid,
				StringUtil.isBlank(reason) ? text : text + " (" + reason.trim() + ")"));
	}
}
