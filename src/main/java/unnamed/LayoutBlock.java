package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The output of TextLayout. records holds the total height, then for each line its height
 * followed by its records: text runs (0, item, start, length, font, style, width), inclusions
 * (1, item, tag), icons (2, item) and breaks (3 line, 4 page). items holds the strings and icons
 * the records point at.
 */
public final class LayoutBlock {
	public short[] records = {0};
	public Object[] items = new Object[0];
	/** The block's number; -1 for plain text. */
	public int position;

	public LayoutBlock(int position) {
		this.position = position;
	}

	private static int recordLength(short type) {
		switch (type) {
			case TextLayout.TYPE_TEXT_RUN: return 7;
			case TextLayout.TYPE_INCLUSION: return 3;
			case TextLayout.TYPE_ALONE_ICON: return 2;
			default: return 1;
		}
	}

	/** The number of lines. */
	public int size() {
		int lines = 0;
		for (int i = 1; i < records.length; i = nextLine(i)) {
			++lines;
		}
		return lines;
	}

	/** The index of the height slot that follows the line starting at slot i. */
	private int nextLine(int i) {
		for (++i; i < records.length; ) {
			short type = records[i];
			i += recordLength(type);
			if (TextLayout.TYPE_LINE_BREAK == type || TextLayout.TYPE_PAGE_BREAK == type) {
				break;
			}
		}
		return i;
	}

	/** The height slot of the line, counting lines from the slot start. */
	public int indexOfRecord(int line, int start) {
		int i = start;
		for (; 0 < line && i < records.length; --line) {
			i = nextLine(i);
		}
		return i;
	}

	/** Whether the line ends in a page break (a typed newline). */
	public boolean isBreakAt(int line) {
		int end = nextLine(indexOfRecord(line, 1));
		return end <= records.length && TextLayout.TYPE_PAGE_BREAK == records[end - 1];
	}

	public String stringAt(int index) {
		return (String) items[index];
	}

	/** The text of the runs. */
	public String getText() {
		StringBuffer buf = new StringBuffer();
		for (int i = 1; i < records.length; i = nextLine(i)) {
			for (int r = i + 1; r < nextLine(i); r += recordLength(records[r])) {
				if (TextLayout.TYPE_TEXT_RUN == records[r]) {
					buf.append(stringAt(records[r + 1]).substring(records[r + 2], records[r + 2] + records[r + 3]));
				} else if (TextLayout.TYPE_PAGE_BREAK == records[r]) {
					buf.append('\n');
				}
			}
		}
		return buf.toString();
	}

	/** Paints the lines from firstLine on that fit into height. */
	public void paint(Font[] fonts, Painter g, int x, int y, int firstLine, int height) {
		int bottom = y + height;
		for (int i = indexOfRecord(firstLine, 1); i < records.length; i = nextLine(i)) {
			int lineHeight = records[i];
			if (y + lineHeight > bottom) {
				break;
			}
			int cx = x;
			for (int r = i + 1; r < nextLine(i); r += recordLength(records[r])) {
				short type = records[r];
				if (TextLayout.TYPE_TEXT_RUN == type) {
					Font font = fonts[records[r + 4]];
					g.setFont(font);
					g.drawString(stringAt(records[r + 1]).substring(records[r + 2], records[r + 2] + records[r + 3]),
							cx, y + lineHeight - font.getHeight(), Graphics.LEFT | Graphics.TOP);
					cx += records[r + 6];
				} else if (TextLayout.TYPE_INCLUSION == type || TextLayout.TYPE_ALONE_ICON == type) {
					Icon icon = (Icon) items[records[r + 1]];
					g.drawIcon(icon, cx + icon.width / 2, y + lineHeight / 2);
					cx += icon.width + ((TextLayout.TYPE_ALONE_ICON == type) ? 2 : 0);
				}
			}
			y += lineHeight;
		}
	}
}
