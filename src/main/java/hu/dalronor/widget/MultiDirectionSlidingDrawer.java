/*
 * Lays out a handle above a content view and toggles the content between visible and gone. Both
 * children are found by the attribute ids once inflation finishes; from then on a click on the
 * handle toggles, and the content starts hidden. open and close act only when the state really
 * changes: setOpened updates visibility and the drawer button's selected state and requests a
 * layout, and only then is the matching listener told. Measuring and layout both read the
 * content's visibility, so a closed drawer takes only the handle's size.
 */
package hu.dalronor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hu.bririlio.profession.activity.R;

/**
 * A drawer of two children named by the app:handle and app:content attributes: the handle on
 * top, the content under it, shown when open and gone when closed. A tap on the handle or on the
 * drawer button toggles it.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;
	private Button mDrawerButton;
	private boolean mOpened = false;
	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Missing attributes give id 0. The ids are resolved only in onFinishInflate, once the
		// children exist.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		mHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// Hidden here so the drawer starts closed, matching the initial false of mOpened.
		mContent.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int width = mHandle.getMeasuredWidth();
		int height = mHandle.getMeasuredHeight();
		if (mContent.getVisibility() != View.GONE) {
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			// The content may use at most the height left under the handle. For example, an
			// AT_MOST 500 spec with a 120 px handle leaves AT_MOST 380, and the value is never
			// negative. With an UNSPECIFIED spec the parent's spec is passed through unchanged.
			int rest = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - height);
			measureChild(mContent, widthMeasureSpec, heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(rest, MeasureSpec.AT_MOST));
			width = Math.max(width, mContent.getMeasuredWidth());
			height += mContent.getMeasuredHeight();
		}
		// resolveSize reconciles the wanted size (children plus padding) with the parent's spec,
		// so an EXACTLY spec wins over the measured content.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// The handle is centred horizontally within the padded width. For example, width 400,
		// paddings 10 and 10 and a 100 px handle give 10 + (400 − 10 − 10 − 100) / 2 = 150.
		int handleLeft = left + (r - l - left - getPaddingRight() - mHandle.getMeasuredWidth()) / 2;
		mHandle.layout(handleLeft, top, handleLeft + mHandle.getMeasuredWidth(), top + mHandle.getMeasuredHeight());
		if (mContent.getVisibility() != View.GONE) {
			// The content starts directly under the handle, aligned to the left padding.
			top += mHandle.getMeasuredHeight();
			mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
		}
	}

	public View getHandle() {
		return mHandle;
	}

	/**
	 * The button outside the drawer that toggles it; it is shown selected while the drawer is open.
	 */
	public void setDrawerButton(Button button) {
		mDrawerButton = button;
		// Replaces any click listener the button had. Its selected state changes only on later
		// open or close calls, so a button set while the drawer is open stays unselected until the
		// next change.
		mDrawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void toggle() {
		if (mOpened) {
			close();
		} else {
			open();
		}
	}

	public void open() {
		if (!mOpened) {
			setOpened(true);
			if (mOnDrawerOpenListener != null) {
				mOnDrawerOpenListener.onDrawerOpened();
			}
		}
	}

	public void close() {
		if (mOpened) {
			setOpened(false);
			if (mOnDrawerCloseListener != null) {
				mOnDrawerCloseListener.onDrawerClosed();
			}
		}
	}

	/**
	 * requestLayout is needed because onMeasure and onLayout size the drawer by the content's
	 * visibility.
	 */
	private void setOpened(boolean opened) {
		mOpened = opened;
		mContent.setVisibility(opened ? View.VISIBLE : View.GONE);
		if (mDrawerButton != null) {
			mDrawerButton.setSelected(opened);
		}
		requestLayout();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}
}
