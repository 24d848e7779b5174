/*
 * Main-thread message handler that toggles the activity's busy flag, which CameraFrameCallback
 * checks before running native detection on a frame.
 */
package com.ds.cameracontrol.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ActivityHandler extends Handler {

    private final DSCameraControlActivity activity;

    ActivityHandler(final DSCameraControlActivity activity, Looper looper) {

        super(looper);

        this.activity = activity;

    }

    @Override
    public void handleMessage(Message msg) {

        // Message code 0x64 sets busy and 0x65 clears it; any other code is ignored and leaves the
        // flag as it was.
        switch (msg.what) {

            case 0x64:

                this.activity.busy = true;

                break;

            case 0x65:

                this.activity.busy = false;

                break;

        }

    }

}
