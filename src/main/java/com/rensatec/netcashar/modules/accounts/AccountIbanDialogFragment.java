/*
 * Shows a formatted account number in a dialog with a button that copies it to the clipboard and a
 * close icon. newInstance stores the raw number in the arguments. onCreateDialog inflates the
 * layout into contentContainer, keeps the three view references, fills the number formatted by
 * ModelUtils.getFormatoAmigableConcat and registers this object as their click listener. onClick
 * tells the copy button and the close icon apart by reference.
 */
package com.rensatec.netcashar.modules.accounts;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.items.LstDat02Item;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.model.utils.ModelUtils;

public class AccountIbanDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The key is prefixed with the class name so it cannot clash with other argument keys.
     */
    private static final String PARAM_ACCOUNT_NUMBER = AccountIbanDialogFragment.class.getName() + ".PARAM_ACCOUNT_NUMBER";

    // Layout
    private ImageView closeImageView;
    private LstDat02Item cccItem;
    private CustomButton copyButton;

    public static AccountIbanDialogFragment newInstance(String accountNumber) {
        AccountIbanDialogFragment fragment = new AccountIbanDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PARAM_ACCOUNT_NUMBER, accountNumber);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // The text copied is the formatted value displayed in cccItem, not the raw argument. The
        // clip label comes from R.string.ccc, or is null when there are no resources.
        if (view == copyButton) {
            BaseFragmentActivity parent = getBaseActivity();
            if (parent != null) {
                Resources resources = parent.getResources();
                String label = resources != null ? resources.getString(R.string.ccc) : null;
                String text = cccItem != null ? cccItem.getText() : null;
                String message;
                // When the item has no text nothing is copied and no message is shown, but the
                // dialog is still dismissed. Without a base activity the copy button does nothing.
                if (text != null) {
                    ClipboardManager clipboard = (ClipboardManager) parent.getSystemService
                            (Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(label, text);
                    clipboard.setPrimaryClip(clip);
                    message = getString(R.string.ccc_copied);
                } else {
                    message = null;
                }
                // The dialog is dismissed after any message is shown.
                if (message != null) {
                    parent.showAdvise(null, message, null, null, null);
                }
                dismissDialog();
            }
        } else if (view == closeImageView) {
            dismissDialog();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.dialogfragment_account_iban, contentContainer);

        // get view references
        closeImageView = (ImageView) contentView.findViewById(R.id.closeImageView);
        cccItem = (LstDat02Item) contentView.findViewById(R.id.cccLstDat02Item);
        copyButton = (CustomButton) contentView.findViewById(R.id.copyCCCButton);

        // apply data
        cccItem.setBackgroundResource(0);
        // Without arguments the item is left with no text, so copying later copies nothing.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String account = ModelUtils.getFormatoAmigableConcat(arguments.getString
                    (PARAM_ACCOUNT_NUMBER, null));
            cccItem.setText(account);
        }

        // add listeners
        closeImageView.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        return dialog;
    }

}
