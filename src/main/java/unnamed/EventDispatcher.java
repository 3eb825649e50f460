package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The one Canvas: keeps the stack of screens, paints the top one with its soft-key labels, and
 * hands it the keys and a timer tick every quarter second.
 */
public final class EventDispatcher extends Canvas implements Runnable {
	private static EventDispatcher instance;

	public final Vector stack = new Vector();
	public final Display display;
	/** The logged-in account, where there is one. */
	public ChatSession session;
	private final Timer timer = new Timer();

	public EventDispatcher(Display display) {
		instance = this;
		this.display = display;
		setFullScreenMode(true);
		timer.schedule(new TimerTask() {
			public void run() {
				EventDispatcher.this.display.callSerially(EventDispatcher.this);
			}
		}, 250, 250);
	}

	public static EventDispatcher getInstance() {
		return instance;
	}

	public Event top() {
		return stack.isEmpty() ? null : (Event) stack.lastElement();
	}

	void push(Event e) {
		stack.removeElement(e);
		e.parent = top();
		e.layout();
		e.onShow();
		stack.addElement(e);
		showCanvas();
		repaint();
	}

	void pop(Event e) {
		stack.removeElement(e);
		repaint();
	}

	public void closeTop() {
		if (!stack.isEmpty()) {
			top().close();
		}
	}

	public void showCanvas() {
		if (display.getCurrent() != this) {
			display.setCurrent(this);
		}
	}

	/** The chat nearest the top and its input. */
	public AppState getState() {
		AppState state = new AppState();
		for (int i = stack.size() - 1; 0 <= i; --i) {
			if (stack.elementAt(i) instanceof Chat) {
				Chat chat = (Chat) stack.elementAt(i);
				state.room = chat.contact;
				state.input = chat.writer;
				break;
			}
		}
		return state;
	}

	/** Shows the contact: its chat, or for an offline room its menu. */
	public void showContact(Background contact) {
		contact.draw(session);
	}

	/** The timer's tick, on the display's thread. */
	public void run() {
		Event e = top();
		if (null != e) {
			e.tick();
		}
	}

	protected void paint(Graphics g) {
		Painter p = new Painter(g, getWidth(), getHeight());
		Event e = top();
		if (null == e) {
			p.fillBox(0, 0, getWidth(), getHeight(), (byte) 49);
			return;
		}
		e.paint(p);
		p.resetClip();
		int h = Event.softKeyHeight();
		int y = getHeight() - h;
		p.fillBox(0, y, getWidth(), h, (byte) 34);
		p.setColor((byte) 48);
		p.setFont(Painter.fonts[1]);
		if (null != e.leftCommand) {
			p.drawString(e.leftCommand, 2, y + 1, Graphics.LEFT | Graphics.TOP);
		}
		if (null != e.rightCommand) {
			p.drawString(e.rightCommand, getWidth() - 2, y + 1, Graphics.RIGHT | Graphics.TOP);
		}
	}

	protected void keyPressed(int key) {
		dispatch(key, 1);
	}

	protected void keyRepeated(int key) {
		dispatch(key, 2);
	}

	protected void keyReleased(int key) {
		dispatch(key, 3);
	}

	/** Maps the phone's key codes onto the program's: soft keys, clear, arrows and fire. */
	void dispatch(int key, int type) {
		int keycode = key;
		int unicode = key;
		switch (key) {
			case -6: keycode = 1048576; unicode = 0; break;
			case -7: keycode = 1048577; unicode = 0; break;
			case -8: keycode = 1048578; unicode = 0; break;
			case -1: keycode = 0; unicode = 1048587; break;
			case -2: keycode = 0; unicode = 1048588; break;
			case -3: keycode = 0; unicode = 1048586; break;
			case -4: keycode = 0; unicode = 1048585; break;
			case -5: keycode = 0; unicode = 1048589; break;
			default: break;
		}
		Event e = top();
		if (null != e) {
			e.handleKey(keycode, unicode, type);
			repaint();
		}
	}
}
