package com.ds.cameracontrol.utils;

import android.util.Log;

/**
 * Log output of the camera library: log for errors, debug for traces.
 */
public class AppLog {

    public static void log(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
