package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class ContactCache {
    
    /** Contact records already resolved by their names. */
    public Vector cache = new Vector();
    
    public Vector pending = new Vector();
    
    private ContactBook contactBook;
    private Vector sourceItems;
    public Background[] items;
    private Vector entries;
    
    public ContactCache(ContactBook par) {
        contactBook = par;
        entries = par.groups;
        sourceItems = par.items;
        // The items are copied so that takeItem can clear slots without changing the book's own
        // item list.
        items = new Background[sourceItems.size()];
        sourceItems.copyInto(items);
    }

    /**
     * Detaches the matching item from the copied item collection.
     * If none is available, a new item is created, and returned instead.
     */
    public final Background takeItem(String jid) {
        // taken items are cleared so they are handed out only once
        for (int i = 0; i < items.length; ++i) {
            final Background m = items[i];
            if (null != m) {
                // jid must be non-null, since equals is called on it.
                if (jid.equals(m.getJid())) {
                    items[i] = null;
                    return m;
                }
            }
        }

        // create a new item instance
        return contactBook.createItem(jid, jid);
    }
    
    /**
     * Every element must be a ContactRecord. Searching from the end makes the last record with a
     * duplicate name win.
     */
    private static ContactRecord findByName(final Vector v, final String str) {
        // locate the contact record by its name, searching from the end
        for (int i = v.size() - 1; 0 <= i; --i) {
            final ContactRecord cg = (ContactRecord) v.elementAt(i);
            if (str.equals(cg.name)) {
                return cg;
            }
        }

        return null;
    }

    /** 
     * Resolves the contact record of the given name.
     *
     * @param str name of the record
     *
     * @return the cached or the contact book's record, a newly
     * created one if neither has it, or <code>null</code> for a
     * <code>null</code> name.
     */
    public final ContactRecord resolveEntry(String str) {
        if (null == str) {
            return null;
        }
        
        // first try to find the record within the working cache
        ContactRecord er = findByName(cache, str);
        
        if (null == er) {
            ContactRecord eg = findByName(entries, str);

            if (null == eg) {
                // Caching the created record makes later lookups of the same name return it
                // instead of creating another.
                eg = contactBook.createEntry(str);
            }
            er = eg;

            // save the resolved record into the cache
            cache.addElement(er);
        }

        return er;
    }

    static {MultiME.classLoaded("bq");}
    public static void staticSuperCleaningRoutine(){}
    public static void staticClinitSuperClone(){MultiME.classLoaded("bq");}
}
