package com.rensatec.netcashar.notification;

public interface NotificationHandler {

    enum Severity {
        INFO
    };

    /**
     * Notifies a message of the specified severity type
     */
    void onMessage(Severity severity);
}
