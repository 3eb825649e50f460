/*
 * Runs the account's connection and applies what it receives. run, on the thread that connect
 * starts, logs in, asks for the roster and sends presence, then reads stanzas in a loop and posts
 * each to the display's thread through callSerially. There, handle sends each stanza to handleIq,
 * handlePresence or handleMessage by its element name. When the connection ends, posting null
 * resets every item and shows what ended it. The login thread writes stream, active and notice,
 * and the display's thread reads them. getConnection falls back to a new XmppSession that is not
 * logged in whenever stream is null.
 */
package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The logged-in account: logs in on its own thread, merges the roster into the book, and hands
 * presences, messages and answers to the items, chats and screens on the display's thread.
 */
public final class ChatSession extends ContactBook implements Runnable {
	/**
	 * Replaced by the jid that login returns, so it may differ from the one given to the
	 * constructor.
	 */
	public String jid;
	private final String password;
	/**
	 * Set only after login succeeds; disconnect and the end of run set it back to null.
	 */
	private XmppSession stream;
	/**
	 * Turns true only in mergeRoster on a full roster result, and false when run ends.
	 */
	private boolean active;
	/** What ended the last connection, or null. */
	public String notice;

	public ChatSession(String jid, String password) {
		this.jid = jid;
		this.password = password;
		name = jid;
	}

	public boolean isActive() {
		return active;
	}

	/** Logs in on a thread of its own; the account is active once the roster has arrived. */
	public void connect() {
		// Cleared so that only the new attempt's outcome is shown when it ends.
		notice = null;
		new Thread(this).start();
	}

	public void disconnect() {
		XmppSession s = stream;
		// Nulled before closing, so that run, once its read fails, can tell that the close was
		// asked for.
		stream = null;
		try {
			s.close();
		} catch (Exception e) {
		}
	}

	public void run() {
		XmppSession s = new XmppSession();
		boolean loggedIn = false;
		try {
			String server = JidUtil.serverOf(jid);
			ServerResolver resolver = new ServerResolver();
			String address = resolver.resolve(server);
			resolver.query.cancel();
			jid = s.login(jid, password, "phone", "socket://" + ((null == address) ? server + ":5222" : address));
			stream = s;
			loggedIn = true;
			// One write asks for the roster under id roster0 and announces presence; the roster
			// result comes back through the read loop below.
			s.send("<iq type='get' id='roster0'><query xmlns='jabber:iq:roster'/></iq><presence/>");
			// Leaves only by an exception, for example when the stream is closed.
			for (;;) {
				post(s.read());
			}
		} catch (XmppException e) {
			// XmppException code 401 means the login was refused; any other code means the stream
			// closed.
			notice = (401 == e.code) ? "Login refused: wrong name or password." : "The connection was closed.";
		} catch (Exception e) {
			notice = "The server can't be reached.";
		}
		// After a successful login, a null stream here means disconnect ended it, so no notice is
		// shown.
		if (null == stream && loggedIn) {
			// Disconnect closed it.
			notice = null;
		}
		stream = null;
		active = false;
		// Null tells the display's thread that the connection is down.
		post(null);
	}

	private void post(final XmlElement e) {
		Display display = EventDispatcher.getInstance().display;
		// Each stanza is handled on the display's thread, in the order it was read, so items and
		// screens change only there.
		display.callSerially(new Runnable() {
			public void run() {
				handle(e);
			}
		});
	}

	/** A stanza; null tells that the connection went up or down. */
	void handle(XmlElement e) {
		if (null == e) {
			// Skipped when the account became active again before this ran.
			if (!active) {
				for (int i = 0; i < items.size(); ++i) {
					Contact item = (Contact) items.elementAt(i);
					item.status = 0;
					// Resources are dropped so the next login's presences rebuild them.
					item.entries.removeAllElements();
				}
				members.removeAllElements();
				if (null != notice) {
					TextScreen screen = new TextScreen("Connect");
					screen.setText(notice);
					screen.show();
				}
			}
		} else if ("iq".equals(e.name)) {
			handleIq(e);
		} else if ("presence".equals(e.name)) {
			handlePresence(e);
		} else if ("message".equals(e.name)) {
			handleMessage(e);
		}
		EventDispatcher.getInstance().repaint();
	}

