package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that calls OnPullDownListener when the last row is visible. This happens only after
 * setNotifyPullDowns(true) and a scroll state change.
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {
	
	/**
	 * Call back to do work when we reach the bottom of the list
	 */
	public interface OnPullDownListener {
		/**
		 * Called when the list reach the bottom
		 */
		public void onPullDown();
		
	}
	
	private boolean blockTouches;
	private boolean scrolled;
	
	private boolean notifyPullDowns;
	
	/* Listeners */
	private OnPullDownListener listener;
	
	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		setOnScrollListener(this);
		scrolled = false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//no touch control inside
		return blockTouches || super.dispatchTouchEvent(ev);
	}

	/* ******* ScrollListener Methods ************ */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Exclusive end index: first 10 plus 5 visible equals a total of 15, meaning the last row
		// is shown.
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		if (scrolled && notifyPullDowns && listener != null) {
			// onScroll keeps firing while the list is at the bottom, so the listener can be called
			// repeatedly.
			if (lastVisibleItem == totalItemCount) {
				listener.onPullDown();
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			scrolled = true;
		} else {
			scrolled = false;
		}
	}
	
	public void setBlockTouches(boolean blockTouches) {
		this.blockTouches = blockTouches;
	}

	public void setNotifyPullDowns(boolean notifyPullDowns) {
		this.notifyPullDowns = notifyPullDowns;
	}
	
	/**
	 * Set a method to be called when we reach bottom of the list
	 */
	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

}
