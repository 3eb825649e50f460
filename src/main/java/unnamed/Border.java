package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The phone's full-screen text box with OK and Back. Either tells the listener through boxClosed,
 * with true for OK, and returns to the Canvas.
 */
public final class Border extends TextBox implements CommandListener {
	/** What follows a nick inserted into a text. */
	public static String separator = ": ";

	private static final Command OK = new Command("OK", Command.OK, 1);
	private static final Command BACK = new Command("Back", Command.BACK, 1);
	private Screen listener;

	public Border(String title, int max) {
		this(title, max, TextField.ANY);
	}

	public Border(String title, int max, int constraints) {
		super(LocaleStrings.get(title), "", max, constraints & ~TextField.UNEDITABLE);
		addCommand(OK);
		addCommand(BACK);
		setCommandListener(this);
	}

	/** Text longer than the box takes is cut. */
	public void setText(String text) {
		text = StringUtil.emptyIfNull(text);
		setString(text.length() > getMaxSize() ? text.substring(0, getMaxSize()) : text);
	}

	public String getText() {
		return getString();
	}

	public void setScreen(Screen listener) {
		this.listener = listener;
	}

	public void show() {
		EventDispatcher.getInstance().display.setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (null != listener) {
			listener.boxClosed(this, OK == c);
		}
		EventDispatcher.getInstance().showCanvas();
	}

	public static String getSeparator() {
		return separator;
	}
}
