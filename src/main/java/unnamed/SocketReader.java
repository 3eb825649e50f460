package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

/**
 * Owns the registration form of an XmppLoginTask: shows the server's fields, hands the answer to
 * the task on OK and cancels on Back.
 */
public final class SocketReader extends Event {
	public final OptionForm form;
	private final XmppLoginTask task;
	private final Vector fields = new Vector();
	private String server;

	public SocketReader(XmppLoginTask task) {
		this.task = task;
		form = new OptionForm("Register", "OK", "Back", this);
	}

	/** Shows the fields of the form query, from the server's iq. */
	final void start(XmlElement query, XmlElement iq) {
		server = iq.getAttribute("from");
		for (int i = 0; i < query.getChildCount(); ++i) {
			XmlElement field = query.getChild(i);
			if ("instructions".equals(field.name)) {
				form.addText(field.getText());
			} else if (0 == field.getChildCount()) {
				fields.addElement(field.name);
				form.addTextField(fields.size(), field.name, field.getText(), 64,
						"password".equals(field.name) ? TextField.PASSWORD : TextField.ANY);
			}
		}
		form.show();
	}

	public final void formDone(OptionForm f, boolean ok) {
		if (!ok) {
			task.cancelWait();
			return;
		}
		StringBuffer xml = new StringBuffer("<iq type='set' id='reg").append(MessageIds.nextId());
		if (null != server) {
			xml.append("' to='").append(XmlElement.escape(server));
		}
		xml.append("'><query xmlns='jabber:iq:register'>");
		for (int i = 0; i < fields.size(); ++i) {
			String name = (String) fields.elementAt(i);
			String value = StringUtil.emptyIfNull(form.getItemText(i + 1));
			if ("username".equals(name)) {
				task.setUsername(value);
			} else if ("password".equals(name)) {
				value = StringUtil.trim(value);
				task.setPassword(value);
			}
			xml.append('<').append(name).append('>').append(XmlElement.escape(value)).append("</").append(name).append('>');
		}
		task.setResponse(xml.append("</query></iq>").toString());
	}

	/** Shows the notice; Register can be started again. */
	final void fail(String notice) {
		form.close();
		TextScreen screen = new TextScreen("Register");
		screen.setText(notice);
		screen.show();
	}

	final void stop() {
		task.cancelWait();
		form.close();
	}
}
