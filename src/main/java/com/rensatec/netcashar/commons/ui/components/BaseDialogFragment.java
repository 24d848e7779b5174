/*
 * Builds a cancelable dialog from a shared base layout with a title, a content container for
 * subclasses and a negative and a positive button. putDialogArgs writes the texts into the
 * arguments Bundle and onCreateDialog reads them back, hiding the view of any empty or missing
 * text. Button clicks reach onClick through Integer tags, which first run the subclass hooks
 * onPositiveClick or onNegativeClick and then notify the optional OnDialogButtonClickListener. The
 * text setters use views created in onCreateDialog, so they work only after it has run.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

/**
 * Base class for all the dialog fragments of the application.
 */
public abstract class BaseDialogFragment extends com.rensatec.netcashar.commons.ui.base.BaseDialogFragment implements View.OnClickListener {

    /**
     * Keys are fully qualified so that subclasses can put their own keys into the same arguments
     * Bundle without clashing.
     */
    private static final String PARAM_TITLE_TEXT = "com.rensatec.netcashar.commons.ui.components.BaseDialogFragment.PARAM_TITLE_TEXT";

    private static final String PARAM_NEGATIVE_TEXT = "com.rensatec.netcashar.commons.ui.components.BaseDialogFragment.PARAM_NEGATIVE_TEXT";

    private static final String PARAM_POSSTIVE_TEXT = "com.rensatec.netcashar.commons.ui.components.BaseDialogFragment.PARAM_POSSTIVE_TEXT";
    /**
     * Text layouts for messages
     */
    private CustomTextView titleView;
    protected LinearLayout contentContainer;
    private CustomButton negativeButton, positiveButton;

    /**
     * These tag values are also the buttonId handed to OnDialogButtonClickListener: 2 for
     * positive, 1 for negative.
     */
    private static final int POSITIVE_BUTTON_ID_TAG = 2;
    private static final int NEGATIVE_BUTTON_ID_TAG = 1;

    private OnDialogButtonClickListener buttonListener;

    /**
     * Writes the three texts into the caller's Bundle; a null Bundle is ignored, and a null text
     * is stored as null, which later hides the matching view.
     */
    public static void putDialogArgs(String title,
                                     String positiveText,
                                     String negativeText,
                                     Bundle arguments) {

        if (arguments != null) {
            arguments.putString(PARAM_TITLE_TEXT, title);
            arguments.putString(PARAM_POSSTIVE_TEXT, positiveText);
            arguments.putString(PARAM_NEGATIVE_TEXT, negativeText);
        }
    }

    public void setButtonListener(OnDialogButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setNegativeText(String negativeText) {
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        }
    }

    public void setPositiveText(String positiveText) {
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
        }
    }

    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * Handle the click of any of the dialog buttons and notify the listener
     *
     * @param view view of the button clicked
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Views without an Integer tag are ignored; an Integer other than 1 or 2 reaches the
        // listener without running a hook.
        if (tag instanceof Integer) {// we have an Integer tag, we are ok

            Integer id = (Integer) tag;
            if (id == POSITIVE_BUTTON_ID_TAG) {
                onPositiveClick();
            } else if (id == NEGATIVE_BUTTON_ID_TAG) {
                onNegativeClick();
            }

            // notify the listener about the clicked button
            if (buttonListener != null) {
                // Runs after the hook, so subclass work such as dismissing happens before the
                // listener is told.
                buttonListener.onButtonClick(this, id, view);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.BuzzDialog);
        // inflate the base dialog layout
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialogfragment_base_netcash_dialog, null);
        dialog.setContentView(layout);
        // Back and outside touches both cancel by default; subclasses may change this after
        // calling super.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // get our components
        titleView = (CustomTextView) layout.findViewById(R.id.titleTextView);
        negativeButton = (CustomButton) layout.findViewById(R.id.negativeButton);
        positiveButton = (CustomButton) layout.findViewById(R.id.positiveButton);
        contentContainer = (LinearLayout) layout.findViewById(R.id.dialogContentLinearLayout);

        // associate view click listener
        positiveButton.setTag(POSITIVE_BUTTON_ID_TAG);
        negativeButton.setTag(NEGATIVE_BUTTON_ID_TAG);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // set texts or hide if not there
        Bundle bundle = getArguments();
        // Without arguments the title and both buttons are left as the layout declares them.
        if (bundle != null) {
            setTitleText(bundle.getString(PARAM_TITLE_TEXT, null));
            setNegativeText(bundle.getString(PARAM_NEGATIVE_TEXT, null));
            setPositiveText(bundle.getString(PARAM_POSSTIVE_TEXT, null));
        }

        return dialog;
    }

    /**
     * Empty hooks for subclasses, called from onClick before the listener is notified.
     */
    protected void onPositiveClick() {

    }

    protected void onNegativeClick() {

    }
}
