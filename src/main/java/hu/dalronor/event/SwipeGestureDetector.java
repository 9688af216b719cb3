/*
 * Turns fling gestures into left or right swipe callbacks on the SwipeGestureInterface given to
 * the constructor.
 */
package hu.dalronor.event;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    private SwipeGestureInterface swipeGestureInterface;

    public SwipeGestureDetector(SwipeGestureInterface swipeInterface) {
        this.swipeGestureInterface = swipeInterface;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Distances are in pixels and velocity in pixels per second; a fling drifting more
            // than 250 px vertically is not treated as a horizontal swipe.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            // Example: start x 400 and end x 250 give 150 > 120, so with |velocityX| above 100
            // this reports rightToLeft; the mirrored movement reports leftToRight.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	swipeGestureInterface.rightToLeft();
            }
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	swipeGestureInterface.leftToRight();
            }
        }
        catch (Exception e) {
            // nothing
        }
        // Always returns false, so the fling is never reported as consumed, even after a callback;
        // any exception thrown while reading the events also ends here.
        return false;
    }
}
