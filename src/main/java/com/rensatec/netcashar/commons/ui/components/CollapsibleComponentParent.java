/*
 * A vertical container whose children must all be CollapsibleComponents. It registers itself as
 * each child's ParentCommunicator so that only one requested toggle animates at a time, and
 * opening or closing one child silently collapses the others. Requests that arrive during an
 * animation are queued in order and started one by one as each non-silent animation finishes.
 * Children visible when added get order numbers counting up from 1 when auto-numbering is on, and
 * all children get position backgrounds when the view is attached.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CollapsibleComponentParent extends LinearLayout
		implements ViewGroup.OnHierarchyChangeListener, CollapsibleComponent.ParentCommunicator {
	private static final String TAG = "CollapsibleComponentParent";
	private List<CollapsibleComponent> components = new ArrayList<CollapsibleComponent>();
	/**
	 * Set when a toggle starts and cleared only when a finished animation finds the queue empty;
	 * children read it to ignore header clicks in the meantime.
	 */
	private AtomicBoolean animating = new AtomicBoolean(false);
	/**
	 * First-in, first-out list of toggles requested while animating; offerLast does not check
	 * equality, so several requests for one child can be queued.
	 */
	private LinkedList<PendingToggle> pendingToggles = new LinkedList<CollapsibleComponentParent.PendingToggle>();
	private boolean autoNumerate = true;
	private int numberedCount = 0;
	private List<CollapsibleComponent> numberedComponents = new ArrayList<CollapsibleComponent>();

	public CollapsibleComponentParent(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, -1);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Init data
		setOrientation(VERTICAL);

		setOnHierarchyChangeListener(this);

		if (isInEditMode()) {
			return;
		}

		if (attrs == null) {
			return;
		}

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleComponentParent, defStyle, 0);
		if (ta == null) {
			return;
		}

		try {
			// Auto-numbering defaults to on; a failed read is logged and leaves it on, and the
			// array is recycled either way.
			autoNumerate = ta.getBoolean(0, true);
		} catch (Throwable t) {
			Tools.logError(TAG, t);
		} finally {
			ta.recycle();
		}
	}

	/**
	 * Silent collapses bypass the queue and never report back, so only the requested child's
	 * animation advances the queue.
	 */
	private synchronized void collapseOthers(CollapsibleComponent child) {
		for (int i = 0; i < components.size(); i++) {
			CollapsibleComponent other = components.get(i);
			if (other != child && (other.state == CollapsibleComponent.State.OPEN
					|| other.state == CollapsibleComponent.State.OPENING)) {
				Tools.logWarning(TAG, "collapseOpenedThatIsNot:" + other);
				other.requestToggle(true, false);
			}
		}
	}

	/**
	 * Collapses the other open children first, then animates the child directly, skipping
	 * requestToggle so the request does not come back to this parent.
	 */
	private void performToggle(CollapsibleComponent child, boolean willBeOpen) {
		Tools.logWarning(TAG, "toggleChild: " + child + ", willOpen:" + willBeOpen);
		collapseOthers(child);
		child.animateToggle(false, willBeOpen);
	}

	@Override
	public synchronized void onToggleRequested(CollapsibleComponent child, boolean willOpen) {
		// Example: if B asks to open while A is animating, B is queued; A's end callback then
		// starts B, and the flag stays set until an end callback finds the queue empty.
		if (animating.get()) {
			Tools.logWarning(TAG, "nextAnimate:" + child + "willOpen:" + willOpen);
			pendingToggles.offerLast(new PendingToggle(child, willOpen));
		} else {
			Tools.logWarning(TAG, "nextAnimate No queue:" + child + "willOpen:" + willOpen);
			animating.set(true);
			performToggle(child, willOpen);
		}
	}

	@Override
	public synchronized void onAnimationFinished(CollapsibleComponent target) {
		if (pendingToggles.size() > 0) {
			PendingToggle nextToggle = pendingToggles.pollFirst();
			performToggle(nextToggle.component, nextToggle.willOpen);
		} else {
			animating.set(false);
		}
	}

	@Override
	public void onAnimationStarted(CollapsibleComponent caller) {
	}

	@Override
	public boolean isAnimating() {
		return this.animating.get();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		int orderNumber = 0;
		// Backgrounds count over all children, including hidden ones, so the last child in the
		// list gets the last-item background.
		for (CollapsibleComponent child : components) {
			orderNumber++;
			child.updateBackground(orderNumber, components.size());
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Any other child type throws. A child is numbered only if it is visible when added.
		if (!(child instanceof CollapsibleComponent)) {
			throw new RuntimeException("The children of this component must be of type CollapsibleComponent.");
		}

		CollapsibleComponent newChild = (CollapsibleComponent) child;
		if (autoNumerate && newChild.getVisibility() == VISIBLE) {
			newChild.setOrderNumber(++numberedCount);
			numberedComponents.add(newChild);
		}
		newChild.setParentCommunicator(this);
		components.add(newChild);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		CollapsibleComponent component = (CollapsibleComponent) child;
		// The count drops only when a numbered child is removed, and remaining children keep their
		// numbers.
		if (numberedComponents.remove(component)) {
			numberedCount--;
		}
		components.remove(component);
	}

	/**
	 * A queued request; equals and hashCode use only the component, not the direction.
	 */
	private static class PendingToggle {
		public CollapsibleComponent component;
		public boolean willOpen;

		public PendingToggle(CollapsibleComponent component, boolean willOpen) {
			super();
			this.component = component;
			this.willOpen = willOpen;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PendingToggle other = (PendingToggle) obj;
			if (component == null) {
				if (other.component != null) {
					return false;
				}
			} else if (!component.equals(other.component)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((component == null) ? 0 : component.hashCode());
			return result;
		}
	}
}
