package unnamed;

/**
 * The smiley picker's choice: it listens to the picker's menu and hands the chosen tag to the
 * editor through choiceMade.
 */
public final class TextEvent extends Event {
	private final TextInput target;
	private String text;

	public TextEvent(TextInput target) {
		this.target = target;
	}

	public String getText() {
		return text;
	}

	public void menuAction(EntryListScreen screen, EntryList entry, int cmd) {
		screen.close();
		if (0 <= cmd) {
			text = MarkupParser.instance.getTagText(cmd);
			target.choiceMade(this);
		}
	}
}