	private void handleIq(XmlElement e) {
		String type = e.getAttribute("type");
		String id = StringUtil.emptyIfNull(e.getAttribute("id"));
		String from = StringUtil.emptyIfNull(e.getAttribute("from"));
		XmlElement query = e.getChild("query");
		// A non-error roster query: a "result" carries the whole roster, anything else is a push
		// merged into the list.
		if (null != query && "jabber:iq:roster".equals(query.getAttribute("xmlns")) && !"error".equals(type)) {
			mergeRoster(query, "result".equals(type));
		} else if (id.startsWith("disco")) {
			ConferenceList browser = null;
			// The loop keeps the last ConferenceList found on the stack.
			for (int i = 0; i < EventDispatcher.getInstance().stack.size(); ++i) {
				if (EventDispatcher.getInstance().stack.elementAt(i) instanceof ConferenceList) {
					browser = (ConferenceList) EventDispatcher.getInstance().stack.elementAt(i);
				}
			}
			if (null == browser) {
				return;
			}
			if ("error".equals(type) || null == query) {
				browser.showError(errorOf(e));
				return;
			}
			browser.setRoomCount(query.getChildCount());
			for (int i = 0; i < query.getChildCount(); ++i) {
				XmlElement item = query.getChild(i);
				browser.addRoom(item.getAttribute("name"), item.getAttribute("jid"));
			}
			browser.refreshList();
		} else if ("error".equals(type)) {
			// into the chat of the contact: its own item, else that of its bare jid
			Alert.show(this, (null == findContact(from)) ? JidUtil.parentOf(from) : from, "Request refused", e.getChildText("error"));
		}
		// Each incoming set is acknowledged with a result, and each get is answered with an error.
		// For example, a push with id "p1" and no from gives <iq type='result' id='p1'/>.
		if ("set".equals(type) || "get".equals(type)) {
			getConnection().request("<iq type='" + ("set".equals(type) ? "result" : "error") + "' id='" + XmlElement.escape(id)
					+ ((0 == from.length()) ? "'/>" : "' to='" + XmlElement.escape(from) + "'/>"));
		}
	}

	/** The whole roster (full) or a push, merged through ContactCache so that items are reused. */
	private void mergeRoster(XmlElement query, boolean full) {
		ContactCache cache = new ContactCache(this);
		if (full) {
			items.removeAllElements();
		}
		for (int i = 0; i < query.getChildCount(); ++i) {
			XmlElement entry = query.getChild(i);
			Background item = cache.takeItem(entry.getAttribute("jid"));
			// A removed entry is dropped from the list and skips the rest of the loop.
			if ("remove".equals(entry.getAttribute("subscription"))) {
				items.removeElement(item);
				continue;
			}
			if (null != entry.getAttribute("name")) {
				item.setName(entry.getAttribute("name"));
			}
			for (int g = 0; g < entry.getChildCount(); ++g) {
				cache.resolveEntry(entry.getChild(g).getText());
			}
			// Stops a pushed item that is already listed from being added twice.
			if (!items.contains(item)) {
				items.addElement(item);
			}
		}
		// Only a full roster replaces the groups and makes the account active.
		if (full) {
			groups = cache.cache;
			active = true;
		}
	}

	/** The notice for the stanza's error: its text, or the name of its condition. */
	private static String errorOf(XmlElement stanza) {
		XmlElement error = stanza.getChild("error");
		String text = (null == error) ? null : error.getText();
		// Without error text, the first child's name stands for the condition; for example,
		// <error><item-not-found/></error> gives "item-not-found".
		if (StringUtil.isBlank(text) && null != error && 0 < error.getChildCount()) {
			text = error.getChild(0).name;
		}
		return XmppSession.errorText(text);
	}

	private static byte statusOf(XmlElement presence) {
		if ("unavailable".equals(presence.getAttribute("type"))) {
			return 0;
		}
		String show = StringUtil.emptyIfNull(presence.getChildText("show")).trim();
		String[] shows = {"", "", "away", "xa", "dnd", "chat"};
		// Stops at index 1, where "" matches. A missing show therefore gives 1, "away" gives 2,
		// and an unknown value falls through to 1.
		for (byte i = 5; i > 0; --i) {
			if (shows[i].equals(show)) {
				return i;
			}
		}
		return 1;
	}

