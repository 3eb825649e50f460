/*
 * A system notice built from a kind code, a value that Message2 stores as its textual sender, and
 * optional details kept as a note. The timestamp comes from NumberParser.timestamp(false).
 * getBodyText wraps getPrimaryText in a localized header for kinds 1, 2, 3 and 7, gives kind 9 as
 * "* note", and gives any other kind as the bare note. getIcon picks the icon from the kind.
 */
package unnamed;

import multime.MultiME;

public final class SystemMessage extends Message2 {
   // <editor-fold defaultstate="collapsed" desc=" Runtime Fields & Methods ">
  private int kind;
  private String note;

  static {
    MultiME.classLoaded("x");
  }

  public SystemMessage(ContactBook book, int kind, String value, String details) {
    super(NumberParser.timestamp(false), book, value);

    this.kind = kind;

    // Null or empty details become "", so the body code can append without null checks.
    this.note = (StringUtil.isEmpty(details)) ? "" : details;
  }

  @Override
  public final String getCachedText() {
    // Every notice shows one localized title, which replaces the per-contact lookup in Message2.
    return LocaleStrings.get("z3");
  }

  public final int getKind() {
    return kind;
  }

  @Override
  public final String getBodyText() {
    String header = "";

    if (9 == kind) {
      return "* " + note;
    }

    if (1 == kind) {
        header = LocaleStrings.get("34") + getPrimaryText();
    } else if (3 == kind) {
        header = getPrimaryText() + LocaleStrings.get("04");
    } else if (7 == kind) {
        header = LocaleStrings.get("i1") + getPrimaryText();
    } else if (2 == kind) {
        header = LocaleStrings.get("H0") + getPrimaryText();
    }

    if (StringUtil.isEmpty(header)) {
      return note;
    } else {
        // Example: kind 3 with note "x" gives primary text + suffix + ".", then a new line, then
        // the localized label, ": x".
        header = header + ".";

        if (!StringUtil.isEmpty(note)) {
            header += "\n" + LocaleStrings.get("E2") + ": " + note;
        }

        return header;
    }
  }

    @Override
  public final Icon getIcon() {
    // Kind 9 has no icon, kind 7 uses icon 1 and every other kind uses icon 0.
    if (9 == kind) {
        return null;
    } else {
        return Message2.icons.getIcon(
                (7 == kind) ? 1 : 0);
    }
  }
    // </editor-fold>

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("x");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
