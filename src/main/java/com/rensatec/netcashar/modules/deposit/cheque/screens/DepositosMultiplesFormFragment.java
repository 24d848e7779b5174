/*
 * Drives the multiple-cheque digital deposit form. createCollapsibleComponents builds three
 * collapsible components (origin account selector, destination form and cheque list), and
 * prepareView binds them. A DigitalDepositProcess, obtained through getOperation, does the network
 * work and reports back through onOperationResult. Cheque state lives in the static
 * ChequesManager, which is reset whenever the components are built. Its contents then decide
 * whether a removal needs confirmation, whether the recipient must be re-sent and whether Accept
 * finishes or opens the confirmation screen. onResume reattaches this fragment as the process
 * listener and restores the payer, the recipient and the list.
 */
package com.rensatec.netcashar.modules.deposit.cheque.screens;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.commons.ui.components.transfer.CollapsibleFieldBase;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeScanHelper;
import com.rensatec.netcashar.commons.ui.components.transfer.OriginAccountSelector;
import com.rensatec.netcashar.commons.ui.components.transfer.TransferDestinationForm;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.deposit.digital.operations.DepositResult;
import com.rensatec.netcashar.modules.deposit.digital.process.DigitalDepositProcess;
import com.rensatec.netcashar.modules.deposit.digital.ui.cheques.ChequeListFragment;
import com.rensatec.netcashar.modules.operations.OperationActivity;
import com.rensatec.netcashar.modules.operations.selection.RecipientSelectionFragment;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * <p>
 *     This is the depositos digitales form fragment.
 *     It displays and collects data about the three components managed
 * in this screen: source account, destination account and cheques.
 * </p>
 */
