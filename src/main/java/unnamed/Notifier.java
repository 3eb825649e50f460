package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * The phone's vibration and sound.
 */
public final class Notifier {
	private static final Notifier instance = new Notifier();

	public static Notifier getInstance() {
		return instance;
	}

	/** Vibrates for kind tenths of a second and plays the warning sound. */
	public void alert(int kind) {
		EventDispatcher d = EventDispatcher.getInstance();
		d.display.vibrate(kind * 100);
		AlertType.WARNING.playSound(d.display);
	}
}
