package unnamed;

/**
 * Receives the result of an XmppLoginTask.
 */
public interface LoginListener {
	void onResult(int id, Message message);
}
