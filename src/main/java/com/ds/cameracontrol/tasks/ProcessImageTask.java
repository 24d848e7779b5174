/*
 * Recognizes a captured image off the UI thread through the native library. Back on the UI thread,
 * it either returns the result to the calling activity or turns autofocus off for another attempt.
 * The constructors derive the image, cropped and processed file paths. doInBackground chooses CMC7
 * or crop-check recognition and packs the text and confidence into an ErrorInfo. deliverResult
 * decides acceptance, saves the images and finishes the activity. A static best result shared by
 * successive tasks of the same activity lets an earlier, more confident rejected result replace a
 * later accepted one.
 */
package com.ds.cameracontrol.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ds.android.ndk.DSNDKLibrary;
import com.ds.android.ndk.RecognitionResult;
import com.ds.cameracontrol.activities.DSCameraControlActivity;
import com.ds.cameracontrol.config.CameraSettings;
import com.ds.cameracontrol.utils.AppLog;
import com.ds.cameracontrol.utils.ErrorInfo;
import com.ds.cameracontrol.utils.ImageSaver;
import com.ds.cameracontrol.utils.RecognitionInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

import app.error.ErrorCodeException;

public class ProcessImageTask extends AsyncTask<byte[], Void, ErrorInfo> {


    private int[] coords;
    private String imagePath;
    private String croppedPath;
    private String processedPath;
    private boolean useCmc7;
    private RecognitionResult lastResult;
    /**
     * Highest-confidence rejected result seen so far. It is shared by all tasks and tied to the
     * context held in bestResultOwner.
     */
    private static RecognitionResult bestResult;
    private static WeakReference bestResultOwner;
    private int documentType = 0;
    /**
     * Held weakly so that a pending task does not keep the activity reachable; it is nulled after
     * delivery.
     */
    private WeakReference contextRef;
    private ProgressDialog progressDialog;
    private byte[] imageData;
    private float minScore;
    private boolean skipCrop;
    private boolean strict;
    private int mode;

    /**
     * Chains to the other constructor, which first assigns UUID-based paths. These are then
     * replaced with paths beside the given image: for /x/y/scan.png the cropped path becomes
     * /x/y/scan_cropped_image.png and the processed path /x/y/scan_processed_image.tiff.
     */
    public ProcessImageTask(Context context, boolean useCmc7, String imagePath,
                            int[] coords, float scoreValue, int documentType, boolean skipCrop, float minScore, int pipelineMode, boolean isStrict) {
        this(context, useCmc7, coords, documentType);
        this.imagePath = imagePath;
        this.minScore = minScore;
        this.skipCrop = skipCrop;
        this.mode = pipelineMode;
        this.strict = isStrict;

        File file = new File(this.imagePath);

        String parent = file.getParent();
        String name = stripExtension(file.getName());
        this.croppedPath = new File(parent, name + "_cropped_image" + ".png").getAbsolutePath();
        this.processedPath = new File(parent, name + "_processed_image" + ".tiff").getAbsolutePath();

        AppLog.debug("ProcessImageTask", this.imagePath);
        AppLog.debug("ProcessImageTask", this.croppedPath);
        AppLog.debug("ProcessImageTask", this.processedPath);
    }

    /**
     * Builds all three paths from one random UUID in the app files directory, giving <uuid>.png,
     * <uuid>_cropped_image.png and <uuid>_processed_image.tiff.
     */
    public ProcessImageTask(Context context, boolean useCmc7, int[] coords, int documentType) {

        String path = context.getFilesDir() + File.separator + UUID.randomUUID().toString();
        contextRef = new WeakReference(context);

        this.imagePath = path + ".png";
        this.useCmc7 = useCmc7;
        this.coords = coords;
        this.croppedPath = path + "_cropped_image" + ".png";
        this.processedPath = path + "_processed_image" + ".tiff";
        this.documentType = documentType;

        // The best result is kept across tasks of the same activity and reset for a new one.
        if (bestResultOwner == null || bestResultOwner.get() != context) {
            // A collected owner returns null from get, which never equals the context, so its
            // stored best result is cleared as well.
            bestResult = null;
            bestResultOwner = new WeakReference(context);
        }

    }

    /**
     * Runs native recognition with the useCmc7 flag. Returns null when the image is null or the
     * library throws ErrorCodeException, which is only printed.
     */
    private RecognitionResult recognize(byte[] imageData) {
        AppLog.debug("ProcessImageTask", "inicio recognizeCMC7");
        RecognitionResult recognitionResult = null;

        if (imageData != null) {
            try {
                AppLog.debug("DOCUMENT_TYPE", "" + documentType);
                recognitionResult = DSNDKLibrary.recognize(imageData, coords, 0, useCmc7, documentType, mode, strict);

            } catch (ErrorCodeException e) {
                e.printStackTrace();
            }
            AppLog.debug("ProcessImageTask", "Fim recognizeCMC7");
        }
        return recognitionResult;
    }

    /**
     * Makes the same native call as recognize but passes cropChk where recognize passes useCmc7;
     * skipCrop forces that flag to false. A thrown ErrorCodeException yields null.
     */
    private RecognitionResult cropCheck(byte[] imageData, boolean cropChk) {
        AppLog.debug("ProcessImageTask", "inicio crop check");
        RecognitionResult recognitionResult = null;
        try {
            AppLog.debug("DOCUMENT_TYPE", "" + documentType);
            if (skipCrop)
                recognitionResult = DSNDKLibrary.recognize(imageData, coords, 0, false, documentType, mode, strict);
            else
                recognitionResult = DSNDKLibrary.recognize(imageData, coords, 0, cropChk, documentType, mode, strict);

        } catch (ErrorCodeException e) {
            e.printStackTrace();
        }
        AppLog.debug("ProcessImageTask", "Fim crop chck");
        return recognitionResult;
    }



