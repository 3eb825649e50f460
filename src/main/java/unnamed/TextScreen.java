package unnamed;

import java.util.Vector;

/**
 * A titled list of TextLayout blocks. Blocks made with -1 are plain text; in mode 1 the others can
 * be selected. With auto scroll the newest block shows.
 */
public class TextScreen extends BaseListScreen {
	public final Vector items = new Vector();
	public int lineCount;
	/** 1: blocks other than plain text can be selected. */
	public int mode;
	private boolean autoScroll;
	/** The first line shown of the focused block. */
	private int firstLine;

	public TextScreen(String title) {
		super(title);
	}

	public final TextLayout createLayout(int position) {
		return new TextLayout(position, Painter.fonts, ScreenInfo.getWidth() - scrollbarWidth - 4);
	}

	public final void appendLayout(TextLayout layout) {
		items.addElement(layout.getBlock());
		if (autoScroll) {
			setSelected(items.size() - 1);
			layout();
		}
		repaint();
	}

	/** A plain block out of range. */
	public final LayoutBlock getItem(int index) {
		return (0 <= index && index < items.size()) ? (LayoutBlock) items.elementAt(index) : new LayoutBlock(-1);
	}

	public void reset() {
		items.removeAllElements();
		lineCount = firstLine = 0;
		setSelected(0);
	}

	/** Shows the text alone. */
	public void setText(String text) {
		reset();
		TextLayout layout = createLayout(-1);
		layout.addText(text, (byte) 1, (byte) 0);
		appendLayout(layout);
	}

	/** The selected block's text, or null. */
	public final String getSelectedText() {
		return isItemSelectable(selectedIndex) ? getItem(selectedIndex).getText() : null;
	}

	public final int getItemCount() {
		return items.size();
	}

	public final void setAutoScroll(boolean on) {
		autoScroll = on;
	}

	protected void handleSelect() {
		showMenu();
	}

	public final void dismiss() {
		super.close();
	}

	protected final int getRowCount() {
		return items.size();
	}

	/** The focused block's height counts from its first line shown. */
	protected final int getRowHeight(int row) {
		LayoutBlock block = getItem(row);
		int height = block.records[0];
		for (int line = 0; row == selectedIndex && line < firstLine; ++line) {
			height -= block.records[block.indexOfRecord(line, 1)];
		}
		return height;
	}

	public void setSelected(int row) {
		int old = selectedIndex;
		super.setSelected(row);
		if (old != selectedIndex) {
			firstLine = 0;
		}
	}

	/** Down and Up move through the lines of a focused block taller than the view. */
	protected void handleKey(int keycode, int unicode, int type) {
		int step = (3 == type) ? 0 : (1048588 == unicode) ? 1 : (1048587 == unicode) ? -1 : 0;
		if ((1 == step && getRowHeight(selectedIndex) > viewBottom() - titleHeight()) || (-1 == step && 0 < firstLine)) {
			firstLine += step;
			refreshScreen();
			return;
		}
		super.handleKey(keycode, unicode, type);
	}

	protected final boolean isItemSelectable(int row) {
		return 1 == mode && -1 != getItem(row).position;
	}

	protected final void paintItem(Painter g, int row, int x, int y, int width, int height, int state) {
		getItem(row).paint(fonts, g, x, y, (row == selectedIndex) ? firstLine : 0, height);
	}
}
