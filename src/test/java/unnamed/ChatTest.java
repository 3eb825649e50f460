/*
 * Drives the chat screen end to end against a live server, using simulated key presses and a
 * second account that sends and awaits stanzas. The helpers log in and bring the peer's chat to
 * the front. Each test then types and sends, and checks both what the peer receives and which
 * blocks the chat shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChatTest {

	/** Logged in as an account with bob online; bob's chat in front. */
	static Chat openChat(Peer bob) throws Exception {
		// Bob's status must reach 1 (online) before the menu keys are pressed, so his row is there
		// to select.
		ChatSession session = ContactsTest.connect(ContactsTest.account(bob), "pw");
		Phone.await(() -> session.isActive() && 1 == session.findContact(bob.name + "@localhost").getStatus());
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(() -> Phone.top() instanceof ContactList);
		ContactsTest.select(bob.name + "@localhost");
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.top() instanceof Chat);
		return (Chat) Phone.top();
	}

	private static void tap(char key, int times) throws Exception {
		// The pause keeps each run from joining the previous run on the same key, so tapping '4'
		// twice and then three times gives two letters.
		Thread.sleep(700);
		for (int i = 0; i < times; ++i) {
			Phone.press(key);
		}
	}

	@Test
	public void phoneKeysTypeAndSendAndAnswersShow() throws Exception {
		Peer bob = new Peer(Peer.fresh("bob"));
		Chat chat = openChat(bob);
		// Two FIRE presses with nothing typed add no block.
		Phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(0, chat.getItemCount());
		tap('4', 2);
		tap('4', 3);
		tap('2', 1);
		// CLEAR drops the letter typed with '2', and '*' opens the smiley picker; FIRE there
		// returns to the chat, and the next FIRE sends, so bob gets the smiley's tag followed by a
		// space.
		Phone.press(Phone.CLEAR, '*');
		assertTrue(Phone.top() instanceof EntryListScreen);
		Phone.press(Phone.FIRE);
		assertSame(chat, Phone.top());
		Phone.press(Phone.FIRE);
		XmlElement got = bob.await(e -> "message".equals(e.name));
		assertEquals("Hi :-) ", got.getChildText("body"));
		// The chat's private input field is read by reflection on the UI thread; right after
		// sending it is disabled.
		assertFalse((Boolean) Phone.ui(() -> ((TextInput) Phone.field(chat, "input")).isEnabled()));

		bob.send("<message to='" + chat.session.jid + "' type='chat'><body>Hello there</body></message>");
		Phone.await(() -> 2 == chat.getItemCount());
		// Bob's answer is block 1: his display name, a newline, then the body. The own block 0
		// shows the local part and the text, with the smiley tag gone and two spaces left.
		assertEquals("Bob\nHello there", chat.getItem(1).getText());
		assertEquals(JidUtil.localPart(chat.session.jid) + "\nHi  ", chat.getItem(0).getText());

		// An error iq addressed to the session becomes a third block holding a refusal notice.
		bob.send("<iq type='error' id='e1' to='" + chat.session.jid + "'><error type='cancel'>"
				+ "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
		Phone.await(() -> 3 == chat.getItemCount());
		assertTrue(chat.getItem(2).getText().contains("Request refused"));

		StringBuilder tall = new StringBuilder("first");
		for (int i = 2; i <= 30; ++i) {
			tall.append("\nline ").append(i);
		}
		bob.send("<message to='" + chat.session.jid + "' type='chat'><body>" + tall + " last</body></message>");
		Phone.await(() -> 4 == chat.getItemCount());
		int view = Phone.ui(() -> chat.viewBottom() - chat.titleHeight());
		int full = Phone.ui(() -> chat.getRowHeight(3));
		assertTrue(full > view);
		int downs = 0;
		// Each DOWN scrolls one line inside the tall focused block, lowering its row height while
		// the selection stays at 3; the 40-press limit ends a loop that never shrinks.
		while (Phone.ui(() -> chat.getRowHeight(3)) > view) {
			Phone.press(Phone.DOWN);
			assertTrue(++downs < 40);
		}
		assertEquals(3, chat.selectedIndex);
		for (int i = 0; i < downs; ++i) {
			Phone.press(Phone.UP);
		}
		// The same number of UP presses restores the full height; one more UP, with nothing left
		// to scroll, moves the selection to block 2.
		assertEquals(full, (int) Phone.ui(() -> chat.getRowHeight(3)));
		Phone.press(Phone.UP);
		assertEquals(2, chat.selectedIndex);
	}

	@Test
	public void qwertyKeysTypeAndMoveWithTheOption() throws Exception {
		Peer bob = new Peer(Peer.fresh("bob"));
		Phone.home();
		// Two UPs and FIRE open the options form; FIRE then LEFT sets option 109 and leaves 132
		// unset.
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		assertTrue(Phone.top() instanceof OptionForm);
		Phone.press(Phone.FIRE, Phone.LEFT);
		assertTrue(MessageIds.isOptionSet(109));
		assertFalse(MessageIds.isOptionSet(132));
		try {
			Chat chat = openChat(bob);
			// 'okx', then CLEAR drops the 'x' and '!' follows; after the pause, WEST moves the
			// cursor before '!', so 'a' lands there and FIRE sends 'oka!'.
			Phone.press('o', 'k', 'x', Phone.CLEAR, '!');
			Thread.sleep(700);
			Phone.press(Phone.WEST, 'a', Phone.FIRE);
			XmlElement got = bob.await(e -> "message".equals(e.name));
			assertEquals("oka!", got.getChildText("body"));
			assertTrue(Phone.top() == chat);
		} finally {
			// Option 109 lives in shared static options, so it is removed even when the test
			// fails.
			MessageIds.options.remove(109);
		}
	}

	@Test
	public void writerSendsAndInfoShowsTheContact() throws Exception {
		Peer bob = new Peer(Peer.fresh("bob"));
		Chat chat = openChat(bob);
		// The await holds until bob's status text reaches the contact's first entry.
		bob.send("<presence><status>lunch</status></presence>");
		Phone.await(() -> "lunch".equals(((ContactEntry) ((Contact) chat.contact).entries.elementAt(0)).message));
		// LEFT opens the writer; the text goes out unchanged as the body, while the chat's block
		// ends with the asserted text.
		Phone.press(Phone.LEFT);
		RegisterTest.answer("/wakeup", true);
		XmlElement got = bob.await(e -> "message".equals(e.name));
		assertEquals("/wakeup", got.getChildText("body"));
		Phone.await(() -> 1 == chat.getItemCount());
		assertTrue(chat.getItem(0).getText().endsWith("/me W3"));

		// Opening the chat again for the same contact, on the UI thread, leaves a ChatScreen with
		// the contact's details in front.
		Phone.ui(() -> {
			chat.session.openChat(chat.contact);
			return null;
		});
		ChatScreen info = (ChatScreen) Phone.top();
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < info.getItemCount(); ++i) {
			lines.append(info.getItem(i).getText()).append('|');
		}
		assertEquals("T1\n|" + bob.name + "@localhost|g3\n|online|online|lunch|", lines.toString());
		// The jid block is the selected and selectable one.
		assertEquals(bob.name + "@localhost", info.getSelectedText());
		Phone.press(Phone.LEFT);
		// LEFT opens a two-entry menu; the second entry turns on auto scroll and returns to the
		// info screen, and RIGHT goes back to the chat.
		assertEquals(2, ((EntryList) Phone.field(Phone.top(), "source")).entries.size());
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertTrue((Boolean) Phone.field(info, "autoScroll"));
		assertSame(info, Phone.top());
		Phone.press(Phone.RIGHT);
		assertSame(chat, Phone.top());
	}
}
