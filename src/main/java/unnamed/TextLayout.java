package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import multime.MultiME;

/**
 * TextLayout.
 *
 * Input:                  concatenation of Icons and strings + 
 *                         containerWidth 
 * Output: LayoutBlock
 *
 * Notes:
 * appendItem / addText must be called and only then 
 * buildBlock must be called to initialize output fields. 
 */
public final class TextLayout {
    private LayoutBlock block;
    private Vector items = new Vector();
    private Vector rows = new Vector();
    private short maxWidth;
    private int usedWidth = 0;

    private Font[] fonts;
    
    private static short[] PAGE_BREAK;
    private static short[] LINE_BREAK;

    protected static final int TYPE_TEXT_RUN = 0;
	protected static final int TYPE_INCLUSION = 1;
	protected static final int TYPE_ALONE_ICON = 2;
	protected static final int TYPE_LINE_BREAK = 3;
	protected static final int TYPE_PAGE_BREAK = 4;

    static {
        MultiME.classLoaded("co");
        PAGE_BREAK = new short[] {TYPE_PAGE_BREAK};
        LINE_BREAK = new short[] {TYPE_LINE_BREAK};
    }
    
    /**
     * Starting a new block here means each TextLayout fills exactly one LayoutBlock; maxWidth is
     * kept as a short, so limits above 32767 wrap.
     */
    public TextLayout(int position, Font[] fontSet, int widthLimit) {
        block = new LayoutBlock(position);
        maxWidth = (short)widthLimit;
        fonts = fontSet;
    }

    /**
     * Reads the block's type; the value is not used.
     */
    public final void checkBlock() {
        int type = this.block.position;
    }
    
    public LayoutBlock getBlock() {
        // Rebuilds the records from all rows on every call, so it can also be called after more
        // items are added.
        buildBlock();
        return block;
    }
    
    private short addItem(Object item) {
        items.addElement(item);
        // Indexes are stored in short records, so more than 32767 items would wrap.
        return (short)(items.size() - 1);
    }

    /**
     * Converts the rows vector into an array of shorts: the total height
     * first, then the rows grouped into lines, each line preceded by
     * its height.
     */
    public void buildBlock() {
		Object[] itemArray = new Object[items.size()];
		items.copyInto(itemArray);

        // Compute the record array size.
        int blockSize = 1;
		// One slot for the total height, then one height slot for the first row and for each row
		// after a break record. A break belongs to the line it ends. With no rows the size is 1.
		boolean wantSkip = true;
        for (int r=0, count = rows.size(); r<count; ++r) {
			if (wantSkip) {
				wantSkip = false;
				++blockSize;
			}
            short[] row = (short[]) rows.elementAt(r);
            blockSize += row.length;
			if (TYPE_LINE_BREAK == row[0] || TYPE_PAGE_BREAK == row[0]) {
				wantSkip = true;
			}
        }
		int recordPos = 1;

		int totalHeight = 0;
		int maxHeight = 0;
		boolean closeRow = false;
		// Layout: total height, height of line 1, rows of line 1, height of line 2, rows of line
		// 2, and so on. recordPos is the open line's height slot and skiprowIndex is the next free
		// position.
		short[] records = new short[blockSize];
		records[0] = 0;
		int skiprowIndex = 2/* first record position after the height slot */;
        for (int r=0, count=rows.size(); r<count; ++r) {
			if (closeRow) {
				records[recordPos] = (short)maxHeight;
				totalHeight += maxHeight;
				maxHeight = 0;
				closeRow = false;
				// reserve the height slot of the next line.
				recordPos = skiprowIndex++;
			}
            short[] row = (short[]) rows.elementAt(r);
			
			// Break records are measured with fonts[0], so the font set must not be empty once
			// breaks exist.
			int height = 0;
			if (TYPE_TEXT_RUN == row[0]) {
				// row[4] is the font index written by addRun.
				height = fonts[row[4]].getHeight();
			} else if (TYPE_INCLUSION == row[0] || TYPE_ALONE_ICON == row[0]) {
				height = ((Icon)items.elementAt(row[1])).height;
			} else {
			    // fallback values
				height = fonts[0].getHeight();
			}

            maxHeight = Math.max(maxHeight, height);
			System.arraycopy(row, 0, records, skiprowIndex, row.length);
			skiprowIndex += row.length;
			if (TYPE_LINE_BREAK == row[0] || TYPE_PAGE_BREAK == row[0]) {
				closeRow = true;
			}
        }
			
		// Insert the height of the still open line and
		// add it (if necessary) to the final height.
		if (recordPos < records.length) {
			// Writes the last line's height, including a line closed by a trailing break. Only an
			// empty layout has no slot here (recordPos 1, length 1).
			records[recordPos] = (short)maxHeight;
			totalHeight += maxHeight;
		}

        // Write the height into the first short.
        records[0] = (short) Math.max(totalHeight, 0);
        
        // update the block
        block.items = itemArray;
        block.records = records;
    }
	
