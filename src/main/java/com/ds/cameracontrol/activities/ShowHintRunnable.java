/*
 * Switches the screen to the configured hint. The overlay border takes the hint color and the info
 * panel and message text are hidden. The hint text view inside the hint panel is then styled and
 * filled from CameraSettings before the panel is shown. Unlike the message and status runnables,
 * it runs whatever the autofocus state.
 */
package com.ds.cameracontrol.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ds.cameracontrol.config.CameraSettings;

import lib.res.ViewIds;

class ShowHintRunnable implements Runnable {
    final DSCameraControlActivity activity;

    ShowHintRunnable(DSCameraControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.overlay.setBorderColor(Color.parseColor(CameraSettings.hintBorderColor));
        // Invalidating forces the overlay to redraw so the new border color appears.
        activity.overlay.invalidateOverlay();

        activity.findViewById(ViewIds.infoPanel).setVisibility(View.GONE);
        activity.findViewById(ViewIds.messageText).setVisibility(View.GONE);
        ((TextView) activity.findViewById(ViewIds.hintPanel).findViewById(ViewIds.hintText)).setTextSize(CameraSettings.hintTextSize);
        ((TextView) activity.findViewById(ViewIds.hintPanel).findViewById(ViewIds.hintText)).setTypeface(Typeface.DEFAULT, CameraSettings.hintTextStyle);
        ((TextView) activity.findViewById(ViewIds.hintPanel).findViewById(ViewIds.hintText)).setTextColor(Color.parseColor(CameraSettings.hintTextColor));
        ((TextView) activity.findViewById(ViewIds.hintPanel).findViewById(ViewIds.hintText)).setText(CameraSettings.hintText);
        // The panel is made visible only after its text view is fully styled and filled.
        activity.findViewById(ViewIds.hintPanel).setVisibility(View.VISIBLE);
    }
}
