package unnamed;

/**
 * The book's visible items with their status icons and titles: fire shows the item (its chat, or
 * for an offline room its menu), the menu key opens its ChatMenu.
 */
public final class ContactList extends BaseListScreen {
	private final ChatSession session;

	public ContactList(ChatSession session) {
		super("Contacts");
		this.session = session;
	}

	Background getRow(int row) {
		for (int i = 0; i < session.items.size(); ++i) {
			Background item = (Background) session.items.elementAt(i);
			if (item.isVisible() && 0 > --row) {
				return item;
			}
		}
		return null;
	}

	protected int getRowCount() {
		int count = 0;
		for (int i = 0; i < session.items.size(); ++i) {
			count += ((Background) session.items.elementAt(i)).isVisible() ? 1 : 0;
		}
		return count;
	}

	protected int getRowHeight(int row) {
		return fonts[0].getHeight() + 2;
	}

	protected void paintItem(Painter g, int row, int x, int y, int width, int height, int state) {
		Background item = getRow(row);
		g.setFont(fonts[0]);
		g.drawIcons(new Icon[] {session.statusIcons.getIcon(item.getStatus())}, item.getTitle() + " (" + TextFormatter.format(item.getStatus()) + ")", new Icon[0], 1, x, y + 1, width);
	}

	protected void handleSelect() {
		Background item = getRow(selectedIndex);
		if (null != item) {
			item.draw(session);
		}
	}

	protected void showMenu() {
		Background item = getRow(selectedIndex);
		if (null != item) {
			new ChatMenu(session, item).show(-1);
		}
	}

	protected void paint(Painter g) {
		layout();
		super.paint(g);
	}
}
