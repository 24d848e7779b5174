/*
 * Shown after a foreign currency operation has been saved, this screen explains that the operation
 * still needs signing and offers buttons based on the process's hasLoginPermission. With that
 * permission, a sign button opens SignFilesActivity with the saved operation id, and a close
 * button is also available. Without the permission, or when no process is found, the signing
 * options are hidden and only a single close button is shown. Every path out of the screen ends in
 * closeOperation, which asks the host OperationActivity to close.
 */
package com.rensatec.netcashar.modules.foreigncurrency;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.format.StyledTextBuilder;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.foreigncurrency3.ForeignCurrencyProcess;
import com.rensatec.netcashar.modules.operations.OperationActivity;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;

public class ForeignCurrencySignPendingFragment extends ProcessFragment {

    public static ForeignCurrencySignPendingFragment newInstance() {
        return new ForeignCurrencySignPendingFragment();
    }

    public boolean isCloseable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindExplanation(view);

        ForeignCurrencyProcess process = getForeignCurrencyProcess();
        // The argument is inverted: having the permission passes false, which keeps the signing
        // options visible.
        if (process != null && process.hasLoginPermission()) {
            bindButtons(view, false);
        } else {
            bindButtons(view, true);
        }
    }

    @Override
    public void initializeFragment() { }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_foreign_currency_sign_pending;
    }

    @Override
    public String getTitle(Resources res) {
        return getString(R.string.foreign_currency_title);
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    private void bindButtons(View root, boolean singable) {

        // A true flag hides the whole signing options group and shows the single close button in
        // its place.
        if (singable) {
            root.findViewById(R.id.singable_options).setVisibility(View.GONE);

            View justCloseButton = root.findViewById(R.id.just_close_button);
            justCloseButton.setVisibility(View.VISIBLE);
            justCloseButton.setOnClickListener(new DismissClickListener());

        } else {
            // The sign and close buttons are only wired when signing is allowed; their container
            // stays visible as the layout defines it.
            root.findViewById(R.id.sign_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSignFilesScreen();
                }
            });

            root.findViewById(R.id.close_button).setOnClickListener(new DismissClickListener());
        }
    }

    /**
     * Shared by both close buttons, so closing behaves the same from either layout state.
     */
    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) { closeOperation(); }
    }

    private void openSignFilesScreen() {

        ForeignCurrencyProcess process = getForeignCurrencyProcess();
        // Nothing happens when the process is missing, so neither the sign screen opens nor the
        // operation closes.
        if (process != null) {

            final Intent signScreenIntent = new Intent(getActivity(), SignFilesActivity.class);

            Bundle extras = new Bundle();
            // SignFilesActivity receives the operation to sign through this extra key, taken from
            // the id the process stored after saving.
            extras.putString("sign_order_id_param_key", process.getSavedOperationId());

            signScreenIntent.putExtras(extras);

            startActivity(signScreenIntent);

            // The operation is closed only after the sign screen intent has been handed to startActivity.
            closeOperation();
        }
    }

    /**
     * Only an OperationActivity host is asked to close; with any other host, this does nothing.
     */
    private void closeOperation() {

        BaseFragmentActivity hostActivity = getHostActivity();
        if (hostActivity instanceof OperationActivity) {
            ((OperationActivity) hostActivity).onCloseRequested();
        }
    }

    /**
     * Builds the same text as ForeignCurrencyOperationExplanationFragment: part one, a space, then
     * part two in bold.
     */
    private void bindExplanation(View view) {
        TextView explanation = (TextView) view.findViewById(R.id.text_explanation);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.add(getString(R.string.foreign_currency_pending_sign_explanation_part_1));
        builder.add(" ");
        builder.addStyled(getString(R.string.foreign_currency_pending_sign_explanation_part_2), boldSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        explanation.setText(builder);
    }

    @Override
    public String getFragmentTag() {
        return "ForeignCurrencySignPendingFragment";
    }

    public ForeignCurrencyProcess getForeignCurrencyProcess() {
        // Uses the same class and tag as ForeignCurrencyOperationExplanationFragment, and returns
        // null unless the result is a ForeignCurrencyProcess.
        BaseProcess process = createProcess(ForeignCurrencyProcess.class, "BaseForeignCurrencyProcess");

        if (process instanceof ForeignCurrencyProcess) {
            return (ForeignCurrencyProcess) process;
        }

        return null;
    }

}
