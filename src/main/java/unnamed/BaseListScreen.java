package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A titled list of rows of varying height with a focus that moves up and down with wrap-around,
 * scrolls, and fires on the focused row. The left soft key opens the menu, the right one is Back
 * (command -10002).
 */
public abstract class BaseListScreen extends Event {
	public int selectedIndex;
	public final Font[] fonts = Painter.fonts;
	/** Nicks collected by Navigator.addNick. */
	public final Vector nicks = new Vector();
	protected String title;
	/** The first row shown. */
	private int firstRow;

	protected BaseListScreen(String title) {
		this.title = title;
		setCommands("Menu", "", "Back", true);
	}

	protected abstract int getRowCount();

	protected abstract int getRowHeight(int row);

	/** state is 1 for the focused row. */
	protected abstract void paintItem(Painter g, int row, int x, int y, int width, int height, int state);

	protected void handleSelect() {}

	protected EntryList createMenu() {
		return null;
	}

	protected boolean isItemSelectable(int row) {
		return true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSelected(int row) {
		selectedIndex = Math.max(0, Math.min(row, getRowCount() - 1));
	}

	/** Scrolls so that the focused row shows. */
	public void layout() {
		setSelected(selectedIndex);
		int view = viewBottom() - titleHeight();
		firstRow = Math.min(firstRow, selectedIndex);
		int h = 0;
		for (int i = selectedIndex; i >= firstRow && i < getRowCount(); --i) {
			h += getRowHeight(i);
			if (h > view && i < selectedIndex) {
				firstRow = i + 1;
				break;
			}
		}
	}

	public final void refreshScreen() {
		layout();
		repaint();
	}

	public void goBack() {
		close();
	}

	public void menuAction(EntryListScreen screen, EntryList entry, int cmd) {
		if (-10002 == cmd) {
			goBack();
		}
	}

	protected void showMenu() {
		EntryList menu = createMenu();
		if (null != menu && !menu.entries.isEmpty()) {
			menu.show(null, menu.getId(0));
		}
	}

	protected void onShow() {
		if (!isItemSelectable(selectedIndex)) {
			move(1);
		}
	}

	/** The bottom of the rows' area. */
	int viewBottom() {
		return getViewHeight();
	}

	int titleHeight() {
		return Painter.fonts[1].getHeight() + 2;
	}

	/** Steps to the next selectable row in that direction, with wrap-around; scrolls when none is. */
	private void move(int step) {
		int count = getRowCount();
		for (int i = 1; i <= count; ++i) {
			int row = (selectedIndex + step * i + count * i) % count;
			if (isItemSelectable(row)) {
				setSelected(row);
				layout();
				return;
			}
		}
		setSelected(selectedIndex + step);
		layout();
	}

	/** Paints one row; BaseMenu passes its own arguments. */
	void paintRow(Painter g, int row, int y, int width, int height) {
		paintItem(g, row, 2, y, width, height, (row == selectedIndex) ? 1 : 0);
	}

	protected void paint(Painter g) {
		g.resetClip();
		g.fillBox(0, 0, g.getWidth(), g.getHeight(), (byte) 49);
		int top = paintTitle(g, title);
		int bottom = viewBottom();
		int width = g.getWidth() - scrollbarWidth - 1;
		int y = top;
		int count = getRowCount();
		int total = 0;
		for (int row = 0; row < count; ++row) {
			total += getRowHeight(row);
		}
		for (int row = firstRow; row < count && y < bottom; ++row) {
			int h = getRowHeight(row);
			g.setClip(0, y, width, Math.min(h, bottom - y));
			if (row == selectedIndex && isItemSelectable(row)) {
				int c = Painter.colorOf((byte) 32);
				g.fillGradient(c, Painter.adjustColor(c, -32), 0, y, width, h);
			}
			g.setColor((byte) 31);
			paintRow(g, row, y, width, h);
			y += h;
		}
		g.resetClip();
		if (total > bottom - top) {
			g.drawScrollbar(width, top, scrollbarWidth, bottom - top - 1, firstRow, 1, Math.max(1, count), (byte) 29, (byte) 30);
		}
	}

	protected void handleKey(int keycode, int unicode, int type) {
		if (3 == type) {
			return;
		}
		if (1048587 == unicode || 1048588 == unicode) {
			move((1048588 == unicode) ? 1 : -1);
			return;
		}
		if (1 != type) {
			return;
		}
		if (1048576 == keycode) {
			showMenu();
		} else if (1048577 == keycode || 1048579 == keycode) {
			menuAction(null, null, -10002);
		} else if (1048589 == unicode) {
			handleSelect();
		}
	}
}
