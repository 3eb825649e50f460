package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The contact list of an account: its items, groups and the rooms entered (members), with their
 * chats.
 */
public class ContactBook {
	public String name = "";
	public Vector groups = new Vector();
	public final Vector items = new Vector();
	/** The rooms entered. */
	public final Vector members = new Vector();
	/** The chats by jid. */
	public final Hashtable chats = new Hashtable();
	public final IconSet statusIcons = IconSet.load("/status.png");
	public final IconTable iconTable = new IconTable(statusIcons, TextFormatter.STATUS_NAMES);

	/** Whether the account is connected. */
	public boolean isActive() {
		return false;
	}

	public final boolean contains(Background item) {
		return items.contains(item);
	}

	/** A group not in the list yet. */
	public final ContactRecord createEntry(String groupName) {
		return new ContactRecord(groupName);
	}

	/** A ContactItem for room, private and service jids, else a Contact; not added to the list. */
	public final Background createItem(String jid, String itemName) {
		Contact item = (JidUtil.isService(jid) || JidUtil.isRoomJid(jid) || -1 != jid.indexOf('/'))
				? new ContactItem(jid, itemName) : new Contact(jid, itemName);
		item.book = this;
		// an occupant's item takes the occupant's entry from its room
		Background room = (-1 == jid.indexOf('/')) ? null : findContact(JidUtil.parentOf(jid));
		if (room instanceof ContactItem && JidUtil.isRoomJid(room.jid)) {
			((ContactItem) item).copyEntryFrom((ContactItem) room);
		}
		return item;
	}

	/** The item of that jid in the list, or null. */
	public final Background findContact(String jid) {
		for (int i = 0; i < items.size(); ++i) {
			Background item = (Background) items.elementAt(i);
			if (item.jid.equals(jid)) {
				return item;
			}
		}
		return null;
	}

	public final String getDefaultTitle() {
		return name;
	}

	/** The contact's chat, made when it has none. */
	public final Chat getChat(Background contact) {
		Chat chat = (Chat) chats.get(contact.jid);
		if (null == chat) {
			chat = new Chat((ChatSession) this, contact);
			chats.put(contact.jid, chat);
		}
		return chat;
	}

	/** The account's presence icon. */
	public final Icon getIcon() {
		return statusIcons.getIcon(isActive() ? 1 : 0);
	}
}
