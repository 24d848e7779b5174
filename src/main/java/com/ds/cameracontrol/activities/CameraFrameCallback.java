/*
 * Receives each camera preview frame and drives the scan flow by reading and writing the
 * activity's static flags and counters and posting its UI runnables to the main thread. In manual
 * mode, a scan button press sets overlayHidden; the next focused frame then takes a picture and
 * shows the processing text. In auto-capture mode, frames are rate-limited by frameInterval, and a
 * copy of the frame goes to native detection. The detection flags then decide whether to send a
 * crop result, start a ProcessImageTask on a JPEG of the frame, or show a rescan or idle hint.
 * Frames that take neither path post the next status task while the overlay is still shown.
 */
package com.ds.cameracontrol.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ds.cameracontrol.CameraView;
import com.ds.cameracontrol.DsOverlay;
import com.ds.cameracontrol.config.CameraSettings;
import com.ds.cameracontrol.tasks.ProcessImageTask;
import com.ds.cameracontrol.util.NativeProcessor;

import res.ids.IdResIds;

class CameraFrameCallback implements Camera.PreviewCallback {

    final DSCameraControlActivity activity;

    /**
     * Start of the current rate-limit interval; set at construction, so the first detection waits
     * one full frameInterval.
     */
    long lastCheckTime;

    long currentFrameTime;

    /**
     * Private copy of the last frame sent to detection, later reused for the JPEG conversion in
     * the CMC7 branch.
     */
    byte frameBytes[];

    /**
     * True when the last read of the native flags found a document or a rectangle;
     * dispatchNextTask bases its choice on it.
     */
    boolean lastDetectionResult;

    CameraFrameCallback(DSCameraControlActivity activity) {

        this.activity = activity;

        this.lastCheckTime = System.currentTimeMillis();

    }

    /**
     * Counts frames through pendingRetries: with framesBeforeMessage 3, counts 0 to 2 dispatch the
     * normal task, and at 3 the retry message is shown and the count goes back to 0.
     */
    private void handleRetryCycle() {

        if (this.activity.pendingRetries >= this.activity.settings.framesBeforeMessage) {

            this.activity.pendingRetries = 0;

            this.activity.captureTask.setMessage(this.activity.settings.retryMessage);
            this.activity.postToUi(this.activity.captureTask);

        } else {

            this.dispatchNextTask();

        }

    }

    /**
     * Does nothing until processedFrames reaches framesBeforeResult; after that every call shows
     * the result and sends another crop result, which raises processedFrames further.
     */
    private void handleHintCycle() {

        if (this.activity.processedFrames >= this.activity.settings.framesBeforeResult) {

            this.activity.postToUi(this.activity.frameTask);

            if (CameraSettings.autoCapture) {

                // Clearing recognizeCmc7 moves later auto frames into the non-CMC7 branch of
                // onPreviewFrame.
                this.activity.recognizeCmc7 = false;

            }

            this.sendResult(false);

        }

    }

    /**
     * The static preview size written here is read by detection, convertYuvToJpeg, mapFrameToView
     * and isScreenLargeEnough, so it must match the frame being handled.
     */
    private void updatePreviewSize(int width, int height) {

        final DSCameraControlActivity host = this.activity;

        if (CameraView.previewWidth != width) {
            CameraView.previewWidth = width;
        }

        if (CameraView.previewHeight != height) {
            CameraView.previewHeight = height;
        }

        host.overlay.updateSourceSize(width, height);

    }

    /**
     * Both counters rise before the listener is called; they feed the thresholds in
     * handleRetryCycle and handleHintCycle. Every call in this class passes false.
     */
    private void sendResult(boolean hasError) {

        this.activity.processedFrames++;
        this.activity.pendingRetries++;

        // Passes a fresh int[8] as the coordinates; the crop succeeded when there was no error.
        this.activity.resultSender.onCrop(new int[8], !hasError, this.activity.settings.minScore);

    }

    /**
     * Compares with lastCheckTime, which advances each time the interval has elapsed.
     */
    private boolean isFrameIntervalElapsed() {

        // Example: with frameInterval 500 and lastCheckTime 1000, a frame at 1300 is rejected, and
        // one at 1500 passes and moves lastCheckTime to 1500.
        this.currentFrameTime = System.currentTimeMillis();

        if ((this.currentFrameTime - this.lastCheckTime) < this.activity.settings.frameInterval) {
            return false;
        }

        this.lastCheckTime = this.currentFrameTime;

        return true;

    }

