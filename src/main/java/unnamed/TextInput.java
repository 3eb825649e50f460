/*
 * A two-row text editor that draws itself into a screen and is driven by key events. Every edit
 * follows the same order: change the StringBuffer, call rebuildLayout to rewrap it into a
 * LayoutBlock, then call moveCursor to turn the character offset into a line and column and scroll
 * to it. paint reads only that layout and cursor state. setEnabled must succeed before keys are
 * accepted, because it loads the key map that typeChar and currentChar index into. Code 1048589
 * saves the text through the EditorHost store, clears it and disables the editor; handleKey also
 * turns key code 10 into that code.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextInput implements Screen {
	static {
		MultiME.classLoaded("t");
	}

	// <editor-fold defaultstate="collapsed" desc=" Runtime Fields & Methods ">
	private boolean qwertyMode = false;
	/**
	 * Pixel height of the edit box, set from lineHeight by setPosition.
	 */
	private int rowHeight = 0;
	private int width = 0;
	private int top = 0;
	/**
	 * Layout line shown in the top row; moveCursor keeps cursorLine inside the two rows starting
	 * here.
	 */
	private int firstVisibleLine = 0;
	private StringBuffer text = new StringBuffer();
	/**
	 * Wrapped form of text; an empty block until the first rebuildLayout.
	 */
	private LayoutBlock layout = new LayoutBlock(-1);
	private boolean enabled = false;
	private boolean shifted = false;
	/**
	 * The map's keys from index 5 on, joined, so position i here pairs with keyMapRows[i + 5]; the
	 * pairing holds only for one-character keys.
	 */
	private String keyMap;
	private String[] keyMapRows;
	/**
	 * Only the qwerty branch of setEnabled sets modeKey, shiftKey and disableKey, so in the other
	 * mode they keep what they held.
	 */
	private int modeKey = 0;
	private int shiftKey = 1048582;
	private int disableKey = 0;
	private boolean predictive = false;
	private int menuKey = '*';
	private int backspaceKey = 1048577;
	/**
	 * Index into caseLabels; 1 makes currentChar upper-case in the non-qwerty mode.
	 */
	private byte caseMode = 0;
	// </editor-fold>

	private char mapChar(char c, int index) {
		// Replaces c with the character at index in its key's row, or returns c unchanged when the
		// map has no such key.
		int keyIndex = keyMap.indexOf(c);

		if (0 <= keyIndex) {
			c = keyMapRows[keyIndex + 5].charAt(index);
		}

		return c;
	}
	/**
	 * Characters typed since the last setCaseMode; updateCaseMode drops back to lower case once it
	 * reaches 1.
	 */
	private int pressCount = 0;
	private static String[] caseLabels = {"abc", "Abc"};
	/**
	 * Multi-tap state: the last key typed, its position in the key's row, and its time, where a
	 * time of 0 means nothing is pending.
	 */
	private int lastKey = -1;
	private int cycleIndex = 0;
	private long lastKeyTime = 0;
	/**
	 * Character offset into text, from 0 to its length; moveCursor derives cursorLine and
	 * cursorColumn from it.
	 */
	private int cursor = 0;
	private int cursorLine = 0;
	private int cursorColumn = 0;

	public final void setEnabled(boolean on) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		enabled = on;

		boolean oldMode = qwertyMode;
		// Read on every call, even when disabling, so the next enable compares against the current
		// option.
		qwertyMode = 1 == MessageIds.getOption(109);

		if (!enabled) {
			return;
		}

		// the key map is only reloaded when the input mode changed
		if ((qwertyMode == oldMode) && (keyMap != null)) {
			return;
		}

		// Any failure here, such as a missing resource or too few values, leaves the editor
		// disabled.
		try {
			IniSection map = new IniSection();
			map.loadLocalized(qwertyMode ? "/qwerty-map.txt" : "/phone-map.txt");

			String[] mapData = map.values;
			String[] keys = map.keys;
			StringBuffer keySetString = new StringBuffer();

			// Entries 0 to 4 are settings read by position below; the character keys start at 5.
			for (int i = 5; i < keys.length; ++i) {
				keySetString.append(keys[i]);
			}

			keyMap = keySetString.toString();
			keyMapRows = map.values;

			if (qwertyMode) {
				// On a value that does not parse, each key falls back to the default given.
				modeKey = NumberParser.parseIntOr(mapData[0], 0);
				shiftKey = NumberParser.parseIntOr(mapData[1], 1048582);
				backspaceKey = NumberParser.parseIntOr(mapData[2], 8);
				menuKey = NumberParser.parseIntOr(mapData[3], 0);
				disableKey = NumberParser.parseIntOr(mapData[4], 12);
			} else {
				backspaceKey = NumberParser.parseIntOr(mapData[2], 1048577);
				menuKey = NumberParser.parseIntOr(mapData[3], '*');
			}

			MultiME.out.println("in " + keyMap);
		} catch (Exception e) {
			enabled = false;
		}

