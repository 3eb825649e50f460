package unnamed;

/**
 * The chat in front: its contact and its input.
 */
public final class AppState {
	public Background room;
	public Border input;
}
