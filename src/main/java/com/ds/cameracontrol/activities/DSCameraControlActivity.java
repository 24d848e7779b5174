/*
 * Activity that hosts the camera preview, the overlay and the status texts, styled from
 * CameraSettings values, and shares its package-private fields with the runnables, listeners and
 * frame callback of this package. onCreate checks the native library and the settings, builds the
 * UI, creates the single instances of each UI runnable and hands a CameraFrameCallback to the
 * CameraView. The static flags live across activity instances, so they are reset in onCreate and
 * again in onResume. Settings go into the saved-state bundle as a snapshot and are restored in
 * onRestoreInstanceState.
 */
package com.ds.cameracontrol.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.android.ndk.DSNDKLibrary;
import com.ds.cameracontrol.CameraView;
import com.ds.cameracontrol.DsOverlay;
import com.ds.cameracontrol.listeners.CropListener;
import com.ds.cameracontrol.config.CameraSettings;
import com.ds.cameracontrol.config.ExtraKeys;
import com.ds.cameracontrol.tasks.ProcessImageTask;
import com.ds.cameracontrol.util.ScanController;
import com.ds.cameracontrol.utils.AppLog;

import res.ids.DimenResIds;
import res.ids.IdResIds;
import res.ids.LayoutResIds;
import res.ids.StringResIds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

/**
 * Description: Class that implements an activity for
 * <p/>
 * communication between external application and DS Camera
 */
public class DSCameraControlActivity extends Activity {

    /**
     * Camera View
     */
    CameraView cameraView;

    /**
     * Full Image result path
     */
    File outputFile;

    /**
     * Shows status' assistant
     */
    DsOverlay overlay;

    /**
     * Raised by IdleHintRunnable each time it shows the hint.
     */
    int timeoutCount = 0;

    int processedFrames = 0;

    /**
     * Static scan flags shared with CameraFrameCallback and the runnables; they outlive the
     * instance, which is why onCreate and onResume reset them.
     */
    public static boolean autoFocusActive;

    /**
     * Taken from the DOCUMENT_TYPE intent extra, 0 when it is absent, and passed to detection,
     * capture and frame mapping.
     */
    public static int documentType;

    public static boolean captureInProgress;

    /**
     * Set once by hideScanButton to start a manual capture; only onCreate clears it.
     */
    public static boolean overlayHidden;

    int pendingRetries = 0;

    Handler uiHandler;

    /**
     * Toggled on the main thread by ActivityHandler; while set, CameraFrameCallback skips native
     * detection.
     */
    boolean busy;

    ScanController scanner;

    ShowResultRunnable frameTask;

    ShowHintRunnable autoFocusTask;

    IdleHintRunnable idleTask;

    StatusUpdateRunnable rescanTask;

    MessageRunnable captureTask;

    ProcessImageTask recognitionTask;

    long currentTime;

    /**
     * Set at construction, so the first idle hint waits 3000 ms.
     */
    long lastHintTime = new Date().getTime();

    ImageButton scanButton;

    boolean scanButtonShown;

    private FrameLayout previewContainer;

    boolean recognizeCmc7;

    CameraSettings settings;

    /**
     * Bundle key used both when saving and when restoring the settings snapshot.
     */
    private String settingsKey = "parameters";

    CropListener resultSender;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Exits before any view or field is set up, leaving those fields null.
        if (!DSNDKLibrary.isInitialized()) {
            Toast.makeText(this, StringResIds.ERROR_MESSAGE, Toast
                    .LENGTH_SHORT).show();
            finish();
            return;
        }

        if (!this.restoreSettings(savedInstanceState)) {

            Toast.makeText(this, StringResIds.ERROR_MESSAGE,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;

        }

        // True for disable automatic screen timeout setting
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get rid of title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full screen is used only when the system resource reports no navigation bar.
        if (!this.hasNavigationBar(this.getResources())) {

            // Set screen as full screen
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                    .LayoutParams.FLAG_FULLSCREEN);

        }

        // requestWindowFeature must be called before setContentView, so the window setup above has
        // to stay first.
        this.setContentView(LayoutResIds.LAYOUT_ID);

        if (CameraSettings.backIconEnabled) {

            Resources res = this.getResources();
            DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
            int width = display.widthPixels;

            // Integer scaling of the screen width: 1080 px gives 10800 / 568 = 19 px square.
            int size = (width * 10) / 568;

            Bitmap bitmap = ((BitmapDrawable) res.getDrawable(DimenResIds.SIZE_SMALL)).getBitmap();
            final Drawable d = new BitmapDrawable(getResources(), Bitmap
                    .createScaledBitmap(bitmap, size, size, true));

            ((TextView) this.findViewById(IdResIds.ACTION_BAR)).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        }

