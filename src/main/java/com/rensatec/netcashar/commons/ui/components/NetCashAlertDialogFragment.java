/*
 * Adds a message text and an optional never-show-again checkbox to the base dialog. The static
 * putArgs methods write the message and checkbox flag and then delegate to
 * BaseDialogFragment.putDialogArgs, so one Bundle carries all texts, while the newInstance
 * variants build that Bundle and attach a button listener. onCreateDialog lets the base build the
 * dialog first, then inflates the alert layout into its content container, applies the arguments
 * and stops outside touches from cancelling.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

/**
 * Extend from {@link BaseDialogFragment} adding a custom message text view and a checkbox.
 * This class can be used as a common dialog in the libraries
 */

public class NetCashAlertDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String PARAM_MSG_TEXT = "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment.PARAM_MSG_TEXT";

    private static final String PARAM_SHOW_CHECK = "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment.PARAM_SHOW_CHECK";

    private CheckBox neverShowAgainCheckBox;

    /**
     * Text layouts for messages
     */
    private CustomTextView messageView;

    public static void putArgs(String title,
                               String message,
                               String positiveText,
                               String negativeText,
                               Bundle arguments) {
        // Same as putArgsWithCheck with the checkbox hidden.
        putArgsWithCheck(title,
                message,
                positiveText,
                negativeText,
                false,
                arguments);
    }

    public static void putArgsWithCheck(String title,
                                        String message,
                                        String positiveText,
                                        String negativeText,
                                        boolean showCheck,
                                        Bundle arguments) {
        // A null Bundle skips these keys, and putDialogArgs ignores it as well, so nothing is
        // stored.
        if (arguments != null) {
            arguments.putString(PARAM_MSG_TEXT, message);
            arguments.putBoolean(PARAM_SHOW_CHECK, showCheck);
        }

        BaseDialogFragment.putDialogArgs(title,
                positiveText,
                negativeText,
                arguments);
    }

    public static NetCashAlertDialogFragment newInstance(String title,
                                                         String msg,
                                                         String positiveText,
                                                         String negativeText,
                                                         OnDialogButtonClickListener listener) {
        return newInstanceWithCheck(title,
                msg,
                positiveText,
                negativeText,
                false,
                listener);
    }

    public static NetCashAlertDialogFragment newInstanceWithCheck(String title,
                                                                  String msg,
                                                                  String positiveText,
                                                                  String negativeText,
                                                                  boolean showCheck,
                                                                  OnDialogButtonClickListener listener) {
        NetCashAlertDialogFragment fragment = new NetCashAlertDialogFragment();

        // Supply arguments as a bundle.
        Bundle args = new Bundle();
        NetCashAlertDialogFragment.putArgsWithCheck(title,
                msg,
                positiveText,
                negativeText,
                showCheck,
                args);
        fragment.setArguments(args);
        // The listener is kept in a field of the instance, not in the arguments Bundle.
        fragment.setButtonListener(listener);
        return fragment;
    }

    /**
     * Reads the checkbox created in onCreateDialog, so it must be called only after the dialog
     * exists.
     */
    public boolean isNeverShowAgainChecked() {
        return neverShowAgainCheckBox.isChecked();
    }

    public void setMessage(String message) {
        // Empty or null messages hide the text view instead of showing a blank line.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super must run first because it assigns contentContainer, the parent used below.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // add our components from the other layout in the content container
        View infoView = LayoutInflater.from(getContext()).inflate(R.layout.dialogfragment_netcash_alert_dialog, contentContainer);

        // With a non-null root, inflate attaches the layout and returns the root, so these lookups
        // search the content container.
        messageView = (CustomTextView) infoView.findViewById(R.id.messageTextView);
        neverShowAgainCheckBox = (CheckBox) infoView.findViewById(R.id.neverShowAgainCheckBox);
        // Hidden by default and shown only when the arguments carry a true PARAM_SHOW_CHECK, so a
        // missing Bundle or key keeps it hidden.
        neverShowAgainCheckBox.setVisibility(View.GONE);

        // message and check
        Bundle args = getArguments();
        if (args != null) {
            setMessage(args.getString(PARAM_MSG_TEXT, null));

            if (args.getBoolean(PARAM_SHOW_CHECK, false)) {
                neverShowAgainCheckBox.setVisibility(View.VISIBLE);
            }
        }

        if (dialog != null) {
            // Overrides the base setting so outside touches no longer cancel, while the base's
            // setCancelable(true) still lets back cancel.
            dialog.setCanceledOnTouchOutside(false);
        }

        return dialog;
    }
}
