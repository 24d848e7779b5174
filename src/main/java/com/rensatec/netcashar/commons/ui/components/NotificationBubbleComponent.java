/*
 * Bubble view for one Notification: initViews inflates the layout, bind fills it from a
 * notification location and wires taps, and handleActions turns taps into NotificationActions for
 * the NotificationCallback. A tap on the whole bubble sends the OK trigger and a tap on the close
 * image sends CANCEL. Depending on the actions' dismiss rule, the bubble is hidden and marked
 * dismissed before the callback hears about it. The callback is also told on every measure pass,
 * through onNotification.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.notification.NotificationCallback;
import com.rensatec.netcashar.model.Notification;
import com.rensatec.netcashar.model.NotificationAction;
import com.rensatec.netcashar.model.NotificationActions;

public class NotificationBubbleComponent extends LinearLayout {

	/**
	 * Set only by the constructor that takes it; views inflated from XML keep null, and dismiss
	 * then skips the call.
	 */
	private DismissListener dismissListener;

	public NotificationBubbleComponent(Context context, DismissListener dismissListener) {
		super(context);
		this.dismissListener = dismissListener;
		initViews();
	}

	public NotificationBubbleComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * Needs bind to have stored a non-null notification first, since it sets the dismissed flag on
	 * it; that flag is what keeps the bubble hidden on a later bind.
	 */
	public void dismiss() {
		setVisibility(View.GONE);
		notification.setDismissed(true);
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}
		
	/**
	* Listens the cancelation of the notification.
	*/
	public interface DismissListener {
		public void onDismiss();
	}

	/* UI */
	private LinearLayout rootLayout;
	private CustomTextView bubbleTextView;
	private ImageView closeImageView;
	
	/* Logic */
	private Notification notification;
	private NotificationCallback listener; 

	/**
	* Setup the view.
	*/
	protected void initViews() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.component_notification_bubble, this, true);
		// Bind the vars for the buttons
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		bubbleTextView = (CustomTextView) findViewById(R.id.bubbleTextView);
		closeImageView = (ImageView) findViewById(R.id.closeImageView);
	}
	
	public void bind(final Notification notification, Notification.NotificationLocation notificationLocation, NotificationCallback listener, boolean backgroundCrm01) {
		this.notification = notification;
		this.listener = listener;
		
		// Both arguments are needed to show anything; otherwise the bubble is hidden, yet the
		// notification and listener passed in are still stored.
		if (notification != null && notificationLocation != null) {
			// Visibility
			boolean visible = !notification.isDismissed();
			setVisibility(visible ? VISIBLE : GONE);
			// Change background with different sizes
			if (backgroundCrm01) {
				rootLayout.setBackgroundResource(R.drawable.background_crm01);
			} else {
				rootLayout.setBackgroundResource(R.drawable.background_crm03);
			}
			// Info
			String rawText = notificationLocation.getDescription();
			// The description is parsed as HTML, and a null one leaves the text empty; the
			// drawable goes at the start of the text at its intrinsic size.
			Drawable drawable = notificationLocation.getDrawable();
			// Text and drawable
			bubbleTextView.setText(rawText != null ? Html.fromHtml(rawText) : "");
			bubbleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

			// Events after press
			// OK button
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleActions(new NotificationActions(notification.getId(), notification.getActions(), NotificationAction.Trigger.OK));
				}
			};
			setOnClickListener(onClickListener);
			
			// CANCEL button
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleActions(new NotificationActions(notification.getId(), notification.getActions(), NotificationAction.Trigger.CANCEL));
				}
			};
			closeImageView.setOnClickListener(onClickListener);
		} else {
			setVisibility(GONE);
		}
	}
	
	/**
	 * Do the necessary actions after the OK or CANCEL touch
	 */
	private void handleActions(NotificationActions actions) {
		if (actions != null) {
			// Only the ALWAYS rule dismisses here; the callback is then told in either case, after
			// any dismiss.
			NotificationAction.DismissAfterAction dismissAfterAction = actions.getDismissedAfterAction();
			// Dismiss always
			if (NotificationAction.DismissAfterAction.ALWAYS.equals(dismissAfterAction)) {
				dismiss();
			}
			if (listener != null) {
				listener.onActions(actions);
			}
		} else {
			// No actions. Dismiss
			dismiss();
		}
	}
		
	/* Notifications */
	/**
	 * Called when the component is measured (kind of) successfully - the dimensions are known
	 */
	private void notifyListenerMeasured() {
		if (listener != null) {
			listener.onNotification(notification);
		}
	}
	
	/* UI METHODS */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs on each measure pass, so onNotification can fire several times for the same
		// notification.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		notifyListenerMeasured();
	}
}
