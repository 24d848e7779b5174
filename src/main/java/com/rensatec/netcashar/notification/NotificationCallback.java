package com.rensatec.netcashar.notification;

import com.rensatec.netcashar.model.Notification;
import com.rensatec.netcashar.model.NotificationActions;

public interface NotificationCallback {

    /**
     * Notifies the object identified by the given parameter
     */
    void onNotification(Notification notification);

    /**
     * Notifies the object identified by the given parameter
     */
    void onActions(NotificationActions notificationActions);

}
