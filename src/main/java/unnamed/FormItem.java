/*
 * Holds the state of one OptionForm row; kind decides which fields matter: 0 static text, 1 field,
 * 2 checkbox, 3 choice, 4 gauge, 5 image, 6 note, as the add methods set them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

final class FormItem
{
   public int id;
   public LayoutBlock label;
   public boolean readOnly;
   public byte kind;
   /**
    * Holds the row height set by OptionForm.measureItem.
    */
   public int height;
   public int constraints;
   // field/editbox
   public String text;
   /**
    * The longest text the field accepts; addTextField cuts the initial text to it.
    */
   int maxSize;
   // checkbox
   public boolean checked;
   // choice
   public String[] choices;
   public int selected;
   // gauge
   public int level;
   // image
   public Image image;

   static
   {
      MultiME.classLoaded("bd");
   }

   public static void staticClinitSuperClone()
   {
      MultiME.classLoaded("bd");
   }

   public static void staticSuperCleaningRoutine()
   {
   }
}
