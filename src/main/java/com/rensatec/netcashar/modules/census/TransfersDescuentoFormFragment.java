/*
 * Drives the cheque discount form. It registers a DiscountProcess as its operation, restricts
 * destinations to internal transfers and reacts to the process's result callbacks by updating the
 * static state in ChequesManager and refreshing the cheque component. Before a simulation the
 * cheque list accepts adding and removal with status icons off. After a successful simulation
 * adding is locked, icons are on, and the accept button reads "Finalizar" or "Continuar" depending
 * on how many valid cheques remain. Account and recipient selections are pushed into the process,
 * and errors flagged as invalid hours end the host activity with result code 4040404 and the error
 * message.
 */
package com.rensatec.netcashar.modules.census;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeScanHelper;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.operations.discount.process.DiscountProcess;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TransfersDescuentoFormFragment extends TransfersBaseFragment implements OperationResultListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPresenter later casts getOperation() to DiscountProcess, so the class passed to init
        // must stay in step with that cast.
        Class<? extends BaseTransfersProcess> processType = DiscountProcess.class;
        String processKey = "DescuentoProcess";

        super.init(savedInstanceState, processType, processKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void refreshOperationView() {
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.descuento_notice_title);
    }

    @Override
    public String getFragmentTag() {
        return "TransfersDescuentoFormFragment";
    }

    @Override
    public void prepareView() {
        super.prepareView();
        // Validation uses the same INTERNAL kind in validateForm, so the form and its checks agree
        // on the destination type.
        destinationComponent.setTransferType(NetcashRecipientOperation.TransferKind.INTERNAL);

        // Parameters are fetched only when ChequeScanHelper holds none yet.
        if (ChequeScanHelper.getScanParams() == null) {
            getPresenter().retrieveParameters();
        }

        // The list is reopened for editing only while no simulation has run. After one, the locked
        // state set by the result callbacks is kept when the view is prepared again.
        if(!ChequesManager.simulacionRealizada()){
            ChequesManager.setStatusIconsEnabled(false);
            ChequesManager.setListAcceptsAdding(true);
            ChequesManager.setListAcceptsRemoval(true);
        }

    }

    @Override
    public void onDiscountsRejected(DescuentosOperationResult result){

        hideLoading();
        // For example, with 0 valid cheques left after the simulation update the button reads
        // "Finalizar", and with 3 it reads "Continuar". updateChequesPostSimulacion runs before
        // the count, so the label reflects the updated cheques.
        if (result.isSuccess()) {
            ChequesManager.setListAcceptsAdding(false);
            ChequesManager.setListAcceptsRemoval(true);
            ChequesManager.setStatusIconsEnabled(true);
            ChequesManager.setSimulacionRealizada(true);
            ChequesManager.updateChequesPostSimulacion(true);
            descuentoChequeComponent.refreshSection();
            acceptButton.setText(ChequesManager.validChecksCount() == 0 ? "Finalizar" : "Continuar");

        } else {
            // validateDescuentos handles the invalid-hours case itself by finishing the activity,
            // so only other errors reach the warning dialog.
            if (!validateDescuentos(result)) {
                showWarningMessage(null, result.getErrorMessage());
            }
        }

    }

    @Override
    protected boolean validateForm() {
        return validateFields(NetcashRecipientOperation.TransferKind.INTERNAL);
    }

    @Override
    public void onDestinationChanged() {
       TransferRecipient selectedRecipient = destinationComponent.getSelectedRecipient();

        // A null selection is ignored, leaving the process with its previous recipient.
        if (selectedRecipient != null) {

            BaseTransfersProcess discountProcess =getPresenter();
            if (discountProcess != null) {
                discountProcess.setSelectedRecipient(selectedRecipient);
            }
        }
    }

    @Override
    public void onAccountSelected() {

        BankAccount selectedAccount = sourceComponent.getSelectedAccount();

        if (selectedAccount != null) {
            BaseTransfersProcess discountProcess = getPresenter();
            if (discountProcess != null) {
                discountProcess.setSelectedPayerAccount(selectedAccount);
            }
        }

    }

    @Override
    public void onBackRequested() {
        // Only shows the indicator. onDiscountsRejected, onDiscountsReceived and
        // onDiscountsCancelled each call hideLoading first.
        this.showLoading();
    }

    @Override
    public void onRecipientSelected() {
        // When confirmAccountChange(false) returns true nothing is reloaded here; recipients load
        // only when it returns false.
        if (!confirmAccountChange(false)) {
            BaseTransfersProcess selectionProcess = getPresenter();

            EmpresaAccountInput selectedCompany = sourceComponent.getSelectedEmpresaAccount();
            if (selectedCompany != null) {
                if (selectionProcess != null) {
                    showLoading();
                    selectionProcess.loadRecipients(selectedCompany,true);
                }
            } else {
                // Without a selected company no request is made, and the user is asked to choose
                // the payer account first.
                showWarningMessage(null, getToolbox().getString(R.string.transfer_validation_empty_payer_account_error_message_dd));
            }
        }
    }

    @Override
    public void onRetry() {
        this.showLoading();
    }

    @Override
    public void onFinished() {
        this.descuentoChequeComponent.refreshList();
    }

    @Override
    public void onDiscountsReceived(DescuentosOperationResult result) {
        hideLoading();
        if (result.isSuccess()) {

            // After a simulation, removing a cheque has to reapply the post-simulation state.
            // remove runs before validChecksCount, so the button label counts the cheques left
            // after the removal. Without a simulation the list is simply refreshed and the cheque
            // section shown.
            if(ChequesManager.simulacionRealizada()) {
                ChequesManager.setListAcceptsAdding(false);
                ChequesManager.setListAcceptsRemoval(true);
                ChequesManager.setStatusIconsEnabled(true);
                ChequesManager.setSimulacionRealizada(true);
                // The position to remove is read back from ChequesManager, where it was recorded
                // before the request.
                ChequesManager.remove(ChequesManager.getPositionChequeToRemove());
                acceptButton.setText(ChequesManager.validChecksCount() == 0 ? "Finalizar" : "Continuar");
                ChequesManager.updateChequesPostSimulacion(true);
                descuentoChequeComponent.refreshSection();
            }else{
                ChequesManager.remove(ChequesManager.getPositionChequeToRemove());
                descuentoChequeComponent.refreshList();
                descuentoChequeComponent.showChecksSection();
            }


        } else {
            if(!validateDescuentos(result)) {
                showWarningMessage(null, result.getErrorMessage());
            }
        }

    }

    @Override
    public void onDiscountsSaved(DescuentosOperationResult result){
        // Saving results are handled entirely by the cheque edit fragment.
        chequeEditFragment.onDiscountsSaved( result);
    }

    @Override
    public void clearChequeState() {

    }

    @Override
    public void refreshRecipient(){

        EmpresaAccountInput selectedCompany = sourceComponent.getSelectedEmpresaAccount();
        TransferRecipient selectedRecipient = destinationComponent.getSelectedRecipient();

        if (selectedCompany != null) {
            BaseTransfersProcess selectionProcess = getPresenter();
            // Cedentes reload only when the recipient's IBAN differs from the account of the first
            // cheque; equal values skip the request and the loading indicator. TextUtils.equals
            // treats two nulls as equal, so an empty cheque list and a recipient with a null IBAN
            // also skip it.
            if (selectionProcess != null && selectedRecipient != null && !TextUtils.equals(getFirstChequeCuenta(), selectedRecipient.getIban())) {
                showLoading();
                selectionProcess.loadCedentes(selectedCompany, selectedRecipient);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private DiscountProcess getPresenter() {
        return (DiscountProcess) getOperation();
    }

    /**
     * Returns the first cheque's account, or null. An IndexOutOfBoundsException from getCheque(0)
     * on an empty list is mapped to null instead of a size check beforehand.
     */
    private String getFirstChequeCuenta() {
        try {
            return ChequesManager.getCheque(0) != null ? ChequesManager.getCheque(0).getCuenta() : null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public void onDiscountsCancelled(DescuentosOperationResult result) {
        hideLoading();
        // A null result is logged to Crashlytics and shown as a generic service-unavailable
        // warning. A successful result reopens the cheque section.
        if (result != null) {
            if (result.isSuccess()) {
                descuentoChequeComponent.showChecksSection();
            } else if (!validateDescuentos(result)) {
                showWarningMessage(null, result.getErrorMessage());
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Result de cedentes by cuentan nulo");
            showWarningMessage(null, getToolbox().getString(R.string.debin_servicio_no_disponible));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean validateDescuentos(DescuentosOperationResult result) {

        // The exit is triggered only by a non-null result flagged as outside operating hours.
        // Returning true tells callers the error is already handled and needs no warning.
        boolean process = result != null && result.isErrorInvalidHours();

        if (process) {

            // Outside operating hours: close the flow and hand the message back to the caller
            Intent newIntent = new Intent();
            newIntent.putExtra("message", result.getErrorMessage());

            // onConfirm runs before the host receives its result and finishes. The caller that
            // gets result code 4040404 finds the error text in the "message" extra.
            this.onConfirm();
            this.getHostActivity().setResult(4040404, newIntent);
            this.getHostActivity().finish();
        }

        return process;
    }
}
