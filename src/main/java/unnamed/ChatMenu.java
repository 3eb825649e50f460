package unnamed;

/**
 * A contact's menu: the contact's buildMenu then buildSubMenu, in an EntryListScreen, and the
 * commands behind its entries.
 */
public final class ChatMenu extends Event {
	private final ChatSession session;
	private final Contact contact;

	public ChatMenu(ContactBook book, Background contact) {
		this.session = (ChatSession) book;
		this.contact = (Contact) contact;
	}

	/** Shows the menu with that id chosen, or the one the contact chose. */
	public void show(int selectedId) {
		EntryList menu = new EntryList();
		contact.buildMenu(session, menu);
		// An occupant's item builds its sub-menu in buildMenu already.
		if (0 > menu.indexOfId(1007)) {
			contact.buildSubMenu(session, menu);
		}
		menu.listener = this;
		menu.show(null, (0 <= menu.indexOfId(selectedId)) ? selectedId : menu.getId(menu.selectedIndex));
	}

	public void menuAction(EntryListScreen screen, EntryList entry, int cmd) {
		screen.close();
		switch (cmd) {
			case 0:
				contact.sendPresence((byte) 1, "");
				break;
			case 1:
				contact.sendPresence((byte) 2, "");
				break;
			case 6:
				if ("_".equals(contact.getName())) {
					contact.setName(JidUtil.localPart(session.jid));
				}
				contact.sendPresence((byte) 1, contact.statusText);
				break;
			case 1040:
				((ContactItem) contact).resetRole();
				break;
			case 3:
				session.getConnection().addToRoster(contact.jid);
				break;
			case 5:
			case 9:
				new AffiliationListScreen(session, (ContactItem) contact).show();
				break;
			case 1012:
				session.openChat(contact);
				break;
			case 1016:
				session.removeContact(contact);
				break;
			case 1007:
				session.getConnection().request("<iq type='set' id='roster" + MessageIds.nextId()
						+ "'><query xmlns='jabber:iq:roster'><item jid='" + XmlElement.escape(contact.jid)
						+ "' subscription='remove'/></query></iq>");
				session.removeContact(contact);
				break;
			default:
				break;
		}
	}
}
