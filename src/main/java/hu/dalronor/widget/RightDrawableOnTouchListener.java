/*
 * An abstract touch listener for a TextView. Only an ACTION_UP whose x falls within the right
 * drawable's width of the right padding edge goes to onDrawableTouch, and its return value becomes
 * the touch result. Every other event returns false, so the view handles it normally.
 */
package hu.dalronor.widget;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Reports a touch that ends on the right compound drawable of a text field (e.g. its search
 * icon). Other touches are left to the field.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

	private final TextView mView;

	public RightDrawableOnTouchListener(TextView view) {
		mView = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Index 2 of getCompoundDrawables is the right drawable. It is null when the view has
		// none, and then no touch is reported.
		Drawable right = mView.getCompoundDrawables()[2];
		// For example, with width 600, right padding 16 and a 48 px drawable, an ACTION_UP at x
		// 536 or more counts.
		if (event.getAction() == MotionEvent.ACTION_UP && right != null
				&& event.getX() >= mView.getWidth() - mView.getPaddingRight() - right.getBounds().width()) {
			return onDrawableTouch(event);
		}
		return false;
	}

	public abstract boolean onDrawableTouch(MotionEvent event);
}
