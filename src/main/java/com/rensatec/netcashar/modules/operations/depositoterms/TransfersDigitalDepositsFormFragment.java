/*
 * Handles the digital deposit transfer form on top of TransfersBaseFragment, backed by a
 * DigitalDepositProcess that onCreate registers under the key "DepDigProcess". Events from the
 * source and destination components go to the process: a chosen account becomes the payer account,
 * a changed destination becomes the selected recipient, and a recipient request loads recipients
 * from the company account or the bank account, depending on CurrentOperation. The destination is
 * fixed to the internal transfer kind, and validation uses the internal rules. Results from the
 * process come back through OperationResultListener methods, which hide the loading overlay and
 * update the destination component.
 */
package com.rensatec.netcashar.modules.operations.depositoterms;

import android.content.res.Resources;
import android.os.Bundle;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.digitaldeposit.DigitalDepositProcess;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

public class TransfersDigitalDepositsFormFragment extends TransfersBaseFragment implements
        OperationResultListener {

    @Override
    public String getFragmentTag() {
        return "TransfersDepositosDigitalesFormFragment";
    }

    /**
     * Casts the operation set up by init in onCreate; it throws ClassCastException if the
     * operation is of any other type.
     */
    private DigitalDepositProcess getProcess() {
        return (DigitalDepositProcess) getOperation();
    }

    /**
     * The base view must be prepared before the destination kind is set; the process then fetches
     * its parameters.
     */
    @Override
    public void prepareView() {
        super.prepareView();
        this.destinationComponent.setTransferType(NetcashRecipientOperation.TransferKind.INTERNAL);
        getProcess().retrieveParameters();
    }

    /**
     * Hides the loading overlay and locks the destination component.
     */
    @Override
    public void onServiceSelected(Service service) {
        hideLoading();
        this.destinationComponent.setEnabled(false);
    }

    @Override
    protected boolean validateForm() {
        return validateFields(NetcashRecipientOperation.TransferKind.INTERNAL);
    }

    /**
     * Shows the process's verification flag and message on the destination component.
     */
    @Override
    public void onStatusMessage(boolean showStatus, String statusMessage) {
        this.destinationComponent.setDepositVerified(showStatus);
        this.destinationComponent.setDepositMessage(statusMessage);
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.depositos_digitales_title);
    }

    @Override
    public void refreshOperationView() {

    }

    /**
     * Registers DigitalDepositProcess under "DepDigProcess"; getProcess depends on this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, DigitalDepositProcess.class, "DepDigProcess");
    }

    /**
     * Asks the process whether the selected recipient's CCC account is allowed; does nothing if no
     * recipient is selected or the process is null.
     */
    @Override
    public void refreshRecipient() {
        TransferRecipient destinatario = this.destinationComponent.getSelectedRecipient();
        if (destinatario != null) {
            BaseTransfersProcess process = getProcess();
            if (process != null) {
                process.checkAllowedDd(destinatario.getCCCAccount());
            }
        }
    }

    /**
     * Passes the new destination to the process; does nothing when there is no selection or no
     * process.
     */
    @Override
    public void onDestinationChanged() {
        TransferRecipient destinatario = this.destinationComponent.getSelectedRecipient();
        if (destinatario != null) {
            BaseTransfersProcess process = getProcess();
            if (process != null) {
                process.setSelectedRecipient(destinatario);
            }
        }
    }

    @Override
    public void onAccountSelected() {
        BankAccount cuenta = this.sourceComponent.getSelectedAccount();
        if (cuenta != null) {
            BaseTransfersProcess process = getProcess();
            if (process != null) {
                process.setSelectedPayerAccount(cuenta);
            }
        }
    }

    /**
     * For a digital deposit, loads recipients from the selected company account; otherwise loads
     * them by the CCC account of the selected bank account. If no account is selected, a warning
     * is shown and no loading starts.
     */
    @Override
    public void onRecipientSelected() {
        BaseTransfersProcess process = getProcess();
        if (CurrentOperation.isDepositoDigital()) {
            EmpresaAccountInput cuenta = this.sourceComponent.getSelectedEmpresaAccount();
            if (cuenta != null){
                if (process != null) {
                    showLoading();
                    process.loadRecipients(cuenta, true);
                }
            } else {
                showWarningMessage(null, getToolbox().getString(R.string.transfer_validation_empty_payer_account_error_message_dd));
            }
        } else {
            BankAccount cuenta = this.sourceComponent.getSelectedAccount();
            if (cuenta != null) {
                if (process != null) {
                    showLoading();
                    process.loadRecipientsByCif(cuenta.getCCCAccount());
                }
            } else {
                showWarningMessage(null, getToolbox().getString(R.string.transfer_validation_empty_payer_account_error_message));
            }
        }
    }

    /**
     * Resets the concept hint and hides any loading overlay left up when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.amountComponent.setConceptHint(getString(R.string.optional_concept_hint));
        hideLoading();
    }

    @Override
    public void clearChequeState() {
    }
}
