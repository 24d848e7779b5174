/*
 * Runs the cheque scanning flow for whichever field was attached last. The activity, listener,
 * scan parameters and last result live in static fields shared by every caller. A click calls
 * startFlow, which opens onboarding the first time and afterwards either an actions dialog or the
 * scanner. In onActivityResult, request code 77 (onboarding or preview) relaunches the scanner
 * when the result code is 1; any other request code is treated as a scan result, built into a
 * Cheque with images and SHA-256 checksums, and passed to the listener. attach and setScanParams
 * must both be called before the scanner is launched.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.aws.poc.demo.CaptureIntentFactory;
import com.aws.poc.demo.ChequeData;
import com.aws.poc.demo.ScanUiConfig;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.model.CheckScanParameters;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.ChequeCaptureWrapperListener;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.depositos.digitales.DepositoDigitalPreviewActivity;
import com.rensatec.netcashar.modules.depositos.digitales.OnBoardingActivity;

import java.security.MessageDigest;

public class ChequeScanHelper {

    /**
     * Result of the most recent scan handled here, or null after a failed capture or a reset;
     * openPreview prefers its images when it is set.
     */
    private static Cheque lastCheque;

    /**
     * Scanner settings read by launchScanner; reset leaves them in place.
     */
    private static CheckScanParameters scanParams;

    private static BaseFragmentActivity activity;

    private static ChequeCaptureWrapperListener listener;

    private static final ChequeScanHelper instance = new ChequeScanHelper();

    /**
     * One shared listener, so every bound view starts the flow on the singleton instance.
     */
    private static final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getInstance().startFlow();
        }
    };

    private ChequeScanHelper() {}

    public static CheckScanParameters getScanParams() {
        return scanParams;
    }

    public static Cheque getLastCheque() {
        return lastCheque;
    }

    public static ChequeScanHelper getInstance() {
        return instance;
    }

    public static View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Clears the attached activity, listener and last result, but not the scan parameters. After
     * this, launching a scan or receiving its result needs a new attach.
     */
    public static void reset() {
        lastCheque = null;
        activity = null;
        listener = null;
    }

    public static void setScanParams(CheckScanParameters paramScan) {
        scanParams = paramScan;
    }

    /**
     * Replaces any earlier attachment, so only the latest field receives onScanFinished.
     */
    public static void attach(ChequeCaptureWrapperListener chequeCaptureWrapper,
                              BaseFragmentActivity anActivity) {
        listener = chequeCaptureWrapper;
        activity = anActivity;
    }

    /**
     * Hashes the UTF-8 bytes of the string and writes each byte as two lowercase hex digits,
     * padding single digits, so byte 0x0a becomes "0a" and the result is always 64 characters.
     * Checked exceptions are rethrown as RuntimeException.
     */
    public static String sha256Hex(String base64) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base64.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    private void showActionsDialog() {
        final Cheque chequeEditado = ChequesManager.getCurrEditedCheque();
        // The dialog appears only when the cheque being edited already has a capture; otherwise
        // the scanner opens directly.
        if (chequeEditado != null && chequeEditado.hasBeenCaptured()) {
            NetCashAlertDialogFragment
                    .newInstance(
                            activity.getString(R.string.actions),
                            activity.getString(R.string.actions_subtitle),
                            activity.getString(R.string.new_capture),
                            activity.getString(R.string.preview_dd),
                            new OnDialogButtonClickListener() {
                                @Override
                                public void onButtonClick(BaseDialogFragment dlg,
                                                          int action, View clicked) {
                                    dlg.dismiss();
                                    // Action 2 is handled as the new-capture button; any other
                                    // action opens the preview.
                                    if (action == 2) {
                                        launchScanner();
                                    } else {
                                        openPreview();
                                    }
                                }
                            }
                    )
                    .show(activity.getSupportFragmentManager(),"com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
        } else {
            launchScanner();
        }
    }

    public void launchScanner() {
        ScanUiConfig config = new ScanUiConfig();

        Intent intent = CaptureIntentFactory.getInstance().createIntent(activity, config);

        // Requires setScanParams beforehand. The retry and confidence strings must parse as an int
        // and a float, or a NumberFormatException is thrown.
        config.autoCapture = scanParams.reconocerCmc7;
        // Progress display is on only when autoCaptura equals "Y" exactly.
        config.showProgress = scanParams.autoCaptura.equals("Y");
        config.cornerRadiusSmall = Integer.parseInt(scanParams.reintentosLecturaCmc7);
        config.overlayAlpha = Float.parseFloat(scanParams.confianzaReconocimientoCmc7);

        config.backHint = scanParams.posicionarCheque;
        config.alignHint = scanParams.alinearDispositivo;
        config.frameHint = scanParams.mantenerFirmeDispositivo;
        config.recognizingText = scanParams.procesando;
        config.invalidChequeText = scanParams.error;

        config.showFrame = scanParams.centerAlertToFitMessage;
        config.showGuide = scanParams.centerMessageOnCapturing;
        config.showHint = scanParams.centerMessageOnProcessing;
        config.showFlash = scanParams.centerMessageOnNotRecognize;
        config.showCancel = scanParams.centerhasInternalRectMessage;

        // onActivityResult treats every request code other than 77 as a scan result, including
        // this 167.
        activity.startActivityForResult(intent, 167);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 77) {
            // Result code 1 from onboarding or the preview screen starts the scanner; any other
            // code ends the flow.
            if (resultCode == 1) {
                launchScanner();
            }
        } else {
            // Cancelled results, and results without extras, are ignored: no cheque is stored and
            // the listener is not called.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                Cheque cheque = new Cheque();
                String base64FrontHash = "";
                String base64BackHash = "";

                // The scanner returns a ChequeData extra under "scan_document"; its label is
                // stored as the CMC7 line.
                ChequeData chequeData = (ChequeData) data.getExtras().get("scan_document");

                final String cmc7 = chequeData.getLabel();
                final ChequeData.ChequeImage front = chequeData.getFront();
                final ChequeData.ChequeImage back = chequeData.getBack();

                // Both sides are required. If either image is missing, the cheque is discarded and
                // an error is shown when an activity is attached.
                if (front != null && back != null) {

                    final String base64Front = front.getBase64();
                    final String base64Back = back.getBase64();
                    // Checksums are taken over the base64 text, not over the decoded image bytes.
                    base64FrontHash = sha256Hex(base64Front);
                    base64BackHash = sha256Hex(base64Back);

                    final Bitmap frontBmp = front.getBitmap();
                    final Bitmap backBmp = back.getBitmap();

                    cheque.setImageBitmapFront(frontBmp);
                    cheque.setImageBitmapBack(backBmp);

                    cheque.setCmc7(cmc7);
                    cheque.setImgFrente(base64Front);
                    cheque.setImgDorso(base64Back);
                    cheque.setCheckSumDorso(base64BackHash);
                    cheque.setCheckSumFrente(base64FrontHash);

                } else {
                    if (activity != null){
                        activity.showError(null,
                                "Hubo un error en la carga de imágenes. Intentá nuevamente", null, null, null);
                    }
                    cheque = null;
                }

                // Stored even when null, so after a failed scan openPreview falls back to the
                // edited cheque's images.
                lastCheque = cheque;

                // A listener must have been attached; it receives null when the capture failed.
                listener.onScanFinished(cheque);
            }
        }
    }

    public void startFlow() {
        // The debug-mode flag serves as the onboarding marker here. The first click sets it and
        // opens onboarding, whose result code 1 then starts the scanner; later clicks skip
        // onboarding.
        if (NetCashApplication.isDebugMode()) showActionsDialog();
        else {
            NetCashApplication.setDebugMode(true);
            openOnboarding();
        }
    }

    public void openOnboarding() {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        activity.startActivityForResult(intent, 77);
    }

    public void openPreview() {
        Intent intent = new Intent(activity, DepositoDigitalPreviewActivity.class);

        String imgFront, imgBack;

        // Requires a current edited cheque. Its images are the defaults, replaced by the last
        // scan's images when one is stored.
        imgFront = ChequesManager.getCurrEditedCheque().getImgFrente();
        imgBack = ChequesManager.getCurrEditedCheque().getImgDorso();

        if (lastCheque != null){
            imgFront = lastCheque.getImgFrente();
            imgBack = lastCheque.getImgDorso();
        }

        intent.putExtra("fr", imgFront);
        intent.putExtra("bck", imgBack);

        // Started with 77, so a preview result code of 1 relaunches the scanner through
        // onActivityResult.
        activity.startActivityForResult(intent, 77);
    }

}