    /**
     * Drops a leading directory and the last extension. /a/b/photo.jpg gives photo, archive.tar.gz
     * gives archive.tar, and a name without a dot comes back unchanged.
     */
    public static String stripExtension(String str) {
        // Drop any leading directory part.

        int pos = str.lastIndexOf(System.getProperty("file.separator"));
        if (pos != -1)
            str = str.substring(pos + 1);

        pos = str.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.

        if (pos == -1) return str;

        // Otherwise return the string, up to the dot.

        return str.substring(0, pos);
    }

    /**
     * Clears the activity's capture flag and marks autofocus active, which makes the message and
     * status runnables do nothing until deliverResult clears it on a rejection. Only the first
     * byte array passed in is used.
     */
    @Override
    protected synchronized ErrorInfo doInBackground(byte[]... params) {
        AppLog.debug("ProcessImageTask", "Inicio ProcessImageTask");
        imageData = params[0];

        String recognizedData = "";

        Context context = (Context) contextRef.get();
        ((DSCameraControlActivity) context).captureInProgress = false;
        ((DSCameraControlActivity) context).autoFocusActive = true;

        RecognitionResult result;
        if (useCmc7) {
            result = recognize(imageData);
        } else {
            result = cropCheck(imageData, CameraSettings.cropCheckEnabled);
        }

        if (result != null) {
            // Without skipCrop, an invalid result is discarded: lastResult stays null and the
            // returned text is empty. With skipCrop, an invalid result is kept but flagged through
            // invalidResult.
            if (!result.isValid() && !skipCrop)
                RecognitionInfo.invalidResult = true;
            else {
                RecognitionInfo.invalidResult = !result.isValid();
                lastResult = result;
                recognizedData = result.getText();
            }
        }

        float score = 0;
        // A confidence is reported only when text was recognized; otherwise the score stays 0,
        // even for a kept result.
        if (lastResult != null && !recognizedData.isEmpty())
            score = lastResult.getConfidence();

        ErrorInfo errorInfo = new ErrorInfo(imagePath, croppedPath, processedPath, recognizedData, score);

        AppLog.debug("ProcessImageTask", "Fim ProcessImageTask");

        return errorInfo;
    }

    @Override
    protected void onPostExecute(ErrorInfo errorInfo) {
        deliverResult(errorInfo);
    }

    /**
     * Runs on the UI thread after recognition. It either finishes the activity with the result or
     * clears autofocus so another capture can be processed.
     */
    protected void deliverResult(ErrorInfo errorInfo) {
        try {
            if (errorInfo != null) {


                Context thisContext = (Context) contextRef.get();
                if (thisContext != null) {

                    Intent intent = ((Activity) thisContext).getIntent();

                    if (lastResult != null) {

                        AppLog.debug("Score", String.valueOf(lastResult.getConfidence()));
                        AppLog.debug("Recognized", lastResult.getText());

                    }

                    // Negative minimum scores are clamped to 0, so in CMC7 mode any non-negative
                    // confidence passes the score test.
                    if (minScore <= 0)
                        minScore = 0;

                    if (lastResult != null) {
                        // A result is accepted in three cases. In CMC7 mode, the text must be a
                        // valid code with confidence of at least minScore. Otherwise the native
                        // validity flag decides. skipCrop accepts any non-null result.
                        if ((useCmc7 && RecognitionInfo.isValidCode(lastResult.getText()) && lastResult.getConfidence() >= minScore)
                                || (!useCmc7 && lastResult.isValid()) || skipCrop) {


                            // An earlier, more confident rejected result wins. If a previous
                            // attempt scored 0.8 and this one 0.6, the saved images come from the
                            // 0.8 result. The stored best is then cleared either way.
                            if (bestResult != null && lastResult.getConfidence() < bestResult.getConfidence()) {
                                lastResult = bestResult;
                            }
                            bestResult = null;

                            // Without both an overlay and an image nothing is saved. Then, or when an
                            // image cannot be written, autofocus is turned off for another capture.
                            if (lastResult.getOverlay() != null && lastResult.getImage() != null
                                    && ImageSaver.saveImages(imageData, imagePath, croppedPath, processedPath, lastResult)) {
                                // On success the ErrorInfo goes back to the caller under the key
                                // DsCameraResult, and the activity closes with RESULT_OK.
                                intent.putExtra("DsCameraResult", errorInfo);
                                ((Activity) thisContext).setResult(Activity.RESULT_OK, intent);
                                ((Activity) thisContext).finish();
                            } else {
                                DSCameraControlActivity.autoFocusActive = false;
                            }
                        } else {
                            // Remember the highest-scoring result seen so far
                            if (bestResult == null || lastResult.getConfidence() > bestResult.getConfidence()) {
                                bestResult = lastResult;
                            }

                            // Clears the flag set in doInBackground, so the status and message
                            // runnables update again while the next capture is awaited.
                            DSCameraControlActivity.autoFocusActive = false;
                        }
                    } else {
                        // With no usable result, or once the activity has been collected,
                        // autofocus is cleared the same way.
                        DSCameraControlActivity.autoFocusActive = false;
                    }

                } else {
                    DSCameraControlActivity.autoFocusActive = false;
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } finally {
            // Because the reference is dropped in finally, the task stops referencing the activity
            // even if saving or finishing throws.
            contextRef = null;
        }
    }
}
