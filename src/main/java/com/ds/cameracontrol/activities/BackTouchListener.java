/*
 * Touch listener for the action bar text that treats a finger lift over the left back icon as a
 * back press.
 */
package com.ds.cameracontrol.activities;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class BackTouchListener implements View.OnTouchListener {

    final DSCameraControlActivity activity;

    final TextView textView;

    BackTouchListener(final DSCameraControlActivity activity, final TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {

            // Index 0 is the left compound drawable, the scaled back icon set in onCreate; this
            // listener is only attached when that icon is enabled.
            float drawableRight = this.textView.getCompoundDrawables()[0].getBounds().width();

            // The hit zone reaches 1.9 icon widths from the screen's left edge, so a 20 px icon
            // accepts lifts up to raw x 38.
            if (event.getRawX() <= (drawableRight + 0.9f * drawableRight)) {

                this.activity.onBackPressed();

            }

        }

        // Every touch is consumed, so the text view does no other touch handling.
        return true;

    }

}
