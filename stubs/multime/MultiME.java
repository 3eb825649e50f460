/*
 * Stand-in for the MultiME library, which no package registry serves. It holds only what the
 * messenger calls: the class-load announcements, resource loading and the log stream.
 */
package multime;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

public final class MultiME {
	/** The log stream. */
	public static PrintStream out = System.out;

	/** Tags of the classes loaded so far, in load order. */
	public static final Vector loaded = new Vector();

	public static void classLoaded(String tag) {
		loaded.addElement(tag);
	}

	/** The MIDlet's resource of that name, or null when there is none. */
	public static InputStream getResourceAsStream(Class owner, String name, String tag) {
		return MultiME.class.getResourceAsStream(name);
	}
}
