package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the dispatcher on its Display and shows the main menu.
 */
public final class Messenger extends MIDlet {
	private MainMenu main;

	protected void startApp() {
		if (null == main) {
			new EventDispatcher(Display.getDisplay(this));
			main = new MainMenu(this);
			main.show();
			main.openMenu();
		}
		EventDispatcher.getInstance().showCanvas();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
