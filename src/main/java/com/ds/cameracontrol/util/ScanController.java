package com.ds.cameracontrol.util;

import android.app.Activity;

/**
 * Tells whether the capture screen may scan: only between its resume and its pause.
 */
public class ScanController {

    private final Activity activity;

    private boolean running;

    public ScanController(Activity activity) {
        this.activity = activity;
    }

    public boolean isReady() {
        return running && !activity.isFinishing();
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }
}
