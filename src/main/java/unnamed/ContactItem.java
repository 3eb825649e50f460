/*
 * Models one roster entry whose behaviour follows three flags, isService, hasResource and isRoom,
 * set once from the jid in the constructor. These flags drive visibility, icons, menu contents,
 * drawing and how presence replies are handled. Rooms and resource items keep their own name.
 * newName follows it only while the item is offline, so an online rename that the server rejects
 * with 409 can be rolled back. handleMessage, handleError and handleStatusError react to presence
 * for this item's own name differently from presence for other resources. They update the
 * session's item lists, system messages and the chat roster flag.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Roster item of three kinds, told apart by its jid: service, jid with a '/' resource, or
 * room.
 */
public final class ContactItem
extends Contact
{

    static
    {
        MultiME.classLoaded("by");
    }

    public final void setSelected( boolean selected )
    {
        this.selected = selected;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final void setDescription( String text )
    {
        description = text;
    }

    public final String getDescription()
    {
        return description;
    }

    /**
     * Flag checks run in order and stop early, so each item has at most one of the three flags
     * set.
     */
    public ContactItem( String jid, String displayName )
    {
        super( jid, displayName );
        isService = JidUtil.isService(jid);
        // The service check comes first, so a service never gets the resource or room flag.
        if (isService) return;
        hasResource = -1 != jid.indexOf( '/' );
        if (hasResource)
        {
            // A resource jid is titled resource@localpart: nick@room for an occupant.
            String nick = JidUtil.node( jid, "" );
            setTitle(new StringBuffer().append(nick).append("@").append(JidUtil.localPart(jid)).toString());
        } else
        {
            isRoom = JidUtil.isRoomJid(jid);
            if (isRoom)
            {
                // A room starts with the name "_".
                setName("_");
                // The local part replaces the title only when no separate display name was given.
                if (jid.equals(displayName)) setTitle(JidUtil.localPart(jid));
            }
        }
    }

    public final void onChange(String oldVal, String newVal)
    {
    }

    public final boolean isSpecial()
    {
        return ((hasResource) || (isService));
    }

    public final boolean isGroup()
    {
        return isRoom;
    }

    public final boolean isVisible()
    {
        // Option 132 hides only offline rooms and services; every other item is always
        // visible.
        if ( (!MessageIds.isOptionSet( 132 )) || (
                (!isRoom)&&(!isService) )) return true;
        return isOnline();
    }

    /**
     * Empty names are ignored and the old name stays. newName is updated only while offline, so
     * once online it keeps the last name to roll back to.
     */
    public final void setName( String name )
    {
        if (!StringUtil.isEmpty(name))
        {
            this.name = name;
            if (!isOnline()) this.newName = name;
        }
    }

    /**
     * Rooms and resource items answer with their own name field; every other kind defers to the
     * superclass.
     */
    public final String getName()
    {
        if ((isRoom)||(hasResource)) return name;
        return super.getName();
    }

    final void resetRole()
    {
        sendPresence( (byte)2, "" );
    }

    /**
     * Walks a chain of rooms, each step looking up normalize of "jid/currentName"; the walk
     * stops quietly when a link is missing.
     */
    final void renameContact(
        ChatSession session, String currentName, String name)
    {
        ContactItem proxy = this;
        while ( proxy.isRoom )
        {
            // A room in the chain is renamed only when its last confirmed name equals currentName.
            if ( proxy.newName.equals( currentName ) )
            {
                proxy.setName(name);
                proxy.newName = name;
            }
            proxy = (ContactItem)session.findContact(
                JidUtil.normalize(new StringBuffer()
                .append(proxy.jid).append("/").append(currentName)
                .toString()));
            if (proxy == null) return;
        }
        // The final resource item gets jid "parent/name" and title name@room, then is detached.
        if (proxy.hasResource)
        {
            proxy.jid = new StringBuffer()
                .append(JidUtil.parentOf(proxy.jid))
                .append("/").append(name).toString();
            proxy.setTitle(new StringBuffer()
                .append(name).append("@")
                .append(JidUtil.localPart(proxy.jid)).toString());
            proxy.detach();
        }
    }

    /**
     * When the sender has an entry, its status is appended as "sender: status". A message whose
     * sender equals this item's name also triggers a presence update with statusText and a change
     * notice for this jid.
     */
    final void handleMessage( ChatSession session, String incomingFrom )
    {
        if ( isPending() )
            session.getChat(this)
            .setRoster( shouldShowRoster() );
        ContactEntry entry = findEntry( incomingFrom );
        if (entry != null)
            appendText( session, new StringBuffer().append(incomingFrom)
            .append(": ").append(TextFormatter.format(entry.status)).toString() );
        if ( name.equals( incomingFrom ) )
        {
            sendPresence( (byte)1, statusText );
            session.notifyChange(jid);
        }
    }

    final void handleError(
        ChatSession session, String refTag,
        int errorCode, String reason )
    {
        // Read before any change, so the decision at the end uses the state the error arrived in.
        boolean newEntry = 1 == state;
        if ( 409 == errorCode )
        {
            if ( !StringUtil.isEmpty( reason ) )
                session.addMessage( new SystemMessage(
                    session, 8, jid, reason ) );
            // A 409 after a rename reverts name to newName and stops. For example, name "bob" with
            // newName "al" becomes "al". A 409 without a pending rename falls through like other
            // codes.
            if ( !name.equals( newName ) )
            {
                name = newName;
                return;
            }
        } else
        {
            session.addMessage( new SystemMessage(
                session, 8, jid, reason ) );
        }
        // An error for this item's own name adds the item to the session when state was 1. Every
        // other case goes to handleStatusError with code 0, which adds no code-specific message.
        if ( name.equals( refTag ) )
        {
            if ( newEntry )
                session.addContact( this );
            else handleStatusError(session, refTag, 0, null);
        } else handleStatusError(session, refTag, 0, null);
    }

    /**
     * When key is this item's own name, the item is taken down. The session contact is removed if
     * online, a message is added for codes 301, 307 or 404, all entries get status 0, and every
     * session item whose jid starts with "jid/" is detached before this item is detached and
     * removed. For another key, only codes 301 and 307 raise an alert and notifier alert 9. Both
     * paths then update the roster flag and append "key: " with status 0.
     */
    final void handleStatusError(
        ChatSession session, String key, int errorCode, String reason )
    {
        String id;
        if ( getName().equals( key ) )
        {
            if ( isOnline() ) session.removeContact( jid );
            id = null;
            if ( 301 == errorCode ) id = "44";
            else if ( 307 == errorCode ) id = "54";
            else if ( 404 == errorCode ) id = "R0";
            if (id != null)
            {
                String text = LocaleStrings.get( id );
                // For example, with a reason of "spam" the text becomes "<localized text>
                // (spam).", and without a reason it is just the text plus '.'.
                if ( !StringUtil.isEmpty( reason ) )
                    text = new StringBuffer().append( text )
                    .append( " (" ).append( reason ).append( ")" )
                    .toString();
                text = new StringBuffer().append( text ).append( '.' )
                    .toString();
                session.addMessage( new SystemMessage(
                    session, 8, jid, text ) );
            }
            for (int i = 0; i < entries.size(); ++i)
                ((ContactEntry)entries.elementAt(i)).status = 0;
            String prefix = new StringBuffer().append( jid )
                .append( '/' ).toString();
            Vector bg = session.items;
            for ( int i = bg.size() - 1; i >= 0; --i )
            {
                Background iter = (Background)bg.elementAt(i);
                if (iter.jid.startsWith( prefix ) ) iter.detach();
            }
            detach();
            session.removeItem( this );
        } else
        {
            id = null;
            if      ( 301 == errorCode ) id = "Y3";
            else if ( 307 == errorCode ) id = "Z3";
            if ( id != null )
            {
                String key1 = LocaleStrings.get( id );
                Alert.show(session, jid, new StringBuffer().append(key)
                    .append(" ").append(key1).toString(), reason);
                Notifier.getInstance().alert( 9 );
            }
        }
        if ( isPending() )
            session.getChat( this )
            .setRoster( shouldShowRoster() );
        appendText( session,
            new StringBuffer().append(key).append(": ")
            .append(TextFormatter.format((byte)0)).toString() );
    }

    /**
     * Returns null when no entry exists for s.
     */
    final String lookupAffiliation(String s)
    {
        ContactEntry entry;
        if ( (entry = findEntry( s )) == null) return null;
        return entry.affiliation;
    }

    /**
     * Only rooms and services have an icon key; other items return null.
     */
    public final String getIconKey()
    {
        if (isRoom) return LocaleStrings.get( "m1" );
        else if (isService)
        return LocaleStrings.get( "o1" );
        return null;
    }

    /**
     * Ignored for anything but an online room.
     */
    public final void sendStatus( String text )
    {
        if ( (isRoom)&&(isOnline()) )
            sendPresence( (byte)1, text );
    }

    /**
     * An inactive book gets no entries. Services and rooms get different first entries depending
     * on whether they are online, and that entry is preselected.
     */
    protected final void buildMenu( ContactBook book, EntryList target )
    {
        if (!book.isActive()) return;
        if (isService)
        {
            if (isOnline())
            {
                target.addPlain("M0", 1);
                target.setSelected(1);
            } else
            {
                target.addPlain( "n0", 0 );
                target.addPlain( "H2", 3 );
                target.addPlain( "L3", 4 );
                target.setSelected( 0 );
            }
        }
        if (isRoom)
        {
            if (isOnline())
            {
                target.addPlain( "H1", 1040 );
                target.setSelected( 1040 );
            } else
            {
                target.addPlain( "n0", 6 );
                target.setSelected( 6 );
            }
            target.addPlain( "N1", 1037 );
            target.addPlain( "m2", 8 );
        }
        // Profile entries need an online room whose own entry is shown, or any resource item.
        if ( (isOnline())&&(isRoom)&&(shouldShowRoster()))
            addProfileEntries( target );
        else if (hasResource) addProfileEntries( target );
        if ((hasResource)||(isService))
            target.addPlain( "t1", 1012 );
        // Resource items get the sub-menu entries; all others get the V1 entry.
        if ( hasResource )
            buildSubMenu( book, target );
        else target.addPlain( "V1", 1038 );
        if ( (isOnline())&&(!isService) )
            target.addPlain( "Q3", 1016 );
    }

    /**
     * The role-dependent entries appear only in an active book. The M2 and K2 entries depend only
     * on the book containing this item.
     */
    protected final void buildSubMenu( ContactBook book, EntryList target )
    {
        if ( book.isActive() )
        {
            if ( (isRoom)&&(hasRole()) )
                target.addPlain( "T", 9 );
            if (isService)
            {
                if ( ( 1 < book.members.size() )&&(!hasRole()) )
                    target.addPlain( "62", 1015 );
                if (!isSpecialRole())
                    target.addPlain( "P2", 1004 );
                if (!book.members.isEmpty())
                    target.addPlain( "T", 5 );
                target.addPlain( "L2", 11 );
            }
        }
        if ( book.contains(this) )
        {
            if (!hasResource)
                target.addPlain( "M2", 1009 );
            target.addSeparator();
            target.addPlain( "K2", 1007 );
        }
    }

    /**
     * Falls back to the resource string itself when no entry exists for it.
     */
    public final String lookupDisplayName(String resource)
    {
        ContactEntry xmppResource;
        xmppResource = findEntry( resource );
        if ( null == xmppResource ) return resource;
        return xmppResource.displayName;
    }

    /**
     * Offline items count as shown only without a resource; an online room needs a non-zero
     * priority on its own entry.
     */
    final boolean shouldShowRoster()
    {
        if (isOnline())
        {
            // a room only counts as shown when its own entry has a priority
            if (isRoom)
            {
                ContactEntry own = findEntry( getName() );
                if ( ( own != null)&&(own.priority != 0) ) return true;
                return false;
            }
            return true;
        } else if (!hasResource) return true;
        return false;
    }

    public final void draw( ContactBook book )
    {
        // An offline room opens its menu instead of drawing, and only in an active book.
        if ( (isOnline())||(hasResource)||(isPending()) )
            super.draw( book );
        else if ( (isRoom)&&(book.isActive()) )
            new ChatMenu( book, this ).show( 6 );
    }

    public final boolean canRename()
    {
        return false;
    }

    /**
     * Takes the entry for this item's node from target and puts it first in entries, replacing any
     * existing first entry. A null target or a missing entry detaches this item instead. The
     * copied status and message are then sent as presence.
     */
    public final void copyEntryFrom( ContactItem target )
    {
        String node = JidUtil.node(jid, "");
        ContactEntry source = null;
        if (target != null) source = target.findEntry(node);
        if (source == null)
        {
            detach();
            return;
        }
        if ( entries.isEmpty() )
            entries.addElement( source );
        else entries.setElementAt( source, 0 );
        sendPresence( source.status, source.message );
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("by");
    }

    public static void staticSuperCleaningRoutine()
    {
    }


    private boolean isService;
    private boolean isRoom;
    private String name;
    private boolean hasResource;
    /**
     * Last name that is kept when an online rename fails with 409.
     */
    private String newName;
    private boolean selected;
    private String description;
}
