package com.rensatec.netcashar.commons.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The Class CustomViewPager.
 */
public class CustomViewPager extends ViewPager {

	/**
	 * The listener interface for receiving onSwipeOut events, fired when
	 * the user swipes past the last page. It is registered with
	 * setOnSwipeOutListener.
	 */
	public static interface OnSwipeOutListener {

		/**
		 * On swipe out.
		 */
		void onSwipeOut();
	}

	/** The touch down. */
	private float touchDownX;

	/** The swipe out listener. */
	private OnSwipeOutListener swipeOutListener;

	/**
	 * Instantiates a new custom view pager.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CustomViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measures the pager with the height of its first child.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The first pass supplies the pager's measured width and height for the child measure
		// below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.getChildCount() > 0) {
			// Only the first child's height is used, so other pages take the pager's height as it
			// is set here.
			View view = this.getChildAt(0);
			if (view != null) {
	            final int width = getMeasuredWidth();
				final int height = getMeasuredHeight();
				final int wspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	            // Exact width, unspecified height: the child reports its natural height.
	            view.measure(wspec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
	            // Measures again with the child's height as an exact height for the pager.
	            super.onMeasure(wspec, MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		}
    }

	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.ViewPager#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Swipe tracking happens only while a listener is set.
		if (event != null && this.swipeOutListener != null) {
			final PagerAdapter adapter = this.getAdapter();
			// With no adapter the count is 0, so the last index is -1.
			final int count = adapter != null ? adapter.getCount() : 0;
			// Tracking happens only on the last page.
			if (this.getCurrentItem() == count -1) {
				final int action = event.getAction();
				final float x = event.getX();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					this.touchDownX = x;
					break;
				case MotionEvent.ACTION_UP:
					// Any leftward movement between down and up fires the listener; there is no
					// minimum distance.
					if (x < this.touchDownX)
						this.swipeOutListener.onSwipeOut();
					else
						this.touchDownX = 0;
					break;
				}
			} else {
				// Clears the down position when not on the last page, so an older one is not
				// reused there.
				this.touchDownX = 0;
			}
		}
		// The event is always passed on, so normal paging still works alongside the listener.
		return super.onTouchEvent(event);
	}

	/**
	 * Sets the on swipe out listener.
	 *
	 * @param listener
	 *            the new on swipe out listener
	 */
	public void setOnSwipeOutListener(final OnSwipeOutListener listener) {
		this.swipeOutListener = listener;
	}	
}
