package unnamed;

/**
 * A result handed to a LoginListener: for a registration, the new account (to: its jid, value:
 * its password).
 */
public final class Message {
	public int type;
	public String to;
	public String value;
	public String text;
	public boolean complete;
}
