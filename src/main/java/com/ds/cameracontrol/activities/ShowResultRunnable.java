/*
 * Shows the configured result text in the same hint panel used for hints, with the result-specific
 * size, style, text color and border color from CameraSettings. It reuses the hint text view, so
 * whichever of this and the hint runnable runs last decides what the panel displays. The info
 * panel and message text are hidden first.
 */
package com.ds.cameracontrol.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ds.cameracontrol.config.CameraSettings;

import lib.res.ViewIds;

class ShowResultRunnable implements Runnable {
    final DSCameraControlActivity activity;

    ShowResultRunnable(final DSCameraControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.overlay.setBorderColor(Color.parseColor(CameraSettings.resultBorderColor));
        // The overlay is redrawn so the result border color takes effect.
        activity.overlay.invalidateOverlay();

        activity.findViewById(ViewIds.infoPanel).setVisibility(View.GONE);
        activity.findViewById(ViewIds.messageText).setVisibility(View.GONE);
        ((TextView) activity.findViewById(ViewIds.hintPanel).findViewById(ViewIds.hintText)).setTextSize(CameraSettings.resultTextSize);
        ((TextView) activity.findViewById(ViewIds.hintPanel).findViewById(ViewIds.hintText)).setTypeface(Typeface.DEFAULT, CameraSettings.resultTextStyle);
        ((TextView) activity.findViewById(ViewIds.hintPanel).findViewById(ViewIds.hintText)).setTextColor(Color.parseColor(CameraSettings.resultTextColor));
        ((TextView) activity.findViewById(ViewIds.hintPanel).findViewById(ViewIds.hintText)).setText(CameraSettings.resultText);
        // The panel is shown last, once its text carries the result styling.
        activity.findViewById(ViewIds.hintPanel).setVisibility(View.VISIBLE);

    }
}
