package unnamed;

import java.io.InputStream;
import java.util.Vector;

import multime.MultiME;

public final class IniSection {

	public String sectionName;
	public String[] keys;
	public String[] values;

	static {
		MultiME.classLoaded("cs");
	}
	
    public static String readResource(String resName) {
		byte[] contents;
		String content = "";
		InputStream in = null;
		// Any failure, including a missing resource, leaves the result empty. The close below runs
		// even after a failed read.
		try {
			in = MultiME.getResourceAsStream("".getClass(), resName, "cs");
			contents = new byte[in.available()];
			in.read(contents);
			content = StringUtil.fromBytes(contents, contents.length);
		} catch (Exception ex) {
		}
		try {
			in.close();
		} catch (Exception ex) {
		}
		return content;
	}

    /**
	 * Parses the resource pointed by resName and
	 * retuns the corresponding IniSection object.
	 */
	public final IniSection parseResource(String resName) {
		String content = readResource(resName);
		parseSection(content, 0);
		return this;
    }
	
	
	/**
	 * Loads a localized ini file (based on the current locale) and
	 * fills the current IniSection object with the data read.
	 */
	public final IniSection loadLocalized(String name) {
		String locale = LocaleStrings.localeSuffix();
		int posOfExtension = name.lastIndexOf('.');
		// otherwise the IndexOutOfBounds... 
		if (-1 == posOfExtension) posOfExtension = name.length();
		// Example: "menu.ini" with suffix "de" gives "menu.de.ini". A name without a dot, "menu",
		// gives "menu.de".
		String locinffile = name.substring(0, posOfExtension)
			+ "." + locale
			+ name.substring(posOfExtension);
		String content = readResource(locinffile).trim();
		// fall back to the unlocalized file
		if (0 == content.length()) {
			content = readResource(name).trim();
		}
		parseSection(content, 0);
		return this;
    }	

	/**
	 * Every position past the end reads as a newline, so loops running to i <= length close the
	 * last line even without a trailing newline.
	 */
	private static char charAtOrNewline(String s, int i) {
		return (i < s.length()) ? s.charAt(i) : '\n';
	}
 
    /**
	 * Skip a comment...  (i is the index of `;`)
	 */
	private int skipComment(final String s, int i) {
		// Comments are expected to start with two semicolons; otherwise only a warning is printed.
		// Returns the newline's index or the length, so callers subtract 1 and the loop's
		// increment lands on it.
		if (';' != charAtOrNewline(s, i + 1)) {
			MultiME.out.println("Warning! Comment is written in bad style at " + sectionName + ":" + i);		
		}
		// Skip to the end of the line; charAtOrNewline yields a newline past the end.
		for (; i <= s.length(); ++i) {
			if ('\n' == charAtOrNewline(s, i)) {
				break;
			}
		}
		return i;
	}		
	
	private static final int PARSE_SKIPLINE = 5; // skip to the end of the line
	private static final int PARSE_LINESTART = 1; // start of a line
	private static final int PARSE_ESCAPED = 3; // skip next char
	private static final int PARSE_KEY = 2; // the key
	private static final int PARSE_VALUE = 4; // the value
	/**
	 * Assumes the current ini content is stored to 's' and
	 * modifies the keys / values members accordingly. 
	 * Returns the position where parsing stopped.
	 */
	private int parseSection(final String s, int i) {
		char c;
		final int len = s.length();
		Vector vkeys = new Vector();
		Vector vvalues = new Vector();
		int state = PARSE_LINESTART;
		int vpos = i;
		for (; i <= len; ++i) {
			c = charAtOrNewline(s, i);

			switch (state) {
			case PARSE_LINESTART:
				if ('[' == c) {
					// we're in the next section, now.
					keys = toArray(vkeys);
					values = toArray(vvalues);
					// Returns the index before '[', so parseAll's search finds the bracket again.
					return i - 1;
				} else if (' ' == c || '\n' == c || '\r' == c) {
					// skip : spaces, empty lines
					continue;
				} else if (';' == c) {
					// Skip comment
					i = skipComment(s, i) - 1; // go to \n
				} else if ('\\' == c) {
					// A backslash makes the next character part of the key, so an escaped '=' does
					// not end it.
					vpos = i;
					state = PARSE_ESCAPED;
				} else {
					// start of a key
					vpos = i;
					state = PARSE_KEY;
				}

				break;
			case PARSE_KEY:
				if ('=' == c) {
					// store the unescaped key, the value follows.
					vkeys.addElement(unescape(s.substring(vpos, i)));
					state = PARSE_VALUE;
					vpos = i + 1;
				} else if ('\\' == c) {
					state = PARSE_ESCAPED;
				}
				break;
			case PARSE_ESCAPED:
				// Skip the next character
				state = PARSE_KEY;
				break;
			case PARSE_VALUE:
				// A value runs to the end of the line. With CRLF the following '\n' is then
				// skipped as an empty line.
				if ('\n' == c || '\r' == c) {
					vvalues.addElement(unescape(s.substring(vpos, i)));
					state = PARSE_LINESTART;
				}
				break;
			case PARSE_SKIPLINE:
				if ('\n' == c || '\r' == c) {
					state = PARSE_LINESTART;
				}
			}
		}
		
		keys = toArray(vkeys);
		values = toArray(vvalues);

		// At end of input this is length + 1, which ends parseAll's loop.
		return i;
	}