	/**
	 * Adds a break record and starts a new row.
	 *
	 * @param wantPageBreak whether a page break is required
	 */
	private void addBreak(boolean wantPageBreak) {
		// The shared break arrays are added by reference and must never be modified; buildBlock
		// copies them. usedWidth holds the width used on the current row, so a break resets it.
		rows.addElement(wantPageBreak ? PAGE_BREAK : LINE_BREAK);
		usedWidth = 0;
	}

	/**
	 * Writes a text run into rows vector as a token and adds to
	 * usedWidth.
	 *
	 * Run [start; end[  of string identified by 'textIndex' in the items 
	 * vector will be added to the vector rows.
	 *
	 * - textIndex should be the result of a call to addItem.
	 * - start and end are positions into the associated string from the
	 *   items vector.
	 * - style and fontIndex describe the text run to use.
	 */
	private void addRun(short textIndex, 
						int start, int end, 
						byte style, byte fontIndex, 
						int runWidth) {
		// Record layout: type, item index, start, length, font index, style, width. buildBlock
		// reads the font at position 4.
		short[] record = new short[]
			{  TYPE_TEXT_RUN, textIndex, (short)start,
			   (short) (end - start), (short) fontIndex, (short) style, 
			   (short)runWidth };
		
		rows.addElement(record);
		usedWidth += runWidth;
	}
	
    /**
	 * Adds a page break.
	 */
    public void addPageBreak() {
        addBreak(true/*forced*/);
    }
	
	/**
	 * Appends an icon, starting a new row first if it does not fit.
	 *
	 * @param entry the icon to add
	 */
    public void appendItem(Icon entry) {
        short[] record = new short[] { TYPE_ALONE_ICON, addItem(entry) };
		
		// The icon costs its width plus 2 on the row. A break comes first only when that would
		// exceed maxWidth, and an icon wider than the row is still placed.
		int iconWidth = entry.width + 2;
		if (usedWidth + iconWidth > maxWidth) {
			addBreak(false/*forced*/);
		}
		addRecord(record, iconWidth);
    }

    private void addRecord(short[] record, int width) {
		rows.addElement(record);
		usedWidth += width;
    }
    

    /**
	 * Adds a piece of plain text.
	 *
	 * @param text text 
	 * @param style the text style
	 * @param fontIndex index of the font in the font set
	 */
	public void addText(String text, byte style, byte fontIndex) {
		layoutText(text, style, fontIndex, false /*formatOptions*/);
	}
	
	/**
	 * This method is similar to addText, but replaces markup tags
	 * with icons if the markup parser is enabled.
	 */
	public void addFormattedText(String text, byte style, byte fontIndex) {
		layoutText(text, style, fontIndex, true /*formatOptions*/);
	}

