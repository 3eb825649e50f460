/*
 * Tests the option form on the UI thread. A form with one row of each kind, reporting to two
 * recorders, is shown and driven with simulated keys and a text-box helper. Each test then checks
 * the values, the focus and the reports each recorder got. JUnit makes a new instance for each
 * test, so both recorders start empty every time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class FormTest {
	private final Recorder listener = new Recorder();
	private final Recorder changes = new Recorder();

	/** Rows: 0 title, 1 text, 2 masked, 3 read-only, 4 checkbox, 5 choice, 6 gauge, 7 note. */
	private OptionForm open() throws Exception {
		Phone.home();
		return Phone.ui(() -> {
			OptionForm form = new OptionForm("Form", "OK", "Back", listener);
			form.setChangeListener(changes);
			form.addTitle("A title long enough to wrap over more than one line of the phone's screen");
			// Max length 4 cuts the initial text to 'abcd'; the first number is the row's id, used
			// by getItemText and in the change reports.
			form.addTextField(6, "Name", "abcdef", 4, TextField.ANY);
			form.addTextField(3, "Secret", "pw", 16, TextField.PASSWORD);
			form.addTextField(4, "Fixed", "fixed", 16, TextField.UNEDITABLE);
			form.addCheckBox(5, "Check", false);
			form.addChoice(1, "Pick", "one|two|three", 5);
			form.addGauge("Level", 57);
			form.addNote("a note");
			form.show();
			return form;
		});
	}

	private static void answer(String text, boolean ok) throws Exception {
		Phone.ui(() -> {
			// The text box in front is a Border; its text is set, then its OK or BACK command,
			// found by reflection, is fired.
			Border border = (Border) EventDispatcher.getInstance().display.getCurrent();
			border.setText(text);
			border.commandAction((Command) Phone.field(border, ok ? "OK" : "BACK"), border);
			return null;
		});
	}

	@Test
	public void textRowsEditInTheTextBox() throws Exception {
		OptionForm form = open();
		// The title row takes no focus, so focus starts on row 1.
		assertEquals(1, form.focusIndex);
		assertEquals("abcd", form.getItemText(6));
		Phone.press(Phone.FIRE);
		assertTrue(Phone.ui(() -> EventDispatcher.getInstance().display.getCurrent()) instanceof Border);
		// OK stores the text, reports 'changed 6' by the row's id and gives the display back to
		// the dispatcher; BACK keeps the old text.
		answer("new", true);
		assertEquals("new", form.getItemText(6));
		assertEquals("changed 6", changes.calls.lastElement());
		assertSame(EventDispatcher.getInstance(), Phone.ui(() -> EventDispatcher.getInstance().display.getCurrent()));
		Phone.press(Phone.FIRE);
		answer("dropped", false);
		assertEquals("new", form.getItemText(6));
		// FIRE on read-only row 3 opens no text box, so only one change has been reported.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(3, form.focusIndex);
		assertSame(EventDispatcher.getInstance(), Phone.ui(() -> EventDispatcher.getInstance().display.getCurrent()));
		assertEquals(1, changes.calls.size());
	}

	@Test
	public void checkboxChoiceGaugeAndNote() throws Exception {
		OptionForm form = open();
		// FIRE on the checkbox checks it and reports id 5.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertTrue(form.isItemChecked(5));
		Phone.press(Phone.DOWN);
		assertEquals("three", form.getSelectedChoice());
		// EAST and WEST wrap: from 'three', EAST gives 'one' and two WESTs give 'two'; FIRE opens
		// the list, and DOWN FIRE picks 'three'. Each of these four changes reports 'changed 1'.
		Phone.press(Phone.EAST);
		assertEquals("one", form.getSelectedChoice());
		Phone.press(Phone.WEST, Phone.WEST);
		assertEquals("two", form.getSelectedChoice());
		Phone.press(Phone.FIRE);
		assertTrue(Phone.top() instanceof EntryListScreen);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals("three", form.getSelectedChoice());
		assertSame(form, Phone.top());
		Phone.press(Phone.DOWN);
		// The gauge reads 50 rather than 57; seven EAST presses stop at 100, yet each one reports
		// 'changed 67'. FIRE on the note reports 'changed 2'.
		assertEquals(50, form.getGaugeLevel());
		for (int i = 0; i < 7; ++i) {
			Phone.press(Phone.EAST);
		}
		assertEquals(100, form.getGaugeLevel());
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals("changed 2", changes.calls.lastElement());
		assertEquals("[changed 5, changed 1, changed 1, changed 1, changed 1, changed 67, changed 67, changed 67, changed 67, changed 67, changed 67, changed 67, changed 2]",
				changes.calls.toString());
	}

	@Test
	public void softKeysReportToTheListener() throws Exception {
		open();
		// LEFT and RIGHT report ok and cancel to the listener.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.RIGHT);
		assertEquals("[ok, cancel]", listener.calls.toString());
		Phone.ui(() -> {
			EventDispatcher.getInstance().top().close();
			return null;
		});
		// A form with a null listener still closes on RIGHT.
		OptionForm alone = Phone.ui(() -> {
			OptionForm form = new OptionForm("Alone", "OK", "Back", null);
			form.addCheckBox(1, "x", true);
			form.show();
			return form;
		});
		Phone.press(Phone.RIGHT);
		assertFalse(alone == Phone.top());
	}
}
