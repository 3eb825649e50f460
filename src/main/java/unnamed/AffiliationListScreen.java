/*
 * Lists a chat room's occupants under up to three headings, grouped by role bits (flags & 0x30
 * equal to 32, then 16, then 0), and turns menu picks, selection and shortcuts into commands on
 * the selected nick. reload rebuilds the shared rows vector from room.entries. getRowHeight and
 * paintItem tell heading strings from ContactEntry rows by their type. Every command code goes
 * through runCommand. Moderation codes 5 to 12 send role or affiliation changes over the session's
 * connection and then call reload.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * <p>This screen lists the chat room occupants,
 * grouped by their privilege.</p>
 * 
 * 
 */
public final class AffiliationListScreen extends BaseListScreen implements Screen {

    private ChatSession controller;
    private ContactItem room;
    /**
     * The own nick's role bits (flags & 0x30). They are read once in the constructor, and
     * only 32 unlocks the moderation entries.
     */
    private int roleBits;
    
    /** Row objects associated with the entries on the given list */
    private Vector rows = new Vector();

    /**
     * Forwards every menu code to runCommand, including -10002 for going back.
     */
    public final void menuAction(EntryListScreen edt, EntryList menu, int cmd) {
        runCommand(cmd);
    }

    protected final int getRowCount() {
        return rows.size();
    }

    /**
     * Returns null for an out-of-range index or a heading row, so menus and commands do nothing
     * when a heading is selected.
     */
    private final String getSelectedNick() {
        final int index = selectedIndex;
        if ((0 <= index) && (rows.size() > index)) {
            final Object row = rows.elementAt(index);
            if (row instanceof ContactEntry) {
                return ((ContactEntry) row).name;
            }
        }
        return null;
    }

    /**
     * Scans the room entries in a line for an exact name match. It returns 0 for an empty name or
     * no match, so an unknown nick is treated like the group with no role bits. Example: flags
     * 0x23 give 0x23 & 0x30 = 32.
     */
    private final int getRoleBits(String str) {
        ContactEntry ce;
        if (!StringUtil.isEmpty(str)) {
            final Vector v = room.entries;
            final int len = v.size();
            for (int i = 0; i < len; ++i) {
                ce = (ContactEntry) v.elementAt(i);
                if (str.equals(ce.name)) {
                    return ce.flags & 0x30;
                }
            }
        }
        return 0;
    }

    protected final void handleSelect() {
        if (room.shouldShowRoster()) {
            /** Hand the selected nick to the room's chat */
            runCommand(0);
        }
    }

    protected final void handleKey(int key, int unicode, int type) {
        if (0 != Navigator.getShortcut(key)) {
            /** Let a shortcut act on the selected occupant first */
            final String selName = getSelectedNick();
            // With no selected nick, the shortcut is still offered to Navigator, with a null
            // target.
            final Background target = (null == selName) ? null : findContact(selName);
            // A shortcut that Navigator does not consume falls through to the base key handling.
            if (Navigator.handleShortcut(controller, target, key, unicode)) {
                return;
            }
        }
        super.handleKey(key, unicode, type);
    }

    protected final EntryList createMenu() {
        final EntryList menu = new EntryList();
        menu.listener = this;

        final String selName = getSelectedNick();
        // A heading row or an empty list yields an empty menu with only the listener set.
        if (null == selName) {
            return menu;
        }

        // Code 0 is offered only when the roster is shown, which matches the check in
        // handleSelect.
        if (room.shouldShowRoster()) {
            menu.addPlain("O2", 0);
        }
        menu.addPlain("64", 1);
        menu.addPlain("t1", 2);
        menu.addPlain("Q3", 3);
        menu.addPlain("r0", 4);

        // Moderation entries appear only when the own nick's role bits are exactly 32.
        if (32 == roleBits) {
            // An occupant with nonzero role bits gets the affiliation codes 9 to 12 and code 7
            // (role visitor). One with bits 0 gets code 8 (role participant) instead.
            if (0 != getRoleBits(selName)) {
                menu.addSeparator();

                menu.addPlain("m", 11);
                menu.addPlain("n", 10);
                menu.addPlain("o", 9);
                menu.addPlain("p", 12);

                menu.addPlain("84", 7);
            } else {
                menu.addSeparator();

                menu.addPlain("74", 8);
            }

            // Codes 5 (role none) and 6 (affiliation outcast) are added in both branches.
            menu.addPlain("94", 5);
            menu.addPlain("a4", 6);
        }

        return menu;
    }

