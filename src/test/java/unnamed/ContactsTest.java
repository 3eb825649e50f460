/*
 * Tests login, the roster and contact services against a live server through simulated keys. The
 * helpers build an account whose roster holds a subscribed peer and a rooms service, log the
 * program in as that account from the main menu, and focus a row of the contact list. The tests
 * check how contacts survive a reconnect, delivery to an offline contact, a refused password and
 * the service menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContactsTest {

	/** An account whose roster holds bob (online, in group Friends) and the rooms service. */
	static Peer account(Peer bob) throws Exception {
		Peer alice = new Peer(Peer.fresh("alice"));
		bob.send("<presence/>");
		// In one write alice fetches the roster, then adds bob as 'Bob' in group Friends and adds
		// the rooms service; ok checks both replies by id.
		alice.send("<iq type='get' id='get'><query xmlns='jabber:iq:roster'/></iq><iq type='set' id='add'><query xmlns='jabber:iq:roster'><item jid='" + bob.name
				+ "@localhost' name='Bob'><group>Friends</group></item></query></iq>"
				+ "<iq type='set' id='add2'><query xmlns='jabber:iq:roster'><item jid='conference.localhost'/></query></iq>");
		assertTrue(alice.ok("add") && alice.ok("add2"));
		// Bob answers alice's subscribe, and the await holds until a roster push for the item
		// carries subscription 'to'.
		alice.send("<presence to='" + bob.name + "@localhost' type='subscribe'/>");
		bob.await(e -> "subscribe".equals(e.getAttribute("type")));
		bob.send("<presence to='" + alice.name + "@localhost' type='subscribed'/>");
		alice.await(e -> null != e.getChild("query") && null != e.getChild("query").getChild("item")
				&& "to".equals(e.getChild("query").getChild("item").getAttribute("subscription")));
		// Alice's own stream is closed; callers use only the returned peer's name.
		alice.stream.close();
		return alice;
	}

	/** Logs the program in as the peer's account from the main menu. */
	static ChatSession connect(Peer account, String password) throws Exception {
		MainMenu main = Phone.home();
		// The keys open the login, fill the jid and then the password through the text box, and
		// start the connection. Callers await isActive, since the session may still be connecting
		// when it is returned.
		Phone.press(Phone.FIRE, Phone.FIRE);
		RegisterTest.answer(account.name + "@localhost", true);
		Phone.press(Phone.DOWN, Phone.FIRE);
		RegisterTest.answer(password, true);
		Phone.press(Phone.LEFT, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		return Phone.ui(() -> main.getSession());
	}

	/** Focuses the item's row in the contact list in front. */
	static void select(String jid) throws Exception {
		Phone.ui(() -> {
			// Runs on the UI thread and selects each row in turn until its jid matches; when no
			// row matches, the last row stays selected.
			ContactList list = (ContactList) EventDispatcher.getInstance().top();
			for (int i = 0; i < list.getRowCount(); ++i) {
				list.setSelected(i);
				if (list.getRow(i).getJid().equals(jid)) {
					break;
				}
			}
			return null;
		});
	}

	@Test
	public void loginMergesTheRosterAndReusesItsItems() throws Exception {
		Peer bob = new Peer(Peer.fresh("bob"));
		Peer alice = account(bob);
		ChatSession session = connect(alice, "pw");
		// Two roster items: bob, online, and the rooms service.
		Phone.await(() -> session.isActive() && 2 == session.items.size()
				&& 1 == session.findContact(bob.name + "@localhost").getStatus());
		Background friend = session.findContact(bob.name + "@localhost");
		assertEquals("Bob", friend.getName());
		assertEquals("Friends", ((ContactRecord) session.groups.elementAt(0)).name);
		Background service = session.findContact("conference.localhost");
		assertTrue(service instanceof ContactItem);

		// A second resource of bob logs in directly with the session class and goes away, so bob's
		// contact holds two entries.
		XmppSession mobile = new XmppSession();
		mobile.login(bob.name + "@localhost", "pw", "mobile", Peer.URL);
		mobile.send("<presence><show>away</show></presence>");
		Phone.await(() -> 2 == ((Contact) friend).entries.size());

		// This menu path disconnects, and the contact drops to status 0. Bob's first resource
		// leaves while the program is offline, so after reconnecting only the away resource
		// counts, giving status 2.
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(() -> !session.isActive());
		assertEquals(0, friend.getStatus());
		bob.send("<presence type='unavailable'/>");
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(() -> session.isActive() && 2 == friend.getStatus());
		// Reconnecting reuses the same contact and service objects and adds no duplicates.
		assertSame(friend, session.findContact(bob.name + "@localhost"));
		assertSame(service, session.findContact("conference.localhost"));
		assertEquals(2, session.items.size());

		// When the last resource leaves, the status falls back to 0.
		mobile.send("<presence type='unavailable'/>");
		Phone.await(() -> 0 == friend.getStatus());
		mobile.close();
	}

	@Test
	public void changingTheAccountClosesTheOldStream() throws Exception {
		Peer alice = new Peer(Peer.fresh("alice"));
		ChatSession old = connect(alice, "pw");
		Phone.await(() -> old.isActive());
		MainMenu main = Phone.home();
		// FIRE then LEFT from the main menu ends the old session before the same menu path logs in
		// again.
		Phone.press(Phone.FIRE, Phone.LEFT);
		Phone.await(() -> !old.isActive());
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(() -> main.getSession().isActive());
		// After a short wait the main menu is still in front, so the new login pushed no screen.
		Thread.sleep(300);
		assertSame(main, Phone.top());
	}

	@Test
	public void offlineContactIsListedAndGetsItsMessageLater() throws Exception {
		Peer bob = new Peer(Peer.fresh("bob"));
		Peer alice = account(bob);
		// With bob's stream closed he is offline yet still listed. The message written to him
		// reaches a new stream of bob once that stream sends presence.
		bob.stream.close();
		ChatSession session = connect(alice, "pw");
		Phone.await(() -> session.isActive() && 2 == session.items.size());
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(() -> Phone.top() instanceof ContactList);
		select(bob.name + "@localhost");
		ContactList list = (ContactList) Phone.top();
		assertEquals(bob.name + "@localhost", Phone.ui(() -> list.getRow(list.selectedIndex).getJid()));
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.top() instanceof Chat);
		Phone.press(Phone.LEFT);
		RegisterTest.answer("see you", true);
		Thread.sleep(300);
		Peer again = new Peer(bob.name).send("<presence/>");
		assertEquals("see you", again.await(e -> "message".equals(e.name)).getChildText("body"));
	}

	@Test
	public void wrongPasswordIsReported() throws Exception {
		Peer alice = new Peer(Peer.fresh("alice"));
		// A wrong password ends on a text screen showing the login notice, and the session stays
		// inactive.
		ChatSession session = connect(alice, "wrong");
		Phone.await(() -> Phone.top() instanceof TextScreen);
		assertEquals("Login refused: wrong name or password.", ((TextScreen) Phone.top()).getItem(0).getText());
		assertFalse(session.isActive());
	}

	@Test
	public void serviceMenuConnectsAndDisconnects() throws Exception {
		Peer bob = new Peer(Peer.fresh("bob"));
		ChatSession session = connect(account(bob), "pw");
		Phone.await(() -> session.isActive() && 2 == session.items.size());
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(() -> Phone.top() instanceof ContactList);
		select("conference.localhost");
		Background service = session.findContact("conference.localhost");
		// LEFT opens the service menu on entry 0, which connects and sets status 1; after that the
		// menu opens on entry 1, which disconnects back to 0 and returns to the contact list.
		Phone.press(Phone.LEFT);
		assertEquals(0, ((EntryListScreen) Phone.top()).currentId());
		Phone.press(Phone.FIRE);
		assertEquals(1, service.getStatus());
		Phone.press(Phone.LEFT);
		assertEquals(1, ((EntryListScreen) Phone.top()).currentId());
		Phone.press(Phone.FIRE);
		assertEquals(0, service.getStatus());
		assertTrue(Phone.top() instanceof ContactList);
	}
}
