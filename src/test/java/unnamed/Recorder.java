package unnamed;

import java.util.Vector;

/** Listens as the program's screens do and keeps what it was told. */
final class Recorder extends Event {
	final Vector calls = new Vector();

	public void addLayer(EntryListScreen screen, EntryList entry, int id) {
		calls.addElement("choose " + id);
	}

	public void setFocusable(OptionForm form, boolean ok) {
		calls.addElement(ok ? "ok" : "cancel");
	}

	public void setHeight(int id) {
		calls.addElement("changed " + id);
	}

	public void setBorder(Border border, boolean ok) {
		calls.addElement((ok ? "text ok " : "text back ") + border.getText());
	}
}
