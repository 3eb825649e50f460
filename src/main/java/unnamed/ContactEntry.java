package unnamed;

/**
 * A resource of a contact; for a room, an occupant. flags: 0x30 the role (32 moderator, 16
 * participant, 0 visitor), 0x03 the affiliation icon (0 none, 1 member, 2 admin, 3 owner).
 */
public final class ContactEntry {
	public String name;
	/** The real jid, where the room shows it. */
	public String jid;
	public int flags;
	public int iconIndex;
	public byte status;
	public String message;
	public int priority;
	public String affiliation;
	public String displayName;
}
