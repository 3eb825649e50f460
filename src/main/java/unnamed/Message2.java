package unnamed;

import multime.MultiME;

/**
 * A message is either textual, keyed by a string value whose contact is looked up through the
 * owner, or tied directly to a contact.
 */
public abstract class Message2 {
   // <editor-fold defaultstate="collapsed" desc=" Runtime Fields & Methods ">
    static {
        MultiME.classLoaded("v");
    }

    /**
     * Icons are loaded when the class is initialised and reloaded by staticClinitSuperClone.
     */
    public static IconSet icons =
            IconSet.load("/msgs.png");

    private long timestamp;
    private Background contact;
    private ContactBook owner;
    boolean textual;
    private String textValue;
    protected Message2(long timestamp, ContactBook owner, String value) {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        this.timestamp = timestamp;
        this.owner = owner;
        this.textValue = value;
        this.textual = true;
        //</editor-fold>
    }

    protected Message2(long timestamp, ContactBook owner, Background contact) {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        this.timestamp = timestamp;
        this.owner = owner;
        this.contact = contact;
        this.textual = false;
        //</editor-fold>
  }
    private LayoutBlock layout = null;

    public final void setLayout(LayoutBlock layout) {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        this.layout = layout;
        //</editor-fold>
  }

    /**
     * Does nothing until setLayout has been called. Only the first Icon item in the layout is
     * replaced.
     */
    public final void updateIcon(int newIcon) {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        if (null == layout) {
            return;
        }

        LayoutBlock block = layout;
        final Icon icon = Message2.icons.getIcon(newIcon);

        // only the first icon of the layout is replaced
        for (int i = 0; i < block.items.length; ++i) {
            if (block.items[i] instanceof Icon) {
                block.items[i] = icon;

                break;
            }
        }

        final Background contact = getContact();

        if ((null != contact) && contact.needsRefresh()) {
            owner.getChat(contact).redraw();
        }
        //</editor-fold>
  }
    private String cachedText;

    public final void setCachedText(String text) {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        cachedText = text;
        //</editor-fold>
  }

    private String resolveText() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        if (null == contact) {
            return textValue;
        } else {
            return contact.getName();
        }
        //</editor-fold>
  }

    /**
     * The two text methods swap roles. A textual message shows its value or contact name first and
     * the owner's name second; a contact message does the reverse.
     */
    public final String getPrimaryText() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
      if (textual) {
        return resolveText();
      } else {
        return owner.name;
      }
        //</editor-fold>
  }

    public final String getSecondaryText() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
      if (textual) {
        return owner.name;
      } else {
        return resolveText();
      }
        //</editor-fold>
  }

    public final boolean isTextual() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        return textual;
        //</editor-fold>
  }

    /**
     * Textual messages resolve their contact on each call by looking up the stored value.
     */
    public final Background getContact() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        if (null == contact) {
            return owner.findContact(textValue);
        }

        return contact;
        //</editor-fold>
  }

    public boolean isSelectable() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        return false;
        //</editor-fold>
  }

    public final long getTimestamp() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        return timestamp;
        //</editor-fold>
  }

    /**
     * The text is built once and kept. Calling setCachedText(null) forces it to be rebuilt on the
     * next call.
     */
    public String getCachedText() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        if (null == cachedText) {
            final Background contact = getContact();

            if (textual) {
                cachedText = (null == contact) ? resolveText()
                        : contact.getTitle();
            } else {
                cachedText = (null == contact) ? owner.getDefaultTitle()
                        : contact.getShortTitle();
            }
        }

        return cachedText;
        //</editor-fold>
  }

    public abstract String getBodyText();

    public String getFullText() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        return getBodyText();
        //</editor-fold>
  }

    public boolean isCommand() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        return false;
        //</editor-fold>
  }

    public Icon getIcon() {
        // <editor-fold defaultstate="collapsed" desc=" Code ">
        return null;
        //</editor-fold>
    }
    // </editor-fold>

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("v");
        icons = IconSet.load("/msgs.png");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
