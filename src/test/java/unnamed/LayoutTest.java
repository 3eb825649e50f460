/*
 * Checks how text is laid out, by reading the packed short records of the LayoutBlock that
 * TextLayout produces. Each layout is built on the display's thread through Phone.ui, after
 * Phone.start has brought the MIDlet up. The first test covers soft wrapping at spaces, cutting a
 * word wider than a line, and hard breaks at newlines. The second covers an icon and a markup
 * smiley placed inline with the text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class LayoutTest {

	/** The text of each line's first run. */
	private static String lines(LayoutBlock block) {
		// For each line, indexOfRecord(line, 1) finds the slot of the line's first run. When the
		// short at slot + 1 is 0, the run is text: slot + 2 names the string, slot + 3 is its
		// start and slot + 4 its length, so only that substring is appended. A line that opens
		// with any other run adds just its newline. A line that ends at a hard break gets a "|"
		// before the newline, so the tests can tell hard breaks from soft wraps.
		StringBuilder s = new StringBuilder();
		for (int line = 0; line < block.size(); ++line) {
			int slot = block.indexOfRecord(line, 1);
			if (0 == block.records[slot + 1]) {
				short[] r = block.records;
				s.append(block.stringAt(r[slot + 2]), r[slot + 3], r[slot + 3] + r[slot + 4]);
			}
			s.append(block.isBreakAt(line) ? "|\n" : "\n");
		}
		return s.toString();
	}

	@Test
	public void textWrapsAtSpacesCutsLongWordsAndBreaksAtNewlines() throws Exception {
		Phone.start();
		Font font = Painter.fonts[0];
		// The width is one pixel wider than "wrap this ", so the first line holds exactly those
		// ten characters, trailing space included, and "text" has to move to the next line.
		int width = font.stringWidth("wrap this ") + 1;
		LayoutBlock block = Phone.ui(() -> {
			TextLayout layout = new TextLayout(7, Painter.fonts, width);
			layout.addText("wrap this text\nsupercalifragilistic", (byte) 1, (byte) 0);
			return layout.getBlock();
		});
		String shown = lines(block);
		// The first line is a soft wrap, so it has no bar. "text" ends at the newline, so its line
		// carries the bar. The long word is then cut over at least two more lines, which is why
		// there are at least four lines.
		assertTrue(shown, shown.startsWith("wrap this \ntext|\n"));
		assertEquals(7, block.position);
		assertFalse(block.isBreakAt(0));
		assertTrue(block.isBreakAt(1));
		assertTrue(block.size() >= 4);
		// The short at index 0 holds the block's total height, one font height per line.
		assertEquals(block.size() * font.getHeight(), block.records[0]);
		assertEquals("wrap this text\nsupercalifragilistic", block.getText());
		// Every shown line fits the width once the bar is removed, which proves the long word was
		// cut rather than left to overflow.
		for (String line : shown.split("\n")) {
			assertTrue(line, font.stringWidth(line.replace("|", "")) <= width);
		}
	}

	@Test
	public void iconsAndSmileysSitInTheText() throws Exception {
		Phone.start();
		LayoutBlock block = Phone.ui(() -> {
			TextLayout layout = new TextLayout(-1, Painter.fonts, 160);
			layout.appendItem(Message2.icons.getIcon(3));
			layout.addFormattedText("hi :-) you", (byte) 1, (byte) 0);
			return layout.getBlock();
		});
		assertTrue(MarkupParser.instance.isEnabled());
		assertEquals(1, block.size());
		assertEquals(2, block.records[2]);
		assertTrue(block.items[block.records[3]] instanceof Icon);
		int inclusion = 4 + 7;
		assertEquals(1, block.records[inclusion]);
		assertEquals(":-)", MarkupParser.instance.getTagText(block.records[inclusion + 2]));
		assertEquals("hi  you", block.getText());
		assertEquals(12, block.records[0]);
	}
}
