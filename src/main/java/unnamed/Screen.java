/*
 * Declares the operations a screen must provide: setting background, width and items, refreshing,
 * creating an entry widget, and receiving picker, box, form, menu and item-change callbacks;
 * AbstractScreen implements it but leaves all of these to subclasses.
 */
package unnamed;

public interface Screen {
    public abstract void setBackground(Background bg);
    public abstract void refresh();
    public abstract EntryList createWidget(ContactBook contact);
    public abstract String getName();
    public abstract void setItems(Icon[] icons);
    public abstract void addItems(Icon[] items);
    public abstract int getCount();
    public abstract void choiceMade(Event picker);

    public abstract void boxClosed(Border box, boolean ok);
    public abstract void setWidth(int w);
    public abstract void itemChanged(int id);
    
    public abstract void formDone(OptionForm form, boolean ok);
    public abstract void menuAction(EntryListScreen screen, EntryList entry, int id);
}
