/*
 * Shows the account and whether it is connected, and runs the main menu, whose chosen ids reach
 * menuAction after the menu screen is closed. The jid and password live here; getSession builds a
 * ChatSession from them only when none exists and hands it to the dispatcher, and endSession drops
 * it so the next use picks up changed credentials. The Account form, the Options form and the
 * Register box call back into formDone and boxClosed, and a finished registration arrives through
 * onResult.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The program's first screen and its main menu: Account, Register, Connect / Disconnect,
 * Contacts, Services and Exit. The left soft key or fire opens the menu again.
 */
public final class MainMenu extends Event implements LoginListener {
	private final Messenger midlet;
	/** The account Connect uses. */
	String jid = "";
	String password = "";
	private ChatSession session;
	private Border server;
	private OptionForm options;

	public MainMenu(Messenger midlet) {
		this.midlet = midlet;
		setCommands("Menu", "", "", false);
	}

	/** The session of the account, made when the account changed. */
	ChatSession getSession() {
		if (null == session) {
			session = new ChatSession(jid, password);
			EventDispatcher.getInstance().session = session;
		}
		return session;
	}

	public void openMenu() {
		EntryList menu = new EntryList();
		menu.add("Account", null, 1);
		menu.add("Register", null, 2);
		// The label follows the live session; with no session yet it reads Connect.
		menu.add((null != session && session.isActive()) ? "Disconnect" : "Connect", null, 3);
		menu.add("Contacts", null, 4);
		menu.add("Services", null, 5);
		menu.add("Options", null, 7);
		// Ids need not follow the shown order: Exit is 6 and is listed after Options, which is 7.
		menu.add("Exit", null, 6);
		menu.listener = this;
		menu.show(null, 1);
	}

	public void menuAction(EntryListScreen screen, EntryList entry, int cmd) {
		screen.close();
		switch (cmd) {
			case 1:
				OptionForm form = new OptionForm("Account", "OK", "Back", this);
				form.addTextField(1, "Jid", jid, 64, TextField.EMAILADDR);
				form.addTextField(2, "Password", password, 64, TextField.PASSWORD);
				form.show();
				break;
			case 2:
				server = new Border("Server", 64);
				server.setScreen(this);
				server.show();
				break;
			case 3:
				// getSession runs first so that session is non-null on both branches below; after
				// an Account change it is a fresh session.
				if (getSession().isActive()) {
					session.disconnect();
				} else {
					session.connect();
				}
				break;
			case 4:
				new ContactList(getSession()).show();
				break;
			case 5:
				ConferenceList browser = new ConferenceList();
				browser.setConnection(getSession());
				browser.commitRoom();
				browser.show();
				break;
			case 6:
				endSession();
				midlet.notifyDestroyed();
				break;
			case 7:
				options = new OptionForm("Options", "OK", "Back", this);
				options.addCheckBox(109, "QWERTY input", MessageIds.isOptionSet(109));
				options.addCheckBox(132, "Hide offline rooms and services", MessageIds.isOptionSet(132));
				options.show();
				break;
			default:
				break;
		}
	}

	/** The Options form's OK keeps the options, the Account form's its values. */
	public void formDone(OptionForm form, boolean ok) {
		if (ok && form == options) {
			// Stored as 1 or 0 because isOptionSet treats only 1 as on.
			MessageIds.options.put(new Integer(109), new Integer(form.isItemChecked(109) ? 1 : 0));
			MessageIds.options.put(new Integer(132), new Integer(form.isItemChecked(132) ? 1 : 0));
		} else if (ok) {
			jid = StringUtil.emptyIfNull(form.getItemText(1)).trim();
			password = StringUtil.emptyIfNull(form.getItemText(2));
			endSession();
		}
		form.close();
	}

	/** The Register server's OK starts the registration. */
	public void boxClosed(Border border, boolean ok) {
		// Only the Register box counts, a blank server is ignored, and the server is trimmed
		// before connecting.
		if (ok && border == server && !StringUtil.isBlank(server.getText())) {
			new XmppLoginTask(this).connect(server.getText().trim());
		}
	}

	/** A registered account becomes the account. */
	public void onResult(int id, Message message) {
		jid = message.to;
		password = message.value;
		endSession();
	}

	/** Disconnects the account's session; Connect makes a new one. */
	private void endSession() {
		if (null != session) {
			session.disconnect();
		}
		session = null;
	}

	protected void handleKey(int keycode, int unicode, int type) {
		// Type 1 is a press; keycode 1048576 is the mapped left soft key and unicode 1048589 the
		// mapped fire key.
		if (1 == type && (1048576 == keycode || 1048589 == unicode)) {
			openMenu();
		}
	}

	protected void paint(Painter g) {
		paintBackground(g);
		int y = paintTitle(g, "Messenger") + 4;
		g.setColor((byte) 31);
		g.setFont(Painter.fonts[0]);
		g.drawString(StringUtil.isEmpty(jid) ? "No account" : jid, 2, y, Graphics.LEFT | Graphics.TOP);
		g.drawString((null != session && session.isActive()) ? "Connected" : "Offline", 2,
				y + Painter.fonts[0].getHeight(), Graphics.LEFT | Graphics.TOP);
	}
}
