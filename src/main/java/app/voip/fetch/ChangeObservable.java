/*
 * Sets the changed flag first so every notifyObservers call reaches observers.
 */
package app.voip.fetch;

import java.util.Observable;

public class ChangeObservable extends Observable {
	@Override
	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}
}
