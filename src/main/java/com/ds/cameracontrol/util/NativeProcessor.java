package com.ds.cameracontrol.util;

import android.os.Handler;

import com.ds.android.ndk.DSNDKLibrary;
import com.ds.cameracontrol.DsOverlay;
import com.ds.cameracontrol.config.CameraSettings;

/**
 * Looks for the document in a preview frame on a worker thread. The handler gets 0x64 when the
 * detection starts and 0x65 when it ends; the flags hold the last finished detection.
 */
public class NativeProcessor {

    public static boolean documentFound;

    public static boolean rectangleFound;

    public static boolean processing;

    public static void detect(final Handler handler, final byte[] nv21, final int width, final int height,
                              final int documentType) {
        processing = true;
        handler.sendEmptyMessage(0x64);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int[] frame = DsOverlay.mapFrameToView(width, height, width, height, documentType);
                    // 0: nothing, 1: a rectangle, 2 or more: the document itself.
                    int found = DSNDKLibrary.hasObjectToCapture(nv21, frame, CameraSettings.frontCamera ? 1 : 0);
                    rectangleFound = found > 0;
                    documentFound = found > 1;
                } finally {
                    processing = false;
                    handler.sendEmptyMessage(0x65);
                }
            }
        }).start();
    }
}
