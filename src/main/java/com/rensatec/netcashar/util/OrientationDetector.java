/*
 * Turns raw sensor angles into port-to-land and land-to-port callbacks. Each reading is classified
 * against the display's natural orientation from getScreenOrientation; angles outside the
 * 30-degree bands around the axes match neither class and leave state alone, and lastPortrait
 * remembers the last class so a callback fires only when the class flips. disable arms ignoreNext,
 * so the first classified reading after re-enabling only records the state without calling the
 * listener.
 */
package com.rensatec.netcashar.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationDetector extends OrientationEventListener {

    public interface Listener {
        void onPortToLand();
        void onLandToPort();
    }

    private Context context;
    private Listener listener;
    /**
     * Null until the first classified reading, which therefore always fires a callback unless
     * ignoreNext is set.
     */
    private Boolean lastPortrait;
    private boolean ignoreNext = false;

    public OrientationDetector(Context context, Listener listener) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.context = context;
        this.listener = listener;
    }

    private boolean isLandscapeAngle(int orientationValue) {
        boolean result = false;
        int screenOrientation = getScreenOrientation();

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // On a natural-portrait display, readings near 90 or 270 degrees mean the device is
            // held sideways; for example 90 is landscape, while 40 matches neither band.
            result = (orientationValue >= 75 && orientationValue <= 105) || (orientationValue >= 255 && orientationValue <= 285);
        } else {
            // On a natural-landscape display the bands swap, so readings near 0 degrees count as
            // landscape.
            result = (orientationValue >= 345 && orientationValue <= 360) || (orientationValue >= 0 && orientationValue <= 15);
        }

        return result;
    }

    private boolean isPortraitAngle(int orientationValue) {
        boolean result = false;
        int screenOrientation = getScreenOrientation();

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            result = (orientationValue >= 345 && orientationValue <= 360) || (orientationValue >= 0 && orientationValue <= 15);
        } else {
            result = (orientationValue >= 75 && orientationValue <= 105) || (orientationValue >= 255 && orientationValue <= 285);
        }

        return result;
    }


    /**
     * Reports the display's natural orientation rather than the current one: rotation 0 or 180
     * with a landscape configuration, or 90 or 270 with a portrait one, means natural-landscape.
     * Without a context it returns ORIENTATION_UNDEFINED, which the angle checks treat like
     * landscape.
     */
    public int getScreenOrientation() {

        int result = Configuration.ORIENTATION_UNDEFINED;
        if (context != null) {
            result = Configuration.ORIENTATION_PORTRAIT;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Configuration conf = context.getResources().getConfiguration();

            int rotation = windowManager.getDefaultDisplay().getRotation();

            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && conf.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                    ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && conf.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                result = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return result;
    }

    @Override
    public void disable() {
        ignoreNext = true;
        super.disable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (ORIENTATION_UNKNOWN == orientation) {
            return;
        }

        if (isLandscapeAngle(orientation)) {
            if (!ignoreNext) {
                if (lastPortrait == null || lastPortrait) {
                    if (listener != null) {
                        listener.onPortToLand();
                    }
                    Tools.logWarning("OrientationDetector", "PORT TO LAND DETECTED");
                }
            }
            // Cleared on every classified reading, whether or not it fired, so only one reading is
            // suppressed.
            ignoreNext = false;
            lastPortrait = false;
        } else if (isPortraitAngle(orientation)) {
            if (!ignoreNext) {
                if (lastPortrait == null || !lastPortrait) {
                    if (listener != null) {
                        listener.onLandToPort();
                    }
                    Tools.logWarning("OrientationDetector", "LAND TO PORT DETECTED");
                }
            }
            ignoreNext = false;
            lastPortrait = true;
        }
    }

}