	private void handlePresence(XmlElement e) {
		String from = StringUtil.emptyIfNull(e.getAttribute("from"));
		String bare = JidUtil.parentOf(from);
		Background item = findContact(bare);
		String type = e.getAttribute("type");
		// Subscription and other typed presences are ignored; only available, unavailable and
		// error presences go on.
		if (null != type && !"unavailable".equals(type) && !"error".equals(type)) {
			return;
		}
		// A presence from room/nick goes to the room, and then the occupant's private item, if one
		// is listed, copies its entry from the room.
		if (item instanceof ContactItem && JidUtil.isRoomJid(bare) && -1 != from.indexOf('/')) {
			handleRoomPresence((ContactItem) item, e, JidUtil.node(from, ""));
			ContactItem occupant = (ContactItem) findContact(from);
			if (null != occupant) {
				occupant.copyEntryFrom((ContactItem) item);
			}
			return;
		}
		if (!(item instanceof Contact) || "error".equals(type)) {
			return;
		}
		Contact contact = (Contact) item;
		String resource = JidUtil.node(from, "");
		ContactEntry entry = contact.findEntry(resource);
		if (null == entry) {
			entry = new ContactEntry();
			entry.name = resource;
			contact.entries.addElement(entry);
		}
		entry.status = statusOf(e);
		entry.iconIndex = entry.status;
		entry.message = e.getChildText("status");
		if (0 == entry.status) {
			contact.entries.removeElement(entry);
		}
		// The contact takes the status of its first entry, or 0 when none is left.
		contact.status = contact.entries.isEmpty() ? 0 : ((ContactEntry) contact.entries.elementAt(0)).status;
	}

	private void handleRoomPresence(ContactItem room, XmlElement e, String nick) {
		XmlElement x = null;
		for (int i = 0; i < e.getChildCount(); ++i) {
			if ("x".equals(e.getChild(i).name)) {
				x = e.getChild(i);
			}
		}
		XmlElement item = (null == x) ? null : x.getChild("item");
		String codes = "";
		// Collects each child's code followed by a space; for example, two children with 110 and
		// 303 give "110 303 ".
		for (int i = 0; null != x && i < x.getChildCount(); ++i) {
			codes += StringUtil.emptyIfNull(x.getChild(i).getAttribute("code")) + " ";
		}
		if ("error".equals(e.getAttribute("type"))) {
			XmlElement error = e.getChild("error");
			// A conflict child gives 409; otherwise the code attribute is used, or 0.
			int code = (null != error.getChild("conflict")) ? 409
					: NumberParser.parseIntOr(error.getAttribute("code"), 0);
			room.handleError(this, nick, code, errorOf(e));
			getChat(room).show();
			return;
		}
		ContactEntry entry = room.findEntry(nick);
		byte status = statusOf(e);
		// An unavailable occupant loses its entry. With 303 and an item, it is a nick change;
		// otherwise 301 is preferred over 307, and 0 is used when neither is present.
		if (0 == status) {
			room.entries.removeElement(entry);
			if (-1 != codes.indexOf("303 ") && null != item) {
				room.renameContact(this, nick, item.getAttribute("nick"));
				return;
			}
			int code = (-1 != codes.indexOf("301 ")) ? 301 : (-1 != codes.indexOf("307 ")) ? 307 : 0;
			room.handleStatusError(this, nick, code, (null == item) ? null : item.getChildText("reason"));
			return;
		}
		if (null == entry) {
			entry = new ContactEntry();
			entry.name = nick;
			room.entries.addElement(entry);
		}
		entry.displayName = nick;
		entry.status = status;
		entry.iconIndex = status;
		entry.message = e.getChildText("status");
		entry.priority = NumberParser.parseIntOr(e.getChildText("priority"), 1);
		if (null != item) {
			String role = item.getAttribute("role");
			entry.affiliation = item.getAttribute("affiliation");
			entry.jid = item.getAttribute("jid");
			// Role bits (32 moderator, 16 participant) are ORed with the affiliation level (owner
			// 3, admin 2, member 1). For example, a moderator owner gives 35, which
			// Contact.isSpecialRole reads through flags & 0x30.
			entry.flags = ("moderator".equals(role) ? 32 : "participant".equals(role) ? 16 : 0)
					| ("owner".equals(entry.affiliation) ? 3 : "admin".equals(entry.affiliation) ? 2
					: "member".equals(entry.affiliation) ? 1 : 0);
		}
		room.handleMessage(this, nick);
	}

