/*
 * Fetches a fixed text file through the app's Updater and reports the outcome to a Callback. start
 * issues a GET with this object as listener; the Updater later posts NOTIFICATION_ACTION with the
 * Operation, and notificationPosted routes the response to handleEmpty or handleContent. onFailure
 * means no request, no response, an error response or an empty body; onError means a body other
 * than exactly "OK". All result handling synchronizes on one static lock shared by every instance.
 */
package com.rensatec.netcashar.util;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.Updater;

import app.response.BaseResponse;
import app.notification.NotificationCenter;
import app.crypto.HttpClient;
import app.crypto.HttpClient.Operation;

import java.io.UnsupportedEncodingException;

public class PortalContentDownloader implements NotificationCenter.NotificationListener {

    private static final String NOTIFICATION_ACTION = "com.rensatec.buzz.commons.tools.CaptivePortalContentsDownloader.notification";
    private static final String CONTENTS_URL = "https://files.example/portal/portal_cautivo.txt";

    /**
     * Static, so callbacks from separate downloaders never run concurrently; the listener is
     * called while it is held.
     */
    private static final Object lock = new Object();

    public interface Callback {

        void onError();

        void onSuccess();

        void onFailure();
    }

    private AppComponents appComponents;
    private Callback listener;


    public PortalContentDownloader(AppComponents appComponents, Callback callback) {
        this.appComponents = appComponents;
        this.listener = callback;
    }

    private Operation requestResource(String url) {
        Updater updater = getUpdater();
        if (updater != null && url != null) {
           return updater.retrieveResource(url, HttpClient.GET_METHOD, NOTIFICATION_ACTION, null, this);
        }
        return null;
    }

    private void startDownload() {
        synchronized (lock) {
            // A null Operation, from missing components or Updater, reports failure at once
            // instead of waiting for a notification.
            Operation op = requestResource(CONTENTS_URL);
            if (op == null) {
                notifyFailure();
            }
        }
    }

    private Updater getUpdater() {
        return appComponents != null ? appComponents.getUpdater() : null;
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private synchronized void handleContent(byte[] content) {
        synchronized (lock) {
            try {
                if (content == null) {
                    notifyError();
                } else {
                    String text = new String(content, "UTF-8");
                    // Exact comparison without trimming: a body of "OK\n" reports onError.
                    if (text.equals("OK")) {
                        notifySuccess();
                    } else {
                        notifyError();
                    }

                }
            } catch (UnsupportedEncodingException e) {
                notifyError();
            }
        }
    }

    private void handleEmpty() {
        synchronized (lock) {
            notifyFailure();
        }
    }
    public void start() {
        startDownload();
    }

    @Override
    public void notificationPosted(String notification, Object data) {
        // Notifications with another action name or data that isn't an Operation are ignored.
        if (NOTIFICATION_ACTION.equals(notification) && data instanceof Operation) {
            BaseResponse response = ((Operation) data).getResponseHandler();
            if (response != null) {
                if (response.hasError()) {
                    handleEmpty();
                    Tools.logWarning("CaptivePortalContentsDownloader", "Error receiving file contents!");
                } else {
                    byte[] content = response.getContent();
                    // A zero-length body counts as a failure, not an error.
                    if (content == null || content.length <= 0) {
                        handleEmpty();
                    } else {
                        handleContent(content);
                    }
                }
            } else {
                handleEmpty();
            }
        }
    }
}
