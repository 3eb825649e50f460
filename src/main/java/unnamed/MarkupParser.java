package unnamed;

/**
 * Smiley tags from /smileys.txt (tag=icon index in /smileys.png). Enabled when the table holds
 * tags.
 */
public final class MarkupParser {
	public static final MarkupParser instance = new MarkupParser();

	private final IniSection table = new IniSection().parseResource("/smileys.txt");
	private final IconSet icons = IconSet.load("/smileys.png");

	public boolean isEnabled() {
		return 0 < table.keys.length;
	}

	/** The index of the longest tag that starts at i, or -1. */
	public int tagAt(String text, int i) {
		int found = -1;
		for (int t = 0; t < table.keys.length; ++t) {
			if (text.startsWith(table.keys[t], i)
					&& (-1 == found || table.keys[t].length() > table.keys[found].length())) {
				found = t;
			}
		}
		return found;
	}

	public Icon getTag(int tag) {
		return icons.getIcon(NumberParser.parseIntOr(table.values[tag], 0));
	}

	public String getTagText(int tag) {
		return table.keys[tag];
	}

	/** Shows the picker; the choice is inserted into the editor. */
	public static void open(TextInput input) {
		EntryList picker = new EntryList();
		for (int t = 0; t < instance.table.keys.length; ++t) {
			picker.add(instance.getTagText(t), instance.getTag(t), t);
		}
		picker.listener = new TextEvent(input);
		picker.show(null, 0);
	}
}
