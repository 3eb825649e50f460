package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A contact's messages with the inline editor: a digit or fire opens the editor, whose fire sends
 * the text; the left soft key opens the full-screen writer, the right one goes back.
 */
public final class Chat extends TextScreen implements EditorHost {
	final ChatSession session;
	final Background contact;
	private final TextInput input = new TextInput();
	/** The full-screen writer; its text stays until it is sent. */
	final Border writer;
	private boolean takesInput = true;

	public Chat(ChatSession session, Background contact) {
		super(contact.getTitle());
		this.session = session;
		this.contact = contact;
		writer = new Border(contact.getTitle(), 512);
		writer.setScreen(this);
		setCommands("Write", "", "Back", true);
		setAutoScroll(true);
	}

	/** Adds the message: its icon and header, then its text. */
	public void add(Message2 message) {
		TextLayout layout = createLayout(lineCount++);
		if (null != message.getIcon()) {
			layout.appendItem(message.getIcon());
		}
		layout.addText(message.getCachedText() + "\n", (byte) 1, (byte) 1);
		layout.addFormattedText(message.getFullText(), (byte) 1, (byte) 0);
		appendLayout(layout);
		message.setLayout(getItem(items.size() - 1));
	}

	public void redraw() {
		setTitle(contact.getTitle());
		repaint();
	}

	/** Opens the writer with the text. */
	public void setText(String text) {
		writer.setText(text);
		writer.show();
	}

	/** OK sends the writer's text. */
	public void boxClosed(Border border, boolean ok) {
		if (ok && !StringUtil.isEmpty(writer.getText())) {
			session.save(getKey(), writer.getText());
			writer.setText("");
		}
	}

	/** Whether the chat takes input. */
	public void setRoster(boolean on) {
		takesInput = on;
	}

	/** Closes the editor, or the chat when the editor is closed. */
	public void close() {
		if (input.isEnabled()) {
			input.setEnabled(false);
			layout();
			repaint();
			return;
		}
		super.close();
	}

	public String getKey() {
		return contact.getJid();
	}

	public ChatSession getStore() {
		return session;
	}

	int viewBottom() {
		return getViewHeight() - (input.isEnabled() ? TextInput.lineHeight() + Painter.fonts[0].getHeight() : 0);
	}

	public void layout() {
		input.setPosition(getViewHeight() - TextInput.lineHeight(), ScreenInfo.getWidth());
		super.layout();
	}

	protected void paint(Painter g) {
		super.paint(g);
		g.resetClip();
		input.paint(g.getGraphics());
	}

	protected void handleKey(int keycode, int unicode, int type) {
		if (!input.isEnabled() && takesInput && 1 == type && ((' ' < keycode && keycode < 256) || 1048589 == unicode)) {
			input.setEnabled(true);
			input.setText("");
			layout();
			if (1048589 == unicode) {
				repaint();
				return;
			}
		}
		if (input.isEnabled()) {
			boolean handled = MessageIds.isOptionSet(109)
					? input.processKey(this, (1048589 == unicode) ? 10 : (0 == keycode) ? unicode : keycode, type)
					: input.onKeyPressed(this, keycode, unicode, type);
			if (!handled && 1 == type && 1048577 == keycode) {
				close();
			}
			if (handled || 1048577 == keycode) {
				return;
			}
		}
		if (1 == type && 1048576 == keycode && takesInput) {
			setText(writer.getText());
			return;
		}
		super.handleKey(keycode, unicode, type);
	}
}
