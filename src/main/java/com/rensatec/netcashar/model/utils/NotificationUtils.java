package com.rensatec.netcashar.model.utils;

import android.graphics.drawable.Drawable;

import com.rensatec.netcashar.commons.ui.components.NotificationBubbleComponent;
import com.rensatec.netcashar.notification.NotificationCallback;
import com.rensatec.netcashar.model.Notification;
import com.rensatec.netcashar.model.NotificationAction;
import com.rensatec.netcashar.model.PublicConfiguration;

import java.util.ArrayList;

/**
 * Fills a NotificationBubbleComponent with a message-only notification.
 */
public class NotificationUtils {
    /**
     * Method to call Notification Component
     * @param notificationComponent Notification component
     * @param icon Symbol icon.
     * @param message Message to show.
     * @param closeButton Close button.
     * @param callback Callback to notification component actions.
     */
    public static void setSimpleNotificationData( NotificationBubbleComponent notificationComponent, Drawable icon , String message , boolean closeButton, NotificationCallback callback) {
        // Shows the notification as not yet read.
        setSimpleNotificationData( notificationComponent, icon, message, closeButton, callback, false);
    }

    /**
     * Method to call Notification Component
     * @param notificationComponent Notification component
     * @param icon Symbol icon.
     * @param message Message to show.
     * @param closeButton Close button.
     * @param callback Callback to notification component actions.
     * @param alreadyRead Set read notification.
     */
    public static void setSimpleNotificationData( NotificationBubbleComponent notificationComponent, Drawable icon , String message , boolean closeButton, NotificationCallback callback, boolean alreadyRead) {
        // A null component makes the call do nothing.
        if( notificationComponent != null ) {
            ArrayList<NotificationAction> actions = new ArrayList<>();
            // The only action is a cancel that always dismisses the bubble.
            NotificationAction action = new NotificationAction(NotificationAction.Trigger.CANCEL, null, null, PublicConfiguration.ContentType.UNKNOWN, NotificationAction.DismissAfterAction.ALWAYS, false,  null, null, null, null, null, null, false, null);
            actions.add(action);
            Notification notificationData = new Notification(null, null , null, actions);
            // alreadyRead is passed through as the dismissed state.
            notificationData.setDismissed(alreadyRead);
            // The message is the only value given to the location. Its other three fields are
            // null.
            Notification.NotificationLocation location = new Notification.NotificationLocation(null, null, null, message);
            // Without an icon, the location's drawable is left unset.
            if (icon != null) {
                location.setDrawable(icon);
            }
            notificationComponent.bind(notificationData, location, callback, closeButton);
        }
    }
}