	private void handleMessage(XmlElement e) {
		String body = e.getChildText("body");
		String from = StringUtil.emptyIfNull(e.getAttribute("from"));
		// A message without a body is dropped.
		if (StringUtil.isEmpty(body)) {
			return;
		}
		if ("groupchat".equals(e.getAttribute("type"))) {
			Background room = findContact(JidUtil.parentOf(from));
			// A groupchat message is shown only when its room is listed; findBackground may make a
			// sender item that is not added to the list.
			if (null != room) {
				getChat(room).add(new ChatMessage(this, findBackground(from), NumberParser.timestamp(false), body));
			}
			return;
		}
		// from an occupant: its private item, never the room
		String itemJid = JidUtil.isRoomJid(JidUtil.parentOf(from)) ? from : JidUtil.parentOf(from);
		// The exact full jid is tried first, then itemJid. If neither is listed, a new item is
		// made and added to the list.
		Background contact = findContact(from);
		if (null == contact) {
			contact = findContact(itemJid);
		}
		if (null == contact) {
			contact = createItem(itemJid);
			addItem(contact);
		}
		addMessage(new ChatMessage(this, contact, NumberParser.timestamp(false), body));
	}

	/** Sends the text to the jid: into the room, or as a chat message shown in its chat; empty text is not sent. */
	public void save(String to, String text) {
		if (StringUtil.isEmpty(text)) {
			return;
		}
		// Only non-room messages are added to a chat here; a room's chat is filled from received
		// groupchat stanzas.
		boolean room = JidUtil.isRoomJid(to);
		getConnection().request("<message to='" + XmlElement.escape(to) + "' type='" + (room ? "groupchat" : "chat")
				+ "'><body>" + XmlElement.escape(text) + "</body></message>");
		if (!room) {
			Background contact = findContact(to);
			// The sender is a new item for the own bare jid, named by its local part, made for
			// each message and not added to the list.
			getChat((null == contact) ? createItem(to) : contact).add(
					new ChatMessage(this, createItem(JidUtil.parentOf(jid), JidUtil.localPart(jid)), NumberParser.timestamp(false), text));
		}
	}

	public Background createItem(String itemJid) {
		return createItem(itemJid, itemJid);
	}

	public void addItem(Background item) {
		items.addElement(item);
	}

	/** Puts the item into the list, as entered. */
	public void addContact(Background item) {
		((Contact) item).state = 0;
		if (!contains(item)) {
			addItem(item);
		}
	}

	public void removeItem(Background item) {
		items.removeElement(item);
	}

	/** Takes the item out of the list and closes its chat; a room entered is left first, its occupants detached. */
	public void removeContact(Background item) {
		// removeElement is true only for a room that was entered, so only such a room is left and
		// its occupants detached.
		if (members.removeElement(item)) {
			ContactItem room = (ContactItem) item;
			room.sendPresence((byte) 2, "");
			room.handleStatusError(this, room.getName(), 0, null);
		}
		removeItem(item);
		// The chat leaves chats, so a later getChat makes a new one.
		Chat chat = (Chat) chats.get(item.jid);
		if (null != chat) {
			chats.remove(item.jid);
			chat.dismiss();
		}
	}

	/** The item of that jid goes offline. */
	public void removeContact(String itemJid) {
		Background item = findContact(itemJid);
		if (null != item) {
			item.status = 0;
			members.removeElement(item);
		}
	}

	/** Puts the message into the chat of its contact. */
	public void addMessage(Message2 message) {
		Background contact = message.getContact();
		// With no contact, the primary text is looked up as the jid, and no chat is made when none
		// exists.
		Chat chat = (null != contact) ? getChat(contact) : (Chat) chats.get(message.getPrimaryText());
		if (null != chat) {
			chat.add(message);
		}
	}

	/** The info screen of the contact. */
	public void openChat(Background contact) {
		ChatScreen screen = new ChatScreen();
		screen.initialize(this, contact);
		screen.showSessionInfo();
		screen.showCurrentRow();
		// the status text of the contact's presence
		if (contact instanceof Contact && !((Contact) contact).entries.isEmpty()) {
			screen.printMessage(((ContactEntry) ((Contact) contact).entries.elementAt(0)).message);
		}
		screen.show();
	}

	/** A room was entered. */
	public void notifyChange(String roomJid) {
		Background room = findContact(roomJid);
		// Keeps each entered room in members once.
		if (null != room && !members.contains(room)) {
			members.addElement(room);
		}
		if (null != room && chats.containsKey(roomJid)) {
			getChat(room).redraw();
		}
	}

	public XmppSession getConnection() {
		// While offline, requests go to a new session that never logged in.
		return (null == stream) ? new XmppSession() : stream;
	}

	/** The contact of the jid, made when there is none. */
	public Background findBackground(String itemJid) {
		Background item = findContact(itemJid);
		return (null == item) ? createItem(itemJid) : item;
	}

	/** Puts the contact into the contact list. */
	public void addToList(Background contact) {
		if (!contains(contact)) {
			addItem(contact);
		}
	}
}
