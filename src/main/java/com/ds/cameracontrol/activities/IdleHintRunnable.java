/*
 * Runnable posted to the main thread while the scanner is not ready, showing the scan button or a
 * throttled hint.
 */
package com.ds.cameracontrol.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import res.ids.IdResIds;

import java.util.Date;

class IdleHintRunnable implements Runnable {

    final DSCameraControlActivity activity;

    IdleHintRunnable(DSCameraControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        this.activity.currentTime = new Date().getTime();

        // In manual mode the first call shows the scan button and returns without a hint.
        if (this.activity.scanButton.getVisibility() != View.VISIBLE && !DSCameraControlActivity
                .overlayHidden && !this.activity.settings.autoCapture) {

            this.activity.scanButton.setVisibility(View.VISIBLE);
            return;

        }

        long timeElapsed = (this.activity.currentTime - this.activity.lastHintTime);

        // Hints appear at most once every 3000 ms: with lastHintTime 10000, a run at 12500 does
        // nothing and one at 13000 shows the hint.
        if (timeElapsed >= 3000) {

            this.activity.lastHintTime = this.activity.currentTime;

            // The message and processing views are hidden so that only the hint is visible.
            this.activity.findViewById(IdResIds.MESSAGE_TEXT).setVisibility(View.GONE);
            this.activity.findViewById(IdResIds.PROCESSING_LAYOUT).setVisibility(View.GONE);

            ((TextView) this.activity.findViewById(IdResIds.HINT_TEXT))
                    .setTextSize(this.activity.settings.hintTextSize);
            ((TextView) this.activity.findViewById(IdResIds.HINT_TEXT))
                    .setTypeface(Typeface.DEFAULT, this.activity.settings.hintTextStyle);
            ((TextView) this.activity.findViewById(IdResIds.HINT_TEXT))
                    .setText(this.activity.settings.hintText);
            ((TextView) this.activity.findViewById(IdResIds.HINT_TEXT))
                    .setTextColor(Color.parseColor(this.activity.settings.hintTextColor));

            this.activity.findViewById(IdResIds.HINT_TEXT).setVisibility(View.VISIBLE);

            // The border is reset to the configured color, the same one the manual capture
            // applies.
            this.activity.overlay.setBorderColor(Color.parseColor(this.activity.settings.overlayBorderColor));
            this.activity.overlay.invalidateOverlay();

            this.activity.timeoutCount++;

        }

    }

}
