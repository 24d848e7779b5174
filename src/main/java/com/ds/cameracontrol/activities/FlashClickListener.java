/*
 * Click listener that switches the camera between torch and flash off and swaps the toggle icon to
 * match.
 */
package com.ds.cameracontrol.activities;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import res.ids.DimenResIds;

class FlashClickListener implements View.OnClickListener {

    final DSCameraControlActivity activity;

    final ImageView flashIcon;

    FlashClickListener(final DSCameraControlActivity activity, final ImageView
            flashIcon) {

        this.activity = activity;
        this.flashIcon = flashIcon;

    }

    @Override
    public void onClick(View v) {

        // Parameters are read, changed and then written back with setParameters; a change to the
        // parameters object alone has no effect on the camera.
        final Camera.Parameters param = this.activity.cameraView.camera.getParameters();

        final Camera cam = this.activity.cameraView.camera;

        // Only torch and off are toggled; any other flash mode returns without touching the icon
        // or the camera.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(param.getFlashMode())) {

            this.flashIcon.setImageResource(DimenResIds.SIZE_LARGE);
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        } else if (Camera.Parameters.FLASH_MODE_OFF.equals(param.getFlashMode())) {

            this.flashIcon.setImageResource(DimenResIds.SIZE_MEDIUM);
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        } else {

            return;

        }

        cam.setParameters(param);

    }

}
