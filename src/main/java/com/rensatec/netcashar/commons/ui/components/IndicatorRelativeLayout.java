/*
 * Relative layout that, unless interaction is allowed, consumes every touch event reaching its own
 * onTouchEvent.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class IndicatorRelativeLayout extends RelativeLayout {

	private boolean allowInteraction;

	public IndicatorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (allowInteraction) {
			return super.onTouchEvent(event);
		} else {
			// Returning true without calling super marks the event handled, so the layout's own
			// click handling never runs; allowInteraction starts false.
			return true;
		}
	}
	
	private void init(Context context) {
	}
	
	public void setAllowInteraction(boolean allowInteraction) {
		this.allowInteraction = allowInteraction;
	}
}
