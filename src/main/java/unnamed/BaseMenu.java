package unnamed;

/**
 * A BaseListScreen under the names that OptionForm uses: items for rows, focusIndex for the
 * focused row, activateItem for the fired one.
 */
public abstract class BaseMenu extends BaseListScreen {
	public int focusIndex;
	/** 1 lays the rows out as a form. */
	public int layoutMode;

	protected BaseMenu(String title) {
		super(title);
	}

	protected abstract int getItemCount();

	protected abstract int getItemHeight(int index);

	protected abstract void activateItem();

	protected final int getRowCount() {
		return getItemCount();
	}

	protected final int getRowHeight(int row) {
		return getItemHeight(row);
	}

	protected final void handleSelect() {
		activateItem();
	}

	public final void setSelected(int row) {
		super.setSelected(row);
		focusIndex = selectedIndex;
	}

	public final void setSelection(int index) {
		setSelected(index);
	}

	final void paintRow(Painter g, int row, int y, int width, int height) {
		g.setColor((byte) 45);
		paintItem(g, row, y, width, height, focusIndex, 1);
	}
}
