/*
 * Provides the internal transfer form, bound to an InternalTransfersProcess and restricted to
 * INTERNAL destinations. Unlike the domestic and international forms, it pushes each choice
 * straight into the process: a chosen payer account goes to setSelectedPayerAccount, and a changed
 * destination goes to setSelectedRecipient. A recipient request triggers loadRecipientsByCif with
 * the payer account's CCC account. Choosing a service hides loading and locks the recipient
 * picker.
 */
package com.rensatec.netcashar.modules.operations.internal;

import android.content.res.Resources;
import android.os.Bundle;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.internal.process.InternalTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

public class InternalTransfersFormFragment extends TransfersBaseFragment implements OperationResultListener {

    private InternalTransfersProcess getPresenter() {
        return (InternalTransfersProcess) getOperation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, InternalTransfersProcess.class, "InternalTransfersProcess");
    }

    @Override
    public void prepareView() {
        super.prepareView();
        destinationComponent.setTransferType(NetcashRecipientOperation.TransferKind.INTERNAL);
    }

    @Override
    public void onServiceSelected(Service service) {
        hideLoading();
        destinationComponent.setRecipientSelectable(false);
    }

    @Override
    public void onResume() {

        super.onResume();
        String optionalHint = getString(R.string.optional_concept_hint);
        amountComponent.setConceptHint(optionalHint);

        hideLoading();
    }

    @Override
    public void clearChequeState() {
    }

    @Override
    public String getFragmentTag() {
        return "InternalTransfersFormFragment";
    }
    /**
     * @return the title of this fragment
     */
    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.internal_transfers_label);
    }
    /**
     * Validates all the fields
     * @return whether all the fields are valid
     */
    @Override
    protected boolean validateForm() {
        return validateFields(NetcashRecipientOperation.TransferKind.INTERNAL);
    }

    @Override
    public void refreshOperationView() {
    }

    @Override
    public void onDestinationChanged() {
        // A null selection is ignored, so the process keeps whatever recipient it last received.
        TransferRecipient recipient = destinationComponent.getSelectedRecipient();

        if (recipient == null)
            return;

        InternalTransfersProcess presenter = getPresenter();
        if (presenter != null) {
            presenter.setSelectedRecipient(recipient);
        }
    }

    @Override
    public void onRecipientSelected() {
        InternalTransfersProcess presenter = getPresenter();

        // A payer account is required first because its CCC account is the key for the recipient
        // lookup; without one a warning is shown and nothing is loaded.
        BankAccount account = sourceComponent.getSelectedAccount();
        if (account == null) {
            showWarningMessage(null, getToolbox().getString(R.string.transfer_validation_empty_payer_account_error_message));
            return;
        }

        if (presenter != null) {
            // Loading is shown only when the lookup is actually issued, so a missing process never
            // raises the indicator here.
            showLoading();
            presenter.loadRecipientsByCif(account.getCCCAccount());
        }
    }

    @Override
    public void onAccountSelected() {
        // An empty selection is ignored, leaving the process's previous payer account in place.
        BankAccount account = sourceComponent.getSelectedAccount();
        if (account == null)
            return;

        InternalTransfersProcess presenter = getPresenter();
        if (presenter != null)
            presenter.setSelectedPayerAccount(account);
    }

    @Override
    public void refreshRecipient() {
    }

}
