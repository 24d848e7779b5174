// Stand-in for the cheque-capture SDK com.aws.poc.demo (private, not served): builds the Intent
// that starts the scanner, here the stand-in CaptureActivity.
package com.aws.poc.demo;

import android.app.Activity;
import android.content.Intent;

public class CaptureIntentFactory {
    private static final CaptureIntentFactory INSTANCE = new CaptureIntentFactory();

    public static CaptureIntentFactory getInstance() {
        return INSTANCE;
    }

    public Intent createIntent(Activity activity, ScanUiConfig config) {
        return new Intent(activity, CaptureActivity.class);
    }
}
