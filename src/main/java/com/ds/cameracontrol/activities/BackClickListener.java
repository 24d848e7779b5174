/*
 * Click listener that sends a tap on the bound view to the activity's back handling, as if the
 * system back key had been pressed.
 */
package com.ds.cameracontrol.activities;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final DSCameraControlActivity activity;

    BackClickListener(final DSCameraControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }

}
