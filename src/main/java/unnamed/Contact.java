package unnamed;

import java.util.Vector;

/**
 * A contact with its resources (for a room, its occupants), its own presence towards it and its
 * menu.
 */
public class Contact extends Background {
	public final Vector entries = new Vector();
	/** 1: not added to the list yet. */
	public int state;
	public String statusText = "";
	private String title;

	public Contact(String jid, String name) {
		super(jid, name);
	}

	public final ContactEntry findEntry(String entryName) {
		for (int i = 0; i < entries.size(); ++i) {
			ContactEntry e = (ContactEntry) entries.elementAt(i);
			if (e.name.equals(entryName)) {
				return e;
			}
		}
		return null;
	}

	public final boolean isOnline() {
		return 0 != status;
	}

	/** Whether its chat is open. */
	public final boolean isPending() {
		return book.chats.containsKey(jid) && !((Chat) book.chats.get(jid)).isFinished();
	}

	/** In a room, whether it has been entered. */
	public final boolean hasRole() {
		return isOnline();
	}

	/** Whether the own occupant is a moderator. */
	public final boolean isSpecialRole() {
		ContactEntry own = findEntry(getNick());
		return null != own && 32 == (own.flags & 0x30);
	}

	/** The own nick in a room. */
	public final String getNick() {
		return getName();
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return (null == title) ? getName() : title;
	}

	/**
	 * Sets the own presence towards it, 1 available with that status text, 2 unavailable, other
	 * values as that state; a service or room is told, to room/nick for a room. An unchanged
	 * presence is not sent again.
	 */
	public final void sendPresence(byte presence, String text) {
		byte next = (2 == presence) ? 0 : presence;
		text = StringUtil.emptyIfNull(text);
		boolean same = next == status && text.equals(statusText);
		status = next;
		statusText = text;
		boolean room = JidUtil.isRoomJid(jid);
		if ((same && 0 != next) || !(room || JidUtil.isService(jid))) {
			EventDispatcher.getInstance().repaint();
			return;
		}
		StringBuffer xml = new StringBuffer("<presence to='").append(XmlElement.escape(jid));
		if (room) {
			xml.append('/').append(XmlElement.escape(getNick()));
		}
		xml.append((0 == next) ? "' type='unavailable'>" : "'>");
		if (room && 0 != next) {
			xml.append("<x xmlns='http://jabber.org/protocol/muc'/>");
		}
		if (0 != text.length()) {
			xml.append("<status>").append(XmlElement.escape(text)).append("</status>");
		}
		((ChatSession) book).getConnection().request(xml.append("</presence>").toString());
	}

	/** A notice in its chat. */
	public final void appendText(ContactBook book, String text) {
		((ChatSession) book).addMessage(new SystemMessage(book, 9, jid, text));
	}

	/** No profile commands are served. */
	public final void addProfileEntries(EntryList target) {
	}

	/** Info, and removal from the contact list. */
	protected void buildMenu(ContactBook book, EntryList target) {
		target.addPlain("t1", 1012);
	}

	protected void buildSubMenu(ContactBook book, EntryList target) {
		if (book.contains(this)) {
			target.addSeparator();
			target.addPlain("K2", 1007);
		}
	}
}
