/*
 * Callback that receives the Cheque once a scan finishes.
 */
package com.rensatec.netcashar.model;

public interface ChequeCaptureWrapperListener {
    void onScanFinished(Cheque cheque);
}
