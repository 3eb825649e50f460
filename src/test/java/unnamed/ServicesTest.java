/*
 * Tests the conference browser, ConferenceList, after a fresh login through RoomTest. Its entry
 * strings, read from the private roomEntries by reflection, are matched to rows through each row's
 * position. Commands are chosen in the browser's menu by id and answered through
 * RegisterTest.answer. The tests cover choosing a server, browsing a service's rooms, searching,
 * entering a room, remote errors, and adding a service to the roster.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ServicesTest {

	/** Logged in, with the service browser open from the main menu. */
	static ConferenceList open() throws Exception {
		ChatSession session = RoomTest.login();
		// From the screen shown after login, FIRE, four DOWNs and FIRE reach the service browser.
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.await(() -> Phone.top() instanceof ConferenceList);
		return (ConferenceList) Phone.top();
	}

	static Vector<?> entries(ConferenceList list) throws Exception {
		return Phone.ui(() -> (Vector<?>) Phone.field(list, "roomEntries"));
	}

	/** Selects the row of the entry. */
	static void select(ConferenceList list, String entry) throws Exception {
		Phone.ui(() -> {
			// A row is selected when its position equals the entry's index in roomEntries, so an
			// entry with no row selects nothing.
			int position = entries(list).indexOf(entry);
			for (int j = 0; j < list.getItemCount(); ++j) {
				if (list.getItem(j).position == position) {
					list.setSelected(j);
				}
			}
			return null;
		});
	}

	/** Runs the command from the browser's menu, which closes. */
	static void command(ConferenceList list, int id) throws Exception {
		Phone.press(Phone.LEFT);
		EntryListScreen menu = (EntryListScreen) Phone.top();
		// At most eight DOWNs look for the id. The assertion fails if it never gets selected, and
		// once the command is chosen the menu must be gone from the stack.
		for (int i = 0; i < 8 && id != menu.currentId(); ++i) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(id, menu.currentId());
		Phone.press(Phone.FIRE);
		assertFalse(Phone.ui(() -> EventDispatcher.getInstance().stack.contains(menu)));
	}

	@Test
	public void localListBrowseSearchAndEnter() throws Exception {
		Peer bob = new Peer(Peer.fresh("bob"));
		String first = Peer.fresh("ra"), second = Peer.fresh("rb");
		// prosody 0.12 lists a new room once something saves it, such as its subject
		for (String room : new String[] {first, second}) {
			bob.send("<presence to='" + room + "@conference.localhost/bob'>" + RoomTest.MUC + "</presence>");
			// Each room's subject is set only after bob's own presence from that room arrives.
			bob.await(e -> room.equals(JidUtil.localPart(StringUtil.emptyIfNull(e.getAttribute("from")))));
			bob.send("<message to='" + room + "@conference.localhost' type='groupchat'><subject>" + room + "</subject></message>");
		}
		ConferenceList list = open();
		// Before any command, the browser holds three entries in this order.
		assertEquals("[support@conference.chat.example, localhost, conference.localhost]", entries(list).toString());

		// Command 4 asks for a server. After "localhost" the list is expected to hold only that
		// server and its conference service.
		command(list, 4);
		RegisterTest.answer("localhost", true);
		Phone.await(() -> entries(list).contains("conference.localhost") && entries(list).contains("localhost")
				&& 2 == entries(list).size());

		select(list, "conference.localhost");
		// Command 1 browses the selected service. Rooms are listed by local part followed by "@",
		// in an order the test doesn't rely on, so from and to are picked by their positions.
		command(list, 1);
		Phone.await(() -> entries(list).contains(first + "@") && entries(list).contains(second + "@"));
		boolean firstComesFirst = entries(list).indexOf(first + "@") < entries(list).indexOf(second + "@");
		String from = firstComesFirst ? first : second, to = firstComesFirst ? second : first;
		select(list, from + "@");
		// Command 3 takes a room name and moves the selection to that room's entry.
		command(list, 3);
		RegisterTest.answer(to, true);
		assertEquals(to + "@", entries(list).elementAt(list.getItem(list.selected).position));

		// Command 0 enters the selected room. The room menu opens with entry 6 selected, and the
		// room is now a contact in the session.
		command(list, 0);
		assertEquals(6, ((EntryListScreen) Phone.top()).currentId());
		ChatSession session = EventDispatcher.getInstance().session;
		assertTrue(session.contains(session.findContact(to + "@conference.localhost")));
	}

	@Test
	public void errorsShowAndServicesGoIntoTheRoster() throws Exception {
		ConferenceList list = open();
		command(list, 4);
		RegisterTest.answer("nowhere.example", true);
		// An unreachable domain shows the server's error as the last row.
		Phone.await(() -> list.getItem(list.getItemCount() - 1).getText().startsWith("Communication with remote domains"));

		command(list, 5);
		select(list, "conference.localhost");
		// Command 2 adds the selected service to the session's contacts, and RIGHT then returns to
		// the main menu.
		command(list, 2);
		ChatSession session = EventDispatcher.getInstance().session;
		Phone.await(() -> null != session.findContact("conference.localhost"));
		Phone.press(Phone.RIGHT);
		assertTrue(Phone.top() instanceof MainMenu);
	}
}
