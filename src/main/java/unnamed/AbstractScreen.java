package unnamed;

import multime.MultiME;

public abstract class AbstractScreen implements Screen {
	public boolean active = false;

	static {
		MultiME.classLoaded("cr");
	}
	
	/**
	 * Sets whether this screen is active.
	 *
	 * This method calls the method onActivate, to allow subclasses
	 * to react to the change.
	 */
	public final void setActive(boolean active) {
		// The flag is set before onActivate runs, so overrides read the new value. It also fires
		// when the value is unchanged.
		this.active = active;
		onActivate();
	}

	/**
	 * Called after the active flag has been set.
	 */
	public void onActivate(){}
	
    public abstract boolean isFinished();

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cr");
	}

	public static void staticSuperCleaningRoutine() {}
}