    /**
     * Posts at most one task. Autofocus with CMC7 comes first; during a capture the task depends
     * on detection and native processing; outside a capture nothing is posted.
     */
    private void dispatchNextTask() {

        Runnable task;

        if (DSCameraControlActivity.autoFocusActive && this.activity.recognizeCmc7) {

            task = this.activity.autoFocusTask;

        } else if (DSCameraControlActivity.captureInProgress) {

            // A detection that is still being processed shows the processing message through
            // captureTask.
            if (this.lastDetectionResult && NativeProcessor.processing) {

                this.activity.captureTask.setMessage(this.activity.settings.processingMessage);
                task = this.activity.captureTask;

            } else if (!this.lastDetectionResult) {

                task = this.activity.rescanTask;

            } else if (this.lastDetectionResult && !NativeProcessor.processing) {

                task = this.activity.frameTask;

            } else {

                return;

            }

        } else {

            return;

        }

        this.activity.postToUi(task);

    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {

        // Shows the scan button once in manual mode; scanButtonShown keeps it from coming back
        // after hideScanButton hides it.
        if (this.activity.scanButton.getVisibility() != View.VISIBLE) {
            if (!CameraSettings.autoCapture && !this.activity.scanButtonShown) {

                this.activity.scanButtonShown = true;
                this.activity.scanButton.setVisibility(View.VISIBLE);

            }
        }

        // Manual capture starts only after hideScanButton has set overlayHidden, and only when the
        // view is focused.
        if (DSCameraControlActivity.overlayHidden && !DSCameraControlActivity
                .captureInProgress && this.activity.cameraView.isFocused()) {

            // Read again from the intent because handleHintCycle may have cleared recognizeCmc7.
            this.activity.recognizeCmc7 = this.activity.getIntent().getBooleanExtra
                    ("RECOGNIZE_CMC7", false);

            // Set before takePicture so that later frames skip this block and the auto branch
            // while the picture is processed.
            DSCameraControlActivity.captureInProgress = true;

            final int[] coords = new int[8];

            this.activity.cameraView.setCoords(coords);

            this.activity.cameraView.takePicture(this.activity.outputFile
                    .getAbsolutePath(), this.activity.recognizeCmc7, DSCameraControlActivity
                    .documentType, false, 0.0f);

            this.activity.overlay.setBorderColor(Color.parseColor(this.activity.settings.overlayBorderColor));
            this.activity.overlay.invalidateOverlay();

            this.activity.findViewById(IdResIds.MESSAGE_TEXT).setVisibility(View.GONE);
            this.activity.findViewById(IdResIds.HINT_TEXT).setVisibility(View.GONE);
            ((TextView) this.activity.findViewById(IdResIds.PROCESSING_LAYOUT)
                    .findViewById(IdResIds.PROCESSING_TEXT))
                    .setTextSize(this.activity.settings.processingTextSize);
            ((TextView) this.activity.findViewById(IdResIds.PROCESSING_LAYOUT)
                    .findViewById(IdResIds.PROCESSING_TEXT))
                    .setTypeface(Typeface.DEFAULT, this.activity.settings.processingTextStyle);
            ((TextView) this.activity.findViewById(IdResIds.PROCESSING_LAYOUT)
                    .findViewById(IdResIds.PROCESSING_TEXT))
                    .setTextColor(Color.parseColor(this.activity.settings.processingTextColor));

            ((TextView) this.activity.findViewById(IdResIds.PROCESSING_LAYOUT)
                    .findViewById(IdResIds.PROCESSING_TEXT))
                    .setText(this.activity.settings.processingText);

            this.activity.findViewById(IdResIds.PROCESSING_LAYOUT).setVisibility(View.VISIBLE);
        }

        // Focus is requested on every frame, whatever path the frame takes next.
        this.activity.cameraView.focus();

        // isFrameIntervalElapsed runs before autoCapture is checked, so the interval timer still
        // advances when autoCapture is off.
        if (!DSCameraControlActivity.autoFocusActive && !DSCameraControlActivity.captureInProgress
                && this.isFrameIntervalElapsed() && this.activity.settings.autoCapture) {

            this.handleRetryCycle();

            // Detection runs only when the scanner is ready and busy is clear; ActivityHandler
            // sets busy from messages on uiHandler, the handler passed to detect.
            if (this.activity.scanner.isReady()) {

                if (!this.activity.busy) {

                    this.updatePreviewSize(camera.getParameters().getPreviewSize().width,
                            camera.getParameters().getPreviewSize().height);
                    this.frameBytes = data.clone();

                    try {

                        NativeProcessor.detect(this.activity.uiHandler, this.frameBytes,
                                CameraView.previewWidth, CameraView.previewHeight, DSCameraControlActivity.documentType);

                    } catch (OutOfMemoryError ex) {

                        // On out-of-memory the activity ends with RESULT_CANCELED and an "error"
                        // extra set to true.
                        Intent intent = new Intent();
                        intent.putExtra("error", true);
                        this.activity.setResult(Activity.RESULT_CANCELED, intent);
                        this.activity.finish();

                    }

                }

                // Read even when detection was skipped because busy was set, so the flags may come
                // from an earlier run.
                this.lastDetectionResult = (NativeProcessor.documentFound || NativeProcessor.rectangleFound);

                if (this.lastDetectionResult && !NativeProcessor.processing) {

                    this.handleHintCycle();

                } else if (!this.lastDetectionResult && !DSCameraControlActivity
                        .autoFocusActive) {

                    this.activity.postToUi(this.activity.rescanTask);

                }

            }

            if (!this.activity.recognizeCmc7) {

                // Non-CMC7 captures set the shared static image quality to 66 on every frame that
                // reaches this branch.
                CameraSettings.imageQuality = 66;

                if (this.activity.scanner.isReady() && !DSCameraControlActivity
                        .captureInProgress) {

                    // Set before dispatchNextTask, so the dispatch takes its capture-in-progress
                    // branch.
                    DSCameraControlActivity.captureInProgress = true;
                    this.dispatchNextTask();
                    this.sendResult(false);

                } else if (!this.activity.scanner.isReady()) {

                    this.activity.postToUi(this.activity.idleTask);

                }

            } else {

                // The CMC7 path also needs a detection hit and no autofocus or capture in
                // progress; otherwise it falls through to the idle hint or a plain dispatch.
                if (this.activity.scanner.isReady() && !DSCameraControlActivity
                        .autoFocusActive && !DSCameraControlActivity.captureInProgress &&
                        this.lastDetectionResult) {

                    this.dispatchNextTask();

                    // Previews below 1900x1000 skip local recognition and send a crop result at
                    // once; isScreenLargeEnough has then set framesBeforeResult to 1.
                    if (this.activity.isScreenLargeEnough()) {

                        if (!this.activity.cameraView.isFocused()) {
                            this.activity.cameraView.focus();
                        }

                        // If focus is still not reached, captureInProgress stays false and a later
                        // frame tries again.
                        if (this.activity.cameraView.isFocused()) {

                            DSCameraControlActivity.captureInProgress = true;
                            byte[] bitmapData = this.activity.convertYuvToJpeg(this.frameBytes);

                            // Document rectangle for the current preview size
                            final int[] frameRect;

                            // The preview size serves as both the source size and the view size,
                            // giving the document rectangle within the whole frame.
                            frameRect = DsOverlay.mapFrameToView(CameraView.previewWidth,
                                    CameraView.previewHeight, CameraView.previewWidth, CameraView.previewHeight,
                                    DSCameraControlActivity.documentType);

                            if (NativeProcessor.rectangleFound) {

                                Log.d("AutoFocus", "processing image");

                                this.activity.recognitionTask = new ProcessImageTask(this
                                        .activity, this.activity.recognizeCmc7, this
                                        .activity.outputFile.getAbsolutePath(), frameRect,
                                        1.0f, DSCameraControlActivity.documentType,
                                        false, this.activity.settings.minScore, this.activity.settings.imageQuality,
                                        CameraView.rotation);

                                // The JPEG of the detected frame is handed to the task, and the
                                // counters rise as in sendResult.
                                this.activity.recognitionTask.execute(bitmapData);

                                this.activity.processedFrames++;
                                this.activity.pendingRetries++;

                            } else {

                                Log.d("AutoFocus", "not rect");
                                // Both flags are cleared so that the next frame can try again.
                                DSCameraControlActivity.captureInProgress = false;
                                DSCameraControlActivity.autoFocusActive = false;
                            }

                        }

                    } else {

                        DSCameraControlActivity.captureInProgress = true;
                        this.sendResult(false);

                    }

                } else if (!this.activity.scanner.isReady() &&
                        !DSCameraControlActivity.autoFocusActive) {

                    this.activity.postToUi(this.activity.idleTask);

                } else {

                    this.dispatchNextTask();

                }

            }

            // Auto-capture frames end here, so the dispatch below runs only when the auto branch
            // was skipped.
            return;

        }

        // During a manual capture the overlay is hidden and no status task is posted.
        if (!DSCameraControlActivity.overlayHidden) {
            this.dispatchNextTask();
        }

    }

}
