/*
 * Shows an EntryList as a centered popup menu and turns key presses into selection moves or a
 * choice. layout sizes the rows and the frame from the menu font and the entry icons, then calls
 * moveTo so topIndex suits the new row count. paint draws the frame, adds a scrollbar when there
 * are more entries than visible rows, and has paintRows draw the rows starting at topIndex.
 * handleKey moves the selection through moveTo or passes the current id to the list's onSelect
 * through fire. tick scrolls the selected row's text sideways when it is wider than its cell.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import multime.MultiME;

public final class EntryListScreen extends Event
{
   /**
    * The list being shown; every entry, id and the starting selection are read through it, and
    * setEntries swaps it.
    */
   private EntryList source;
   
   
   /**
    * Index of the entry drawn in the first visible row; moveTo keeps the selection inside the
    * visible window.
    */
   private int topIndex;
   private int selectedIndex;
   /**
    * Pixel offset of the selected row's text, advanced by tick; 0 means the text is unscrolled.
    */
   private int textScroll;
   /**
    * Ticks since the selection or the scroll last changed; tick waits for 8 before scrolling
    * starts and for 4 at the end of a pass.
    */
   private int scrollTicks;
   /**
    * Frame position and size in pixels, set by layout; h also limits how many rows visibleRows
    * allows.
    */
   private int originX, originY, w, h;
   private int rowHeight;
   /**
    * Row width without the scrollbar; the scrollbar is drawn right after this width.
    */
   private int cellWidth;
   private int iconWidth;

   static
   {
      MultiME.classLoaded("bg");
   }
   
   // the number of visible rows
   private int visibleRows()
   {
      // Capped by the entry count so a short list gets no empty rows: h 100 with rowHeight 16
      // gives 6, but 4 entries give 4.
      return Math.min(this.h / rowHeight, this.source.entries.size());
   }
   
   
   
   public EntryListScreen(final EntryList source)
   {
      this.source = source;
      this.setCommands("U2", "U2", "60", false);
   }
   
   protected final void onShow()
   {
      // reset selection
      this.selectedIndex = this.source.selectedIndex;
      // Text scrolling starts over each time the menu is shown.
      this.textScroll = 0;
      this.scrollTicks = 0;
   }
   
   
   private static int clamp(int x, final int min, int max)
   {
      return Math.max(min, Math.min(x, max));
   }
   
   /**
    * Recomputes every size from the current entries, so it has to run again after setEntries or
    * after the entries change; refresh does that and repaints.
    */
   protected final void layout()
   {
      this.textScroll = 0;
      this.scrollTicks = 0;
      final Font font = Painter.menuFont;
      // row height and icon width from the font and the icons
      this.rowHeight = font.getHeight();
      int textWidth = 0;
      this.iconWidth = 0;
      for (int i = 0, isz = this.source.entries.size(); i < isz; ++i)
      {
         final ListEntry entry = this.source.getEntry(i);
         // Separators have no text, so they add neither icon size nor text width.
         if (entry.text != null)
         {
            final Icon icon = entry.icon;
            if (icon != null)
            {
               this.rowHeight = Math.max(this.rowHeight, icon.height);
               this.iconWidth = Math.max(this.iconWidth, icon.width);
            }
            textWidth = Math.max(textWidth, font.stringWidth(entry.text));
         }
      }
      // fit the menu to the screen size
      final int w = Math.max((ScreenInfo.getWidth() << 1) / 5, textWidth);
      this.rowHeight = Math.max(this.rowHeight + 1, 0);
      if (this.iconWidth > 0)
      {
         // When any entry has an icon, the icon column is at least as wide as a row is tall.
         this.iconWidth = Math.max(this.iconWidth, this.rowHeight);
      }
      // Adds the icon column and the 2 and 4 pixel margins that paintRows and tick also subtract,
      // then keeps the width between the minimum menu width and the screen width less the
      // scrollbar and 10 pixels.
      this.cellWidth = clamp(w + this.iconWidth + 2 + 4, Event.minMenuWidth, ScreenInfo.getWidth() - (6 + Event.scrollbarWidth + 4));

      final int viewHeight = getViewHeight();
      int viewWidth = ScreenInfo.getWidth();
      // The frame is as tall as all rows but no taller than the view less 10 pixels; h has to be
      // set here because visibleRows on the next line reads it.
      this.h = Math.min(viewHeight - 10, this.rowHeight * this.source.entries.size());
      // The scrollbar width is added only when not every entry fits; the result is kept between a
      // third of the view width and the view width less 14.
      this.w = clamp((this.source.entries.size() > this.visibleRows()) ? this.cellWidth + Event.scrollbarWidth : this.cellWidth, viewWidth / 3, viewWidth - 4 - 10);
      this.originX = (viewWidth - this.w) / 2;
      // Centered across; vertically a third of the free space goes above and two thirds below.
      this.originY = (viewHeight - this.h) / 3;

      // Runs the selection logic again so topIndex suits the new visible row count.
      moveTo(this.selectedIndex);
   }
   
   
   public final void refresh()
   {
      this.layout();
      this.repaint();
   }

   /**
    * Replaces the entries of the current menu
    */
   public final void setEntries(final EntryList newSrc)
   {
      // Only swaps the list: the sizes stay those of the previous list until layout runs, and
      // onShow copies the new list's selection.
      this.source = newSrc;
   }
   
   public final int currentId()
   {
      // Gives -10000 when the selection is outside the list, as with an empty list.
      return this.source.getId(this.selectedIndex);
   }

   protected final void paint(final Painter g)
   {
      final int entryListSz = this.source.entries.size();
      final int vRows = this.visibleRows();
      final boolean paintScrollbar = entryListSz > vRows;
      
      final int windowWidth = this.w;
      final int windowHeight = this.rowHeight * vRows + 1;
      final int currentIndex = this.selectedIndex;
      final int offsetTop = this.originY;
      final int offsetLeft = this.originX;
      
      paintBackground(g);
      g.resetClip();
      g.fillBox(offsetLeft, offsetTop, windowWidth, windowHeight, (byte)29);
      g.drawBox(offsetLeft, offsetTop, windowWidth, windowHeight, (byte)30);
      
      // clip to the frame
      g.setClip(offsetLeft, offsetTop, windowWidth + 1, windowHeight + 1);
      
      if (paintScrollbar)
      {
         final int x = offsetLeft + this.cellWidth;
         final int y = offsetTop;
         final int w = Event.scrollbarWidth + 1;
         final int h = windowHeight;
         // scrollbar
         g.drawScrollbar(x, y, w, h, this.topIndex, vRows, entryListSz, (byte)29, (byte)30);
      }
      
      this.paintRows(g, vRows, offsetTop, offsetLeft, currentIndex, this.rowHeight, cellWidth);
   }
   
   // draws the list entries
   private void paintRows(final Painter g, int rowsLeft, int offsetTop, int offsetLeft, final int selectedIndex, final int rowHeight, final int cellWidth)
   {
      final Font font = Painter.menuFont;
      // Text width leaves out the icon column and the same 2 + 4 pixel margins as layout.
      final int textWidth = cellWidth - (this.iconWidth + 2 + 4);
      int iconOffsetX  = offsetLeft + 2 + this.iconWidth / 2;
      // Icon and text positions are row centers; they move down by rowHeight per row below, while
      // the x positions stay fixed.
      int iconOffsetY  = offsetTop  + 1 + (rowHeight - 1) / 2;
      int cellOffsetX  = offsetLeft + 2 + this.iconWidth + 2;
      int textOffsetY  = offsetTop  + 1 + (rowHeight - 1) / 2 - font.getHeight() / 2;
      
      g.setFont(font);
      int itemIndex = this.topIndex;
      
      for (; rowsLeft > 0; --rowsLeft)
      {
         // Each row is clipped to its own cell, so the focus gradient and the icon stay inside
         // that row.
         g.setClip(offsetLeft, offsetTop, cellWidth + 1, rowHeight + 1);
         if (selectedIndex == itemIndex)
         {
            // focus special colors
            g.setColor((byte)32);
            final int c = Painter.colorOf((byte)32);
            g.fillGradient(c, Painter.adjustColor(c, -32), offsetLeft, offsetTop, cellWidth - 1, rowHeight);
            g.setColor((byte)33);
            g.drawFocusFrame(offsetLeft, offsetTop, cellWidth - 1, rowHeight);
         }
         
         final ListEntry entry = this.source.getEntry(itemIndex);
         g.drawIcon(entry.icon, iconOffsetX, iconOffsetY);
         // Text is clipped to the column right of the icon, so scrolled text stays off the icon.
         g.setClip(cellOffsetX, offsetTop + 1 - 1, textWidth, rowHeight - 1 + 2);
         if (entry.text == null)
         {
            // separator line, across the whole cell
            g.setClip(offsetLeft, offsetTop, cellWidth + 1, rowHeight + 1);
            // px is the vertical middle of the row; the two offset lines give the separator a
            // double stroke.
            int px = offsetTop + rowHeight / 2;

            g.setColor((byte)30);
            g.drawLine(offsetLeft + 2, px, offsetLeft + cellWidth - 4, px);
            g.drawLine(offsetLeft + 3, px + 1, offsetLeft + cellWidth - 3, px + 1);
         }
         else
         {
            // Only the selected row is shifted by textScroll.
            if (selectedIndex == itemIndex)
            {
               g.setColor((byte)34);
               // scroll long texts
               g.drawString(entry.text, cellOffsetX - this.textScroll, textOffsetY, 20);
            }
            else
            {
               g.setColor((byte)31);
               g.drawString(entry.text, cellOffsetX, textOffsetY, 20);
            }
         }
         offsetTop += rowHeight;
         iconOffsetY += rowHeight;
         textOffsetY += rowHeight;
         ++itemIndex;
      }
   }
   
   
   
    private int clampIndex(final int current, final int offset)
    {
        // Adds the offset and pins the result into 0..size-1; for an empty list it gives 0.
        return Math.max(Math.min(current + offset, this.source.entries.size() - 1), 0);
    }
   
   
   
   private void moveTo(final int index)
   {
      // Comparing ids leaves the state untouched for an empty list, where both ids are -10000; the
      // new index is found by indexOfId, which returns the first entry with that id.
      final int newID = this.source.getId(this.clampIndex(index, +0));
      // Only a real change of the selection resets text scrolling.
      if (currentId() != newID)
      {
         this.selectedIndex = this.source.indexOfId(newID);
         this.textScroll = 0;
         this.scrollTicks = 0;
         this.repaint();
      }
      final int itemCount = this.source.entries.size();
      final int rows = this.visibleRows();
      final boolean paintScrollbar = itemCount > rows;
      if (paintScrollbar)
      {
         // Keeps one row of context around the selection. With 10 entries, 4 rows, topIndex 0 and
         // selection 7: the max gives 5, the cap at 10 - 4 = 6 leaves 5, and the cap at 7 - 1 = 6
         // leaves 5, so rows 5 to 8 show with 7 third. Moving back to 3 then caps topIndex at 2.
         this.topIndex = Math.min(Math.min(Math.max(this.topIndex, this.clampIndex(this.selectedIndex, 2 - rows)), this.clampIndex(itemCount, -rows)), this.clampIndex(this.selectedIndex, -1));
      }
      else
      {
         this.topIndex = 0;
      }
      repaint();
   }
   
   protected final void handleKey(final int keycode, final int unicode, final int type)
   {
      // Events of type 3 get no handling; the two unicode cases below work for every other type,
      // and the keycode cases only for type 1.
      if (3 == type)
      {
         return;
      }
      switch (unicode)
      {
      case 1048587:
      case 1048588:
         // cycle through the entries
         {
            final boolean next = 1048588 == unicode;
            final int size = this.source.entries.size();
            // Wraps around: with 5 entries, stepping back from 0 lands on 4. An empty menu has
            // nothing to move to.
            if (0 < size)
            {
               this.moveTo((this.selectedIndex + (next ? 1 : size - 1)) % size);
            }
         }
         return;
      }
      if (1 != type)
      {
         return;
      }
      switch (keycode)
      {
      case 49:
         // go to top
         moveTo(0);
         return;
      case 51:
      case 57:
      {
         // page scroll
         int rows = this.visibleRows();
         // Keycode 51 pages back and 57 forward; moveTo clamps, so paging past either end stops at
         // the first or last entry instead of wrapping.
         if (51 == keycode)
         {
            rows = -rows;
         }
         moveTo(this.selectedIndex + rows);
         return;
      }
      case 55:
         // go to bottom
         moveTo(this.source.entries.size() - 1);
         return;
      case 1048576:
         // fire hands the id to the list, which may close this screen and call its listener.
         fire(this.currentId());
         return;
      case 1048577:
      case 1048578:
      case 1048579:
         this.close();
         return;
      default:
         // Keys that no keycode case matched are tried again by unicode.
         switch (unicode)
         {
         case 1048585:
         case 1048589:
            fire(this.currentId());
            return;
         case 1048586:
            this.close();
            break;
         }
         return;
      }
   }
   
   // passes the chosen id to the list
   private void fire(final int id)
   {
      // An id of -10001, which separators carry, makes the list return to the parent instead of
      // calling the listener.
      this.source.onSelect(this, id);
   }
   
   
   protected final void tick()
   {
      ++this.scrollTicks;
      // Scrolling starts only after 8 idle ticks; once textScroll is nonzero it moves on every
      // tick.
      if ((this.textScroll != 0) || (this.scrollTicks >= 8))
      {
         // calculate dimension
         final String str = this.source.entries.isEmpty() ? null : this.source.getEntry(this.selectedIndex).text;
         // A separator, or an empty menu, has no text, and fits.
         int textWidth = (null == str) ? 0 : Painter.menuFont.stringWidth(str);
         int availWidth = this.cellWidth - (this.iconWidth + 2 + 4);
         if (textWidth <= availWidth)
         {
            return ;
         }
         // With text 200 px wide in a 100 px cell, the scroll runs 10, 20 up to 160, where 160 +
         // 100 passes 250; after 4 more ticks it jumps back to 0, and the 8 tick wait starts
         // again.
         final boolean frameStop = this.textScroll + availWidth > textWidth + 50;
         if (frameStop)
         {
            if (this.scrollTicks < 4)
            {
               return ;
            }
            this.textScroll = 0;
         }
         else
         {
            this.textScroll += 10;
         }
         // Resetting the count here times both the end pause and the next start delay from this
         // step.
         this.scrollTicks = 0;
         this.repaint();
      }
   }

   /**
    * Repeats the registration call made by the static initializer.
    */
   public static void staticClinitSuperClone()
   {
      MultiME.classLoaded("bg");
   }

   public static void staticSuperCleaningRoutine()
   {
   }
   
}
