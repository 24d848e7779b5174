/*
 * A vertical layout that treats its first two children as a header and a content view, and shows
 * or hides the content by animating the content's bottom margin between zero and minus its
 * measured height. A header click calls toggle. Toggle either asks an attached ParentCommunicator
 * to schedule the change or animates at once. The animation callbacks then move the state through
 * OPENING or CLOSING to OPEN or CLOSE, refresh the drawable state and title color, and notify the
 * StateChangeListener. setExpandedNow, used by reset and by state restore, changes the same
 * expanded and state fields without animating. The open flag and a String current value are saved
 * under keys built from the view id.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.R;

import java.util.Locale;

import app.inject.state.Saveable;

/**
 * Generic component to do a little gadget to show/hide things.
 * 
 */
public class CollapsibleComponent extends LinearLayout
		implements ViewGroup.OnHierarchyChangeListener, Animation.AnimationListener, Saveable {
	/**
	 * One-element state set merged into the drawable state while expanded, so selectors can style
	 * the open look.
	 */
	private static final int[] OPEN_STATE_DRAWABLE_STATES = { R.attr.state_open };

	public static enum State {
		OPEN, CLOSE, OPENING, CLOSING;
	}
	
	/**
	 * Stays null until an animation or setExpandedNow sets it; toggle treats null like a closed
	 * state, so the first toggle opens.
	 */
	protected State state;
	/**
	 * Set true when an expand animation starts, not when it ends, and cleared only when a collapse
	 * animation ends; it drives the drawable state, the title color and the margin targets.
	 */
	protected boolean expanded = false;
	/**
	 * This component's own animation flag, read by the header click only when no
	 * ParentCommunicator is set.
	 */
	private boolean animating;
	
	private CollapseAnimation collapseAnimation;
	private ExpandAnimation expandAnimation;
	private boolean headerFirst;
	private View header;
	private View content;
	private TextView titleView;
	/**
	 * Direction of the last animation started by animateToggle; both listener callbacks read it to
	 * tell an expand from a collapse.
	 */
	private boolean collapsing;
	private CharSequence titleString;
	private Integer titleResId;
	private int collapsedTextColor = Color.BLACK;
	private int expandedTextColor = Color.BLACK;
	/**
	 * Content height cached by updateContentMargin; the collapse animation ends with the bottom
	 * margin at minus this value, which takes back all of the content's space.
	 */
	private int contentHeight = -1;
	private StateChangeListener stateChangeListener;
	private Object currentValue;
	private ParentCommunicator parentCommunicator;
	/**
	 * Assigned by the parent for auto-numbering; a negative value means the title has no number
	 * prefix.
	 */
	private int orderNumber = -1;
	private boolean numberingDisabled;

	public interface StateChangeListener {
		/**
		 * This method is called whenever a collapsible component changes his
		 * state.
		 */
		public void onStateChanged(CollapsibleComponent owner, State newState, Object value);
	}
	
	public interface ParentCommunicator {
		public boolean isAnimating();
		public void onToggleRequested(CollapsibleComponent collapsibleComponent, boolean willBeOpen);
		public void onAnimationStarted(CollapsibleComponent caller);
		public void onAnimationFinished(CollapsibleComponent target);
	}

	/**
	 * Default constructor
	 */
	public CollapsibleComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	private void attachHeaderClick() {
		header.setOnClickListener(headerClickListener);
	}

	/**
	 * Orientation and the hierarchy listener are set before any early return, so header and
	 * content detection works even in the layout editor or without attributes.
	 */
	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Init data
		setOrientation(VERTICAL);

		setOnHierarchyChangeListener(this);

		if (isInEditMode()) {
			return;
		}

		if (context == null || attrs == null) {
			return;
		}

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleComponent, defStyle, 0);
		if (ta == null) {
			return;
		}
		
		// Read the right resource ID
		TypedValue typedValue = new TypedValue();
		// The two color attributes are read only when the title reference attribute has a value;
		// otherwise both colors stay black.
		if (ta.getValue(4, typedValue)) {
			titleResId = typedValue.resourceId;
			collapsedTextColor = ta.getInt(3, collapsedTextColor);
			expandedTextColor = ta.getInt(2, expandedTextColor);
		}
		
		// Decides which of the first two children is the header; the default false makes child 0
		// the header.
		headerFirst = ta.getBoolean(0, false);
	
		ta.recycle();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;

		if (collapsing) {
			content.setVisibility(View.GONE);
			expanded = false;
			refreshDrawableState();
		}
		
		this.state = expanded ? State.OPEN : State.CLOSE;
		if (stateChangeListener != null) {
			stateChangeListener.onStateChanged(this, state, currentValue);
		}
		
		if (parentCommunicator != null) {
			boolean sendNotify = true;

			if (animation instanceof CollapseAnimation) {
				sendNotify = !((CollapseAnimation) animation).silent;
			} else if (animation instanceof ExpandAnimation) {
				sendNotify = !((ExpandAnimation) animation).silent;
			}

			if (sendNotify) {
				parentCommunicator.onAnimationFinished(this);
			}
		}
		
		updateTitleColor();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Not necessary
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (parentCommunicator != null) {
			this.parentCommunicator.onAnimationStarted(this);
		}

		animating = true;

		if (!collapsing) {
			content.setVisibility(View.VISIBLE);
			expanded = true;
			refreshDrawableState();
			state = CollapsibleComponent.State.OPENING;
			if (stateChangeListener != null) {
				stateChangeListener.onStateChanged(this, state, currentValue);
			}
		} else {
			state = CollapsibleComponent.State.CLOSING;
			if (stateChangeListener != null) {
				stateChangeListener.onStateChanged(this, state, currentValue);
			}
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) == child) {
				if (i == 0) {
					if (headerFirst) {
						content = child;
					} else {
						header = child;
					}
				} else if (i == 1) {
					if (headerFirst) {
						header = child;
					} else {
						content = child;
					}
					attachHeaderClick();
				}
			}

			if (i >= 1) {
				break;
			}
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		if (child == header) {
			header = null;
		} else if (child == content) {
			content = null;
		}

		collapseAnimation = null;
		expandAnimation = null;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		if (isInEditMode()) {
			return super.onCreateDrawableState(extraSpace);
		}

		// Our added state bits.
		final int[] myDrawableState = new int[1];
		myDrawableState[0] = R.attr.state_open;

		// Retrieve our super's drawable state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + myDrawableState.length);

		if (expanded) {
			mergeDrawableStates(drawableState, OPEN_STATE_DRAWABLE_STATES);
		}

		return drawableState;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (titleResId != null) {
			View titleView = findViewById(titleResId);
			if (titleView instanceof TextView) {
				this.titleView = (TextView) titleView;
				this.titleString = this.titleView.getText();
				updateTitleColor();
			}
		}
	}

	@Override
	public String toString() {
		return getTag() != null ? (String) getTag() : super.toString();
	}

	/**
	 * Opens when the state is CLOSE, CLOSING or still null, and closes when it is OPEN or OPENING.
	 * The call goes through requestToggle non-silently, so a parent can queue it.
	 */
	public synchronized void toggle() {
		boolean willBeOpen = (state != CollapsibleComponent.State.OPEN && state != CollapsibleComponent.State.OPENING);
		requestToggle(false, willBeOpen);
	}

	/**
	 * Measures the content at this view's inner width with unbounded height, caches that height,
	 * and snaps the bottom margin to the end position for the current expanded value. Example: a
	 * 400 px wide view with 20 px padding on each side measures at 360 px; content 150 px tall
	 * gets a margin of -150 while collapsed.
	 */
	private void updateContentMargin() {
		if (content != null) {
			ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
			if (layoutParams instanceof LinearLayout.LayoutParams) {
				int parentWidth = this.getMeasuredWidth()
						- (this.getPaddingLeft() + this.getPaddingRight());
				content.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				this.contentHeight = content.getMeasuredHeight();
				((LinearLayout.LayoutParams) layoutParams).bottomMargin = expanded ? 0 : -contentHeight;
			}
		}
	}
	
	/**
	 * With a parent, a non-silent request is handed to the parent, which may queue it. Silent
	 * requests, and every request when no parent is set, animate at once. Always returns true.
	 */
	protected boolean requestToggle(boolean silent, boolean willBeOpen) {
		if (parentCommunicator != null && !silent) {
			parentCommunicator.onToggleRequested(this, willBeOpen);
			return true;
		}

		animateToggle(silent, willBeOpen);
		return true;
	}

	/**
	 * Each animation is built lazily and reused. Reusing one calls reset, which measures the
	 * content again, so a change in content height gets correct start and end margins.
	 */
	protected void animateToggle(boolean silent, boolean willBeOpen) {
		Animation anim; 
		if (willBeOpen) {
			// Expand!
			if (expandAnimation == null) {
				expandAnimation = new ExpandAnimation(
						content, 
						silent, 
						getResources().getInteger(android.R.integer.config_shortAnimTime));
			} else {
				expandAnimation.silent = silent;
				expandAnimation.reset();
			}
			anim = expandAnimation;
		} else {
			// Collapse!
			if (collapseAnimation == null) {
				collapseAnimation = new CollapseAnimation(
						content, 
						silent, 
						getResources().getInteger(android.R.integer.config_shortAnimTime));
			} else {
				collapseAnimation.silent = silent;
				collapseAnimation.reset();
			}
			anim = collapseAnimation;
		}

		// Handle the current running animation
		Animation currentAnimation = content.getAnimation();
		if (currentAnimation != null) {
			currentAnimation.cancel();
		}

		// Select the operation!
		collapsing = !willBeOpen;

		// Set up the new animation and start info
		anim.setAnimationListener(this);
		content.clearAnimation();
		content.startAnimation(anim);

		// Invalidate al the view tree
		invalidate();
	}

	/**
	 * Blocking disables the header and removes its click listener; unblocking restores the shared
	 * headerClickListener. Does nothing while no header has been assigned.
	 */
	public void setCollapsibleComponentOpeningBlocked(boolean blocked) {
		if (header != null) {
			if (blocked) {
				header.setEnabled(false);
				header.setOnClickListener(null);
			} else {
				header.setEnabled(true);
				header.setOnClickListener(headerClickListener);
			}
		}
	}

	public void setCollapsibleStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}
	
	public void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	public void setParentCommunicator(ParentCommunicator parentCommunicator) {
		this.parentCommunicator = parentCommunicator;
	}

	/**
	 * Stores the raw text and shows it as "N. title" when the order number is non-negative and
	 * numbering is enabled; order number 2 with "Payments" shows "2. Payments". Does nothing while
	 * no title view has been found.
	 */
	public void setTitleText(CharSequence text) {
		if (titleView != null) {
			this.titleString = text;
			String title = text != null ? text.toString() : "";
			String shownTitle = orderNumber >= 0 && !numberingDisabled
					? String.format(Locale.getDefault(), "%d. %s", orderNumber, title)
					: title;
			titleView.setText(shownTitle);
		}
	}
	
	/**
	 * Applies the stored title again so the new prefix shows; titleString holds the text without a
	 * prefix, so numbers never stack.
	 */
	protected void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
		
		if (titleView != null) {
			setTitleText(this.titleString != null ? this.titleString.toString() : "");
		}
	}
	
	/**
	 * Checks expanded, which stays true until a collapse ends, so calling this during CLOSING
	 * requests nothing.
	 */
	public void expandIfCollapsed() {
		if (!expanded) {
			requestToggle(false, true);
		}
	}
	
	/**
	 * Because expanded becomes true when an expand starts, this also requests a collapse for a
	 * component that is still OPENING.
	 */
	public void collapseIfExpanded() {
		if (expanded) {
			requestToggle(false, false);
		}
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public Object getCurrentValue() {
		return currentValue;
	}
	
	public void updateBackground(int viewNumber, int viewCount) {
		applyBackground(viewNumber, viewCount);
	}
	
	/**
	 * The first item gets one background, the last another, and every other item a third. A single
	 * item, 1 of 1, gets the first-item background because that check comes first.
	 */
	private void applyBackground(int viewNumber, int viewCount) {
		if (!numberingDisabled) {
			if (viewNumber == 1) {
				setCollapsibleComponentBackground(R.drawable.background_acc01a);
			} else {
				if (viewNumber == viewCount) {
					setCollapsibleComponentBackground(R.drawable.background_acc01c);
				} else {
					setCollapsibleComponentBackground(R.drawable.background_acc01b);
				}
			}
		}
	}
	
	private void setCollapsibleComponentBackground(int background) {
		this.setBackgroundResource(background);
	}

	private void updateTitleColor() {
		if (this.titleView != null) {
			this.titleView.setTextColor(numberingDisabled ? (expanded ? expandedTextColor : collapsedTextColor) :
				(expanded ? collapsedTextColor : expandedTextColor));
		}
	}

	/**
	 * Back to collapsed, without animation or notifications, and with no current value.
	 */
	public void reset() {
		currentValue = null;
		setExpandedNow(false);
	}

	/**
	 * Opens or closes at once, without animation or notifications.
	 */
	private void setExpandedNow(boolean open) {
		expanded = open;
		state = open ? State.OPEN : State.CLOSE;
		animating = false;
		if (content != null) {
			Animation running = content.getAnimation();
			if (running != null) {
				running.setAnimationListener(null);
			}
			content.clearAnimation();
			content.setVisibility(open ? View.VISIBLE : View.GONE);
			if (open && content.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) content.getLayoutParams()).bottomMargin = 0;
			}
		}
		refreshDrawableState();
		updateTitleColor();
	}

	/* Saveable: open state and a text value, under keys of this view's id */
	@Override
	public void restoreState(Bundle in) {
		// Keys use the view id; for id 42 the flag is stored as
		// "CollapsibleComponent.42.expanded". Nothing is restored unless that flag exists, and the
		// current value is replaced only when a value key was saved.
		String key = "CollapsibleComponent." + getId();
		if (in.containsKey(key + ".expanded")) {
			if (in.containsKey(key + ".value")) {
				currentValue = in.getString(key + ".value");
			}
			setExpandedNow(in.getBoolean(key + ".expanded"));
		}
	}

	@Override
	public void saveState(Bundle out) {
		String key = "CollapsibleComponent." + getId();
		out.putBoolean(key + ".expanded", expanded);
		// Only String values are saved; for any other value the old value key is removed, so
		// restore cannot bring back a stale string.
		if (currentValue instanceof String) {
			out.putString(key + ".value", (String) currentValue);
		} else {
			out.remove(key + ".value");
		}
	}

	public void disableNumbering() {
		numberingDisabled = true;
		updateTitleColor();
	}

	/**
	 * With a parent, clicks are ignored while the parent reports an animation in progress; without
	 * one, only this component's own animation blocks them.
	 */
	private OnClickListener headerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((parentCommunicator != null && !parentCommunicator.isAnimating()) || 
					(parentCommunicator == null && !animating)) {
				toggle();
			}
		}
	};

	/**
	 * Moves the content's bottom margin from the start margin that reset computes to 0 over the
	 * short animation time; fillAfter keeps the end state.
	 */
	public class ExpandAnimation extends Animation {
		// Flag to hide the Animation silently
		public boolean silent;

		private int startMargin;
		private int endMargin;
		private View target;
		private LinearLayout.LayoutParams contentParams;

		public ExpandAnimation(View target, boolean silent, int duration) {
			setFillAfter(true);
			setDuration(duration);
			this.target = target;
			this.silent = silent;
			contentParams = (LinearLayout.LayoutParams) target.getLayoutParams();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear step between the margins set in reset; with start -150 and end 0, time 0.4
			// gives -150 + (int)(150 * 0.4) = -90.
			contentParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
			target.requestLayout();
		}

		@Override
		public void reset() {
			super.reset();
			updateContentMargin();
			this.startMargin = contentParams.bottomMargin;
			this.endMargin = 0;
		}
	}

	/**
	 * Mirrors ExpandAnimation but ends at minus the content height measured in reset.
	 */
	public class CollapseAnimation extends Animation {
		// Flag to hide the Animation silently
		public boolean silent;

		private int startMargin;
		private int endMargin;
		private View target;
		private LinearLayout.LayoutParams contentParams;

		public CollapseAnimation(View target, boolean silent, int duration) {
			setFillAfter(true);
			setDuration(duration);
			this.target = target;
			this.silent = silent;
			contentParams = (LinearLayout.LayoutParams) target.getLayoutParams();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			contentParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
			target.requestLayout();
		}

		@Override
		public void reset() {
			super.reset();
			updateContentMargin();
			this.startMargin = contentParams.bottomMargin;
			this.endMargin = -contentHeight;
		}
	}
}