	/**
	 * Parses the ini file pointed by s and fills the sections vector
	 * with IniSection objects.
	 */
	public static void parseAll(final String s, Vector sections) {
		int i = 0;
		IniSection curini = new IniSection();
		char c;

		int section_name_start = i;
		int section_name_end = 0;
		
		try {
			while (i < s.length()) {
				// find the section's beginning
				for (; i <= s.length(); ++i) {
					c = charAtOrNewline(s, i);
					if ('[' == c) {
						section_name_start = i + 1;
						break;
					} else if (';' == c) {
						// skip a comment
						i = curini.skipComment(s, i) - 1; // to \n
					}
				}
				// find the section's end
				for (; i <= s.length(); ++i) {
					if (']' == charAtOrNewline(s, i)) {
						section_name_end = i;
						curini.sectionName = unescape(s.substring(section_name_start, section_name_end));
						i = i + 1;
						break;
					}
				}

				// fill with keys and values.
				i = curini.parseSection(s, i);
				
				// Sections without keys are dropped, and the object is reused so the next header
				// overwrites its name.
				if (!curini.isEmpty()) {
					sections.addElement(curini);
					curini = new IniSection();
				}
			}
			// collect the last ini section.
			if (!curini.isEmpty()) sections.addElement(curini);
		} catch (Exception e) {
			// A malformed file keeps the sections collected before the exception.
			e.printStackTrace();
		}
	}
	
	/**
	 * Trims first, then turns backslash-n into a newline and drops a backslash before any other
	 * character: a\=b becomes a=b, and a double backslash becomes one.
	 */
	private static String unescape(String s) {
		boolean unesc = false;
		s = s.trim();
		
		if (-1 == s.indexOf('\\')) return s;
		StringBuffer buf = new StringBuffer();
		for (int i=0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (unesc && 'n' == c) c = '\n';
			unesc = !unesc && '\\' == c;
			if (!unesc) buf.append(c);
		}
		return buf.toString();
	}

	/** Retrieves the value associated with the field labeled key in the ini file.
	 *
	 * @param key the key
	 * @param name the name of the resource
	 */
	public static String findValue(final String key, final String name) {
		
		int i = 0, 
			start = 0, 
			len, 
			state = 0, 
			value_start = 0;
		char c;
		
		if (StringUtil.isBlank(key)) {
			return null;
		}
		
		String s = readResource(name);
		len = s.length();
		
		do {
			if (i < len) {
				c = s.charAt(i);
			} else {
				c = '\n';
			}
			switch (state) {
			case 0:
				if (';' == c) {
					state = 6;
				} else if ('\n' == c || '\r' == c  || ' ' == c) {
					start = i + 1;
				} else {
					start = i;
					state = 2;
				}
			break;
			case 2:
				if ('=' == c) {
					String ks = s.substring(start, i);
					ks = ks.trim();
					value_start = i + 1;
					if (StringUtil.matchesKey(key, ks)) {
						state = 3;
						
					} else {
						state = 6;
					}
				}
				break;
			case 3:
				if ('\n' == c || '\r' == c) {
					String value = s.substring(value_start, i);
					return value.trim();
				}
				break;
			case 6:
				if ('\n' == c || '\r' == c) {
					state = 0;
				}
			}
			i++;
		} while (i <= len);
		return null;
    }

	private static String[] toArray(Vector vector) {
		String[] array = new String[vector.size()];
		vector.copyInto(array);
		return array;
	}

	private final boolean isEmpty()
	{
		// keys stays null until a parse has run.
		return null == keys || 0 == keys.length;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cs");
	}

	public static void staticSuperCleaningRoutine() {}
}