        DSCameraControlActivity.documentType = getIntent().getIntExtra("DOCUMENT_TYPE", 0);

        // Assign the handler
        this.uiHandler = new ActivityHandler(this, Looper.getMainLooper());

        DSCameraControlActivity.autoFocusActive = false;
        DSCameraControlActivity.captureInProgress = false;
        this.scanButtonShown = false;
        this.frameTask = new ShowResultRunnable(this);
        this.autoFocusTask = new ShowHintRunnable(this);
        this.idleTask = new IdleHintRunnable(this);
        this.rescanTask = new StatusUpdateRunnable(this);
        this.captureTask = new MessageRunnable(this);
        this.resultSender = new CropResultListener(this);

        DSCameraControlActivity.overlayHidden = false;

        this.scanner = new ScanController(this);

        this.scanButton = (ImageButton) this.findViewById(IdResIds.SCAN_BUTTON);
        this.scanButton.setVisibility(View.GONE);

        ((TextView) this.findViewById(IdResIds.MESSAGE_TEXT)).setText(CameraSettings.messageText);
        ((TextView) this.findViewById(IdResIds.MESSAGE_TEXT)).setTextSize(CameraSettings.messageTextSize);
        ((TextView) this.findViewById(IdResIds.MESSAGE_TEXT)).setTypeface(Typeface.DEFAULT, CameraSettings.messageTextStyle);
        ((TextView) this.findViewById(IdResIds.MESSAGE_TEXT)).setTextColor(Color.parseColor(CameraSettings.messageTextColor));

        this.overlay = (DsOverlay) this.findViewById(IdResIds.OVERLAY);
        // Starts from the current static preview size; CameraFrameCallback updates it once frames
        // arrive.
        this.overlay.updateSourceSize(CameraView.previewWidth, CameraView.previewHeight);

        this.overlay.setVisibility(View.VISIBLE);

        // Init frame container
        this.previewContainer = (FrameLayout) this.findViewById(IdResIds.PREVIEW_CONTAINER);

        // Every preview frame from this view goes to the callback, which shares this activity's
        // fields.
        this.cameraView = new CameraView(this, new CameraFrameCallback(this));
        this.previewContainer.addView(this.cameraView);
        this.cameraView.setOverlay(this.overlay);

        // The output path comes from the "ds_image_output" extra and falls back to temp_image.png
        // in the app files directory.
        this.outputFile = (File) this.getIntent().getSerializableExtra("ds_image_output");

        if (this.outputFile == null) {

            String path = this.getFilesDir() + File.separator + "temp_image.png";

            this.outputFile = new File(path);

        }

        this.recognizeCmc7 = this.getIntent().getBooleanExtra("RECOGNIZE_CMC7", false);

        CameraSettings.frontCamera = this.getIntent().getBooleanExtra(ExtraKeys.frontKey, false);

        this.configureActionBar();

        this.setupCaptureButton();

        this.setupFlashToggle();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Null when onCreate returned early.
        if (this.scanner != null) {
            this.scanner.pause();
        }

        if (this.cameraView != null) {
            this.cameraView.stopPreview();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so the saved settings replace the fresh instance made by
        // restoreSettings.
        this.settings = (CameraSettings) savedInstanceState.getSerializable(this.settingsKey);

    }

    @Override
    public void onResume() {

        ((ImageView) this.findViewById(IdResIds.FLASH_TOGGLE))
                .setImageResource(DimenResIds.SIZE_LARGE);

        if (this.scanner != null) {
            this.scanner.resume();
        }

        if (this.cameraView != null) {
            this.cameraView.startPreview();
        }

        super.onResume();

        // Cleared after every resume so that a capture left unfinished before a pause does not
        // block new frames.
        DSCameraControlActivity.autoFocusActive = false;
        DSCameraControlActivity.captureInProgress = false;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable(this.settingsKey, this.settings.snapshot());

        super.onSaveInstanceState(outState);

    }

