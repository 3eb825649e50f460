/*
 * Builds a form of labeled rows and handles editing them, answering BaseMenu's per-row queries
 * through getItemCount, getItemHeight, isItemSelectable and paintItem. Each add method makes a
 * FormItem with createItem, which lays out its label with TextLayout, and appendItem stores the
 * measured height. Key presses change gauges and choices in place; activateItem opens a Border
 * editor or an EntryListScreen picker, whose results come back through boxClosed and menuAction,
 * this form being their Screen listener. Every edit goes by item id to the optional change
 * listener, and confirm or back goes to the main listener's formDone. The getters look items up by
 * id and return a default when none matches.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class OptionForm extends BaseMenu implements Screen
{
   /**
    * Rows in display order; focusIndex from BaseMenu indexes into this vector.
    */
   private Vector items = new Vector();

   /**
    * The open text editor; boxClosed accepts only this one and clears it afterwards.
    */
   private Border editor;
   /**
    * Picker for the focused choice row; its ids are choice indices.
    */
   private EntryList picker;
   private Font labelFont;
   private Font valueFont;
   private Font[] fonts;
   /**
    * Receives formDone; without it, confirm and back just close the form.
    */
   private Screen listener;
   /**
    * Gets itemChanged with the item's id after each edit.
    */
   private Screen changeListener;

   /**
    * Horizontal inset used for label widths and painting; spacing is the extra height added to
    * each row.
    */
   private int padding = 3;
   private int spacing = 3;

   static
   {
      MultiME.classLoaded("bc");
   }

   public OptionForm(final String title, final String okLabel, final String backLabel, final Screen listener)
   {
      super(LocaleStrings.get(title));
      this.listener = listener;
      fonts = Painter.fonts;
      // Labels use the second font; values and the checkbox and arrow sizes use the first.
      labelFont = fonts[1];
      valueFont = fonts[0];
      
      this.layoutMode = 1;
      setCommands(okLabel, okLabel, backLabel, true);
   }
   
   
   public final void setChangeListener(Screen newL)
   {
      this.changeListener = newL;
   }

   protected final void handleKey(int keycode, int unicode, int type)
   {
      boolean eventDone = false;
      
      // Type 3 skips the in-place edits but still reaches the keycode handling and the base class.
      if (3 != type)
      {
         FormItem item = (FormItem)this.items.elementAt(this.focusIndex);
         if (!item.readOnly)
         {
            // gauge
            if (4 == item.kind)
            {
               int newLevel = item.level;
               
               if (1048586 == unicode)
               {
                  --newLevel;
                  // Gauge levels stay within 0..10; a step at either end still notifies the change
                  // listener.
                  item.level = Math.max(0, Math.min(newLevel, 10));
                  notifyItemChanged(item);
                  eventDone = true;
               }
               else if (1048585 == unicode)
               {
                  ++newLevel;
                  item.level = Math.max(0, Math.min(newLevel, 10));
                  notifyItemChanged(item);
                  eventDone = true;
               }
            }
            // choice
            else if (3 == item.kind)
            {
               if (1048586 == unicode)
               {
                  // Choices wrap: with 3 choices, stepping back from 0 gives (0 - 1 + 3) % 3 = 2.
                  item.selected = (item.selected - 1 + item.choices.length) % item.choices.length;
                  notifyItemChanged(item);
                  eventDone = true;
               }
               else if (1048585 == unicode)
               {
                  item.selected = (item.selected + 1) % item.choices.length;
                  notifyItemChanged(item);
                  eventDone = true;
               }
            }
         }
         
         // Only a consumed key stops here; any other key falls through, read-only rows included.
         if (eventDone)
         {
            return;
         }
      }

      if (1 == type)
      {
         switch (keycode)
         {
         // Keycode 1048576 tells the listener the form is done with true, and 1048577 to 1048579 with
         // false. Without a listener, both close the form.
         case 1048576:
            if (this.listener == null)
            {
               close();
            }
            else
            {
               this.listener.formDone(this, true);
            }
            return;
         case 1048577:
         case 1048578:
         case 1048579:
            if (this.listener == null)
            {
               close();
            }
            else
            {
               this.listener.formDone(this, false);
            }
            return;
         }
      }
      // Keys not handled above, such as focus movement, go to BaseMenu.
      super.handleKey(keycode, unicode, type);
   }
   
   public final void destroy()
   {
      // Clearing the rows also resets the selection to 0.
      this.clearItems();
      this.listener = null;
      this.changeListener = null;
   }

   private FormItem createItem(final int id, final byte kind, final String hint, final String text)
   {
      final FormItem item = new FormItem();
      item.id = id;
      item.kind = kind;
      if (hint != null || text != null)
      {
         // Label text wraps at the screen width less the scrollbar and the padding on both sides.
         int width = ScreenInfo.getWidth() - Event.scrollbarWidth - (this.padding << 1);
         // checkboxes leave room for the box
         if (2 == kind)
         {
            // Checkbox labels lose the width of the box, matching the x shift in paintItem.
            width -= this.getFontHeight() + this.padding;
         }
         final TextLayout layout = new TextLayout(-1, this.fonts, width);
         if (hint != null)
         {
            // The hint goes first, then a break, then the text, all in one label block.
            layout.addText(hint, (byte)1, (byte)1);
            layout.addPageBreak();
         }
         if (text != null)
         {
            layout.addText(text, (byte)1, (byte)0);
         }
         item.label = layout.getBlock();
      }
      return item;
   }

   public final void clearItems()
   {
      // The selection is reset before the rows are removed.
      setSelection(0);
      this.items.removeAllElements();
   }
   
   public static void touch()
   {
      
   }

   public final void addChoice(final int id, final String label, final String serializedChoices, final int index)
   {
      final FormItem item = this.createItem(id, (byte)3, null, LocaleStrings.get(label == null ? " " : label));
      // Choices arrive as one '|'-separated string, and each part is localized.
      item.choices = NumberParser.split(serializedChoices, '|');
      for (int i = 0; i < item.choices.length; ++i)
      {
         item.choices[i] = LocaleStrings.get(item.choices[i]);
      }
      // An index past the end wraps: 5 with 3 choices selects 2.
      item.selected = index % item.choices.length;
      this.appendItem(item);
   }
   
   public final void addGauge(final String label, final int level)
   {
      // Every gauge gets id 67, so getGaugeLevel reads only the first one.
      final FormItem item = this.createItem(67/*GAUGE*/, (byte)4, null, LocaleStrings.get(label == null ? " " : label));
      // Stored in tens: 75 becomes 7, and getGaugeLevel gives back 70.
      item.level = level / 10;
      this.appendItem(item);
   }
   
   public final void addCheckBox(final int id, final String label, final boolean checked)
   {
      final FormItem item = this.createItem(id, (byte)2, null, LocaleStrings.get(label == null ? " " : label));
      item.checked = checked;
      this.appendItem(item);
   }
   
   public final void addText(final String text)
   {
      // A hint without a value; kind 0 rows can't be focused.
      this.appendItem(this.createItem(-1, (byte)0, LocaleStrings.get(text), null));
   }
   
   public final void addLabelValue(final String text, final String text2)
   {
      this.appendItem(this.createItem(-1, (byte)0, LocaleStrings.get(text), text2));
   }
   
   public final void addTitle(final String text)
   {
      this.addLabelValue(null, text);
   }
   
   public final void addNote(final String text)
   {
      // Notes get id 2 and kind 6; activating one only notifies the change listener.
      this.appendItem(this.createItem(2, (byte)6, null, text));
   }
   
   public final void addTextField(final int id, final String label, final String text, final int maxSize, final int constraints)
   {
      final FormItem item = this.createItem(id, (byte)1, null, LocaleStrings.get(label == null ? " " : label));
      final String newText = StringUtil.emptyIfNull(text);
      // The initial text is cut to maxSize: "abcdef" with a maxSize of 4 keeps "abcd".
      item.text = newText.length() > maxSize ? newText.substring(0, maxSize) : newText;
      item.constraints = constraints;
      item.maxSize = maxSize;
      // Only this exact constraints value makes the field read-only; a value with further flags
      // set doesn't match.
      if (131072 == constraints)
      {
         item.readOnly = true;
      }
      this.appendItem(item);
   }
   
   public final void addImage(final Image image)
   {
      final FormItem item = this.createItem(-1, (byte)5, null, null);
      item.image = image;
      this.appendItem(item);
   }
   
   private FormItem findItem(final int id)
   {
      // Stops at the first item with the id; the result is null when none has it.
      int i = 0;
      for (; i < this.items.size(); ++i)
      {
         if (((FormItem)this.items.elementAt(i)).id == id)
         {
            break;
         }
      }
      if (i < this.items.size())
      {
         return (FormItem)this.items.elementAt(i);
      }
      return null;
   }
   
   public final void setStatusText(final String text)
   {
      // Rewrites the label of the row with id 1012 and measures it again, so the row's height
      // follows the new text.
      final FormItem item = this.findItem(1012);
      final byte kind = item.kind;
      if (text != null)
      {
         int width = ScreenInfo.getWidth() - Event.scrollbarWidth;
         if (2 == kind)
         {
            width -= this.getFontHeight();
         }
         final TextLayout layout = new TextLayout(-1, this.fonts, width);
         if (text != null)
         {
            layout.addText(text, (byte)1, (byte)0);
         }
         item.label = layout.getBlock();
      }
      item.height = this.measureItem(item);
      repaint();
   }
   
   private int gaugeValue()
   {
      // A missing gauge makes findItem return null; the resulting exception is caught and 0 is
      // returned.
      try
      {
         final FormItem item = this.findItem(67/*GAUGE*/);
         return item.level;
      }
      catch (final Exception e)
      {
         return 0;
      }
   }
   
   public final int getGaugeLevel()
   {
      return this.gaugeValue() * 10;
   }
   
   public final String getItemText(final int id)
   {
      // Same pattern as the gauge: a missing id ends in a caught exception and the default value.
      try
      {
         final FormItem item = this.findItem(id);
         return item.text;
      }
      catch (final Exception e)
      {
         return null;
      }
   }
   
   public final int getItemSelection(final int id)
   {
      try
      {
         final FormItem item = this.findItem(id);
         return item.selected;
      }
      catch (final Exception e)
      {
         return 0;
      }
   }

   public final String getSelectedChoice()
   {
      try
      {
         // Reads the choice row with id 1.
         return this.findItem(1).choices[this.findItem(1).selected];
      }
      catch (final Exception e)
      {
         return null;
      }
   }
   
   public final boolean isItemChecked(final int id)
   {
      try
      {
         final FormItem item = this.findItem(id);
         return item.checked;
      }
      catch (final Exception e)
      {
         return false;
      }
   }
   
   private void notifyItemChanged(final FormItem item)
   {
      if (this.changeListener != null)
      {
         this.changeListener.itemChanged(item.id);
      }
      repaint();
   }
   
   private int getFontHeight()
   {
      return this.fonts[0].getHeight();
   }
   
   /**
    * Returns the full row height, which is stored in item.height and read back by getItemHeight:
    * label height plus a per-kind extra plus 2. A 14px label on a field with a 12px value font
    * gives 14 + 12 + 3 + 2 = 31.
    */
   private int measureItem(final FormItem item)
   {
      // records[0] of the label block serves as the label's height.
      int h = (item.label == null) ? 0 : item.label.records[0];
      switch (item.kind)
      {
      case 0:
      case 2:
      case 6:
         h += this.spacing;
         break;
      case 1:
      case 3:
         h += this.valueFont.getHeight() + this.spacing;
         break;
      case 4:
         // Gauges add three value-font lines of height for their bars.
         h += Math.max(0, 3 * this.getFontHeight());
         break;
      case 5:
         h += item.image.getHeight() + 2;
         break;
      }
      if ((0 != item.kind) && (5 != item.kind))
      {
         h = Math.max(h, 0);
      }
      return h + 2;
   }
   
   private void appendItem(final FormItem item)
   {
      // The height is measured only here; a later label change needs measureItem again, as
      // setStatusText does.
      item.height = this.measureItem(item);
      this.items.addElement(item);
      repaint();
   }

   protected final int getItemCount()
   {
      return this.items.size();
   }

   protected final int getItemHeight(final int index)
   {
      return (((FormItem)this.items.elementAt(index))).height;
   }
   
   protected final boolean isInRange(final int index)
   {
      // Static text rows of kind 0 count as out of range, as do indexes outside the list.
      return (index >= 0 && this.items.size() > index && ((FormItem)this.items.elementAt(index)).kind != 0);
   }
   
   protected final boolean isItemSelectable(final int index)
   {
      if ((index >= 0) && this.items.size() > index)
      {
         if (((FormItem)this.items.elementAt(index)).kind == 0)
         {
            return false;
         }
         return super.isItemSelectable(index);
      }
      return false;
   }

   /**
    * Runs on the focused row. Field and choice edits finish later through boxClosed and menuAction,
    * which write to whichever row is focused at that time.
    */
   protected final void activateItem()
   {
      final FormItem item = (FormItem)this.items.elementAt(this.focusIndex);
      if (item.readOnly)
      {
         return;
      }
      switch (item.kind)
      {
      case 1:
         // The editor gets the label text, the size limit and the constraints, and reports back
         // through boxClosed.
         this.editor = new Border(item.label.getText(), item.maxSize, item.constraints);
         this.editor.setScreen(this);
         this.editor.setText(item.text);
         this.editor.show();
         return;
      case 2:
         // Falls through, so a toggle notifies the same way a note does.
         item.checked = !item.checked;
      case 6:
         this.notifyItemChanged(item);
         break;
      case 3:
         this.picker = new EntryList();
         for (int i = 0; i < item.choices.length; ++i)
         {
            // Choice ids equal their indices, so the id handed to menuAction is the new index, and
            // setSelected can take the index as an id.
            this.picker.add(item.choices[i], null, i);
         }
         this.picker.setSelected(item.selected);
         this.picker.listener = this;
         (new EntryListScreen(this.picker)).show();
         return;
      }
   }

   public final void boxClosed(final Border tb, final boolean ok)
   {
      // Ignores callbacks from any editor but the current one, and callbacks with ok false.
      if (this.editor != tb || (!ok))
      {
         return;
      }
      final FormItem item = (FormItem)this.items.elementAt(this.focusIndex);
      item.text = editor.getText();
      this.editor = null;
      this.notifyItemChanged(item);
      this.returnToParent();
   }

   public final void menuAction(final EntryListScreen s, final EntryList parent, final int cmd)
   {
      final FormItem item = (FormItem)this.items.elementAt(this.focusIndex);
      // cmd is the picked choice index, because the picker's ids equal the indices.
      item.selected = cmd;
      this.notifyItemChanged(item);
      s.close();
   }

   protected final void paintItem(final Painter g, final int itemIndex, final int offsetTop, final int width, final int height, /*@Unused*/ final int selectedIndex, /*@Unused*/ final int borderSize)
   {
      final FormItem item = (FormItem)this.items.elementAt(itemIndex);
      int h = height;
      // The spacing below the row is excluded from the drawing height.
      h -= this.spacing;
      int x = 2 + this.padding;
      int lw = width - (2 * this.padding);
      int lh = 0;
      if (2 == item.kind)
      {
         final int textHeight = this.getFontHeight();
         final boolean checked = item.checked;
         int boxY = offsetTop;
         int boxX = x;
         // The box side is the font height less 4, rounded down to even: a 14 px font gives 10,
         // and a checked box gets a filled 5 px square inset by 3.
         int boxSize = (this.getFontHeight() - 4) & ~1;
         
         boxX += 2;
         boxY += 2;
         g.setColor((byte)48);
         g.fillRect(boxX + 1, boxY + 1, boxSize - 2, boxSize - 2);
         g.setColor((byte)47);
         g.drawRect(boxX, boxY, boxSize, boxSize);
         if (checked)
         {
            g.setColor((byte)47);
            boxX += 3;
            boxY += 3;
            boxSize -= 5;
            g.fillRect(boxX, boxY, boxSize, boxSize);
         }
         // The label moves right past the box.
         x += textHeight + this.padding;
      }
      if (4 == item.kind)
      {
         // bars of increasing height, the filled ones up to the level
         final int w2 = lw / 11;
         g.setColor((byte)46);
         // Bars scale with the row height left after one label line; bar i is i * h2 / 11 high,
         // and at least 1.
         final int h2 = h - this.labelFont.getHeight();
         for (int i = 0; i < 11; ++i)
         {
            final int hh = Math.max(1, i * h2 / 11);
            g.fillRect(i * w2, offsetTop + h - hh - 1, w2, hh);
         }
         g.setColor((byte)45);
         // Level 7 fills bars 0 through 7, eight bars in all; level 0 still fills the first one.
         for (int i = 0; i < item.level + 1; ++i)
         {
            final int hh = Math.max(1, i * h2 / 11);
            g.fillRect(i * w2, offsetTop + h - hh - 1, w2, hh);
         }
      }
      if (item.label != null)
      {
         item.label.paint(this.fonts, g, x, offsetTop, 0, h);
         // lh is where the value box starts, below the label.
         lh += item.label.records[0];
      }
      if (1 == item.kind || 3 == item.kind)
      {
         // The value box ends 3 px above the row's bottom.
         h -= 3;
         int th = h - lh;
         g.setColor((byte)48);
         g.fillRect(x + 1, offsetTop + lh, lw - 1, th);
         g.setColor((byte)47);
         g.drawRect(x, offsetTop + lh, lw, th);
         String str = (3 == item.kind) ? item.choices[item.selected] : item.text;
         x += this.padding;
         lw -= 2 * this.padding;
         if (!StringUtil.isEmpty(str))
         {
            if (65536 == item.constraints)
            {
               // This constraints value shows a fixed mask in place of the text.
               str = "******";
            }
            g.setColor(item.readOnly ? (byte)46 : (byte)45);
            g.setFont(this.valueFont);
            int tw = lw;
            if (3 == item.kind)
            {
               // Choice text leaves room for the arrow at the right.
               tw -= this.getFontHeight() + this.padding;
            }
            g.drawTextBox(str, x, offsetTop + lh, tw, this.valueFont.getHeight());
         }
         if (3 == item.kind)
         {
            // downward arrow at the right end of the choice box
            g.setColor((byte)46);
            int tx = x + lw - this.getFontHeight();
            g.setColor((byte)47);
            // Forced odd so each line can shrink by 2 down to one pixel: a 14 px font gives 11,
            // drawn as lines of 11, 9, 7, 5, 3 and 1, each one pixel lower and one further right.
            int len = (this.getFontHeight() - 4) | 1;
            final int half = (len + 1) / 2;
            // Starts half the box height down, raised by a third of the arrow's line count.
            int ty = offsetTop + lh + (th / 2 - half / 3);
            tx += 2;
            while (len > 0)
            {
               g.drawLine(tx, ty, tx + len, ty);
               len -= 2;
               ++tx;
               ++ty;
            }
         }
      }
      if (5 == item.kind)
      {
         // The image goes at the label's left edge below any label, with the row's inner width and
         // the image's own height.
         g.drawImage(item.image, x, offsetTop + lh, lw, item.image.getHeight());
      }
   }
   
   public static void staticClinitSuperClone()
   {
      MultiME.classLoaded("bc");
   }

   public static void staticSuperCleaningRoutine()
   {
   }
}
