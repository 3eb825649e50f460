package unnamed;

import java.util.Vector;

/**
 * Shortcut keys on a selected contact: 1 its chat, 2 its info.
 */
public final class Navigator {

	/** The shortcut's command, 0 for a key with none. */
	public static int getShortcut(int key) {
		return ('1' == key || '2' == key) ? key - '0' : 0;
	}

	/** Runs the key's shortcut on the contact when the key is pressed; true when it did. */
	public static boolean handleShortcut(ChatSession session, Background contact, int key, int unicode) {
		if (null == contact || key != unicode) {
			return false;
		}
		if (1 == getShortcut(key)) {
			contact.draw(session);
		} else {
			session.openChat(contact);
		}
		return true;
	}

	public static void addNick(Vector nicks, String nick) {
		if (!nicks.contains(nick)) {
			nicks.addElement(nick);
		}
	}
}
