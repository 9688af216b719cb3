/*
 * Callback pair that SwipeGestureDetector calls for a horizontal fling in either direction.
 */
package hu.dalronor.event;

public interface SwipeGestureInterface {

	void rightToLeft();

	void leftToRight();
}
