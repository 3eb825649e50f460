/*
 * A chat line in the message list, holding its text, a selectable flag and a slot number set by
 * its owner. The sender-string constructor goes through the textual path of Message2 and drops one
 * leading newline. The contact constructor normalizes the text and is never selectable. When
 * isCommand holds, getFullText shows a localized "/me" line in place of the raw text. The key
 * depends on which constructor set textual.
 */
package unnamed;

import multime.MultiME;

public final class ChatMessage extends Message2 {
   // <editor-fold defaultstate="collapsed" desc=" Runtime Fields & Methods ">
  private int slot;
  private String text;
  private boolean selectable;

  static {
    MultiME.classLoaded("w");
  }

  public ChatMessage(String from, ContactBook book, long timestamp, String text,
          boolean selectable) {
    super(timestamp, book, from);

    // charAt(0) throws on an empty string, so this constructor needs at least one character of
    // text.
    if ('\n' == text.charAt(0)) {
      text = text.substring(1);
    }

    this.text = text;
    this.selectable = selectable;
  }

  public ChatMessage(ContactBook book, Background contact, long timestamp, String text) {
      super(timestamp, book, contact);
      
      this.text = StringUtil.normalize(text);
      selectable = false;
  }

  public final boolean isSelectable() {
      return selectable;
  }

    @Override
  public final String getBodyText() {
    return text;
  }

  @Override
  public final String getFullText() {
    String msg = this.text;

    if (isCommand()) {
        // textual is true only for messages built from a sender string, so the two constructors
        // get different localized lines.
        if (textual) {
            msg = "/me " + LocaleStrings.get("X3");
        } else {
            msg = "/me " + LocaleStrings.get("W3");
        }
    }

    return msg;
  }

  @Override
  public final boolean isCommand() {
    // For sender-string messages getContact looks the contact up by name through the owner, so
    // this can be null.
    return (text.startsWith("/wakeup") && (null != getContact()) && getContact().isWakeupEnabled());
  }

  public final void setSlot(int position) {
      slot = position;
  }

  public final int getSlot() {
      return slot;
  }

    @Override
  public final Icon getIcon() {
    return Message2.icons.getIcon(3);
  }
    // </editor-fold>

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("w");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
