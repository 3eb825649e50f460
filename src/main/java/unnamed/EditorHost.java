package unnamed;

/**
 * The chat that hosts the inline editor.
 */
public interface EditorHost {
	void close();

	void redraw();

	/** The chat's jid. */
	String getKey();

	/** Sends what the editor saves. */
	ChatSession getStore();
}
