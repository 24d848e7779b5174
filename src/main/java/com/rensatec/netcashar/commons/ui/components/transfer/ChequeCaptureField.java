/*
 * Shows a two-state panel for cheque photos: a take-picture area until a scan arrives, then a
 * preview holding the front and back bitmaps. bindViews attaches this field to the shared scan
 * helper and makes both areas start the scan flow when clicked. The helper then calls
 * onScanFinished with the captured cheque. Validation passes only after a successful scan has
 * hidden the take-picture area. Closing pops the host's back stack before the base class notifies
 * its listener.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.ChequeCaptureWrapperListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

/**
 * Field that captures the front and back images of a cheque and shows their preview.
 */
public class ChequeCaptureField extends CollapsibleFieldBase implements ChequeCaptureWrapperListener {

    @BindView(R.id.layoutTakePic)
    private View takePicLayout;

    @BindView(R.id.layoutPreviewPic)
    private View previewLayout;

    @BindView(R.id.imgDorso)
    private ImageView backImage;

    @BindView(R.id.imgFrente)
    private ImageView frontImage;

    private Handler handler;

    public interface ChequeCaptureCallback {
    }

    public ChequeCaptureField(int viewId, BaseFragment host, ChequeCaptureCallback callback) {
        this(viewId, host, false, callback);
    }

    public ChequeCaptureField(int viewId, BaseFragment host, boolean isOptional, ChequeCaptureCallback callback) {
        super(viewId, host, isOptional);
        handler = new Handler();
    }

    /**
     * Returns a localized error while the take-picture area is in any state other than GONE, and
     * null once onScanFinished has hidden it; the transfer kind does not change the result.
     */
    public String validateCapture(NetcashRecipientOperation.TransferKind kind) {
        if (takePicLayout.getVisibility() != View.GONE) {
            return getContext().getString(R.string.must_capture_front_and_back);
        }

        return null;
    }

    @Override
    protected void onValueChanged() {
        clearError();
    }

    @Override
    public void onScanFinished(Cheque cheque) {
        // A failed scan delivers no cheque
        if (cheque == null) {
            return;
        }
        // Swapping the two areas is what makes validateCapture pass, so a successful scan both
        // shows the preview and marks the field complete.
        takePicLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        frontImage.setImageBitmap(cheque.getImageBitmapFront());
        backImage.setImageBitmap(cheque.getImageBitmapBack());
    }

    @Override
    protected void notifyCloseRequested() {
        BaseFragment host = this.host;
        if (host != null) {
            try {
                // Any failure while popping the back stack is swallowed, so the base close
                // notification still runs.
                host.popBackStack();
            } catch (Throwable ignored) {}
        }
        super.notifyCloseRequested();
    }

    @Override
    protected void onOpenFinished() {
        final BaseFragment host = this.host;
        if (host != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        super.onOpenFinished();
    }

    @Override
    public void bindViews(String tag, String title) {
        super.bindViews(tag, title);
        // Skipped when injection bound no take-picture area; in that case no scan listener is
        // attached and no click handlers are set.
        if (takePicLayout != null) {
            // The helper keeps a single static listener and activity, so the most recently bound
            // field receives scan results. The value of host.getActivity() must be a BaseFragmentActivity
            // or the cast throws.
            ChequeScanHelper.attach(this, (BaseFragmentActivity) host.getActivity());
            // Both areas share one listener, so tapping the preview restarts the same scan flow,
            // which may again offer a new capture or a preview.
            takePicLayout.setOnClickListener(ChequeScanHelper.getClickListener());
            previewLayout.setOnClickListener(ChequeScanHelper.getClickListener());
        }
    }
}
