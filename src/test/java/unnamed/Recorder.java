package unnamed;

import java.util.Vector;

/** Listens as the program's screens do and keeps what it was told. */
final class Recorder extends Event {
	final Vector calls = new Vector();

	public void menuAction(EntryListScreen screen, EntryList entry, int id) {
		calls.addElement("choose " + id);
	}

	public void formDone(OptionForm form, boolean ok) {
		calls.addElement(ok ? "ok" : "cancel");
	}

	public void itemChanged(int id) {
		calls.addElement("changed " + id);
	}

	public void boxClosed(Border border, boolean ok) {
		calls.addElement((ok ? "text ok " : "text back ") + border.getText());
	}
}
