package unnamed;

import multime.MultiME;

/**
 * Conversation screen for one item of a session; initialize must run before the session or item
 * fields are read.
 */
public final class ChatScreen extends TextScreen implements Screen {
    
    private ContactBook session;
    private Background item;
    
    public final void menuAction(EntryListScreen edt, EntryList menu, int cmd) {
        switch (cmd) {
            case 1:
            case 2:
                // Commands 1 and 2 share this branch; 2 turns auto scroll on and 1 turns it off.
                setAutoScroll(2 == cmd);
                refreshScreen();
                break;
                
            case 4:
                final TextScreen selEdit = new TextScreen("");
                selEdit.setText(getSelectedText());
                selEdit.show();
                break;
                
            case -10002:
                goBack();
                refreshScreen();
                break;
                
            default:
                break;
        }
    }
    
    public final void printMessage(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            // The post-increment gives each printed line the next layout index; empty messages add
            // no line.
            TextLayout r = createLayout(lineCount++);
            r.addText(msg, (byte) 4, (byte) 0);
            appendLayout(r);
        }
    }
    
    public final void showSessionInfo() {
        // add information about the session into the conversation window
        Icon ico;
        // Index -1 takes a header layout without advancing lineCount.
        final TextLayout r = createLayout(-1);
        r.addText(LocaleStrings.get("g3") + "\n", (byte) 1, (byte) 1);
        appendLayout(r);
        
        final byte sta = item.getStatus();
        ico = session.statusIcons.getIcon(sta);
        printLine(ico, TextFormatter.format(sta));
    }

    public final void showCurrentRow() {
        // show the current session's status
        final IconTable statusIcons = session.iconTable;
        final int ix = item.getIndex();
        printLine(statusIcons.getImage(ix), statusIcons.getName(ix));
    }

    protected final EntryList createMenu() {
        // create the top-level commands' menu
        final EntryList menu = new EntryList();
        menu.addPlain("r0", 1);
        menu.addPlain("s0", 2);
        
        // The g1 entry needs at least two items and a selected text that NumberParser accepts.
        if (1 < getItemCount()) {
            // offer this entry only when the selected text qualifies for it
            if (NumberParser.isCommand(getSelectedText())) {
                menu.addPlain("g1", 4);
            }
        }

        menu.listener = this;
        return menu;
    }

    public ChatScreen() {
        super(null);
    }

    /**
     * Sets up the screen for the given session and item.
     */
    public final void initialize(ContactBook par, Background row) {
        session = par;
        item = row;

        mode = 1;
        active = true;
        
        // update screen's caption
        refreshScreen();
        setTitle(item.getTitle());
        
        // add information about the session into the conversation window
        Icon ico;
        TextLayout r = createLayout(-1);
        r.addText(LocaleStrings.get("T1") + "\n", (byte) 1, (byte) 1);
        appendLayout(r);

        ico = par.getIcon();
        printLine(ico, item.getJid());
    }

    public final void close() {
        // clear the content before dismissing the screen
        reset();
        
        super.dismiss();
    }

    /**
     * Prints a line into the conversation window,
     * with an optional icon in front of the text.
     */
    private void printLine(Icon ico, String str) {
        // Empty text prints nothing, not even the icon; a null icon prints the text alone.
        if (!StringUtil.isEmpty(str)) {
            final TextLayout r = createLayout(lineCount++);
            if (null != ico) {
                r.appendItem(ico);
            }
            r.addText(str, (byte) 1, (byte) 0);
            appendLayout(r);
        }
    }

    static {MultiME.classLoaded("bp");}
    /**
     * Nothing static to release; the paired routine only re-announces the load.
     */
    public static void staticSuperCleaningRoutine(){}
    public static void staticClinitSuperClone(){MultiME.classLoaded("bp");}
}
