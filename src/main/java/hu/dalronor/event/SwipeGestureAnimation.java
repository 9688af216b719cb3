/*
 * Builds four horizontal slide animations once and hands the same objects out through a lazily
 * created shared instance. Each one moves a view by a full parent width over 250 ms with an
 * accelerating curve. Callers pick the in or out variant that matches the swipe direction.
 */
package hu.dalronor.event;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SwipeGestureAnimation {

	/**
	 * Created on the first getInstance call and reused afterwards, so every caller gets the same
	 * four Animation objects.
	 */
	private static SwipeGestureAnimation instance = null;

	private final int animDuration = 250;
	private Animation animInFromLeft;
	private Animation animInFromRight;

	private Animation animOutFromLeft;
	private Animation animOutFromRight;

	public SwipeGestureAnimation() {
		// Arguments are type and value pairs for fromX, toX, fromY and toY: this one starts one
		// parent width to the left of the view's place (-1.0) and ends at that place, with no
		// vertical movement.
		animInFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0
		);
		animInFromLeft.setDuration(animDuration);
		animInFromLeft.setInterpolator(new AccelerateInterpolator());

		animInFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0
		);
		animInFromRight.setDuration(animDuration);
		animInFromRight.setInterpolator(new AccelerateInterpolator());

		// The out variants run the other way: from the view's own place to one parent width to the
		// left here, and one parent width to the right in animOutFromRight.
		animOutFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0
		);
		animOutFromLeft.setDuration(animDuration);
		animOutFromLeft.setInterpolator(new AccelerateInterpolator());

		animOutFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0
		);
		animOutFromRight.setDuration(animDuration);
		animOutFromRight.setInterpolator(new AccelerateInterpolator());
	}

	public static SwipeGestureAnimation getInstance() {
		if (instance == null) {
			instance = new SwipeGestureAnimation();
		}

		return instance;
	}

	public Animation animationInFromLeft() {
		return animInFromLeft;
	}

	public Animation animationInFromRight() {
		return animInFromRight;
	}

	public Animation animationOutFromLeft() {
		return animOutFromLeft;
	}

	public Animation animationOutFromRight() {
		return animOutFromRight;
	}
}
