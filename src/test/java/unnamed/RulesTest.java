/*
 * Unit checks for the helpers under the screens: the kinds and parts of jids, string utilities,
 * XML escaping, server error text, ini resources and sections, and how the session chooses and
 * finds contact items. Most checks call static helpers with no running MIDlet. Only the resource
 * and item tests start the headless phone first, because they need the loaded application.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The rules under the jobs: jids, texts, ini resources, and the book's items. */
public class RulesTest {

	@Test
	public void jidKinds() {
		assertTrue(JidUtil.isService("conference.localhost"));
		assertTrue(JidUtil.isRoomJid("room@conference.localhost"));
		// A room jid is bare: the same room with a resource counts as something else.
		assertFalse(JidUtil.isRoomJid("room@conference.localhost/nick"));
		assertFalse(JidUtil.isRoomJid("bob@localhost"));
		assertFalse(JidUtil.isRoomJid("conference.localhost"));
		assertTrue(JidUtil.isUserJid("bob@localhost"));
		assertFalse(JidUtil.isUserJid("room@conference.localhost"));
	}

	@Test
	public void jidParts() {
		assertEquals("room", JidUtil.localPart("room@conference.localhost/nick"));
		// node returns the resource when there is one, otherwise the local part, and otherwise the
		// given default.
		assertEquals("nick", JidUtil.node("room@conference.localhost/nick", "x"));
		assertEquals("room", JidUtil.node("room@conference.localhost", "x"));
		assertEquals("x", JidUtil.node("localhost", "x"));
		assertEquals("conference.localhost", JidUtil.serverOf("room@conference.localhost/nick"));
		assertEquals("localhost", JidUtil.serverOf("localhost"));
		assertEquals("bob@localhost", JidUtil.parentOf("bob@localhost/phone"));
		// normalize trims the jid and lowercases its bare part but keeps the resource's case. For
		// null it gives an empty string.
		assertEquals("room@c.localhost/Nick", JidUtil.normalize(" Room@C.localhost/Nick "));
		assertEquals("", JidUtil.normalize(null));
	}

	@Test
	public void texts() {
		assertEquals("a-b-c", NumberParser.replace("a@b@c", "@", "-"));
		// Text with no match comes back unchanged, and split keeps the empty field between two
		// separators.
		assertEquals("abab", NumberParser.replace("abab", "x", "y"));
		assertArrayEquals(new String[] {"one", "", "three"}, NumberParser.split("one||three", '|'));
		assertEquals(7, NumberParser.parseIntOr(" 7 ", 0));
		assertEquals(3, NumberParser.parseIntOr("x", 3));
		assertTrue(NumberParser.isCommand("/me"));
		// A lone slash is not a command, and null isn't one either.
		assertFalse(NumberParser.isCommand("/"));
		assertFalse(NumberParser.isCommand(null));
		// normalize drops a lone \r and turns \r\n into \n.
		assertEquals("ab\n", StringUtil.normalize("a\rb\r\n"));
		assertTrue(StringUtil.isBlank("  "));
		// A single space is blank but not empty.
		assertFalse(StringUtil.isEmpty(" "));
		// All five XML special characters are escaped, both quote kinds included.
		assertEquals("&lt;a href=&apos;x&apos;&gt;&amp;&quot;", XmlElement.escape("<a href='x'>&\""));
		// Blank error text falls back to a general refusal message.
		assertEquals("The server refused the request.", XmppSession.errorText(" "));
	}

	@Test
	public void iniResources() {
		Phone.start();
		// The loaded section has 15 keys, and values keep their leading space, as " 0" shows.
		IniSection phone = new IniSection().loadLocalized("/phone-map.txt");
		assertEquals(15, phone.keys.length);
		assertEquals(" 0", phone.values[14]);
		// findValue looks a key up straight in the resource and gives null for a missing key.
		assertEquals("1048578", IniSection.findValue("BACKSPACE", "/phone-map.txt"));
		assertNull(IniSection.findValue("missing", "/phone-map.txt"));
		Vector sections = new Vector();
		// In parseAll a ";;" line is skipped, "\=" puts an equals sign into a key and "\n" a
		// newline into a value. The section with no keys is dropped, which leaves two.
		IniSection.parseAll(";; comment\n[one]\na\\=b=1\n[empty]\n[two]\nc=x\\ny\n", sections);
		assertEquals(2, sections.size());
		assertEquals("a=b", ((IniSection) sections.elementAt(0)).keys[0]);
		assertEquals("two", ((IniSection) sections.elementAt(1)).sectionName);
		assertEquals("x\ny", ((IniSection) sections.elementAt(1)).values[0]);
		// The test expects the key itself back for "z3".
		assertEquals("z3", LocaleStrings.get("z3"));
	}

	@Test
	public void itemsByKind() {
		Phone.start();
		ChatSession book = new ChatSession("me@localhost", "pw");
		// createItem gives a ContactItem for a service, a room and an occupant jid, but not for a
		// user jid.
		assertTrue(book.createItem("conference.localhost") instanceof ContactItem);
		assertTrue(book.createItem("room@conference.localhost/nick") instanceof ContactItem);
		ContactItem room = (ContactItem) book.createItem("room@conference.localhost");
		// A room item's name is "_" and its title is the room's local part.
		assertEquals("_", room.getName());
		assertEquals("room", room.getTitle());
		assertFalse(book.createItem("bob@localhost") instanceof ContactItem);
		assertEquals("nick", book.createItem("room@conference.localhost/nick").getShortTitle());
		// findContact doesn't find the room before it is added to the list. After that,
		// findBackground returns that same instance.
		assertNull(book.findContact("room@conference.localhost"));
		book.addToList(room);
		assertTrue(room == book.findBackground("room@conference.localhost"));
		assertTrue(book.contains(room));
		// The notice gets an empty LayoutBlock first. updateIcon(0) must then run without
		// throwing.
		SystemMessage note = new SystemMessage(book, 8, "nobody@localhost", "");
		note.setLayout(new LayoutBlock(-1));
		note.updateIcon(0);
	}
}
