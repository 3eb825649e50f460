package unnamed;

/**
 * An item of the contact list: a jid with a name and a presence (0 offline, 1 online, 2 away,
 * 3 extended away, 4 busy, 5 free for chat).
 */
public class Background {
	public String jid;
	protected String name;
	public byte status;
	/** The book that made the item. */
	ContactBook book;

	public Background(String jid, String name) {
		this.jid = jid;
		setName(name);
	}

	public final String getJid() {
		return jid;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name, or the jid when there is none. */
	public String getName() {
		return StringUtil.isEmpty(name) ? jid : name;
	}

	public String getTitle() {
		return getName();
	}

	/** The name; for an occupant, the nick. */
	public String getShortTitle() {
		return (-1 != jid.indexOf('/')) ? JidUtil.node(jid, jid) : getName();
	}

	public final byte getStatus() {
		return status;
	}

	/** The row of the book's IconTable. */
	public final int getIndex() {
		return status;
	}

	/** Whether the contact list shows it: always, but for what ContactItem hides. */
	public boolean isVisible() {
		return true;
	}

	public final boolean isWakeupEnabled() {
		return true;
	}

	/** Whether its chat is in front. */
	public final boolean needsRefresh() {
		Event top = EventDispatcher.getInstance().top();
		return top instanceof Chat && ((Chat) top).contact == this;
	}

	/** Goes offline, apart from the room it came from. */
	public void detach() {
		status = 0;
		EventDispatcher.getInstance().repaint();
	}

	/** Opens its chat. */
	public void draw(ContactBook book) {
		book.getChat(this).show();
	}
}
