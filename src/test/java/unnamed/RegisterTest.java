/*
 * Walks through account registration from the main menu of the running MIDlet. Text boxes are
 * answered by calling the private OK or BACK command of the Border in front, found by reflection.
 * register opens the server box, waits for the OptionForm, fills the name row and the password
 * row, and sends the form with LEFT. The tests cover a successful registration, refusal of a name
 * already taken, an empty name, cancelling the form, and a server that can't be reached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class RegisterTest {

	/** Answers the text box in front. */
	static void answer(String text, boolean ok) throws Exception {
		// The wait is needed because the box appears asynchronously after the key that opens it.
		Phone.await(() -> EventDispatcher.getInstance().display.getCurrent() instanceof Border);
		Phone.ui(() -> {
			Border border = (Border) EventDispatcher.getInstance().display.getCurrent();
			border.setText(text);
			border.commandAction((Command) Phone.field(border, ok ? "OK" : "BACK"), border);
			return null;
		});
	}

	/** Register from the main menu: the server, then the form's rows. */
	static MainMenu register(String name, String password) throws Exception {
		MainMenu main = Phone.home();
		// DOWN then FIRE picks the main menu's second entry, which asks for the server.
		Phone.press(Phone.DOWN, Phone.FIRE);
		answer("localhost", true);
		Phone.await(() -> Phone.top() instanceof OptionForm);
		// FIRE on the form's first row opens the name box. DOWN and FIRE open the password box,
		// and LEFT sends the form.
		Phone.press(Phone.FIRE);
		answer(name, true);
		Phone.press(Phone.DOWN, Phone.FIRE);
		answer(password, true);
		Phone.press(Phone.LEFT);
		return main;
	}

	@Test
	public void registersAndRefusesATakenName() throws Exception {
		String name = "reg" + System.nanoTime();
		MainMenu main = register(name, "secret ");
		Phone.await(() -> (name + "@localhost").equals(main.jid));
		// The password is stored trimmed, so "secret " becomes "secret". A fresh session then logs
		// in with it, which proves the server created the account.
		assertEquals("secret", main.password);
		Phone.await(() -> Phone.top() == main);
		new XmppSession().login(name + "@localhost", "secret", "test", "socket://127.0.0.1:5222");

		register(name, "other");
		Phone.await(() -> Phone.top() instanceof TextScreen);
		TextScreen notice = (TextScreen) Phone.top();
		assertEquals("The requested username already exists.", notice.getItem(0).getText());
	}

	@Test
	public void emptyNameIsRefusedAndBackCancels() throws Exception {
		MainMenu main = register("", "secret");
		Phone.await(() -> Phone.top() instanceof TextScreen);
		assertTrue(((TextScreen) Phone.top()).getItem(0).getText().startsWith("Username"));

		Phone.home();
		Phone.press(Phone.DOWN, Phone.FIRE);
		answer("localhost", true);
		Phone.await(() -> Phone.top() instanceof OptionForm);
		// RIGHT on the form cancels it, and the main menu comes back on top.
		Phone.press(Phone.RIGHT);
		Phone.await(() -> Phone.top() == main);
	}

	@Test
	public void unreachableServerShowsANotice() throws Exception {
		Phone.home();
		Phone.press(Phone.DOWN, Phone.FIRE);
		answer("nowhere.invalid", true);
		Phone.await(() -> Phone.top() instanceof TextScreen);
		assertEquals("The server can't be reached.", ((TextScreen) Phone.top()).getItem(0).getText());
	}
}
