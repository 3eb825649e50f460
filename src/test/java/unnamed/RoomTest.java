/*
 * Tests multi-user chat rooms end to end against a local XMPP server. The program logs in as a
 * fresh account, and Peer accounts join, message and answer the same rooms. enter puts a room item
 * into the session's list and activates entry 6 of its ChatMenu to join. The program's state is
 * then checked through the session's members, the room's occupant entries and the chat's text.
 * Every read or change of program objects goes through Phone.ui or Phone.await, so it runs on the
 * display's thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoomTest {
	/**
	 * This is the child element that the presences add when joining a room.
	 */
	static final String MUC = "<x xmlns='http://jabber.org/protocol/muc'/>";

	/** The program logged in as a fresh account. */
	static ChatSession login() throws Exception {
		// The Peer only registers the account. Its own stream is closed so that the program alone
		// logs in with it, with the password "pw" that Peer registers.
		Peer self = new Peer(Peer.fresh("me"));
		self.stream.close();
		ChatSession session = ContactsTest.connect(self, "pw");
		Phone.await(() -> session.isActive());
		return session;
	}

	/** Puts the room into the list and enters it from its menu. */
	static ContactItem enter(ChatSession session, String room) throws Exception {
		// The ChatMenu is shown with entry 6 preselected. The assertion checks that selection
		// before FIRE activates it.
		ContactItem item = Phone.ui(() -> {
			Background b = session.findBackground(room);
			session.addToList(b);
			new ChatMenu(session, b).show(6);
			return (ContactItem) b;
		});
		assertEquals(6, ((EntryListScreen) Phone.top()).currentId());
		Phone.press(Phone.FIRE);
		return item;
	}

	static String text(Chat chat) {
		StringBuilder s = new StringBuilder();
		// Item texts are joined with '|', so a single contains check can look for a line anywhere
		// in the chat.
		for (int i = 0; i < chat.getItemCount(); ++i) {
			s.append(chat.getItem(i).getText()).append('|');
		}
		return s.toString();
	}

	/** The attribute of the MUC item in the presence. */
	static String item(XmlElement presence, String attribute) {
		// Returns the requested attribute of the item child in the first child of the presence
		// that has one, or null if none does.
		for (int i = 0; i < presence.getChildCount(); ++i) {
			XmlElement item = presence.getChild(i).getChild("item");
			if (null != item) {
				return item.getAttribute(attribute);
			}
		}
		return null;
	}

	private static ContactEntry entry(ContactItem room, String nick) throws Exception {
		return Phone.ui(() -> room.findEntry(nick));
	}

	@Test
	public void enterSeeOccupantsChangeRoleKickAndBan() throws Exception {
		ChatSession session = login();
		String nick = JidUtil.localPart(session.jid);
		String jid = Peer.fresh("room") + "@conference.localhost";
		ContactItem room = enter(session, jid);
		Phone.await(() -> session.members.contains(room));
		assertEquals(nick, room.getNick());
		// The program's own occupant entry is expected to carry flags 32 | 3, and a plain joining
		// occupant flags 16.
		assertEquals(32 | 3, entry(room, nick).flags);

		Peer bob = new Peer(Peer.fresh("bob"));
		bob.send("<presence to='" + jid + "/bob'>" + MUC + "<status>here</status></presence>");
		Phone.await(() -> null != room.findEntry("bob"));
		assertEquals(16, entry(room, "bob").flags);
		assertEquals(bob.jid, entry(room, "bob").jid);
		Chat chat = session.getChat(room);
		Phone.await(() -> text(chat).contains("bob: online"));

		bob.send("<message to='" + jid + "' type='groupchat'><body>hi all</body></message>");
		Phone.await(() -> text(chat).contains("bob\nhi all"));

		Phone.ui(() -> {
			// Once bob's occupant is a contact, his rejoin as "bobby" is expected to produce a
			// contact for the new nick with status 1, as well as an occupant entry.
			session.addItem(session.createItem(jid + "/bob"));
			return null;
		});
		bob.send("<presence to='" + jid + "/bobby'>" + MUC + "</presence>");
		Phone.await(() -> null != session.findContact(jid + "/bobby") && null != room.findEntry("bobby"));
		assertEquals(1, session.findContact(jid + "/bobby").getStatus());
		bob.send("<presence to='" + jid + "/bob'>" + MUC + "</presence>");
		Phone.await(() -> null != session.findContact(jid + "/bob") && null != room.findEntry("bob"));

		Phone.ui(() -> {
			// Entry 9 of the room menu opens the occupants list.
			new ChatMenu(session, room).show(9);
			return null;
		});
		Phone.press(Phone.FIRE);
		AffiliationListScreen occupants = (AffiliationListScreen) Phone.top();
		// Three DOWNs reach bob's row and LEFT opens its menu, where '7' lands on id 6. The two
		// UPs and FIRE then pick the command that makes the server give bob the visitor role. His
		// entry then loses the 0x30 bits, and the occupants list's nicks end up empty.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT);
		EntryListScreen menu = (EntryListScreen) Phone.top();
		Phone.press('7');
		assertEquals(6, menu.currentId());
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		bob.await(e -> "visitor".equals(item(e, "role")));
		Phone.await(() -> 0 == (room.findEntry("bob").flags & 0x30));
		assertTrue(occupants.nicks.isEmpty());

		Phone.press(Phone.RIGHT, Phone.RIGHT);
		Phone.ui(() -> {
			// The row is picked by bob's index in the reflected rows before command 5 runs
			// directly. That command gets bob removed with role "none", and the test expects the
			// chat line "bob Z3" and no entry left for him.
			occupants.setSelected(((java.util.Vector<?>) Phone.field(occupants, "rows")).indexOf(room.findEntry("bob")));
			occupants.menuAction(null, null, 5);
			return null;
		});
		bob.await(e -> "unavailable".equals(e.getAttribute("type")) && "none".equals(item(e, "role")));
		Phone.await(() -> text(chat).contains("bob Z3"));
		assertNull(entry(room, "bob"));

		// Bob rejoins so that he has a row again, and command 6 can then give him the "outcast"
		// affiliation. The test expects the chat to show "bob Y3".
		bob.send("<presence to='" + jid + "/bob'>" + MUC + "</presence>");
		Phone.await(() -> null != room.findEntry("bob"));
		Phone.ui(() -> {
			new ChatMenu(session, room).show(9);
			return null;
		});
		Phone.press(Phone.FIRE);
		AffiliationListScreen again = (AffiliationListScreen) Phone.top();
		Phone.ui(() -> {
			again.setSelected(((java.util.Vector<?>) Phone.field(again, "rows")).indexOf(room.findEntry("bob")));
			again.menuAction(null, null, 6);
			return null;
		});
		bob.await(e -> "outcast".equals(item(e, "affiliation")));
		Phone.await(() -> text(chat).contains("bob Y3"));
	}

	@Test
	public void takenNickIsReportedAndBeingKickedToo() throws Exception {
		ChatSession session = login();
		String nick = JidUtil.localPart(session.jid);
		String jid = Peer.fresh("room") + "@conference.localhost";
		Peer bob = new Peer(Peer.fresh("bob"));
		// Bob takes the program's nick first, so the program's join has to fail. The room then
		// stays out of the list, and the chat shows the conflict on top.
		bob.send("<presence to='" + jid + "/" + nick + "'>" + MUC + "</presence>");
		bob.await(e -> "presence".equals(e.name));
		ContactItem room = enter(session, jid);
		Phone.await(() -> !session.contains(room));
		Chat chat = session.getChat(room);
		assertSame(chat, Phone.top());
		assertTrue(text(chat), text(chat).contains("conflict") || text(chat).contains("in use"));

		bob.send("<presence to='" + jid + "/" + nick + "' type='unavailable'/><presence to='" + jid + "/boss'>" + MUC + "</presence>");
		// The pause lets bob's leave and his rejoin as "boss" reach the server before the program
		// tries again.
		Thread.sleep(500);
		Phone.press(Phone.RIGHT);
		ContactItem again = Phone.ui(() -> {
			Background b = session.findBackground(jid);
			session.addToList(b);
			EventDispatcher.getInstance().showContact(b);
			return (ContactItem) b;
		});
		assertEquals(6, ((EntryListScreen) Phone.top()).currentId());
		Phone.press(Phone.FIRE);
		Phone.await(() -> session.members.contains(again));
		// Bob removes the program's occupant with an admin request. The room leaves the list, the
		// chat gets the reason in parentheses, and the room item is no longer online.
		bob.send("<iq type='set' id='kick' to='" + jid + "'><query xmlns='http://jabber.org/protocol/muc#admin'><item nick='"
				+ nick + "' role='none'><reason>bye</reason></item></query></iq>");
		Phone.await(() -> !session.contains(again));
		Chat chat2 = session.getChat(again);
		assertTrue(text(chat2), text(chat2).contains("54 (bye)."));
		assertFalse(again.isOnline());
	}

	@Test
	public void privateMessagesEachWayAndRemovalLeaves() throws Exception {
		ChatSession session = login();
		String nick = JidUtil.localPart(session.jid);
		String jid = Peer.fresh("room") + "@conference.localhost";
		ContactItem room = enter(session, jid);
		Phone.await(() -> session.members.contains(room));
		Peer carol = new Peer(Peer.fresh("carol"));
		carol.send("<presence to='" + jid + "/Carol'>" + MUC + "</presence>");
		Phone.await(() -> null != room.findEntry("Carol"));

		// A private message to the program's occupant jid creates a contact for Carol's occupant,
		// titled by her nick with status 1. The text goes to that contact's own chat and not to
		// the room's.
		carol.send("<message to='" + jid + "/" + nick + "' type='chat'><body>psst</body></message>");
		Phone.await(() -> null != session.findContact(jid + "/Carol"));
		Background carolItem = session.findContact(jid + "/Carol");
		assertEquals(1, carolItem.getStatus());
		assertEquals("Carol", carolItem.getShortTitle());
		Chat own = session.getChat(carolItem);
		Phone.await(() -> text(own).contains("Carol\npsst"));
		assertFalse(text(session.getChat(room)).contains("psst"));
		Phone.ui(() -> {
			carolItem.draw(session);
			return null;
		});
		// LEFT opens a reply box. The reply must reach Carol from the program's occupant jid, with
		// the typed body.
		Phone.press(Phone.LEFT);
		RegisterTest.answer("hello Carol", true);
		XmlElement got = carol.await(e -> "message".equals(e.name) && "chat".equals(e.getAttribute("type")));
		assertEquals(jid + "/" + nick, got.getAttribute("from"));
		assertEquals("hello Carol", got.getChildText("body"));
		Phone.await(() -> text(own).contains("hello Carol"));

		Phone.ui(() -> {
			new ChatMenu(session, carolItem).show(-1);
			return null;
		});
		// The private contact's menu must hold exactly one entry with id 1007.
		assertEquals(1, ((EntryList) Phone.field(Phone.top(), "source")).entries.stream().filter(e -> 1007 == ((ListEntry) e).id).count());
		Phone.press(Phone.RIGHT);
		Phone.ui(() -> {
			// Entry 5 of the conference service's menu opens an AffiliationListScreen, which RIGHT
			// then closes.
			new ChatMenu(session, session.findBackground("conference.localhost")).show(5);
			return null;
		});
		Phone.press(Phone.FIRE);
		assertTrue(Phone.top() instanceof AffiliationListScreen);
		Phone.press(Phone.RIGHT);

		Phone.ui(() -> {
			// Entry 1016 leaves the room. Carol sees the program's occupant become unavailable,
			// the room stops being a member, and Carol's private contact drops to status 0.
			new ChatMenu(session, room).show(1016);
			return null;
		});
		assertEquals(1016, ((EntryListScreen) Phone.top()).currentId());
		Phone.press(Phone.FIRE);
		carol.await(e -> "unavailable".equals(e.getAttribute("type")) && (jid + "/" + nick).equals(e.getAttribute("from")));
		assertFalse(session.members.contains(room));
		Phone.await(() -> 0 == carolItem.getStatus());
		// the room's answer to the leave reaches the phone before a message that Carol sends now
		carol.send("<message to='" + session.jid + "' type='chat'><body>left</body></message>");
		// Carol's direct message creates a contact for her bare jid.
		Phone.await(() -> null != session.findContact(JidUtil.parentOf(carol.jid)));

		carol.received.clear();
		ContactItem again = enter(session, jid);
		Phone.await(() -> session.members.contains(again));
		Phone.ui(() -> {
			// On a room the program has joined again, entry 1007 also leaves it and takes the room
			// out of the session.
			new ChatMenu(session, again).show(1007);
			return null;
		});
		assertEquals(1007, ((EntryListScreen) Phone.top()).currentId());
		Phone.press(Phone.FIRE);
		carol.await(e -> "unavailable".equals(e.getAttribute("type")) && (jid + "/" + nick).equals(e.getAttribute("from")));
		assertFalse(session.contains(again));
	}
}
