/*
 * Drives a multi-step transfer form shared by several modes: ordinary transfers, digital deposits,
 * the isDebin mode and cheque discounts. The mode read from CurrentOperation chooses the layout
 * and the collapsible steps, which are origin account, destination, then amount and/or cheques.
 * Each step works against a BaseTransfersProcess found by the class and tag given to init. The
 * fragment attaches to that process in onResume and restores the form from it, then writes the
 * form back in onPause unless the process was stopped. The accept button validates the steps in
 * order and then simulates or confirms cheques, or prepares the transfer and moves to a summary
 * screen.
 */
package com.rensatec.netcashar.modules.operations.selection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.commons.ui.components.items.Mssg01Item;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeCaptureField;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeListField;
import com.rensatec.netcashar.commons.ui.components.transfer.CollapsibleFieldBase;
import com.rensatec.netcashar.commons.ui.components.transfer.OriginAccountSelector;
import com.rensatec.netcashar.commons.ui.components.transfer.TransferDestinationForm;
import com.rensatec.netcashar.commons.ui.components.transfer.TransferFormFragment;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.BankingUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.firebase.FirebaseManager;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.CreateTransferOperationResult;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.alias.operations.AliasOperation;
import com.rensatec.netcashar.modules.deposit.digital.ui.cheques.ChequeListFragment;
import com.rensatec.netcashar.modules.census.ChequeEditFragment;
import com.rensatec.netcashar.modules.census.CompanyNotRegisteredFragment;
import com.rensatec.netcashar.modules.census.CensusErrorFragment;
import com.rensatec.netcashar.modules.census.DiscountConfirmationFragment;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.OperationActivity;
import com.rensatec.netcashar.modules.operations.confirmation.ConfirmationListener;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.modules.operations.recipients.ClientLookupOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import app.inject.BindView;
import app.inject.SaveState;

import org.apache.commons.lang3.math.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.rensatec.netcashar.model.CurrentOperation.isDebin;
import static com.rensatec.netcashar.model.CurrentOperation.isDepositoDigital;
import static com.rensatec.netcashar.model.CurrentOperation.isDepositoMultiple;
import static com.rensatec.netcashar.model.CurrentOperation.isDescuentos;
import static com.rensatec.netcashar.model.CurrentOperation.isDomesticTransfer;
import static com.rensatec.netcashar.model.CurrentOperation.isEmpresaMode;
import static com.rensatec.netcashar.model.CurrentOperation.isInternalTransfer;

/**
 * Base user interface to handle transfers.
 */
