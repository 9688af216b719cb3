/*
 * Pair of callbacks, start and stop, with no arguments or results.
 */
package hu.dalronor.widget;

public interface LifeCycleListener {
	
	void start();

	void stop();
}
