package unnamed;

/**
 * A TextScreen of selectable entries: selected mirrors the focused row, and defaultAction is the
 * command its menu starts on.
 */
public abstract class ChatList extends TextScreen {
	public int selected;
	public boolean loaded;
	public int defaultAction;

	protected ChatList(String title) {
		super(title);
		mode = 1;
	}

	public final void setSelected(int row) {
		super.setSelected(row);
		selected = selectedIndex;
	}
}
