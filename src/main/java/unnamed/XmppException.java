package unnamed;

/**
 * A failed step of a stream: code 401 a refused login, 0 an ended stream or a cancel.
 */
public final class XmppException extends Exception {
	public final int code;
	public final int detail;

	public XmppException(int code, int detail) {
		super("XMPP error " + code);
		this.code = code;
		this.detail = detail;
	}
}
