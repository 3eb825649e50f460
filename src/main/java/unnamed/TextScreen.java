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
		lineCount = 0;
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

	protected final int getRowHeight(int row) {
		return getItem(row).records[0];
	}

	protected final boolean isItemSelectable(int row) {
		return 1 == mode && -1 != getItem(row).position;
	}

	protected final void paintItem(Painter g, int row, int x, int y, int width, int height, int state) {
		getItem(row).paint(fonts, g, x, y, 0, height);
	}
}
