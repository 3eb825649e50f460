/*
 * Starts the phone, returns it to the home screen and checks that the dispatcher from start is the
 * current display and that the top screen lists the seven main-menu entries in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsWithTheMainMenu() throws Exception {
		EventDispatcher d = Phone.start();
		Phone.home();
		assertSame(d, Phone.ui(() -> d.display.getCurrent()));
		assertTrue(Phone.top() instanceof EntryListScreen);
		EntryList menu = (EntryList) Phone.field(Phone.top(), "source");
		String[] expected = {"Account", "Register", "Connect", "Contacts", "Services", "Options", "Exit"};
		// Checking the size first makes an extra or missing entry fail here rather than slipping
		// past or failing on an index in the loop.
		assertEquals(expected.length, menu.entries.size());
		for (int i = 0; i < expected.length; ++i) {
			assertEquals(expected[i], menu.getEntry(i).text);
		}
	}
}
