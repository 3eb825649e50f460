package unnamed;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * One XMPP stream over a MIDP socket: in-band registration, SASL PLAIN login with resource
 * binding, and the requests of a logged-in account.
 */
public final class XmppSession {
	private StreamConnection connection;
	private OutputStream out;
	private Reader reader;
	private XmlPullParser parser;
	private String domain;

	/**
	 * Opens the stream to the domain at url and asks for the registration form; returns the reply.
	 */
	public XmlElement open(String domain, String url) throws Exception {
		connect(domain, url);
		return receive("<iq type='get' id='reg0'><query xmlns='jabber:iq:register'/></iq>");
	}

	private void connect(String domain, String url) throws Exception {
		this.domain = domain;
		connection = (StreamConnection) Connector.open(url);
		out = connection.openOutputStream();
		reader = new InputStreamReader(connection.openInputStream(), "UTF-8");
		startStream();
	}

	private void startStream() throws Exception {
		parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(reader);
		send("<?xml version='1.0'?><stream:stream to='" + XmlElement.escape(domain)
				+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
		while (XmlPullParser.START_TAG != parser.next() || !"stream:stream".equals(parser.getName())) {
			if (XmlPullParser.END_DOCUMENT == parser.getEventType()) {
				throw new XmppException(0, 0);
			}
		}
		// the stream's features
		read();
	}

	/** Sends the stanza and returns the next one. */
	public XmlElement receive(String xml) throws Exception {
		send(xml);
		return read();
	}

	public synchronized void send(String xml) throws Exception {
		out.write(xml.getBytes("UTF-8"));
		out.flush();
	}

	/** The next stanza; an ended stream throws. */
	public XmlElement read() throws Exception {
		int type = parser.next();
		while (XmlPullParser.START_TAG != type) {
			if (XmlPullParser.END_TAG == type || XmlPullParser.END_DOCUMENT == type) {
				throw new XmppException(0, 0);
			}
			type = parser.next();
		}
		return XmlElement.read(parser);
	}

	public void close() throws Exception {
		try {
			send("</stream:stream>");
		} finally {
			connection.close();
		}
	}

	/** A notice for an error stanza's text. */
	public static String errorText(String text) {
		return StringUtil.isBlank(text) ? "The server refused the request." : text.trim();
	}

	/**
	 * Logs in to the jid's server at url with SASL PLAIN and binds the resource; returns the
	 * bound jid. A refused password throws XmppException 401.
	 */
	public String login(String jid, String password, String resource, String url) throws Exception {
		connect(JidUtil.serverOf(jid), url);
		String plain = "\0" + JidUtil.localPart(jid) + "\0" + password;
		XmlElement reply = receive("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
				+ base64(plain.getBytes("UTF-8")) + "</auth>");
		if (!"success".equals(reply.name)) {
			throw new XmppException(401, 0);
		}
		startStream();
		reply = receive("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>"
				+ XmlElement.escape(resource) + "</resource></bind></iq>");
		return reply.getChild(0).getChildText("jid");
	}

	/** Sets the role of the occupant with that nick. */
	public void setRole(String room, String nick, String role) {
		admin(room, "nick", nick, "role", role);
	}

	/** Sets the affiliation of the occupant with that real jid. */
	public void setAffiliation(String room, String realJid, String affiliation) {
		admin(room, "jid", JidUtil.parentOf(realJid), "affiliation", affiliation);
	}

	private void admin(String room, String key, String value, String attribute, String level) {
		request("<iq type='set' id='admin" + MessageIds.nextId() + "' to='" + XmlElement.escape(room)
				+ "'><query xmlns='http://jabber.org/protocol/muc#admin'><item " + key + "='" + XmlElement.escape(value)
				+ "' " + attribute + "='" + level + "'/></query></iq>");
	}

	/** Asks the server for its items; the answer goes to the open service browser. */
	public void browse(String server) {
		request("<iq type='get' id='disco" + MessageIds.nextId() + "' to='" + XmlElement.escape(server)
				+ "'><query xmlns='http://jabber.org/protocol/disco#items'/></iq>");
	}

	/** Adds the jid to the contact list on the server. */
	public void addToRoster(String jid) {
		request("<iq type='set' id='roster" + MessageIds.nextId() + "'><query xmlns='jabber:iq:roster'><item jid='"
				+ XmlElement.escape(jid) + "'/></query></iq>");
	}

	/** Sends without waiting; a broken stream shows when the reader ends. */
	public void request(String xml) {
		try {
			send(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private static String base64(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xFF) << 16;
			n |= (i + 1 < data.length) ? (data[i + 1] & 0xFF) << 8 : 0;
			n |= (i + 2 < data.length) ? (data[i + 2] & 0xFF) : 0;
			buf.append(BASE64.charAt(n >> 18)).append(BASE64.charAt((n >> 12) & 63));
			buf.append((i + 1 < data.length) ? BASE64.charAt((n >> 6) & 63) : '=');
			buf.append((i + 2 < data.length) ? BASE64.charAt(n & 63) : '=');
		}
		return buf.toString();
	}
}
