/*
 * Shows a caller-supplied message in the activity's message text view, styled from CameraSettings.
 * It hides the info and hint panels and recolors the overlay border. setMessage must be called
 * before the runnable is posted, because run reads the stored text. Nothing is shown while
 * autofocus is marked active.
 */
package com.ds.cameracontrol.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ds.cameracontrol.config.CameraSettings;

import lib.res.ViewIds;

class MessageRunnable implements Runnable {
    final DSCameraControlActivity activity;

    private String message;

    MessageRunnable(final DSCameraControlActivity activity) {
        this.activity = activity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        // The whole update is skipped while autofocus is active, so a message that arrives
        // mid-capture is dropped rather than deferred.
        if (!DSCameraControlActivity.autoFocusActive) {
            activity.findViewById(ViewIds.infoPanel).setVisibility(View.GONE);
            activity.findViewById(ViewIds.hintPanel).setVisibility(View.GONE);
            ((TextView) activity.findViewById(ViewIds.messageText)).setTextSize(CameraSettings.messageTextSize);
            ((TextView) activity.findViewById(ViewIds.messageText)).setTypeface(Typeface.DEFAULT, CameraSettings.messageTextStyle);
            ((TextView) activity.findViewById(ViewIds.messageText)).setTextColor(Color.parseColor(CameraSettings.messageTextColor));
            ((TextView) activity.findViewById(ViewIds.messageText)).setText(message);
            // The border takes the message color, and the invalidate below makes the overlay
            // redraw with it.
            activity.overlay.setBorderColor(Color.parseColor(CameraSettings.messageBorderColor));
            activity.overlay.invalidateOverlay();
            activity.findViewById(ViewIds.messageText).setVisibility(View.VISIBLE);
        }
    }
}
