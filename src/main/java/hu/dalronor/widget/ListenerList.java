/*
 * Keeps listeners in the order they were added, duplicates allowed, and calls a FireHandler once
 * for each listener in a snapshot of the list.
 */
package hu.dalronor.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of type L, told of an event through a FireHandler. A listener added or removed while
 * an event fires takes effect from the next event.
 */
public class ListenerList<L> {

	private final List<L> listenerList = new ArrayList<L>();

	public interface FireHandler<L> {
		void fireEvent(L listener);
	}

	public void add(L listener) {
		listenerList.add(listener);
	}

	public void remove(L listener) {
		// Removes only the first occurrence of a listener that was added more than once.
		listenerList.remove(listener);
	}

	public void fireEvent(FireHandler<L> fireHandler) {
		for (L listener : new ArrayList<L>(listenerList)) {
			fireHandler.fireEvent(listener);
		}
	}
}
