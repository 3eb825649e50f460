/*
 * Gives the screen width and height from the event dispatcher, or 176 for each when no dispatcher
 * instance exists.
 */
package unnamed;

/**
 * The size of the phone's screen.
 */
public final class ScreenInfo {

	public static int getWidth() {
		EventDispatcher d = EventDispatcher.getInstance();
		return (null == d) ? 176 : d.getWidth();
	}

	public static int getHeight() {
		EventDispatcher d = EventDispatcher.getInstance();
		return (null == d) ? 176 : d.getHeight();
	}
}