//</editor-fold>		
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final int getRowHeight() {
		// Reports no height while disabled, so the caller reserves no space.
		return (enabled) ? rowHeight : 0;
	}

	public static int lineHeight() {
		// Example: a font 12 pixels high gives 2 * 12 + 2 = 26.
		return (visibleRows * Painter.fonts[0].getHeight()) + 2;
	}

	public final void setPosition(int anchor_top, int new_width) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		top = anchor_top;
		width = new_width;
		rowHeight = lineHeight();
		//</editor-fold>
	}

	private String lineText(int lineNo) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		if (lineNo < layout.size()) {
			LayoutBlock block = layout;
			// After the line's record come its type, a string index, a start and a length; the
			// check on rawIndex + 3 keeps all four reads inside the array.
			int linenoIndex = block.indexOfRecord(lineNo, 1);
			int rawIndex = linenoIndex + 1;

			if ((rawIndex + 3 < block.records.length) && (TextLayout.TYPE_TEXT_RUN == block.records[rawIndex])) {
				String chunk = block.stringAt(block.records[rawIndex + 1]);

				return chunk.substring(block.records[rawIndex + 2],
						block.records[rawIndex + 2] + block.records[rawIndex + 3]);
			}
		}

		// A line past the end, or one without a text run, draws as empty.
		return "";
		// </editor-fold>
	}

	public final void paint(Graphics gfx) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		if (!enabled) {
			return;
		}

		Font small = Painter.fonts[0];

		gfx.setStrokeStyle(Graphics.SOLID);
		gfx.setFont(small);

		// The mode tab is four '#' widths wide and sits above the box at its right edge.
		int modeWidth = small.charWidth('#') << 2;

		gfx.setColor(0xFFFFFF);
		gfx.setClip(width - modeWidth, top - small.getHeight(), modeWidth, small.getHeight());

		// 30% of the font height but at least 4 pixels; a 12-pixel font gives 3, raised to 4.
		int radius = Math.max(4, small.getHeight() * 30 / 100);

		// The rectangle reaches radius pixels past the clip on the right and bottom, so only its
		// top-left corner shows rounded.
		gfx.fillRoundRect(width - modeWidth, top - small.getHeight(),
				modeWidth + radius, small.getHeight() + radius, radius, radius);
		gfx.setColor(0x000000);
		gfx.drawRoundRect(width - modeWidth, top - small.getHeight(),
				modeWidth + radius, small.getHeight() + radius, radius, radius);
		gfx.setColor(0x404040);
		gfx.drawString(caseLabels[caseMode], width - modeWidth + radius, top - small.getHeight(),
				Graphics.LEFT | Graphics.TOP);
		gfx.setClip(0, top, width, rowHeight);
		gfx.setColor(0xffffff);
		gfx.fillRect(0, top, width, rowHeight);
		gfx.setColor(0);
		gfx.drawRect(0, top, width, rowHeight);
		gfx.setColor(0xd0d0d0);
		gfx.drawLine(3, top + small.getHeight() + 1, width - 6, top + small.getHeight() + 1);
		gfx.drawLine(3, top + (2 * small.getHeight()) + 1, width - 6, top + (2 * small.getHeight()) + 1);
		gfx.setColor(0x0);

		for (int line = 0; line < visibleRows; ++line) {
			String text = lineText(firstVisibleLine + line);
			int x = 5;
			int y = top + (line * small.getHeight());
			int length = text.length();
			// The column minus one on the cursor's line and -2 elsewhere. The bar goes after the
			// character at that index, -1 puts it before the first character, and -2 draws none.
			// For example, column 3 becomes 2, placing the bar after the third character.
			int cursorColumn = ((firstVisibleLine + line == cursorLine) ? this.cursorColumn : -1) - 1;
			int cursorX = 5;

			for (int i = 0; i < length; ++i) {
				char c = text.charAt(i);
				int charWidth = small.charWidth(c);

				gfx.drawChar(c, x, y + 1, Graphics.LEFT | Graphics.TOP);

				x += charWidth;

				if (i == cursorColumn) {
					cursorX = x;
					gfx.setColor(0x0);
				}
			}

			// A cursor beyond the drawn characters is placed one space width past them.
			if (length <= cursorColumn) {
				cursorX = x + small.charWidth(' ');
			}

			if (-1 <= cursorColumn) {
				gfx.setColor(0xff);
				gfx.fillRect(cursorX + 1, y + 2, 2, small.getHeight() - 2);
				gfx.setColor(0x0);
			}
		}

		//</editor-fold>
	}
	private static final int visibleRows = 2;

	private void moveCursor(int position) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		cursor = position;
		cursorLine = 0;
		cursorColumn = 0;

		int lineNo, offset = cursor;

		for (lineNo = 0; lineNo < layout.size(); ++lineNo) {
			int lineLength = lineText(lineNo).length();

			// A line ending in a break counts one extra position for the break.
			if (layout.isBreakAt(lineNo)) {
				++lineLength;
			}

			if (offset >= lineLength + 1) {
				offset -= lineLength;
				++cursorLine;
				continue;
			}

			cursorColumn = offset;

			// An offset that lands exactly on a break moves the cursor to column 0 of the next
			// line.
			if ((offset == lineLength) && layout.isBreakAt(lineNo)) {
				++cursorLine;
				cursorColumn = 0;
			}

			break;
		}

		// Example: cursorLine 5, firstVisibleLine 0 and 10 lines: raised to max(0, 5 - 1) = 4,
		// then capped at min(5, 8), which leaves 4.
		firstVisibleLine = Math.max(firstVisibleLine, Math.max(cursorLine - visibleRows + 1, 0));
		firstVisibleLine = Math.min(firstVisibleLine, Math.min(cursorLine, Math.max(0,
				layout.size() - visibleRows)));
		//</editor-fold>
	}

	public final void choiceMade(Event event) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		if (event instanceof TextEvent) {
			TextEvent textEvent = (TextEvent) event;
			// The chosen text is padded with a space on each side.
			String insertText = " " + textEvent.getText() + " ";

			resetPending();

			if (cursor < text.length()) {
				text.insert(cursor, insertText);
			} else {
				// Places the cursor at the end of the text before appending.
				moveCursor(text.length());
				text.append(insertText);
			}

			rebuildLayout();
			// Runs after the rebuild so the new offset is measured against the new lines.
			moveCursor(cursor + insertText.length());
		}
		//</editor-fold>
	}

	// The other Screen callbacks do not concern the editor.
	public final void setBackground(Background bg) {}
	public final void refresh() {}
	public final EntryList createWidget(ContactBook contact) { return null; }
	public final String getName() { return null; }
	public final void setItems(Icon[] icons) {}
	public final void addItems(Icon[] items) {}
	public final int getCount() { return 0; }
	public final void boxClosed(Border box, boolean ok) {}
	public final void setWidth(int w) {}
	public final void itemChanged(int id) {}
	public final void formDone(OptionForm form, boolean ok) {}
	public final void menuAction(EntryListScreen screen, EntryList entry, int id) {}

	private void resetPending() {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		lastKeyTime = 0;
		lastKey = -1;
		cycleIndex = 0;
		//</editor-fold>
	}

	private void rebuildLayout() {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		TextLayout x = new TextLayout(-1, Painter.fonts, width - 10);

		x.addText(text.toString(), (byte) 0, (byte) 0);

		layout = x.getBlock();
		//</editor-fold>
	}

	//<editor-fold defaultstate="collapsed" desc=" EventListener Fields ">
	private char currentChar() {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		char current = (char) lastKey;

		// Qwerty mode maps only while predictive is on and upper-cases on shift; the other mode
		// always maps and upper-cases in case mode 1.
		if (qwertyMode) {
			if (predictive) {
				current = mapChar(current, cycleIndex);
			}

			if (shifted) {
				current = StringUtil.toUpper(current);
			}
		} else {
			current = mapChar(current, cycleIndex);

			if (1 == caseMode) {
				current = StringUtil.toUpper(current);
			}
		}

		return current;
		//</editor-fold>
	}

	private void setCaseMode(byte mode) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		caseMode = mode;
		pressCount = 0;
		//</editor-fold>
	}

	private void updateCaseMode() {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		boolean begining = (0 == text.length());
		boolean word = false;

		// Needs at least two characters behind the cursor so it can read both the space and the
		// punctuation before it.
		if ((1 < cursor) && (cursor <= text.length())) {
			char cursorChar = text.charAt(cursor - 1);

			if ((-1 != " ".indexOf(cursorChar))
					&& (-1 != ".!?".indexOf(text.charAt(cursor - 2)))) {
				word = true;
			}
		}

		// Example: in empty text the first letter sets mode 1 and is typed upper case, raising
		// pressCount to 1; the next letter switches back to mode 0.
		if (begining || word) {
			setCaseMode((byte) 1);
		} else {
			if (1 == pressCount) {
				setCaseMode((byte) 0);
			}
		}
		//</editor-fold>
	}

	private boolean handleNavKey(int code) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		if (1048586 == code) {
			// Moving back from offset 0 wraps to the end of the text.
			moveCursor(cursor - 1);

			if (-1 == cursor) {
				moveCursor(text.length());
			}

			resetPending();

			return true;
		}

		if (1048585 == code) {
			// Moving forward past the end wraps to offset 0.
			moveCursor(cursor + 1);

			if (text.length() < cursor) {
				moveCursor(0);
			}

			resetPending();

			return true;
		}

		return false;
		//</editor-fold>
	}

	private boolean handleKey(EditorHost host, int keyCode, int type) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		long now = System.currentTimeMillis();
		// a repeated key within 600 ms cycles through the characters of that key
		boolean fresh = (0 == lastKeyTime) || (lastKeyTime + 600L < now);
		int unicode = (10 == keyCode) ? 1048589 : 0;

		// Close and confirm are checked before anything else, so they win over every other
		// mapping.
		if (handleCommand(host, keyCode, unicode, type)) {
			return true;
		}

		// Shift state follows type: set on 1, cleared on anything else except 2.
		if ((shiftKey == keyCode) && (2 != type)) {
			shifted = (1 == type);
		}

		// Apart from the shift state, only type 1 edits.
		if (1 != type) {
			return false;
		}

		if (modeKey == keyCode) {
			predictive = !predictive;
		} else if (disableKey == keyCode) {
			setEnabled(false);
		} else if (backspaceKey == keyCode) {
			// Moving back first makes deleteCharAt remove the character before the old cursor.
			if ((0 < text.length()) && (cursor > 0)) {
				moveCursor(cursor - 1);
				text.deleteCharAt(cursor);
				rebuildLayout();
			}

			updateCaseMode();
		} else if (menuKey == keyCode) {
			MarkupParser.open(this);
		} else if (((' ' <= keyCode) && (keyCode < 256)) || (61441 == keyCode)
				|| (10 == keyCode)) {
			// Stamping the time lets the same key, pressed again within 600 ms, cycle instead of
			// inserting.
			lastKeyTime = now;
			typeChar((char) keyCode, fresh);

			return true;
		} else {
			lastKeyTime = 0;

			// A different key within 600 ms of the last is consumed and only updates the case
			// mode.
			if (!fresh) {
				updateCaseMode();

				return true;
			}

			return handleNavKey(keyCode);
		}

		// Mode, disable, backspace and menu keys are consumed and end any pending cycle.
		lastKeyTime = 0;

		// </editor-fold>
		return true;
	}

	private void typeChar(char c, boolean fresh) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		int cycleLength = 1;

		// Cycling needs the same key, within 600 ms, with a character before the cursor.
		if ((lastKey == c) && (!fresh) && (cursor > 0)) {
			if (qwertyMode && (!predictive)) {
				cycleLength = 1;
			} else {
				int index = keyMap.indexOf(c);

				if (0 > index) {
					cycleLength = 1;
				} else {
					String key = keyMapRows[index + 5];

					cycleLength = key.length();
				}
			}

			if (1 < cycleLength) {
				// Example: with a row "abc", three quick presses show a, then b, then c, and a
				// fourth wraps back to a.
				cycleIndex = (cycleIndex + 1) % cycleLength;
				// Overwrites the character before the cursor, which is taken to be the one this
				// key produced.
				text.setCharAt(cursor - 1, currentChar());
				rebuildLayout();

				return;
			}
		}

		// A fresh or non-cycling key inserts a new character at the cursor.
		updateCaseMode();

		++pressCount;
		lastKey = c;
		cycleIndex = 0;

		char current = currentChar();

		// Inserts in the middle of the text; otherwise the cursor is moved to the end and the
		// character appended.
		if (cursor < text.length()) {
			text.insert(cursor, current);
		} else {
			moveCursor(text.length());
			text.append(current);
		}

		rebuildLayout();
		moveCursor(cursor + 1);
		//</editor-fold>
	}

	private boolean handleCommand(EditorHost host, int keyCode, int unicode, int type) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		if (1 == type) {
			// Copied before the text is cleared below.
			String data = text.toString();

			switch (keyCode) {
				// Both codes close the host and consume the key.
				case 1048580:
				case 1048581:
					host.close();

					return true;
			}

			if (1048589 == unicode) {
				// do save
				if (!data.endsWith(",  ")) {
					host.getStore().save(host.getKey(), data);
				}

				setText("");
				host.redraw();
				setEnabled(false);

				return true;
			}
		}

		//</editor-fold>
		return false;
	}
	//</editor-fold>

	public final boolean onKeyPressed(EditorHost host, int keyCode, int unicode, int type) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		boolean fresh = false;

		// Returns false while disabled so the host can handle the key.
		if (!enabled) {
			return false;
		}

		// '#' cycles the case mode on type 1 only, and is swallowed on every other type.
		if ('#' == keyCode) {
			if ((1 == type)) {
				setCaseMode((byte) ((caseMode + 1) % 2));
				host.redraw();
			}

			return true;
		}

		boolean handled = false;

		// Types 1 and 2 both edit, so type 2 repeats typing and deleting.
		if ((1 == type) || (2 == type)) {
			long now = System.currentTimeMillis();
			fresh = (0 == lastKeyTime) || (lastKeyTime + 600L < now);

			// Digits go through multi-tap, with freshness measured against the previous key.
			if (('0' <= keyCode) && (keyCode <= '9')) {
				lastKeyTime = now;
				typeChar((char) keyCode, fresh);
				handled = true;
			} else {
				lastKeyTime = 0;

				if (menuKey == keyCode) {
					MarkupParser.open(this);
					handled = true;
				} else if ((backspaceKey == keyCode)
						|| (1048578 == keyCode)) {
					resetPending();

					if ((0 < text.length())
							&& (cursor > 0)) {
						moveCursor(cursor - 1);
						text.deleteCharAt(cursor);
						rebuildLayout();
					}

					updateCaseMode();
					handled = true;
				} else if (1048589 == unicode) {
					handled = false;
				} else if (!fresh) {
					updateCaseMode();
					handled = true;
				} else {
					// Navigation is matched on the unicode value, not the key code.
					handled = handleNavKey(unicode);
				}
			}
		}

		if (handled) {
			host.redraw();

			return true;
		}

		return handleCommand(host, keyCode, unicode, type);
		//</editor-fold>
	}

	final boolean processKey(EditorHost editor, int keyCode, int type) {
		final boolean handled = handleKey(editor, keyCode, type);

		if (handled) {
			// Redraws only when handleKey consumed the key.
			editor.redraw();
		}

		return handled;
	}

	public final void setText(String text) {
		// <editor-fold defaultstate="collapsed" desc=" Code ">
		this.text = new StringBuffer(StringUtil.normalize(text));

		// cursor still holds its old value here; the range check in updateCaseMode keeps it from
		// reading past the new text.
		updateCaseMode();
		rebuildLayout();
		// Leaves the cursor after the last character.
		moveCursor(this.text.length());
		//</editor-fold>
	}

	public static void staticClinitSuperClone() {
		// Repeats the static initializer's work and restores caseLabels.
		MultiME.classLoaded("t");
		caseLabels = new String[]{"abc", "Abc"};
	}

	public static void staticSuperCleaningRoutine() {
	}
}
