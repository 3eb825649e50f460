/*
 * Builds a browsable list of conference rooms and services for one server. setConferenceServer
 * resets the list. For an empty domain it fills the list from the localized services file plus a
 * few default rooms; otherwise it shows a loading notice and asks the connection to browse the
 * server. Each selectable row carries a position that indexes roomEntries, and getSelectedRoom
 * maps the current selection back to a jid through it. The menu from createMenu and the two input
 * boxes feed menuAction and boxClosed. setConnection must be called first, because both the browse
 * call and addDefaultRooms use the connection.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class ConferenceList
extends ChatList
implements Screen
{

    static
    {
        MultiME.classLoaded("cc");
    }

    public ConferenceList()
    {
        super( LocaleStrings.get( "03" ) );
        roomField = new Border( "43", 64 );
        roomField.setScreen( this );
        listField = new Border( "33", 64 );
        listField.setScreen( this );
    }

    public final void setConnection( ChatSession chat )
    {
        connection = chat;
    }

    protected final void showMenu()
    {
        createMenu().show( null, defaultAction );
    }

    /**
     * The first entry depends on the selected jid. A room gets action 0, a user jid gets action 2,
     * and anything else gets action 1, with action 2 also offered for services. defaultAction
     * records which of these showMenu preselects. Actions 3, 4 and 5 are always appended.
     */
    protected final EntryList createMenu()
    {
        EntryList target = new EntryList();
        String roomJid = getSelectedRoom();
        if ( JidUtil.isRoomJid(roomJid) )
        {
            target.addPlain( "13",
                0 );
            defaultAction = 0;
        } else if ( JidUtil.isUserJid(roomJid) )
        {
            target.addPlain( "H2",
                2 );
            defaultAction = 2;
        } else
        {
            target.addPlain( "U2",
                1 );
            if (JidUtil.isService( roomJid ) )
            {
                target.addPlain( "H2",
                    2 );
            }
            defaultAction = 1;
        }
        target.addPlain( "33",
                  3 );
        target.addPlain( "43",
                  4 );
        target.addPlain( "23",
                  5 );
        target.listener = this;
        return target;
    }

    /**
     * A position of -1 marks rows that are not rooms, such as headers and notices; those and
     * out-of-range positions give "". For example, the stored entry "lobby@" with conferenceServer
     * "srv" returns "lobby@srv".
     */
    private String getSelectedRoom()
    {
        int position = getItem( selected ).position;
        if ( -1 != position && position < roomEntries.size() )
        {
            String room = (String)roomEntries.elementAt( position );
            // entries ending in '@' are completed with the current server
            if ( room.endsWith("@") )
                return new StringBuffer().append( room )
                    .append( conferenceServer ).toString();
            return room;
        }
        return "";
    }

    /**
     * Adds a header line naming the current server. When conferenceRoom is true, the header
     * becomes a selectable row at the next index and the server string is stored, so the server
     * itself can be picked; otherwise it gets position -1. Nothing is added while the server is
     * empty.
     */
    private void addRoomItem( boolean conferenceRoom )
    {
        if ( 0 < conferenceServer.length() )
        {
            int dest = conferenceRoom
                ? roomEntries.size() : -1;
            TextLayout text = createLayout( dest );
            text.checkBlock();
            text.addText( conferenceServer,
                (byte)1, (byte)1 );
            text.addText( "\n",
                (byte)1, (byte)0 );
            appendLayout(text);
            if ( -1 != dest )
                roomEntries.addElement( conferenceServer );
        }
    }

    public final void reset()
    {
        super.reset();
        roomEntries.removeAllElements();
        pendingEntries.removeAllElements();
        addRoomItem( false );
    }

    /**
     * Clears the list the same way as reset, except that the header becomes selectable.
     * compactMode is OR-ed in, so once more than 400 rooms are announced it stays on until
     * setConferenceServer clears it, and later addRoom calls draw one line per room.
     */
    public final void setRoomCount( int count )
    {
        super.reset();
        roomEntries.removeAllElements();
        pendingEntries.removeAllElements();
        addRoomItem( true );
        roomCount = count;
        compactMode |= roomCount > 400;
        refreshScreen();
    }

    /**
     * Empty jids are ignored. The layout gets roomEntries.size() before the add on the line that
     * stores the room, so its position equals the index of that jid.
     */
    public final void addRoom( String name, String room )
    {
        if ( StringUtil.isEmpty( room ) ) return;
        TextLayout text = createLayout(roomEntries.size());
        text.checkBlock();
        // During a jid search only the part up to and including '@' is kept, for example
        // "alice@srv" becomes "alice@", and getSelectedRoom later appends the server. A jid
        // without '@' gives indexOf -1 and so the empty string.
        if ( isJidSearch ) room = room.substring( 0,
                                 room.indexOf( '@' ) + 1 );
        // Labels are shortened; in a room only the node is shown.
        String mention = isJidSearch
            ? room
            :    ( JidUtil.isRoomJid(conferenceServer)
               ? JidUtil.node( room, room )
               :    NumberParser.replace(
                        NumberParser.replace( room, "@conference.jabber.ru", "@c.j.ru" ),
                    "@conference.", "@c." ) );
        text.addText( mention,
            (byte)1,
            (compactMode) ? (byte)0 : (byte)1 );
        // Outside compact mode a second line follows with the name, or with the jid when the name
        // is empty.
        if (!compactMode)
        {
            text.addPageBreak();
            text.addText( (StringUtil.isEmpty(name)) ? room : name,
                (byte)1, (byte)0 );
        }
        appendLayout(text);
        roomEntries.addElement( room );
        // The screen is redrawn once every 50 rooms, not after each one.
        if ( 0 == roomEntries.size() % 50 ) refreshScreen();
    }

    public final void refreshList()
    {
        refreshScreen();
    }

    /**
     * The duplicate check compares exact jid strings, so a differently written jid for the same
     * room is added again.
     */
    private void addRoomIfMissing( String name, String room )
    {
        if ( -1 == roomEntries.indexOf(room) )
            addRoom( name, room );
    }

    /**
     * Appends a fixed support room, a blank line, the user's own server and then "conference."
     * plus that server. Each is skipped if already present, and the server comes from
     * connection.jid.
     */
    private void addDefaultRooms()
    {
        addRoomIfMissing( "Support room",
            "support@conference.chat.example" );
        TextLayout title = createLayout(-1);
        title.addText( "\n", (byte)1, (byte)0 );
        appendLayout( title );
        String serverRoom = JidUtil.serverOf(connection.jid);
        addRoomIfMissing( LocaleStrings.get( "72" ),
            serverRoom );
        appendLayout( title );
        addRoomIfMissing(
            new StringBuffer()
                .append(LocaleStrings.get( "u0" ))
                .append( serverRoom ).toString(),
            new StringBuffer()
                .append("conference.")
                .append( serverRoom ).toString() );
    }

    /**
     * Clears roomCount and compactMode and then rebuilds the header, with isJidSearch computed
     * before reset so the header and later rows see it.
     */
    public final void setConferenceServer( String domain )
    {
        domain = JidUtil.normalize(domain);
        roomCount = 0;
        compactMode = false;
        conferenceServer = domain;
        // Jid search applies when the domain has no '@' but "@domain" is a room jid.
        isJidSearch = (-1 == domain.indexOf('@')) && JidUtil.isRoomJid( new StringBuffer().append('@').append(domain).toString() );
        reset();
        if ( 0 == domain.length() )
        {
            loaded = true;
            // Keys are jids and values are their labels; addRoomIfMissing keeps the first
            // occurrence of any duplicate key.
            IniSection list = new IniSection().loadLocalized("/jabber-services.txt");
            boolean defaultServer = true;
            // For example, keys [roomA, srv], where only roomA is a room jid, give roomA, then the
            // default rooms, then srv.
            for ( int i = 0; i < list.keys.length; ++i )
            {
                // Default rooms go before the first key that is no room, or at the end when every
                // key is a room.
                if ( ( defaultServer )&&(!JidUtil.isRoomJid(list.keys[i])) )
                {
                    defaultServer = false;
                    addDefaultRooms();
                }
                addRoomIfMissing( list.values[i], list.keys[i] );
            }
            if (defaultServer) addDefaultRooms();
            refreshScreen();
            return;
        }
        // A room always uses compact mode.
        if (JidUtil.isRoomJid(conferenceServer)) compactMode = true;
        // The loading notice has position -1 and stays until the next reset; setRoomCount, for
        // instance, clears it.
        TextLayout load = createLayout(-1);
        load.addText( LocaleStrings.get("U3"),
            (byte)1, (byte)0 );
        appendLayout( load );
        refreshScreen();
        connection.getConnection().browse( conferenceServer );
    }

    /**
     * Replaces the whole list with the header and the error text, so no room stays selectable.
     */
    final void showError( String text )
    {
        reset();
        TextLayout error = createLayout(-1);
        error.addText( text,
            (byte)1, (byte)0 );
        appendLayout( error );
        refreshScreen();
    }

    /**
     * With no server chosen yet, the default services list is loaded first.
     */
    public final void commitRoom()
    {
        if ( StringUtil.isEmpty(conferenceServer) )
            setConferenceServer("");
        refreshScreen();
    }

    /**
     * The first switch acts only when a room jid is selected. The second switch runs for any
     * selection, so actions 3 to 5 and -10002 also work on header rows.
     */
    public final void menuAction( EntryListScreen dummy, EntryList source, int action )
    {
        String jid = getSelectedRoom();
        if (!StringUtil.isEmpty(jid))
        {
            switch ( action )
            {
                case 0:
                    // The background for the jid is added to the session's list before it is
                    // shown.
                    Background contact = connection.findBackground( jid );
                    connection.addToList( contact );
                    EventDispatcher.getInstance().showContact(contact);
                    break;
                case 1:
                    setConferenceServer( jid );
                    refreshScreen();
                    break;
                case 2:
                    connection.getConnection().addToRoster( jid );
                    break;
            }
        }
        switch ( action )
        {
            case -10002:
                goBack();
                break;
            case 3:
                // Actions 3 and 4 return at once, and the answer comes back later through
                // boxClosed.
                listField.show();
                return;
            case 4:
                roomField.setText( conferenceServer );
                roomField.show();
                return;
            case 5:
                setConferenceServer("");
                refreshScreen();
                return;
            default:
                break;
        }
    }

    /**
     * Boxes closed without commit change nothing.
     */
    public final void boxClosed( Border field, boolean commit )
    {
        if (!commit) return;
        if ( roomField == field )
        {
            setConferenceServer( roomField.getText() );
            refreshScreen();
            return;
        }
        if ( listField == field )
        {
            String domain = listField.getText();
            if (isJidSearch) domain = JidUtil.parentOf(domain);
            // The search starts at the entry after the current one. On a header row the position
            // is -1, so it starts at index 0.
            int index = getItem(selected).position + 1;
            for ( int i = index; i < roomEntries.size(); ++i )
            {
                String jid = (String)roomEntries.elementAt(i);
                // The first stored jid that contains the text wins. Then the visible item with
                // that position is selected, or the first item if none matches. When no jid
                // matches, the selection stays as it was.
                if ( -1 != jid.indexOf(domain) )
                {
                    for ( int j = 0; j < items.size(); ++j )
                        if ( i == getItem(j).position )
                        {
                            setSelected(j);
                            refreshScreen();
                            return;
                        }
                    setSelected(0);
                    refreshScreen();
                    return;
                }
            }
            refreshScreen();
            return;
        }
    }

    /**
     * Repeats the registration done by the static initializer.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("cc");
    }

    public static void staticSuperCleaningRoutine()
    {
    }


    private ChatSession connection;
    /**
     * Jids of the selectable rows, indexed by the position each row carries.
     */
    private Vector roomEntries = new Vector();
    private boolean isJidSearch = false;
    private Vector pendingEntries = new Vector();
    private String conferenceServer;
    /**
     * One-line rows without names; set for rooms and for more than 400 announced entries.
     */
    private boolean compactMode;
    private int roomCount = 0;
    private Border listField;
    private Border roomField;
}
