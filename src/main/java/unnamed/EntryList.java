package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Entries addressed by id. The listener receives the chosen id through menuAction.
 */
public final class EntryList
{

   public Vector entries;
   /**
    * Holds the index of the currently selected entry.
    */
   int selectedIndex;
   /**
    * Holds the listener of the menu.
    */
   public Screen listener;

   static
   {
      MultiME.classLoaded("bf");
   }

   public EntryList()
   {
      this.entries = new Vector();
   }

   public final void clear()
   {
      this.entries.removeAllElements();
      this.selectedIndex = 0;
   }

   public final void add(final String text, final Icon icon, final int id)
   {
      this.entries.addElement(new ListEntry(text, icon, id));
   }

   public final void addLocalized(final String localeKey, final Icon icon, final int id)
   {
      this.add(LocaleStrings.get(localeKey), icon, id);
   }
   
   public final void addPlain(final String str, final int id)
   {
      this.add(LocaleStrings.get(str), null, id);
   }
   
   // an entry without text is drawn as a separator
   public final void addSeparator()
   {
      // Added only after at least one entry, so an empty list stays empty.
      if (0 < this.entries.size())
      {
         this.add(null, null, -10001);
      }
   }

   /**
    * A chosen id of -10001 returns to the parent screen. A known id or -10002 goes to the
    * listener, and any other id is ignored. On any exception, the parent is closed, or the top
    * screen when there is no parent.
    */
   public final void onSelect(final EntryListScreen parent, final int cmd)
   {
      try
      {
         if (-10001 == cmd)
         {
            parent.returnToParent();
            return;
         }
         // After a choice the menu closes; a list that the listener shows in it shows it again.
         if (0 <= this.indexOfId(cmd))
         {
            parent.close();
            this.listener.menuAction(parent, this, cmd);
            return;
         }
         if (-10002 == cmd)
         {
            parent.close();
            this.listener.menuAction(parent, this, cmd);
         }
         return;
      }
      catch (final Exception e)
      {
         if (parent != null)
         {
            parent.close();
            return;
         }
         EventDispatcher.getInstance().closeTop();
         return;
      }
   }

   /**
    * Shows the entries with the id selected: in the parent menu when one is given, else in a new
    * one.
    */
   public final void show(final EntryListScreen parent, final int selectedId)
   {
      this.setSelected(selectedId);
      if (parent == null)
      {
         (new EntryListScreen(this)).show();
         return;
      }
      parent.setEntries(this);
      parent.show();
   }

   public final String getText(final int id)
   {
      final int index = this.indexOfId(id);
      return ((-1 == index) ? null : this.getEntry(index).text);
   }

   public final void setSelected(final int id)
   {
      // Takes an id, not an index. An unknown id selects the first entry.
      this.selectedIndex = Math.max(0, this.indexOfId(id));
   }
   
   final ListEntry getEntry(final int index)
   {
      return (ListEntry)this.entries.elementAt(index);
   }

   final int getId(final int index)
   {
      if ((index < 0) || (index >= this.entries.size()))
      {
         // -10000 marks an index outside the list.
         return -10000;
      }
      return getEntry(index).id;
   }
   
   /**
    * The first entry with the id wins. Returns -1 when the id is absent.
    */
   final int indexOfId(final int id)
   {
      final int nItems = this.entries.size();
      
      for (int i = 0; i < nItems; ++i)
      {
         if (this.getEntry(i).id == id)
         {
            return i;
         }
      }
      return -1;
   }

   public static void staticClinitSuperClone()
   {
      MultiME.classLoaded("bf");
   }

   public static void staticSuperCleaningRoutine()
   {
   }
}