	/**
	 * Splits the text into runs fitting the row width, breaking at spaces
	 * where possible, and turns markup tags into icon records.
	 */
	private void layoutText(final String text, final byte style, final byte fontIndex, boolean formatOptions) {
		Font font = fonts[fontIndex];
		final short sid = addItem(text);

		final short originalWidth = maxWidth;
		// Continues on the current row: the width already used by earlier items is subtracted.
		int availableWidth = originalWidth - usedWidth;
		int runWidth = 0; // holds the width of the text run

		// cutPriority is the index after the last space of the run, and runStartWidth is the width
		// of the word since then.
		int tag = -1, runStart = 0, tagsLeft = 100, 
			cutPriority = runStart, runStartWidth = 0;

		MarkupParser parser = MarkupParser.instance;
		formatOptions &= parser.isEnabled();

		for (int i=0, length=text.length(); i<length; i++) {
			char ch = text.charAt(i);
			if ('\n' == ch) {
				// A newline always emits the run before it, even when empty, then a page-break
				// record, since addBreak(true) is used.
				addRun(sid, runStart, i, style, fontIndex, runWidth);
				addBreak(true/*forced*/);
				availableWidth = originalWidth;
				// make sure that we don't cut a word which spans multiple lines
				// ~ 'end' is exclusive, so runStart works.
				cutPriority = runStart = i + 1;
				runStartWidth = runWidth = 0;
				continue;
			}

			tag = formatOptions ? parser.tagAt(text, i) : -1;
			if (-1 != tag) {
				int end = i;
				if (runStart < end) {
					// Add the run before the tag and start a new row
					// if no space is left.
					addRun(sid, runStart, end, style, fontIndex, runWidth);
					if (availableWidth <= 0) {
						addBreak(false/*forced*/);
						availableWidth = originalWidth;
					}
				}

				Icon item = parser.getTag(tag);
				short itemIndex = addItem(item);
				short[] tagRecord = new short[] { TYPE_INCLUSION, itemIndex, (short)tag };
				int tagWidth = item.width;

				availableWidth -= tagWidth;
				// Allocate a new line if the drawn tag overflows.
				if (availableWidth <= 0) {
					addBreak(false/*forced*/);
					availableWidth = originalWidth - tagWidth;
				}
				
				addRecord(tagRecord, tagWidth);
				String tagText = parser.getTagText(tag);
				i += tagText.length() - 1; // skip tag (-1 because i++ implies that)

				// stop looking for tags after 100 of them.
				if (-- tagsLeft == 0) {
					formatOptions = false;
				}
				// the next run starts behind the tag
				cutPriority = runStart = i + 1;
				runStartWidth = 0;
				runWidth = 0;
				continue;
			}

			int cw = font.charWidth(ch);
			runStartWidth += cw;
			runWidth += cw;
			availableWidth -= cw;
			// Because the test is <= 0, the run wraps even when a character exactly fills the row.
			// Example: width 10, chars 2 wide, "ab cdef": at 'd' the run "ab " (10 - 4 = 6) is
			// emitted and "cd" starts a new row with 6 left.
			if (' ' == ch) {
				cutPriority = i + 1;
				runStartWidth = 0;
			} else if (availableWidth <= 0) {
				// force them to go on a new line
				if (runStart < cutPriority) {

					// add the part of the run up to the last space
					// and move the current word to a new row.
					addRun(sid, runStart, cutPriority, style, fontIndex, runWidth - runStartWidth);
					addBreak(false);
					runStart = cutPriority;
					availableWidth = originalWidth - runStartWidth;
					runWidth = runStartWidth;
				} else if (runStartWidth < originalWidth) {
					// the word fits on a new row, so go on there;
					// make sure that we do not add a useless empty row
					if (usedWidth > 0) {
						addBreak(false/*forced*/);
					}
					availableWidth = originalWidth - runStartWidth;
					runWidth = runStartWidth;
				} else {
					// we only have a single word that doesn't fit the row
					// cut it somewhere along its length then

					// add the current run, without the current character, to the current row
					addRun(sid, runStart, i, style, fontIndex, runWidth - cw);
					// start a new row
					addBreak(false/*forced*/);
					// A word wider than a whole row is split before the current character, which
					// starts the new run.
					cutPriority = runStart = i;
					
					// go on 
					availableWidth = originalWidth - cw;
					runStartWidth = cw;
					runWidth = cw;
				}
			}
		}
		
		// Trailing text without a newline stays on the open row.
		if (runStart < text.length()) {
			addRun(sid, runStart, text.length(), style, fontIndex, runWidth);
		}
	}

    /**
     * Repeats the static initializer; keep both in step.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("co");
        PAGE_BREAK = new short[] {TYPE_PAGE_BREAK};
        LINE_BREAK = new short[] {TYPE_LINE_BREAK};
    }

    public static void staticSuperCleaningRoutine() {}
}
