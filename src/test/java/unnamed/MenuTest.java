/*
 * Drives EntryListScreen menus through simulated key presses on the headless phone. The open
 * helper returns to the main menu, builds a list whose entries have ids 10 upward, can add a
 * separator before the third entry, makes a Recorder the listener, and returns the screen on top.
 * The tests check wrap-around, digit jumps, which keys choose an entry and which close without a
 * choice, an empty list, paging, separators, and horizontal scrolling of a wide selected entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

	private static EntryListScreen open(Recorder r, int count, boolean separator) throws Exception {
		// Each menu opens over the main menu alone, so stale screens from earlier steps can't be
		// the one on top.
		Phone.home();
		return Phone.ui(() -> {
			EntryList list = new EntryList();
			for (int i = 0; i < count; ++i) {
				if (separator && 2 == i) {
					list.addSeparator();
				}
				list.add("entry " + i, null, 10 + i);
			}
			list.listener = r;
			list.show(null, 10);
			return (EntryListScreen) EventDispatcher.getInstance().top();
		});
	}

	@Test
	public void keysMoveWithWrapAndChoose() throws Exception {
		Recorder r = new Recorder();
		EntryListScreen menu = open(r, 5, false);
		Phone.press(Phone.UP);
		// UP from the first entry wraps around to the last one (id 14), and two DOWNs from there
		// wrap back through 10 to 11.
		assertEquals(14, menu.currentId());
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(11, menu.currentId());
		// The test expects '7' to jump to the last entry and '1' to the first.
		Phone.press('7');
		assertEquals(14, menu.currentId());
		Phone.press('1', Phone.FIRE);
		assertEquals("choose 10", r.calls.lastElement());
		assertFalse(menu == Phone.top());
		open(r, 5, false);
		// EAST chooses like FIRE and LEFT does too: each press adds one recorded call, giving 2
		// and then 3 in total. RIGHT closes the menu without a call.
		Phone.press(Phone.EAST);
		assertEquals(2, r.calls.size());
		menu = open(r, 5, false);
		Phone.press(Phone.LEFT);
		assertEquals(3, r.calls.size());
		assertFalse(menu == Phone.top());
		menu = open(r, 5, false);
		Phone.press(Phone.RIGHT);
		assertFalse(menu == Phone.top());
		assertEquals(3, r.calls.size());
		// With no entries, UP and DOWN must neither move anything nor close the screen, and nine
		// ticks must run without failing.
		EntryListScreen empty = open(r, 0, false);
		Phone.press(Phone.DOWN, Phone.UP);
		assertSame(empty, Phone.top());
		for (int i = 0; i < 9; ++i) {
			Phone.ui(() -> {
				empty.tick();
				return null;
			});
		}
	}

	@Test
	public void aListShownInTheMenuStaysAfterTheChoice() throws Exception {
		Phone.home();
		EntryListScreen menu = Phone.ui(() -> {
			EntryList list = new EntryList();
			list.add("more", null, 1);
			list.listener = new Event() {
				// The listener opens a new list with the chosen screen as its parent. The test
				// expects that same screen to stay on top, now showing the new list's entry with
				// id 2.
				public void menuAction(EntryListScreen screen, EntryList entry, int id) {
					EntryList next = new EntryList();
					next.add("next", null, 2);
					next.show(screen, 2);
				}
			};
			list.show(null, 1);
			return (EntryListScreen) EventDispatcher.getInstance().top();
		});
		Phone.press(Phone.FIRE);
		assertSame(menu, Phone.top());
		assertEquals(2, menu.currentId());
	}

	@Test
	public void longMenusPageAndSeparatorsReturn() throws Exception {
		Recorder r = new Recorder();
		EntryListScreen menu = open(r, 30, true);
		// The number of visible rows is the screen height divided by the row height, both read by
		// reflection.
		int rows = (Integer) Phone.field(menu, "h") / (Integer) Phone.field(menu, "rowHeight");
		assertTrue(rows < 31);
		// The asserted ids show that '9' pages down within the visible rows and '3' returns to the
		// first entry.
		Phone.press('9');
		assertEquals(10 + rows - 1, menu.currentId());
		Phone.press('3');
		assertEquals(10, menu.currentId());
		Phone.press(Phone.DOWN, Phone.DOWN);
		// Two DOWNs from entry 10 land on the separator, which reports id -10001.
		assertEquals(-10001, menu.currentId());
		for (int i = 0; i < 12; ++i) {
			Phone.ui(() -> {
				menu.tick();
				return null;
			});
		}
		// After the ticks, firing on the separator records no choice, yet the menu still leaves
		// the top.
		Phone.press(Phone.FIRE);
		assertTrue(r.calls.isEmpty());
		assertFalse(menu == Phone.top());
	}

	@Test
	public void wideSelectionScrollsOnTicks() throws Exception {
		Phone.home();
		EntryListScreen menu = Phone.ui(() -> {
			EntryList list = new EntryList();
			list.add("a selected entry far wider than the menu can ever show on this phone", null, 1);
			list.add("short", null, 2);
			list.listener = new Recorder();
			list.show(null, 1);
			return (EntryListScreen) EventDispatcher.getInstance().top();
		});
		int seen = 0;
		// seen keeps the largest textScroll observed so far. It becomes -1 once the scroll falls
		// back to 0 after having been positive, which proves that the wide entry scrolled and then
		// started over within 60 ticks.
		for (int i = 0; i < 60 && 0 <= seen; ++i) {
			Phone.ui(() -> {
				menu.tick();
				return null;
			});
			int scroll = (Integer) Phone.field(menu, "textScroll");
			seen = (0 == scroll && 0 < seen) ? -1 : Math.max(seen, scroll);
		}
		assertEquals(-1, seen);
	}
}