    final boolean isScreenLargeEnough() {

        boolean isLarge = false;

        // Example: 1920x1080 counts as large; 1280x720 does not and also sets the shared
        // framesBeforeResult to 1, so results are shown after the first processed frame.
        if (CameraView.previewWidth >= 1900 && CameraView.previewHeight >= 1000) {
            isLarge = true;
        } else {
            CameraSettings.framesBeforeResult = 1;
        }

        return isLarge;

    }

    /**
     * Takes a View so it can act as a click handler; the click only hides the scan button and so
     * starts a manual capture.
     */
    public void processImage(View v) {
        this.hideScanButton();
    }

    public void hideScanButton() {

        if (!DSCameraControlActivity.overlayHidden) {

            DSCameraControlActivity.overlayHidden = true;
            this.scanButton.setVisibility(View.GONE);

        }

    }

    final void postToUi(Runnable task) {
        this.uiHandler.post(task);
    }

    private boolean hasNavigationBar(Resources resources) {

        int hasNavBar = 0;

        // Reads the platform bool resource config_showNavigationBar; an identifier of 0 means it
        // does not exist, and the method then returns false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");

        if (id > 0) {
            hasNavBar = resources.getBoolean(id) ? 1 : 0;
        }

        return (hasNavBar > 0);

    }

    /**
     * A bundle value read here is replaced when newInstance succeeds; on a reflection failure the
     * error is logged and whatever value the field holds is kept. The result is true only when the
     * settings, their snapshot and the static messageTextColor are all non-null.
     */
    private boolean restoreSettings(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            this.settings = (CameraSettings) savedInstanceState.getSerializable(this.settingsKey);

        }

        try {

            this.settings = CameraSettings.class.newInstance();

        } catch (InstantiationException ex) {

            AppLog.log("ERROR ON SAVE INSTANCE", ex.getMessage());

        } catch (IllegalAccessException ex) {

            AppLog.log("ERROR ON SAVE INSTANCE", ex.getMessage());

        }

        return (this.settings != null
                && this.settings.snapshot() != null
                && CameraSettings.messageTextColor != null);

    }

    final byte[] convertYuvToJpeg(final byte[] data) {

        // The data must be NV21 at the current static preview size; the whole frame is compressed
        // at JPEG quality 100.
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, CameraView.previewWidth, CameraView.previewHeight, null);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        yuv.compressToJpeg(new Rect(0, 0, CameraView.previewWidth, CameraView.previewHeight), 100, out);

        byte[] bytes = out.toByteArray();

        return bytes;

    }

    private void configureActionBar() {

        final TextView txtActionBar = (TextView) this.findViewById(IdResIds.ACTION_BAR);

        if (txtActionBar != null) {

            txtActionBar.setBackgroundColor(Color.parseColor(CameraSettings.actionBarBackgroundColor));
            txtActionBar.setTextColor(Color.parseColor(CameraSettings.actionBarTextColor));
            txtActionBar.setTextSize(CameraSettings.actionBarTextSize);
            txtActionBar.setTypeface(Typeface.DEFAULT, CameraSettings.actionBarTextStyle);
            txtActionBar.setText(CameraSettings.actionBarText);

            // The back touch listener depends on the left drawable set in onCreate under the same
            // flag.
            if (CameraSettings.backIconEnabled) {
                txtActionBar.setOnTouchListener(new BackTouchListener(this, txtActionBar));
            }

        } else {
            Log.d("configureActionBar", "txtActionBar é NULL!");
        }

    }

    private void setupCaptureButton() {
        // The view under this id gets the back button text and style, and a tap on it goes back.
        TextView btnCaptureButton = (TextView) this.findViewById(IdResIds.BACK_BUTTON);
        btnCaptureButton.setTextSize(CameraSettings.backButtonTextSize);
        btnCaptureButton.setText(CameraSettings.backButtonText);
        btnCaptureButton.setTextColor(Color.parseColor(CameraSettings.backButtonTextColor));
        btnCaptureButton.setTypeface(Typeface.DEFAULT, CameraSettings.backButtonTextStyle);

        this.findViewById(IdResIds.BACK_BUTTON).setOnClickListener(new BackClickListener(this));
    }

    private void setupFlashToggle() {
        ImageView ibFlashToggle = (ImageView) this.findViewById(IdResIds.FLASH_TOGGLE);

        // When flash is disabled the toggle is hidden and gets no listener.
        if (CameraSettings.flashEnabled) {
            ibFlashToggle.setOnClickListener(new FlashClickListener(this, ibFlashToggle));
        } else {
            ibFlashToggle.setVisibility(View.GONE);
        }

    }

}