public class DepositosMultiplesFormFragment extends TransfersBaseFragment
        implements OperationResultListener, ChequeListFragment.ChequeSelectionListener, RecipientSelectionFragment.RecipientSelectionListener {
    /**
     * Get presenter for current transfer operation
     *
     * @return operation itself
     */
    private DigitalDepositProcess getPresenter() {
        // The cast relies on onCreate having passed DigitalDepositProcess.class to init; any other
        // registered operation type would fail here with a ClassCastException.
        return (DigitalDepositProcess) getOperation();
    }

    /**
     * Performs the same cast as getPresenter; the callers in this class check the result for null
     * before using it.
     */
    private DigitalDepositProcess getPresenterOrNull() {
        return (DigitalDepositProcess) getOperation();
    }

    /**
     * Shows a confirmation alert when a simulation was already done and the change
     * would discard the loaded cheques (the last one when editing, any of them otherwise).
     *
     * @return true if alert was shown, false otherwise
     */
    private boolean showRemoveCheckDialog(boolean accountChanged, boolean isActionEdit) {
        String remocionText;
        String positive;
        String negative;
        // The dialog is needed only once a simulation exists. With isActionEdit true it fires only
        // when exactly one real cheque is left (a count of 1 shows it, 3 does not); otherwise any
        // count above zero shows it. The delete path calls this with isActionEdit true.
        boolean showRemocionDialog = ChequesManager.simulacionRealizada() &&
                (isActionEdit ? ChequesManager.realChecksCount() == 1 : ChequesManager.realChecksCount() > 0);
        if (showRemocionDialog) {
            // A change of account uses the modify/cancel wording, while removing the last cheque
            // asks a yes/no question.
            if (accountChanged) {
                remocionText = getString(R.string.depositosMultiples_restart_on_modified_accounts);
                positive = getString(R.string.modify);
                negative = getString(R.string.cancel);
            } else {
                remocionText = getString(R.string.depositosMultiples_remover_ultimo_cheque);
                positive = getString(R.string.yes_string);
                negative = getString(R.string.no_string);
            }
            NetCashAlertDialogFragment confirmationDialog = NetCashAlertDialogFragment.newInstance(getString(R.string.actions),
                    remocionText,
                    positive,
                    negative,
                    new OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialogFragment dialogFragment, int button, View clickedView) {
                            dialogFragment.dismiss();
                            // Only button 2 proceeds. It runs this fragment's onConfirm and then
                            // finishes the host with result code 2020203, so the whole form is
                            // left instead of a single cheque being removed.
                            if (button == 2) {
                                OperationActivity host = (OperationActivity) getHostActivity();
                                DepositosMultiplesFormFragment.this.onConfirm();
                                host.finishWithResult(2020203);
                            }
                        }
                    });
            confirmationDialog.show(getActivity().getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
        }
        // Returning whether the dialog was shown lets onCheckSelected skip its own per-cheque
        // confirmation.
        return showRemocionDialog;
    }

    @Override
    public void prepareView() {
        // The origin and destination labels switch to their _dd variants when CurrentOperation is
        // in empresa mode.
        BaseTransfersProcess presenter = getOperation();

        if (sourceComponent != null) {
            sourceComponent.bindViews("TransfersBaseFragment.Source", getString(CurrentOperation.isEmpresaMode() ? R.string.origin_account_dd : R.string.origin_account_label));
        }
        if (destinationComponent != null) {
            destinationComponent.bindViews("TransfersBaseFragment.Destination", getString(CurrentOperation.isEmpresaMode() ? R.string.destination_account_dd : R.string.destination_account_label));
        }
        if (extraComponent != null) {
            extraComponent.bindViews("DepositosMultiplesUnit", getString(R.string.depositosMultiples_datos_cheque));
        }

        if (presenter != null) {
            // Input accounts are requested only when a process exists; the false argument is
            // passed straight to retrieveInputAccounts.
            acceptButton.setText("Continuar");
            // retrieve operations params
            presenter.retrieveInputAccounts(false);
        }
        // The transfer kind is fixed to INTERNAL, the same kind that validateForm checks against.
        destinationComponent.setTransferType(NetcashRecipientOperation.TransferKind.INTERNAL);
        // Parameters are requested only while ChequeScanHelper holds no scan parameters, so a
        // second prepareView after they load does not repeat the call.
        if (presenter != null && ChequeScanHelper.getScanParams() == null)
            getPresenterOrNull().retrieveParameters();

    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.depositos_digitales_title);
    }

    @Override
    protected boolean validateForm() {
        // Validation is delegated to the base class for INTERNAL transfers, and it gates both
        // cheque editing and the Accept button.
        return validateFields(NetcashRecipientOperation.TransferKind.INTERNAL);
    }

    @Override
    public String getFragmentTag() {
        return "TransfersDepositosMultiplesFormFragment";
    }

    @Override
    public void refreshOperationView() {
    }

    @Override
    public void onOperationResult(DepositResult result) {
        // A code found in DepositResult's errorCodes table marks the destination verified and
        // stores its IBAN in ChequesManager. refreshRecipient compares against that stored IBAN to
        // avoid resending updateCheck. Any other code clears the verified flag and shows the
        // server description as a warning.
        hideLoading();
        if (result.isKnownError()) {
            destinationComponent.setDepositVerified(true);
            ChequesManager.setRecipientAccount(destinationComponent.getSelectedRecipient().getIban());
        } else {
            destinationComponent.setDepositVerified(false);
            destinationComponent.setDepositMessage(result.getDescription());
            showWarningMessage(null, result.getDescription());
        }
    }

    @Override
    public void clearChequeState() {
    }

    @Override
    protected CollapsibleFieldBase[] createCollapsibleComponents() {
        // ChequesManager is static, so resetting it here discards cheques left over from an
        // earlier form whenever the components are rebuilt.
        ChequesManager.reset();
        List<CollapsibleFieldBase> collapsibles = new ArrayList<>();
        sourceComponent = new OriginAccountSelector(R.id.sourceCollapsibleComponent, this, this, this);
        destinationComponent = new TransferDestinationForm(R.id.destinationCollapsibleComponent, this, this, this, this);
        collapsibles.add(sourceComponent);
        collapsibles.add(destinationComponent);
        extraComponent = new ChequeListFragment(R.id.depositoMultipleChequeComponent, this, this);
        collapsibles.add(extraComponent);
        // The returned order is source, destination, cheque list, which matches the order onResume
        // walks when choosing which component to collapse.
        return new CollapsibleFieldBase[]{sourceComponent, destinationComponent, extraComponent};
    }

    @Override
    public void onDestinationChanged() {
        // A null selection is ignored; otherwise the recipient is pushed to the process so later
        // calls use it.
        TransferRecipient selectedRecipient = destinationComponent.getSelectedRecipient();
        if (selectedRecipient != null) {
            BaseTransfersProcess presenter = getPresenterOrNull();
            if (presenter != null) {
                presenter.setSelectedRecipient(selectedRecipient);
            }
        }
    }

    @Override
    public void onRecipientSelected() {
        // When confirmAccountChange returns true, recipients are not reloaded. Otherwise they are
        // loaded for the selected payer with the loading indicator shown, or a warning is shown
        // when no payer account is chosen yet.
        if (!confirmAccountChange(false)) {
            BaseTransfersProcess presenter = getPresenter();
            EmpresaAccountInput payer = sourceComponent.getSelectedEmpresaAccount();
            if (payer != null) {
                if (presenter != null) {
                    showLoading();
                    presenter.loadRecipients(payer, true);
                }
            } else {
                showWarningMessage(null, getToolbox().getString(R.string.transfer_validation_empty_payer_account_error_message_dd));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The process is registered under the class and key that EditChequeFragment and
        // DiscountConfirmationFragment also receive in their newInstance calls.
        super.init(savedInstanceState, DigitalDepositProcess.class, "DepDigProcess");
    }

    @Override
    public void refreshRecipient() {
        EmpresaAccountInput source = sourceComponent.getSelectedEmpresaAccount();
        TransferRecipient recipient = destinationComponent.getSelectedRecipient();
        if (source != null && recipient != null) {
            BaseTransfersProcess presenter = getPresenterOrNull();
            if (presenter != null) {
                // Objects.equals tolerates a null stored account. Example: stored null and
                // recipient IBAN X means updateCheck is sent; once a listed result stores X,
                // further calls with X send nothing.
                if (!Objects.equals(ChequesManager.getRecipientAccount(), recipient.getIban())) {
                    showLoading();
                    presenter.updateCheck(recipient.getIban());
                }
            }
        }
    }

    @Override
    public void onCheckSelected(final Cheque selectedCheque, final int position, int actionType) {
        // actionType 0 means edit and 2 means delete. Any other value takes the edit branch with
        // actionEdit false, so setCurrEditedCheque receives a null cheque for that position.
        boolean actionEdit = actionType == 0;
        boolean actionDelete = actionType == 2;

        if (actionDelete) {
            // When showRemoveCheckDialog already showed its dialog, this per-cheque confirmation
            // is skipped.
            if (!showRemoveCheckDialog(false, true)) {
                NetCashAlertDialogFragment confirmationDialog = NetCashAlertDialogFragment.newInstance(getString(R.string.actions),
                        getString(R.string.depositosMultiples_remover_cheque),
                        getString(R.string.yes_string),
                        getString(R.string.no_string),
                        new OnDialogButtonClickListener() {
                            @Override
                            public void onButtonClick(BaseDialogFragment dialogFragment, int button, View clickedView) {
                                dialogFragment.dismiss();
                                if (button == 2) {
                                    // The server deletion is requested through the process, and
                                    // then the cheque is removed locally by position and the list
                                    // is redrawn, without waiting for the server's reply.
                                    getOperation().deleteCheque(selectedCheque);
                                    ChequesManager.remove(position);
                                    extraComponent.refreshList();
                                }
                            }
                        });
                confirmationDialog.show(getActivity().getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
            }
        } else {
            if (validateForm()) {
                // The cheque being edited, or null, is stored in ChequesManager before navigation
                // so EditChequeFragment can read it from there.
                ChequesManager.setCurrEditedCheque(actionEdit ? selectedCheque : null, position);
                chequeEditFragment = EditChequeFragment.newInstance(DigitalDepositProcess.class, "DepDigProcess");
                navigateToRoot(chequeEditFragment);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(acceptButton)) {
            if (validateForm()) {
                // With no real cheques the host finishes with RESULT_OK; otherwise the flow moves
                // on to DiscountConfirmationFragment.
                if (ChequesManager.realChecksCount() == 0) {// no tiene el cheque null
                    Activity host = getHostActivity();
                    host.setResult(Activity.RESULT_OK, null);
                    host.finish();
                } else {
                    navigateToRoot(DiscountConfirmationFragment.newInstance(DigitalDepositProcess.class, "DepDigProcess"));
                }
            }
        }
    }

    /**
     * Re-attaches this fragment to the process when resumed and expands the
     * first component that still needs data.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseTransfersProcess presenter = getOperation();
        if (presenter != null) {
            // Attaching comes before resume so this fragment is the listener when the process
            // resumes, and a busy process restores the loading indicator.
            presenter.attachToListener(this);
            presenter.resume();
            if (presenter.isDoingWork()) {
                showLoading();
            }
            EmpresaAccountInput source = presenter.getCompanyInput();
            super.updateDepositoDigitalPayerAccount(source);
            super.setRecipientFromOperation(presenter);
            extraComponent.refreshList();
            // Without a payer the source component is collapsed. With a payer but no recipient the
            // destination component is collapsed. With both, the cheque list is collapsed.
            if (source == null) {
                sourceComponent.collapseComponent();
            } else {
                if (presenter.getRecipient() == null) {
                    destinationComponent.collapseComponent();
                } else {
                    extraComponent.collapseComponent();
                }
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_form_depositos_multiples;
    }

}
