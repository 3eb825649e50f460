package unnamed;

/**
 * A field shown on its own screen.
 */
public interface RefreshableField {
	void refresh();
}
