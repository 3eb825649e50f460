/*
 * Holds one EntryList row: its text, an optional icon and its id; a null text makes
 * EntryListScreen draw a separator line instead of a label.
 */
package unnamed;

import multime.MultiME;

final class ListEntry
{
   public String text;
   public Icon icon;
   public int id;

   static
   {
      MultiME.classLoaded("be");
   }

   public ListEntry(final String text, final Icon icon, final int id)
   {
      this.text = text;
      this.icon = icon;
      this.id = id;
   }

   public static void staticClinitSuperClone()
   {
      MultiME.classLoaded("be");
   }

   public static void staticSuperCleaningRoutine()
   {
   }
}
