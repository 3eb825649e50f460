package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn on the one Canvas of EventDispatcher. The top of the dispatcher's stack is
 * painted and gets the keys and the timer's ticks; a screen shown over another paints that one as
 * its background. The Screen callbacks are empty here: each screen handles its own.
 */
public abstract class Event extends AbstractScreen {
	public static int minMenuWidth = 60;
	public static int scrollbarWidth = 4;

	/** The screen below this one while it is shown. */
	Event parent;
	String leftCommand;
	String rightCommand;

	/** The soft-key labels: left and right are drawn; the fire label and the frame flag are not. */
	public final void setCommands(String left, String fire, String right, boolean framed) {
		leftCommand = LocaleStrings.get(left);
		rightCommand = LocaleStrings.get(right);
	}

	public void show() {
		EventDispatcher.getInstance().push(this);
	}

	public void close() {
		EventDispatcher.getInstance().pop(this);
	}

	/** Back to the parent: from a text box to this screen, from this screen to the one below. */
	public final void returnToParent() {
		EventDispatcher d = EventDispatcher.getInstance();
		if (d.display.getCurrent() == d) {
			close();
		} else {
			d.showCanvas();
		}
	}

	public final void repaint() {
		EventDispatcher d = EventDispatcher.getInstance();
		if (null != d) {
			d.repaint();
		}
	}

	/** The height above the soft-key bar. */
	public final int getViewHeight() {
		return ScreenInfo.getHeight() - softKeyHeight();
	}

	static int softKeyHeight() {
		return Painter.fonts[1].getHeight() + 2;
	}

	/** The screen below, or a blank screen. */
	protected final void paintBackground(Painter g) {
		if (null != parent) {
			parent.paint(g);
		} else {
			g.resetClip();
			g.fillBox(0, 0, g.getWidth(), g.getHeight(), (byte) 49);
		}
	}

	/** The title bar of a framed screen; returns its height. */
	protected final int paintTitle(Painter g, String title) {
		int h = Painter.fonts[1].getHeight() + 2;
		g.resetClip();
		g.fillBox(0, 0, g.getWidth(), h, (byte) 33);
		g.setColor((byte) 48);
		g.setFont(Painter.fonts[1]);
		g.drawString(StringUtil.emptyIfNull(title), 2, 1, Graphics.LEFT | Graphics.TOP);
		return h;
	}

	protected void onShow() {}

	protected void layout() {}

	protected void paint(Painter g) {}

	protected void handleKey(int keycode, int unicode, int type) {}

	protected void tick() {}

	public boolean isFinished() {
		return !EventDispatcher.getInstance().stack.contains(this);
	}

	public void setBackground(Background bg) {}
	public void refresh() {}
	public EntryList createWidget(ContactBook contact) { return null; }
	public String getName() { return null; }
	public void setItems(Icon[] icons) {}
	public void addItems(Icon[] items) {}
	public int getCount() { return 0; }
	public void choiceMade(Event picker) {}
	public void boxClosed(Border box, boolean ok) {}
	public void setWidth(int w) {}
	public void itemChanged(int id) {}
	public void formDone(OptionForm form, boolean ok) {}
	public void menuAction(EntryListScreen screen, EntryList entry, int id) {}
}
