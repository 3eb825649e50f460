package unnamed;

/**
 * public and abstract are implicit for interface methods, so removing them changes nothing.
 */
public interface Screen {
    public abstract void setBackground(Background bg);
    public abstract void refresh();
    public abstract EntryList createWidget(ContactBook contact);
    public abstract String getName();
    public abstract void setItems(Icon[] icons);
    public abstract void addItems(Icon[] items);
    public abstract int getCount();
    public abstract void setListener(Event listener);

    public abstract void setBorder(Border drawer, boolean wantFooters);
    public abstract void setWidth(int w);
    public abstract void setHeight(int h);
    
    public abstract void setFocusable(OptionForm form, boolean focusable);
    public abstract void addLayer(EntryListScreen screen, EntryList entry, int pos);
}
