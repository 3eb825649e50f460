/*
 * Holds one mutable ContactBook reference, null until assigned, and registers its loading with
 * MultiME as "cp".
 */
package unnamed;

import multime.MultiME;

public final class ContentHolder {
	public ContactBook content = null;

	static {
		MultiME.classLoaded("cp");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cp");
	}

	public static void staticSuperCleaningRoutine() {}
}
