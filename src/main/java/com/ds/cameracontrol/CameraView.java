/*
 * Owns the camera for the capture screen. startPreview opens it once and publishes its preview
 * size, attaching the display only if the surface exists; otherwise surfaceCreated attaches it
 * later. focus and the capture paths share the focusing and focused flags, and each picture
 * restarts the preview and starts a ProcessImageTask with the frame set through setCoords.
 * stopPreview releases the camera and resets both flags, so startPreview must run again before
 * focus or a capture does anything.
 */
package com.ds.cameracontrol;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ds.cameracontrol.config.CameraSettings;
import com.ds.cameracontrol.tasks.ProcessImageTask;
import com.ds.cameracontrol.utils.AppLog;

import java.io.IOException;

/**
 * Camera preview surface. It opens the back (or front) camera on startPreview, feeds the preview
 * frames to the callback and turns a picture into a recognition task.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /** Size of the current preview; 0 until a camera is open. */
    public static int previewWidth;
    public static int previewHeight;
    /** Passed to the recognition task as its strict flag. */
    public static boolean rotation;

    public Camera camera;

    private final Activity activity;
    private final Camera.PreviewCallback callback;
    private DsOverlay overlay;
    /**
     * Eight ints handed to the recognition task as its frame; all zeros until setCoords is called.
     */
    private int[] coords = new int[8];
    private boolean surfaceReady;
    /**
     * focusing blocks overlapping autoFocus calls; focused stays true until a picture is taken or
     * the camera is stopped.
     */
    private boolean focusing;
    private boolean focused;

    public CameraView(Activity activity, Camera.PreviewCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        getHolder().addCallback(this);
    }

    public void setOverlay(DsOverlay overlay) {
        this.overlay = overlay;
    }

    public void setCoords(int[] coords) {
        this.coords = coords;
    }

    public void startPreview() {
        // The camera is opened only once; a repeated call reuses it and just restarts the preview.
        if (camera == null) {
            camera = Camera.open(findCamera());
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            if (overlay != null) {
                overlay.onPreviewSizeChanged(size.width, size.height);
            }
        }
        // Without a ready surface the preview runs with no display attached; surfaceCreated
        // attaches the holder once the surface appears.
        if (surfaceReady) {
            try {
                camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                AppLog.log("CameraView", e.getMessage());
            }
        }
        camera.setPreviewCallback(callback);
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            // The callback is cleared before release so no frame reaches it after the camera is
            // gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        focusing = false;
        focused = false;
    }

    /**
     * Starts an autofocus unless one is running or the camera is already focused.
     */
    public void focus() {
        if (camera == null || focusing || focused) {
            return;
        }
        focusing = true;
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera cam) {
                focusing = false;
                // A failed autofocus leaves focused false, so the next focus call tries again.
                focused = success;
            }
        });
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * Takes a picture and recognizes it, accepting scores from minScore up.
     */
    public void takePicture(String path, boolean cmc7, int documentType, boolean skipCrop, float minScore) {
        capture(path, cmc7, documentType, skipCrop, minScore);
    }

    /**
     * Takes a picture after a crop was found; a successful crop is not checked again.
     */
    public void processCrop(String path, boolean cmc7, int documentType, boolean cropOk, float score) {
        // cropOk is passed on as the skip-crop flag and score as the minimum score.
        capture(path, cmc7, documentType, cropOk, score);
    }

    private void capture(final String path, final boolean cmc7, final int documentType, final boolean skipCrop,
                         final float minScore) {
        if (camera == null) {
            return;
        }
        // Holds the array in use at this moment; a later setCoords replaces the field but not this
        // reference.
        final int[] frame = coords;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The preview stops when a picture is taken.
                cam.startPreview();
                // Cleared so that focus runs autofocus again before the next picture.
                focused = false;
                // The picture bytes are the task's input; imageQuality and rotation are read now,
                // when the picture arrives.
                new ProcessImageTask(activity, cmc7, path, frame, 1.0f, documentType, skipCrop, minScore,
                        CameraSettings.imageQuality, rotation).execute(data);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                AppLog.log("CameraView", e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private static int findCamera() {
        int facing = CameraSettings.frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // When no camera faces the requested way, index 0 is used, whichever way it faces.
        return 0;
    }
}