    protected final int getRowHeight(int ix) {
        final Object r = rows.elementAt(ix);
        if (r instanceof ContactEntry) {
            /** Apply directly the height of the icon on the painter */
            final ContactEntry ce = (ContactEntry) r;
            // An occupant row is at least the first font's height plus one, raised to the status
            // icon's height when that icon exists.
            int h = fonts[0].getHeight() + 1;
            final Icon ico = controller.statusIcons.getIcon(ce.iconIndex);
            if (null != ico) {
                h = Math.max(h, ico.height);
            }
            return Math.max(h, 0);
        }
        // Heading rows are sized by the second font.
        return fonts[1].getHeight() + 1;
    }

    protected final void paintItem(Painter g, final int row, int x, int y,
            int width, final int height, final int state) {
        g.setMode((byte) 1);

        final Object item = rows.elementAt(row);
        if (item instanceof ContactEntry) {
            final ContactEntry ce = (ContactEntry) item;
            final String text = ce.name;
            g.setFont(fonts[0]);

            // The shared two-slot array is overwritten on each call: slot 0 holds the status icon,
            // and slot 1 holds the privilege icon chosen by the low two flag bits.
            final Icon[] ico = iconSlots;
            ico[0] = controller.statusIcons.getIcon(ce.iconIndex);
            ico[1] = icons.getIcon(ce.flags & 0x03);
            g.drawIcons(ico, text, textSlots, 2, x, y, width);
        } else {
            g.setFont(fonts[1]);

            // Any row that is not a ContactEntry is a heading string added by addGroup.
            final String key = (String) item;
            g.drawString(key, 2, x, y, width);
        }
    }

    private Background findContact(final String selName) {
        // Builds the occupant's room jid as room/nick, normalizes it, and lets the session create
        // the item.
        final String jid = JidUtil.normalize(room.getJid() + "/" + selName);
        return controller.createItem(jid);
    }

    private void setRole(String nick, String role) {
        controller.getConnection().setRole(room.getJid(), nick, role);
    }

    private void setAffiliation(String selName, String affiliation) {
        final ContactEntry ce = room.findEntry(selName);
        // An affiliation change needs the occupant's real jid; without it nothing is sent.
        if ((null != ce) && (null != ce.jid)) {
            controller.getConnection().setAffiliation(room.getJid(), ce.jid, affiliation);
        }
    }

