package unnamed;

import multime.MultiME;

final class ContactEntry2 {
   // <editor-fold defaultstate="collapsed" desc=" Runtime Fields & Methods ">
  String name;
  String phone;

  long recordId;
    short type;

  static {
      MultiME.classLoaded("u");
  }

    /**
     * Creates a new instance of ContactEntry2
     */
  public ContactEntry2(long id, String name, String phone, short type) {
      this.name = name;
      this.phone = phone;
      this.recordId = id;
      this.type = type;
  }
    // </editor-fold>

  public static void staticClinitSuperClone() {
      MultiME.classLoaded("u");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
