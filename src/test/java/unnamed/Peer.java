package unnamed;

import java.util.Vector;
import java.util.function.Predicate;

/** A second account on the local server, driven by the test, keeping every stanza it receives. */
final class Peer {
	static final String URL = "socket://127.0.0.1:5222";
	final XmppSession stream = new XmppSession();
	final String name;
	final String jid;
	final Vector<XmlElement> received = new Vector<>();

	/** Registers the name with password "pw" and logs in. */
	Peer(String name) throws Exception {
		Phone.start();
		XmppSession registration = new XmppSession();
		registration.open("localhost", URL);
		registration.receive("<iq type='set' id='r'><query xmlns='jabber:iq:register'><username>" + name
				+ "</username><password>pw</password></query></iq>");
		registration.close();
		this.name = name;
		jid = stream.login(name + "@localhost", "pw", "peer", URL);
		Thread reader = new Thread(() -> {
			try {
				for (;;) {
					received.add(stream.read());
				}
			} catch (Exception e) {
				// the stream ended
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	static String fresh(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	Peer send(String xml) throws Exception {
		stream.send(xml);
		return this;
	}

	/** The first stanza received that matches, waiting up to ten seconds. */
	XmlElement await(Predicate<XmlElement> match) throws Exception {
		for (int i = 0; i < 100; ++i) {
			synchronized (received) {
				for (XmlElement e : received) {
					if (match.test(e)) {
						return e;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no such stanza");
	}

	/** Whether the id's answer is a result. */
	boolean ok(String id) throws Exception {
		return "result".equals(await(e -> id.equals(e.getAttribute("id"))).getAttribute("type"));
	}
}
