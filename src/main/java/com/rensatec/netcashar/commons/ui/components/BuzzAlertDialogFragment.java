/*
 * Alert dialog whose positive button dials a phone number stored in the arguments Bundle next to
 * the standard alert texts. newInstance sets no button listener, so the two overridden click hooks
 * carry the behaviour.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.app.Dialog;
import android.os.Bundle;

import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;

/**
 * Extend from {@link NetCashAlertDialogFragment} adding extra functionality dialing a phone number.
 */
public class BuzzAlertDialogFragment extends NetCashAlertDialogFragment {

    private static final String PARAM_TEL_TEXT = "com.rensatec.netcashar.commons.ui.components.BuzzAlertDialogFragment.PARAM_TEL_TEXT";

    private String telNumber;

    public static BuzzAlertDialogFragment newInstance(String title,
                                                         String msg,
                                                         String positiveText,
                                                         String negativeText,
                                                         String telNumber) {
        BuzzAlertDialogFragment fragment = new BuzzAlertDialogFragment();

        // Supply arguments as a bundle.
        Bundle args = new Bundle();
        // The number shares the Bundle with the alert keys and is read back in onCreateDialog, so
        // dialing works only after the dialog has been created.
        args.putString(PARAM_TEL_TEXT, telNumber);
        NetCashAlertDialogFragment.putArgs(title,
                msg,
                positiveText,
                negativeText,
                args);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onNegativeClick() {
        // Negative consumes the pending analytics event without tracking it; positive tracks it
        // with sessionComponent after dialing.
        AnalyticsTracing.consumePendingEvent();
        dismiss();
    }

    @Override
    protected void onPositiveClick() {
        // Dismisses before dialing; a null telNumber, left by missing arguments, is passed to
        // Tools.dialPhone as is.
        dismiss();

        // dial the phone number through the Tools class
        Tools.dialPhone(getContext(), telNumber);

        // start a tracking event with the informed values
        AnalyticsTracing.trackPendingEvent(sessionComponent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            telNumber = bundle.getString(PARAM_TEL_TEXT, null);
        }

        return dialog;
    }
}
