package unnamed;

/**
 * A group of the contact list.
 */
public final class ContactRecord {
	public final String name;

	public ContactRecord(String name) {
		this.name = name;
	}
}
