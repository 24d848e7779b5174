/*
 * Shows a status update while no capture is in progress. It records the hint time, shows a check
 * or document status text in the message view and recolors the overlay border. It also counts
 * timeouts, so that repeated failures eventually reveal the scan button. Nothing happens while
 * autofocus is marked active, so the count only grows between captures.
 */
package com.ds.cameracontrol.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ds.cameracontrol.config.CameraSettings;
import com.ds.cameracontrol.utils.RecognitionInfo;

import lib.res.ViewIds;

class StatusUpdateRunnable implements Runnable {
    final DSCameraControlActivity activity;

    StatusUpdateRunnable(final DSCameraControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (!DSCameraControlActivity.autoFocusActive) {
            // Records when this status was shown by copying the activity's current time into
            // lastHintTime.
            activity.lastHintTime = activity.currentTime;

            activity.findViewById(ViewIds.infoPanel).setVisibility(View.GONE);
            activity.findViewById(ViewIds.hintPanel).setVisibility(View.GONE);
            ((TextView) activity.findViewById(ViewIds.messageText)).setTextSize(CameraSettings.statusTextSize);
            ((TextView) activity.findViewById(ViewIds.messageText)).setTypeface(Typeface.DEFAULT, CameraSettings.statusTextStyle);
            // The check status text is used when recognition is flagged as a check; otherwise the
            // generic document status text is shown.
            if (RecognitionInfo.isCheck)
                ((TextView) activity.findViewById(ViewIds.messageText)).setText(CameraSettings.checkStatusText);
            else
                ((TextView) activity.findViewById(ViewIds.messageText)).setText(CameraSettings.documentStatusText);
            ((TextView) activity.findViewById(ViewIds.messageText)).setTextColor(Color.parseColor(CameraSettings.statusTextColor));
            activity.findViewById(ViewIds.messageText).setVisibility(View.VISIBLE);

            // The status shares the message border color, so both look alike on the overlay.
            activity.overlay.setBorderColor(Color.parseColor(CameraSettings.messageBorderColor));
            activity.overlay.invalidateOverlay();

            // The counter is not reset here, so once it reaches five every later update tries
            // again to show the button.
            activity.timeoutCount++;

            // After several unsuccessful attempts, offer the scan button
            if (activity.timeoutCount >= 5) {
                // From the fifth timeout on, the scan button is shown unless it is already
                // visible, the overlay is hidden, or flashButtonDisabled is set in settings.
                if (activity.scanButton.getVisibility() != View.VISIBLE && !DSCameraControlActivity.overlayHidden && !CameraSettings.flashButtonDisabled)
                    activity.scanButton.setVisibility(View.VISIBLE);
            }
        }

    }
}