public abstract class TransfersBaseFragment extends ComponentOperationFragment implements View.OnClickListener,
        OperationResultListener, ProcessListener, TransferDataListener,
        MessageListener, PayerAccountSelectionFragment.SelectionListener,
        RecipientSelectionFragment.RecipientSelectionListener,
        OriginAccountSelector.AccountSelectionListener,
        TransferDestinationForm.DestinationListener,
        TransferFormFragment.CurrencyListener,
        ChequeListField.ChequeItemCallback {

    /**
     * Company names and CUIT delivered through setRazonSocials and setRazonSocialBanco; onClick
     * copies the names onto the recipient, and copies the CUIT only when the recipient CBU starts
     * with zeros. A null argument leaves the earlier value in place.
     */
    public String razonSocialOtroBanco;
    private String razonSocialBanco;
    private String razonSocialBBVA;
    private String cuit;

    /**
     * Accept button; its listener is set in onViewCreated, and prepareView changes its text in
     * discount mode.
     */
    @SaveState
    @BindView(R.id.acceptButton)
    protected CustomButton acceptButton;

    /**
     * Notice view; onServiceSelected shows it only when the service does not allow free
     * destinations.
     */
    @BindView(R.id.mssg01)
    private View messageView;

    /**
     * Step components built in createCollapsibleComponents. Source and destination always exist.
     * amountComponent is null in discount mode, chequeCaptureComponent exists only in
     * digital-deposit and isDebin modes, and descuentoChequeComponent exists only in discount
     * mode, so any use must match the mode.
     */
    protected OriginAccountSelector sourceComponent;
    protected TransferDestinationForm destinationComponent;
    protected TransferFormFragment amountComponent;
    protected ChequeCaptureField chequeCaptureComponent;
    protected ChequeListField descuentoChequeComponent;

    /**
     * Holds the cheque edit screen last opened from onCheckSelected.
     */
    protected ComponentOperationFragment chequeEditFragment;

    /**
     * Class and tag set in init and used as the key in every process lookup and when creating the
     * picker, summary and confirmation fragments.
     */
    private String operationTag;
    private Class<? extends BaseTransfersProcess> operationClass;

    protected ChequeListFragment extraComponent;

    @Override
    public void initializeFragment() {
    }

    /**
     * Provide the transfers operation initial step.
     */
    public int getInitialStep() {
        return 0;
    }

    /**
     * Executes the transfer operation
     */
    private void executeTransfer() {
        // Gather all relevant objects and properties
        BankAccount fromAccount = sourceComponent.getSelectedAccount();
        EmpresaAccountInput empresaSelected = sourceComponent.getSelectedEmpresaAccount();
        TransferRecipient recipient = destinationComponent.getSelectedRecipient();
        BigDecimal amount = amountComponent.parseAmount();
        String reference = amountComponent.getReasonId();
        String concept = amountComponent.getReasonName();
        boolean showDDJJ = amountComponent.isReasonIndDDJJ();

        //Show DDJJ if needed
        if (showDDJJ) {
            NetCashAlertDialogFragment.newInstanceWithCheck(getString(R.string.ddjj_transferencias_titulo), getString(R.string.ddjj_transferencias_texto),
                    getString(R.string.accept), null, false, new OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialogFragment dialog, int whichButton, View view) {
                            dialog.dismiss();
                        }
                    }).show(getActivity().getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
        }

        // Concept
        String amountDescription = amountComponent.amountDescription();

        // Get the process
        BaseTransfersProcess operation = getOperation();
        // A null process leaves the screen as it is and prepares nothing.
        if (operation != null) {

            // The current screen is popped first so the summary or confirmation fragment replaces
            // it at the root. The concept must be set before prepareTransfer so the prepared
            // transfer carries it.
            popActivityScreen();

            operation.setConcept(concept);

            // Do the transfer
            operation.prepareTransfer(amount, amountDescription, fromAccount, empresaSelected,
                    recipient, reference, false);

            // Watch operation results
            navigateToRoot(isDepositoDigital() ? DigitalDepositConfirmationFragment.newInstance(operationClass, operationTag) :
                    TransferSummaryFragment.newInstance(operationClass, operationTag));

        }
    }

    @Override
    protected int getLayoutResId() {
        // Digital deposit is tested before discounts, so if both flags were set the
        // digital-deposit layout would win.
        int res;
        if (isDepositoDigital()) {
            res = R.layout.fragment_form_depositos_digitales;
        } else if (isDescuentos()) {
            res = R.layout.fragment_form_descuentos;
        } else {
            res = R.layout.fragment_form_transfers;
        }
        return res;
    }

    /**
     * Initialize the layout fields for each view.
     *
     * @param savedInstanceState the saved state for this fragment.
     * @param processClazz       the related process class.
     * @param operationTag       the tag of the related process.
     */
    public void init(Bundle savedInstanceState, Class<? extends BaseTransfersProcess> processClazz,
                     String operationTag) {
        // Both values must be stored before the components are created, because getOperation, and
        // every callback that uses it, resolves the process from this class and tag.
        this.operationTag = operationTag;
        this.operationClass = processClazz;
        // Initialize our components
        super.initComponents(savedInstanceState, createCollapsibleComponents());
    }

    private void checkCensoStatus(final EmpresaAccountInput company, final String status) {
        if (getActivity() != null) {
            // The lookup status may arrive off the UI thread, so handling moves onto it. If getActivity()
            // is null the status is dropped and the loading indicator stays.
            getActivity().runOnUiThread(() -> handleCensoStatus(status, company));
        }
    }

    private void handleCensoStatus(final String status, final EmpresaAccountInput company) {
        // CENSADO applies the company account. NO_CENSADO and the two error statuses first stop
        // the process through onConfirm and then replace the screen with an informational
        // fragment. Each handled branch hides the loading indicator.
        switch (status) {
            case "CENSADO":
                applyPayerAccount(company);
                hideLoading();
                break;
            case "NO_CENSADO":
                onConfirm();
                navigateToRoot(new CompanyNotRegisteredFragment());
                hideLoading();
                break;
            case "ERROR":
            case "LOGIN_ERROR":
                onConfirm();
                navigateToRoot(new CensusErrorFragment());
                hideLoading();
                break;
            default:
                //Not handled status, do nothing (the loading is still shown)
        }
    }

    private boolean showSimulationDialog(boolean changeAccount, boolean isRemoving) {
        // A dialog is due only after a simulation. When removing, it is due only if exactly one
        // real cheque is left; otherwise it is due when any real cheque exists. For example,
        // removing with three real cheques gives false, so the caller falls back to its own plain
        // confirmation.
        boolean simulationDisplayed = ChequesManager.simulacionRealizada() && (isRemoving ? (ChequesManager.realChecksCount() == 1) : (ChequesManager.realChecksCount() > 0));
        if (simulationDisplayed) {
            int message = changeAccount ? R.string.descuento_restart_on_modified_accounts : R.string.descuento_remover_ultimo_cheque;
            int yesButton = changeAccount ? R.string.modify : R.string.yes_string;
            int noButton = changeAccount ? R.string.cancel : R.string.no_string;
            NetCashAlertDialogFragment.newInstance(getString(R.string.actions),
                    getString(message),
                    getString(yesButton),
                    getString(noButton),
                    new OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialogFragment which, int whichButton, View view) {
                            which.dismiss();

                            // Only button 2 acts: it stops the process through onConfirm and
                            // closes the host activity with the given result code. Any other
                            // button just closes the dialog.
                            if (whichButton == 2) {
                                OperationActivity activity = (OperationActivity) getHostActivity();
                                onConfirm();
                                activity.finishWithResult(2020202);
                            }
                        }
                    }).show(getActivity().getSupportFragmentManager(),
                    "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
        }
        // Callers use this flag to know a dialog took over the flow and their own action must
        // wait.
        return simulationDisplayed;
    }

    private void applyPayerAccount(final EmpresaAccountInput company) {
        // Reset any current set recipient if existing
        getOperation().clearRecipients();
        clearRecipient(getOperation());
        updateDepositoDigitalPayerAccount(company);
    }

    private void selectAccount(BankAccount selectedBankAccount) {
        // A null pick changes nothing. When the account has a null currency, the amount step keeps
        // its earlier currency.
        if (selectedBankAccount != null) {
            Tools.logWarning("TransfersBaseFragment", "Selected account: " + selectedBankAccount.getAlias());
            sourceComponent.setSelectedAccount(selectedBankAccount);
            String currency = selectedBankAccount.getCurrency();
            if (currency != null) {
                amountComponent.setCurrency(currency);
            }
        }
    }

    private void checkCensoAndProceed(EmpresaAccountInput selectedAccount) {
        // Only discount mode with the censoBCRA() flag from FirebaseManager set checks the company
        // before applying it. That path runs ClientLookupOperation asynchronously and applies the
        // account later in handleCensoStatus. Every other path applies the account at once.
        if (CurrentOperation.isDescuentos()) {
            if (!FirebaseManager.getInstance().censoBCRA()) {
                applyPayerAccount(selectedAccount);
            } else {
                showLoading();
                executeOperation(new ClientLookupOperation(getToolbox(), (status) -> checkCensoStatus(selectedAccount, status), selectedAccount.getNroCliente()));
            }
        } else {
            applyPayerAccount(selectedAccount);
        }
    }

    /**
     * @return an error message or null if both account currencies match
     */
    private String validateCurrencies() {
        // The currency is pushed onto the recipient first so the comparison uses the current
        // value. Digital deposits always pass. Otherwise the origin and recipient currency strings
        // must be equal, and both must be non-null; validateFields reaches this only after the
        // origin and destination checks have passed.
        destinationComponent.applyCurrencyToRecipient();
        return (!isDepositoDigital() && !sourceComponent.getSelectedAccount().getCurrency().equals(destinationComponent.getSelectedRecipient().getCurrency())) ?
                getString(R.string.transfer_summary_error_message_differents_currencies) : null;
    }

    @Override
    public void prepareView() {
        BaseTransfersProcess process = getOperation();
        if (sourceComponent != null) {
            sourceComponent.bindViews("TransfersBaseFragment.Source",
                    getString(isEmpresaMode() ? R.string.origin_account_dd : R.string.origin_account_label));
        }
        if (destinationComponent != null) {
            destinationComponent.bindViews("TransfersBaseFragment.Destination",
                    getString(isEmpresaMode() ? R.string.destination_account_dd :
                            R.string.destination_account_label));
        }
        if (amountComponent != null) {
            // The amount step's title depends on whether a cheque capture step exists, that is, on
            // whether this is a deposit mode.
            if (chequeCaptureComponent != null) {
                amountComponent.bindViews("TransfersBaseFragment.Amount",
                        getString(R.string.amount_and_date));
            } else {
                amountComponent.bindViews("TransfersBaseFragment.Amount",
                        getString(R.string.amount_and_concept_transfer_label));
            }
        }
        if (chequeCaptureComponent != null) {
            chequeCaptureComponent.bindViews("TransfersBaseFragment.Amount",
                    getString(R.string.cheque_capture));
        }
        if (descuentoChequeComponent != null) {
            descuentoChequeComponent.bindViews("DescuentoUnit",
                    getString(R.string.descuentos_datos_cheque));
        }
        if (process != null) {
            if (isDescuentos()) {
                acceptButton.setText("Continuar");
            }
            // When the process has no company inputs yet, the loading indicator is shown. In
            // empresa mode the accounts are requested with justRefresh false, so
            // onCompanyAccountsLoaded selects the user's own company account instead of opening a
            // picker.
            if (process.getCompanyInputs() == null) {
                showLoading();
                if (isEmpresaMode()) {
                    process.retrieveInputAccounts(false);
                }
            }
        }
    }

    @Override
    public void onServiceSelected(Service requestedService) {
        hideLoading();
        if (requestedService != null) {
            // Free destinations control the account-type field, and fixed-data access controls the
            // alias layout.
            destinationComponent.setAccountTypeVisible(requestedService.isFreeDestinationsAllowed());
            destinationComponent.setAliasLayoutVisible(requestedService.isFixedDataAccessAllowed());

            if (!requestedService.isFreeDestinationsAllowed()) {
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRecipientsLoaded(final List<TransferRecipient> recipients) {
        hideLoading();
        final RecipientSelectionFragment fragment = RecipientSelectionFragment.newInstance(operationClass, operationTag);
        // The selection is read when the picker closes. A dismissal without a pick leaves the
        // destination as it was. When there is a pick, refreshOperationView runs before the
        // recipient is set on the form.
        fragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TransferRecipient selectedRecipient = fragment.getSelectedRecipient();

                if (selectedRecipient != null) {
                    refreshOperationView();
                    // Select the current account
                    Tools.logWarning("TransfersBaseFragment", "Selected account: " + selectedRecipient.getAlias() + " " + selectedRecipient.getCCCAccount());

                    destinationComponent.setRecipient(selectedRecipient);
                }
            }
        });
        fragment.show(getParentFragmentManager(), fragment.getTag());
    }

    @Override
    public void onDestinationChanged() {

    }

    protected abstract boolean validateForm();

    /**
     * Checks run in a fixed order, and only the first non-empty message is kept and shown: origin,
     * destination, amount if present, cheque capture for digital deposits, cheque list for
     * discounts, then currencies for internal and domestic transfers. For example, a missing
     * origin account stops the chain before the destination is looked at.
     */
    protected boolean validateFields(NetcashRecipientOperation.TransferKind transferType) {
        boolean result = false;

        String validationMessage = sourceComponent.validateOriginAccount(transferType);

        if (TextUtils.isEmpty(validationMessage)) {
            validationMessage = destinationComponent.validateForm(transferType);
        }
        if (amountComponent != null && TextUtils.isEmpty(validationMessage)) {
            validationMessage = amountComponent.validateForm(transferType);
        }
        if (isDepositoDigital() && TextUtils.isEmpty(validationMessage)) {
            validationMessage = chequeCaptureComponent.validateCapture(transferType);
        }
        if (isDescuentos() && TextUtils.isEmpty(validationMessage)) {
            validationMessage = descuentoChequeComponent.getValidationError(transferType);
        }
        // perform currencies validation
        if (TextUtils.isEmpty(validationMessage) &&
                (isInternalTransfer() || isDomesticTransfer())) {
            validationMessage = validateCurrencies();
        }

        // Returns true only when no step produced a message; otherwise the warning is shown and
        // false is returned.
        if (!TextUtils.isEmpty(validationMessage)) {
            showWarningMessage(null, validationMessage);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseTransfersProcess process = getOperation();
        if (process != null) {
            // Attaching here pairs with the detach in onPause, so process callbacks reach this
            // fragment only while it is resumed. If the process is still working, the loading
            // indicator comes back.
            process.attachToListener(this);
            process.resume();
            if (process.isDoingWork()) {
                showLoading();
            }

            // Recover current state
            if (isDepositoMultiple()) {
                // Nothing to recover for multiple deposits
            } else if (isDebin()) {
                EmpresaAccountInput account = process.getCompanyInput();
                updateDepositoDigitalPayerAccount(account);
                if (account == null) {
                    sourceComponent.collapseComponent();
                } else {
                    // In isDebin mode only the payer account is restored, without recipient or
                    // amount, so the cheque capture step follows directly when an account exists.
                    chequeCaptureComponent.collapseComponent();
                }
            } else if (isDepositoDigital()) {
                EmpresaAccountInput account = process.getCompanyInput();
                updateDepositoDigitalPayerAccount(account);
                setRecipientFromOperation(process);

                // Amount
                BigDecimal amount = process.getAmount();
                if (amount != null) {
                    amountComponent.setAmount(amount);
                }
                if (account == null) {
                    sourceComponent.collapseComponent();
                } else if (process.getRecipient() == null) {
                    destinationComponent.collapseComponent();
                } else {
                    chequeCaptureComponent.collapseComponent();
                }
            } else if (isDescuentos()) {
                EmpresaAccountInput account = process.getCompanyInput();
                updateDepositoDigitalPayerAccount(account);
                setRecipientFromOperation(process);

                // The cheque list is redrawn from ChequesManager, which holds the cheques between
                // visits.
                descuentoChequeComponent.refreshSection();

                if (account == null) {
                    sourceComponent.collapseComponent();
                } else if (process.getRecipient() == null) {
                    destinationComponent.collapseComponent();
                } else {
                    descuentoChequeComponent.collapseComponent();
                }
            } else {
                // Account
                selectAccount(process.getCurrentAccount());
                setRecipientFromOperation(process);

                // Amount
                BigDecimal amount = process.getAmount();
                if (amount != null) {
                    amountComponent.setAmount(amount);
                }

                // Reference
                String reference = process.getReference();
                // The saved reference is passed to onSelectedCurrency to restore the amount step's
                // reason selection.
                amountComponent.onSelectedCurrency(reference);

                // For ordinary transfers, completeness is judged by the plain bank account rather
                // than the company input used by the other modes.
                if (process.getCurrentAccount() == null) {
                    sourceComponent.collapseComponent();
                } else if (process.getRecipient() == null) {
                    // Collapse accounts when needed
                    destinationComponent.collapseComponent();
                } else {
                    amountComponent.collapseComponent();
                }
            }
        }
    }

    /**
     * Steps are returned in display order, and onCheckSelected relies on index 0 being the origin
     * selector and index 1 the destination form. The third and later steps depend on the mode:
     * cheque capture plus amount for digital deposits and the isDebin mode, the cheque list for
     * discounts, and amount alone otherwise.
     */
    protected CollapsibleFieldBase[] createCollapsibleComponents() {
        List<CollapsibleFieldBase> steps = new ArrayList<>();
        sourceComponent = new OriginAccountSelector(R.id.sourceCollapsibleComponent,
                this, this, this);
        destinationComponent = new TransferDestinationForm(R.id.destinationCollapsibleComponent,
                this, this, this, this);
        steps.add(sourceComponent);
        steps.add(destinationComponent);

        // We must add the amount component just when we are not on multi deposits mode
        if (!isDepositoDigital() && !isDebin()) {
            if (isDescuentos()) {
                // The static cheque state is cleared each time the discount form is built, so
                // cheques from an earlier run do not appear. The deposit branch does the same
                // below.
                ChequesManager.reset();
                // Cheque management
                // Always show the list of cheques
                descuentoChequeComponent = new ChequeListField(R.id.descuentosChequeComponent,
                        this, this);

                steps.add(descuentoChequeComponent);
            } else {
                // Amount data
                amountComponent = new TransferFormFragment(R.id.amountCollapsibleComponent,
                        this, this);
                steps.add(amountComponent);
            }
        } else {
            ChequesManager.reset();
            // Passes null where the other components get this fragment as a second listener.
            chequeCaptureComponent = new ChequeCaptureField(R.id.capturaChequeComponent, this, null);

            // Amount data
            amountComponent = new TransferFormFragment(R.id.amountCollapsibleComponent,
                    this, this);

            steps.add(chequeCaptureComponent);
            steps.add(amountComponent);
        }
        return steps.toArray(new CollapsibleFieldBase[steps.size()]);
    }

    protected BaseTransfersProcess getOperation() {
        // Every callback re-resolves the process from the stored class and tag instead of keeping
        // a reference. The cast assumes the registered process is a BaseTransfersProcess.
        return (BaseTransfersProcess) createSecondaryProcess(operationClass, operationTag);
    }

    @Override
    public void onErrorShown(boolean isShowingLastError, String errorMsg) {
        hideLoading();
        // When this is the last error, the transfer goes ahead without asking. Otherwise a yes/no
        // dialog asks first, and only button 2 clears the alias check and runs the transfer.
        if (isShowingLastError) {
            executeTransfer();
        } else {
            NetCashAlertDialogFragment.newInstance(null, errorMsg,
                    getString(R.string.yes_string),
                    getString(R.string.no_string),
                    new OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialogFragment dialogFragment,
                                                  int whichButton, View view) {
                            dialogFragment.dismiss();

                            if (whichButton == 2) {
                                destinationComponent.setAliasChecked(false);
                                executeTransfer();
                            }

                        }
                    }
            ).show(getParentFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
        }
    }

    @Override
    public void workCancelled(BaseProcess process) {
        hideLoading();
    }

    @Override
    public void processError(BaseProcess process, int typeError, String errorMsg) {
        hideLoading();
        final String errMsg = errorMsg;
        showWarningMessage(null, errMsg);
    }

    @Override
    public void doSessionExpiration() {
        finishOperation();
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.OPERATIONS;
    }

    @Override
    public boolean hasRightItems() {
        return true;
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    @Override
    public void onAccountSelected() {

    }

    @Override
    public void onSelectionChanged() {
        BaseTransfersProcess process = getOperation();
        if (process != null) {
            // In empresa mode confirmAccountChange may show a dialog first. The reload with
            // justRefresh true, which ends in a picker, runs only when no dialog was shown;
            // otherwise the dialog's confirm handler calls back here later. Outside empresa mode
            // the payer accounts are simply reloaded.
            if (isEmpresaMode()) {
                if (!confirmAccountChange(true)) {
                    showLoading();
                    process.retrieveInputAccounts(true);
                }
            } else {
                showLoading();
                process.reloadPayerAccounts();
            }
        }
    }

    @Override
    public void onRecipientSelected() {
        BaseTransfersProcess process = getOperation();
        BankAccount origin = sourceComponent.getSelectedAccount();
        // Recipients are loaded for the chosen origin account: by CIF for internal transfers, and
        // through retrieveRecipients for any other kind. With no origin a warning is shown, and an
        // origin with a null CCC account does nothing.
        if (origin != null) {
            String account = origin.getCCCAccount();
            if (process != null && account != null) {
                showLoading();
                if (process.getTransferType() == NetcashRecipientOperation.TransferKind.INTERNAL) {
                    process.loadRecipientsByCif(account);
                } else {
                    process.retrieveRecipients(account);
                }
            }
        } else {
            showWarningMessage(null, getToolbox().getString(R.string.transfer_validation_empty_payer_account_error_message));
        }
    }

    @Override
    public void onAccountsLoaded(List<BankAccount> accounts) {
        hideLoading();
        final PayerAccountSelectionFragment fragment = PayerAccountSelectionFragment
                .newInstance(operationClass, operationTag);
        // Same picker pattern as the recipients: the choice is applied only if the user picked an
        // account before the dialog closed.
        fragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                BankAccount selectedBankAccount = fragment.getSelectedBankAccount();
                if (selectedBankAccount != null) {
                    selectAccount(selectedBankAccount);
                }
            }
        });

        fragment.show(getParentFragmentManager(), fragment.getTag());
    }

    @Override
    public void onCurrencyChanged() {
        amountComponent.formatAmount();
    }

    public void sendTransferRequest(boolean showAliasCheckBox, String accountNumber, String alias,
                                    String concept, String amount, ConfirmationListener listener) {
        BaseTransfersProcess operation = getOperation();
        // With the alias checkbox, only an all-digit account number goes on. Its first three
        // digits become a bank code with a leading zero, so "0170099..." gives "017" and then
        // "0017", and the operation is created without the concept. Anything non-numeric creates
        // nothing. The number needs at least three digits for the substring.
        if (showAliasCheckBox) {
            if (NumberUtils.isDigits(accountNumber)) {
                String bankCode = accountNumber.substring(0, 3);
                bankCode = "0" + bankCode;
                operation.createOperationNoConcept(bankCode, concept, amount, this, true);
            }
        } else {
            operation.createOperation(accountNumber, alias, concept, amount, this, false, listener);
        }
    }

    public void sendInternalTransfer(String bank, String branch, String recipientAccount, String amount, String concept) {
        BaseTransfersProcess operation = getOperation();
        try {
            // Each part is parsed and zero-padded to a fixed width. For example, bank "17" becomes
            // "017", branch "99" becomes "0099" and account "12345" becomes "0012345". Longer
            // values keep all their digits, and a negative value keeps its sign ("-5" becomes
            // "-05"). Non-numeric text, or text beyond int range, throws and is caught below,
            // so no transfer is created and a warning is shown.
            bank = String.format(Locale.US, "%03d", Integer.parseInt(bank));
            branch = String.format(Locale.US, "%04d", Integer.parseInt(branch));
            recipientAccount = String.format(Locale.US, "%07d", Integer.parseInt(recipientAccount));
            operation.createTransferFromForm(bank, branch, recipientAccount, amount, concept, this);
        } catch (Exception e) {
            // Invalid account
            showWarningMessage(null, getString(R.string.error_customer_service));
        }

    }

    @Override
    public void onConfirm() {
        BaseTransfersProcess process = getOperation();
        // The process is stopped before the parent's confirm handling, so onPause sees it as
        // stopped and does not write the form back into it.
        if (process != null) {
            process.stop();
        }
        super.onConfirm();
    }

    /**
     * Called when a recipient has been selected.
     */
    public abstract void refreshOperationView();

    /**
     * Called when the host activity closes: the process is stopped, so the selection it keeps is
     * dropped and onPause does not write the form back into it.
     */
    public void onSelectionCleared() {
        BaseTransfersProcess process = (BaseTransfersProcess) createProcess(operationClass, operationTag);
        if (process != null) {
            process.stop();
        }
    }

    /**
     * Called when a payer company account has been selected.
     */
    public abstract void clearChequeState();

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onOperationUpdated() {
    }

    public boolean confirmAccountChange(boolean justRefresh) {
        // Returns true whenever a dialog was shown, so onSelectionChanged does not reload accounts
        // until the user confirms. The dialog's confirm handler resets the cheques and then
        // re-enters onSelectionChanged or onRecipientSelected, depending on justRefresh.
        boolean result = showSimulationDialog(true, false);
        // Only when no simulation dialog was needed is the plain discount check made. For example,
        // in discount mode with no simulation and two real cheques, this second dialog is shown
        // and true is returned.
        if (!result) {
            result = isDescuentos() && (ChequesManager.realChecksCount() > 0);
            if (result) {
                NetCashAlertDialogFragment.newInstance(getString(R.string.actions),
                        getString(R.string.change_accounts_descuento),
                        getString(R.string.modify),
                        getString(R.string.cancel),
                        new OnDialogButtonClickListener() {
                            @Override
                            public void onButtonClick(BaseDialogFragment which, int whichButton, View view) {
                                which.dismiss();

                                if (whichButton == 2) {
                                    // Confirming clears all cheques and redraws the list with
                                    // fresh cedente data before the deferred reload or recipient
                                    // lookup runs again.
                                    ChequesManager.reset();
                                    descuentoChequeComponent.updateCedenteInfo();
                                    descuentoChequeComponent.refreshSection();
                                    if (justRefresh) {
                                        onSelectionChanged();
                                    } else {
                                        onRecipientSelected();
                                    }
                                }
                            }
                        }).show(getActivity().getSupportFragmentManager(),
                        "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
            }
        }
        return result;
    }

    public OriginAccountSelector getSourceComponent() {
        return sourceComponent;
    }

    public void clearRecipient(BaseTransfersProcess process) {
        // The process only gates the call; just the form's recipient is cleared here, not the
        // process.
        if (process != null) {
            destinationComponent.setRecipient(null);
        }
    }

    public void updateDepositoDigitalPayerAccount(EmpresaAccountInput selectedAccount) {

        // A company account forces the amount currency to ARS whenever an amount step exists. A
        // null account only logs, and the current selection is kept.
        if (selectedAccount != null) {
            Tools.logWarning("TransfersBaseFragment", "updateDepositoDigitalPayerAccount: " + selectedAccount.getNroDocumento());
            sourceComponent.setSelectedEmpresaAccount(selectedAccount);
            if (amountComponent != null) {
                amountComponent.setCurrency("ARS");
            }
        } else {
            Tools.logWarning("TransfersBaseFragment", "updateDepositoDigitalPayerAccount fail: null account");
        }
    }

    @Override
    public void onCompanyAccountsLoaded(List<EmpresaAccountInput> inputAccounts, boolean justRefresh, DescuentosOperationResult operationResult) {
        hideLoading();
        // Ensure no error returned on the discounts censo
        if (!validateDescuentos(operationResult)) {
            if (justRefresh) {
                final PayerAccountSelectionFragment fragment = PayerAccountSelectionFragment
                        .newInstance(operationClass, operationTag);
                fragment.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        EmpresaAccountInput selectedAccount = fragment.getSelectedEmpresaAccount();
                        if (selectedAccount != null) {
                            clearChequeState();
                            checkCensoAndProceed(selectedAccount);
                        }
                    }
                });

                fragment.show(getParentFragmentManager(), fragment.getTag());
            } else {
                // We should just update the payer information, as other components are managing the selection
                if (isEmpresaMode()) {
                    // The user's own company document id, prefixed with "00", must match the whole
                    // document number. With id "30123456789" the pattern is "0030123456789". The
                    // first match is run through the census check, the recipient is always
                    // cleared, and if nothing matches no payer is selected.
                    Session session = getSession();
                    String cuitCompanyAccount = "00" + session.getUserConfiguration().getCompanyDocumentId();
                    destinationComponent.setRecipient(null);
                    if (session != null && cuitCompanyAccount != null) {
                        for (EmpresaAccountInput accountInput : inputAccounts) {
                            // matches treats the built string as a regular expression; for digits
                            // alone this works as an exact, whole-string comparison.
                            if (accountInput.getNroDocumento().matches(cuitCompanyAccount)) {
                                checkCensoAndProceed(accountInput);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void setRecipientFromOperation(BaseTransfersProcess operation) {
        // Set recipient according to recovered process
        if (operation != null) {
            TransferRecipient recipient = operation.getRecipient();
            // A process without a recipient clears the form's recipient.
            destinationComponent.setRecipient(recipient);
        }
    }

    @Override
    public void onTransferCreated(CreateTransferOperationResult result) {

    }

    @Override
    public void setRazonSocials(String razonSocialBanco, String razonSocialOtroBanco, final String cuit) {
        if (razonSocialOtroBanco != null) {
            this.razonSocialOtroBanco = razonSocialOtroBanco;
        }
        if (razonSocialBanco != null) {
            this.razonSocialBanco = razonSocialBanco;
        }
        if (cuit != null) {
            this.cuit = cuit;
            // The CUIT is pushed onto the destination form through runOnUiThread because it
            // updates a view; it is also stored for onClick.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    destinationComponent.setCuit(cuit);
                }
            });
        }
    }

    @Override
    public void setRazonSocialBanco(String razonSocialBBVA) {
        if (razonSocialBBVA != null) {
            this.razonSocialBBVA = razonSocialBBVA;
        }
    }

    /**
     * The given text is stored as the process date.
     */
    public void setOperationText(String text) {
        BaseTransfersProcess process = getOperation();
        if (process != null) {
            process.setDate(text);
        }
    }

    public void startOperationFragment(String transferAlias, String originAccount, ConfirmationListener listener) {
        // Starts an AliasOperation for the alias and origin account, and passes results to the
        // given listener.
        AliasOperation operation = new AliasOperation(getToolbox(), transferAlias, originAccount, listener);
        executeOperation(operation);

    }

    @Override
    public void onCheckSelected(final Cheque selectedCheque, final int itemPosition, int action) throws InterruptedException {
        // Action 4 (edit) does nothing here. Action 2 removes a cheque. Every other action opens
        // the cheque editor, which is given the cheque only when the action is 0 (add) and null
        // otherwise.
        boolean addingCheque = action == 0;
        boolean removingCheque = action == 2;
        boolean editCheque = action == 4;
        if (!editCheque) {
            if (removingCheque) {
                // When the last-cheque simulation dialog takes over, the plain removal prompt is
                // skipped. On button 2 the position is stored in ChequesManager before
                // removeCheque runs, and the removal asks for a new simulation only when none has
                // been done yet.
                if (!showSimulationDialog(false, true)) {
                    NetCashAlertDialogFragment.newInstance(getString(R.string.actions),
                            getString(R.string.descuento_remover_cheque),
                            getString(R.string.yes_string),
                            getString(R.string.no_string),
                            new OnDialogButtonClickListener() {
                                @Override
                                public void onButtonClick(BaseDialogFragment which, int whichButton, View view) {
                                    which.dismiss();

                                    if (whichButton == 2) {
                                        showLoading();
                                        ChequesManager.setPositionChequeToRemove(itemPosition);
                                        getOperation().removeCheque(selectedCheque, !ChequesManager.simulacionRealizada());
                                    }
                                }
                            }).show(getActivity().getSupportFragmentManager(),
                            "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
                }
            } else {
                // Go on only if the selected cheque was not simulated as invalid
                boolean chequeCountValid = selectedCheque.getChequeSimulado() == null || selectedCheque.getChequeSimulado().isChequeValido();

                if (chequeCountValid) {
                    // Opening the editor needs, in order, a company payer account, a recipient and
                    // a non-empty cedente list; each missing item shows its own warning.
                    boolean hasSource = ((OriginAccountSelector) components[0]).getSelectedEmpresaAccount() != null;
                    if (hasSource) {
                        boolean hasRecipient = ((TransferDestinationForm) components[1]).getSelectedRecipient() != null;
                        if (hasRecipient) {
                            if (ChequesManager.getCedentes() == null || ChequesManager.getCedentes().isEmpty()) {
                                showWarningMessage(null, getString(R.string.error_customer_service));
                            } else {
                                ChequesManager.setCurrEditedCheque(addingCheque ? selectedCheque : null, itemPosition);

                                navigateToRoot(chequeEditFragment = ChequeEditFragment.newInstance(operationClass, operationTag));
                            }
                        } else {
                            showWarningMessage(null, getString(R.string.transfer_validation_empty_recipient_message_dd));
                        }
                    } else {
                        showWarningMessage(null, getString(R.string.transfer_validation_empty_payer_account_error_message_dd));
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The form is written back only while the process is live. A stopped process, after
        // onConfirm or onSelectionCleared, keeps what it has. Detaching mirrors the attach in
        // onResume.
        BaseTransfersProcess operation = (BaseTransfersProcess) createProcess(operationClass, operationTag);
        if (operation != null && !operation.isStopped()) {
            operation.detachFromListener(this);

            // Save data from current operation
            BankAccount selectedAccount = sourceComponent.getSelectedAccount();
            EmpresaAccountInput selectedEmpresaAccount = sourceComponent.getSelectedEmpresaAccount();

            TransferRecipient recipient = destinationComponent.getSelectedRecipient();

            operation.setCurrentAccount(selectedAccount);
            operation.setCompanyInput(selectedEmpresaAccount);

            operation.setRecipient(recipient);
            // The amount, reference and concept are saved only when an amount step exists, so
            // discount mode never overwrites them.
            if (amountComponent != null) {
                BigDecimal amount = amountComponent.getAmount();
                String reference = amountComponent.getReasonId();
                String concept = amountComponent.getReasonName();

                operation.setAmount(amount);
                operation.setReference(reference);
                operation.setConcept(concept);
            }
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the accept button acts, and only once the subclass's validateForm passes.
        if (v.equals(acceptButton) && validateForm()) {

            if (isDescuentos()) {
                // In discounts the first accept runs the simulation. After that, zero valid
                // cheques closes the activity with RESULT_OK, and any valid cheque opens the
                // discount confirmation.
                if (ChequesManager.simulacionRealizada()) {
                    // Duplicate validation at the operation edition
                    if (ChequesManager.validChecksCount() == 0) {
                        Activity activity = getHostActivity();
                        activity.setResult(Activity.RESULT_OK, null);
                        activity.finish();
                    } else {
                        navigateToRoot(DiscountConfirmationFragment.newInstance(operationClass, operationTag));
                    }
                } else {
                    getOperation().simulateCheck();
                }
            } else {
                // Execute the transfer
                TransferRecipient recipient = destinationComponent.getSelectedRecipient();
                if (isDepositoDigital()) {
                    executeTransfer();
                } else {

                    BankAccount selectedAccount = sourceComponent.getSelectedAccount();
                    String originAccount = selectedAccount.getCCCAccount();
                    // Before the transfer, the company names received earlier are copied onto the
                    // recipient. The stored CUIT is added only when the recipient's CBU is
                    // non-null and starts with zeros.
                    recipient.setRazonSocialOtroBanco(this.razonSocialOtroBanco);
                    recipient.setRazonSocialBanco(this.razonSocialBanco);
                    recipient.setRazonSocialBBVA(this.razonSocialBBVA);

                    if (recipient.getCbu() != null && BankingUtils.startsWithZeros(recipient.getCbu())) {
                        recipient.setCuit(cuit);
                    }

                    // A recipient flagged for sign-up is first registered against the origin
                    // account through signUpRecipient, and then the transfer is prepared.
                    // Otherwise the transfer is prepared directly.
                    if (recipient != null && recipient.signUpRecipient()) {
                        BaseTransfersProcess process = getOperation();
                        if (process != null) {
                            showLoading();
                            process.signUpRecipient(recipient, originAccount);
                            executeTransfer();
                            hideLoading();
                        }
                    } else {
                        executeTransfer();
                    }

                }
            }
        }
    }


    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button may be absent from the layout, so the listener is set only when it was bound.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }

        // The notice text is bound once here, and onServiceSelected later decides whether it is
        // visible.
        Mssg01Item.bind(messageView, this.getString(R.string.no_manual_accounts_permission_message), true);
    }
}
