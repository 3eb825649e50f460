package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * An XML element read whole from the pull parser: its name, attributes, children and text.
 */
public final class XmlElement {
	public String name;
	private final Hashtable attributes = new Hashtable();
	private final Vector children = new Vector();
	private final StringBuffer text = new StringBuffer();

	/** Reads the element whose start tag the parser is on, up to its end tag. */
	public static XmlElement read(XmlPullParser parser) throws Exception {
		XmlElement e = new XmlElement();
		e.name = parser.getName();
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			e.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		for (int type = parser.next(); XmlPullParser.END_TAG != type; type = parser.next()) {
			if (XmlPullParser.START_TAG == type) {
				e.children.addElement(read(parser));
			} else if (XmlPullParser.TEXT == type) {
				e.text.append(parser.getText());
			} else if (XmlPullParser.END_DOCUMENT == type) {
				throw new XmppException(0, 0);
			}
		}
		return e;
	}

	/** Null out of range. */
	public XmlElement getChild(int index) {
		return (index < children.size()) ? (XmlElement) children.elementAt(index) : null;
	}

	/** The first child of that name, or null. */
	public XmlElement getChild(String childName) {
		for (int i = 0; i < children.size(); ++i) {
			if (getChild(i).name.equals(childName)) {
				return getChild(i);
			}
		}
		return null;
	}

	public int getChildCount() {
		return children.size();
	}

	public String getAttribute(String attribute) {
		return (String) attributes.get(attribute);
	}

	/** The text within the element and its children. */
	public String getText() {
		StringBuffer buf = new StringBuffer(text.toString());
		for (int i = 0; i < children.size(); ++i) {
			buf.append(getChild(i).getText());
		}
		return buf.toString();
	}

	/** The text within the first child of that name, or null. */
	public String getChildText(String childName) {
		XmlElement child = getChild(childName);
		return (null == child) ? null : child.getText();
	}

	/** Escapes text for an attribute or element. */
	public static String escape(String s) {
		s = NumberParser.replace(StringUtil.emptyIfNull(s), "&", "&amp;");
		s = NumberParser.replace(s, "<", "&lt;");
		s = NumberParser.replace(s, ">", "&gt;");
		s = NumberParser.replace(s, "'", "&apos;");
		return NumberParser.replace(s, "\"", "&quot;");
	}
}