    private void runCommand(int cmd) {
        // Back is handled before the selection check, so it works even when no occupant is
        // selected.
        if (-10002 == cmd) {
            goBack();
            return;
        }

        final String selName = getSelectedNick();
        if (null == selName) {
            return;
        }

        switch (cmd) {
            case 0: {
                /** Append the nick to the input when it belongs to this room,
                 * else pass it to the room's chat */
                final AppState state = EventDispatcher.getInstance().getState();
                final Border ef;

                final String value;
                // The nick goes into the shared input only when the app's current room is this
                // room and the input already has text; otherwise the else branch runs.
                if ((room == state.room) && !StringUtil.isEmpty(value = (ef = state.input).getText())) {
                    String separator = Border.getSeparator();
                    final String str;
                    if (!value.endsWith(separator)) {
                        str = (1 != separator.length())
                                ? value + (value.endsWith(" ") ? " " : separator) : value + separator;
                    } else {
                        str = value;
                    }

                    final String content = str.endsWith("," + separator)
                            ? str + selName + "," + separator
                            : str + selName + separator;
                    ef.setText(content);
                    /** Refresh the edit box so the new text shows */
                    ef.show();
                } else {
                    // In the else case, the room's chat text is set to the nick alone.
                    controller.getChat(room).setText(selName);
                }
                break;
            }

            case 1: {
                // Reuses a known contact for room/nick, or creates and registers one, before
                // drawing it.
                final String jid = JidUtil.normalize(room.getJid() + "/" + selName);
                ContactItem item = (ContactItem) controller.findContact(jid);
                if (null == item) {
                    item = (ContactItem) controller.createItem(jid);
                    controller.addItem(item);
                }
                item.draw(controller);
                break;
            }

            case 2:
                controller.openChat(findContact(selName));
                break;

            case 3:
                controller.removeContact(findContact(selName));
                break;

            case 4:
                // Adds the nick to the nicks collection and repaints. Rows are not rebuilt.
                Navigator.addNick(nicks, selName);
                refreshScreen();
                break;

            case 5:
                // Each moderation case sends the change and rebuilds rows from room.entries. Codes
                // 5 to 8 also repaint, while codes 9 to 12 only reload.
                setRole(selName, "none");
                reload();
                refreshScreen();
                break;

            case 6:
                setAffiliation(selName, "outcast");
                reload();
                refreshScreen();
                break;

            case 7:
                setRole(selName, "visitor");
                reload();
                refreshScreen();
                break;

            case 8:
                setRole(selName, "participant");
                reload();
                refreshScreen();
                break;

            case 9:
                setAffiliation(selName, "member");
                reload();
                break;

            case 10:
                setRole(selName, "moderator");
                reload();
                break;

            case 11:
                setAffiliation(selName, "admin");
                reload();
                break;

            case 12:
                setAffiliation(selName, "none");
                reload();
                break;

            default:
                break;
        }
    }

    private void addGroup(final String str, byte value) {
        boolean added = false;

        // The heading is appended before the scan so it sits above its entries. It is taken off
        // again if no entry matched, so empty groups show no heading.
        rows.addElement(LocaleStrings.get(str));
        final Vector v = room.entries;
        /** Add all entries matching the given value */
        for (int i = 0; i < v.size(); ++i) {
            final ContactEntry ce = (ContactEntry) v.elementAt(i);
            // Entries whose bits match none of 32, 16 or 0 (such as 48) fall into no group.
            if (value == ((ce.flags) & 0x30)) {
                rows.addElement(ce);
                added = true;
            }
        }

        if (!added) {
            /** Remove the group from the list */
            rows.removeElementAt(rows.size() - 1);
        }
    }

    private void reload() {
        active = true;
        // The old index is restored by number, not by occupant, so after a regrouping it may point
        // at a different row.
        final int selected = selectedIndex;
        rows.removeAllElements();

        /** Add all occupants into the list box, grouped by privilege */
        addGroup("P1", (byte) 32);
        // Groups are built in the fixed order 32, 16, 0, which also sets the order of the headings
        // on screen.
        addGroup("Q1", (byte) 16);
        addGroup("R1", (byte) 0);

        setSelected(selected);
        layout();
    }

    public AffiliationListScreen(ChatSession session, ContactItem r) {
        super(r.getTitle());

        controller = session;
        room = r;
        // The own role bits are read once, before the first reload. Later role changes do not
        // alter the menu's moderation entries for this screen.
        roleBits = getRoleBits(room.getNick());

        reload();
    }
    
    /** <p>Caches the array of icons labling occupants' privilege.</p> */
    private static IconSet icons;
    /**
     * Reused by paintItem: the status icon and the privilege icon passed to drawIcons.
     */
    private final Icon[] iconSlots = new Icon[2];
    private final Icon[] textSlots = new Icon[1];

    static {MultiME.classLoaded("bs");
        // The privilege icon set is shared by all instances, and paintItem needs it loaded.
        icons = IconSet.load("/jabber-affiliations.png");}
    /**
     * Drops the shared icon set. staticClinitSuperClone below repeats the static initializer's
     * loading.
     */
    public static void staticSuperCleaningRoutine(){icons = null;}
    public static void staticClinitSuperClone(){MultiME.classLoaded("bs");
        icons = IconSet.load("/jabber-affiliations.png");}
}
