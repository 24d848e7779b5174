/*
 * Runs the transfer, digital deposit and cheque discount flows for one screen listener. Most
 * request methods set a numeric status, open a named unit of work with startWork and pass an
 * operation built from the toolbox to invokeOperation. Replies arrive in onNotificationPosted,
 * which matches the notification code, finds the response handler, checks it with processResponse,
 * stores accounts, recipients, services or the order id in fields, and reports success or failure
 * under a work id. workCompleted maps each work id to one callback on the listener, but only when
 * that listener is an OperationResultListener. The fields hold one flow in progress: start and
 * clearState reset them, and several setters ignore values while the process is stopped. Many
 * cheque methods read selectedRecipient, so a recipient has to be selected before they run.
 */
package com.rensatec.netcashar.modules.operations.listeners;

import android.text.TextUtils;
import android.util.Log;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeScanHelper;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Cheque;
import com.rensatec.netcashar.model.CreateDepositoDigitalTransferOperationResult;
import com.rensatec.netcashar.model.CreateTransferOperationResult;
import com.rensatec.netcashar.model.DepositosDigitalesAvailabilityOperationResult;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.InternalTransferPayer;
import com.rensatec.netcashar.model.RetrieveInternalTransferAccountsOperationResult;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.Transfer;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.modules.deposit.digital.operations.ConfirmDepositOperation;
import com.rensatec.netcashar.modules.deposit.digital.operations.SaveChequeOperation;
import com.rensatec.netcashar.modules.deposit.digital.operations.UpdateBoletaOperation;
import com.rensatec.netcashar.modules.deposit.digital.operations.UpdateChequeOperation;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.operations.confirmation.ConfirmationListener;
import com.rensatec.netcashar.modules.operations.discount.AssignorsByAccountOperation;
import com.rensatec.netcashar.modules.operations.discount.DeleteChequeOperation;
import com.rensatec.netcashar.modules.operations.discount.DiscountOperation;
import com.rensatec.netcashar.modules.operations.discount.EditChequeOperation;
import com.rensatec.netcashar.modules.operations.discount.LoadChequePreSimulationOperation;
import com.rensatec.netcashar.modules.operations.discount.RegisterDiscountOperation;
import com.rensatec.netcashar.modules.operations.discount.SaveDiscountCaptureOperation;
import com.rensatec.netcashar.modules.operations.discount.StartChequeCaptureOperation;
import com.rensatec.netcashar.modules.operations.discount.SimulateChequeOperation;
import com.rensatec.netcashar.modules.operations.discount.process.DiscountListener;
import com.rensatec.netcashar.modules.operations.transfers.AccountsProcessListener;
import com.rensatec.netcashar.modules.operations.transfers.RetrieveAccountsProcess;
import com.rensatec.netcashar.modules.operations.selection.TransferDataListener;
import com.rensatec.netcashar.modules.operations.selection.MessageListener;
import com.rensatec.netcashar.modules.operations.selection.requests.CreateDDTransferOperation;
import com.rensatec.netcashar.modules.operations.selection.requests.DepositosDigitalesAvailabilityOperation;
import com.rensatec.netcashar.modules.operations.selection.requests.EmpresasByCuitOperation;
import com.rensatec.netcashar.modules.operations.selection.requests.RetrieveCheckScanFrameworkParametersOperation;
import com.rensatec.netcashar.modules.operations.recipients.AccountsServicesOperation;
import com.rensatec.netcashar.modules.operations.recipients.BusinessNameOperation;
import com.rensatec.netcashar.modules.operations.recipients.CompanyNameByAccountOperation;
import com.rensatec.netcashar.modules.operations.recipients.CreateTransferOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientBalanceOperation;
import com.rensatec.netcashar.modules.operations.recipients.InputCompanyAccountsOperation;
import com.rensatec.netcashar.modules.operations.recipients.InternalTransferAccountsOperation;
import com.rensatec.netcashar.modules.operations.recipients.PayerBalanceOperation;
import com.rensatec.netcashar.modules.operations.recipients.TransferRecipientsOperation;
import com.rensatec.netcashar.modules.operations.recipients.SignUpRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation.TransferKind;
import com.rensatec.netcashar.modules.users_admin.operations.RetrieveServicesOperation;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseTransfersProcess extends BaseNetCashProcess implements
        AccountsProcessListener {
    /**
     * Created empty each time the internal accounts reply succeeds, filled by collectPayerIbans
     * and set to null by clearState.
     */
    private ArrayList<InternalTransferPayer> internalTransferPayers;
    /**
     * Set by setCurrentAccount, by setTransferData and by resume when the operations process has a
     * selected account.
     */
    protected BankAccount currentAccount;
    protected TransferRecipient recipient;
    protected String reference;
    protected String concept;
    /**
     * Besides the transfer itself, createDdTransfer copies this value onto the last scanned
     * cheque.
     */
    protected BigDecimal amount;
    protected Service service;
    /**
     * Holds only accounts that offer serviceCode, and is null when none do. The balance reply
     * later replaces it with the accounts that the balance operation returns.
     */
    protected ArrayList<BankAccount> payerAccounts;
    /**
     * Cached company inputs. While this is non-null and a listener is attached,
     * retrieveInputAccounts reports it without a new request.
     */
    protected ArrayList<EmpresaAccountInput> companyInputs;
    /**
     * Cached recipients. When non-empty, loadRecipients reports them without a request, and a
     * transfer recipients reply is merged into them instead of replacing them.
     */
    protected ArrayList<TransferRecipient> recipients;
    protected BankAccount selectedPayerAccount;
    protected TransferRecipient selectedRecipient;
    /**
     * Built by setTransferData and sent as is by createTransfer, so it must be prepared before a
     * transfer is created.
     */
    protected Transfer transfer;
    /**
     * Order id taken from a successful CreateTransferOperation reply.
     */
    protected String transferId;
    /**
     * Stored by createTransfer. A successful transfer that is not immediate clears all state,
     * while an immediate one keeps it.
     */
    protected boolean immediate;
    /**
     * Both maps use the single key "PAYER_ID". Once recipientsByPayerId holds that key,
     * loadRecipientsByCif skips the request.
     */
    private HashMap<String, ArrayList<BankAccount>> accountsByPayerId;
    private HashMap<String, ArrayList<TransferRecipient>> recipientsByPayerId;
    private EmpresaAccountInput companyInput;
    /**
     * Applied to the last scanned cheque in createDdTransfer. It stays null unless setDate runs
     * after start.
     */
    private String date;
    /**
     * Filters payer accounts in setPayerAccounts and selects the matching Service by its code
     * compared as text.
     */
    protected int serviceCode;
    /**
     * Final, and passed to every TransferRecipientsOperation built by retrieveRecipients.
     */
    private final TransferKind transferType;

    /**
     * id is the inherited process identifier. The service code and transfer kind stay fixed for
     * the life of the instance.
     */
    public BaseTransfersProcess(final String processId,
                            final int serviceCode,
                            final TransferKind transferType) {
        super();
        this.id = processId;
        this.serviceCode = serviceCode;
        this.transferType = transferType;
    }

    /**
     * Subclasses implement this. The parameters are those of setTransferData except the kind,
     * which this class already holds in transferType.
     */
    public abstract void prepareTransfer(BigDecimal amount,
                                         String concept,
                                         BankAccount currentAccount,
                                         EmpresaAccountInput input,
                                         TransferRecipient selRecipient,
                                         String reference,
                                         boolean immediate);

    /**
     * Each request method in this class follows the same order: status first, then startWork with
     * a work name, then the operation, so that a reply finds the status and work already in place.
     */
    public void confirmDeposit() {
        setStatus(12003);
        startWork("ConfirmarDepositoDM", null);
        invokeOperation(new ConfirmDepositOperation(this.getToolBox()));
    }

    /**
     * Writes the selected recipient's CCC account, the amount and the date onto the last scanned
     * cheque before the operation is built. A recipient and a scanned cheque must exist first. The
     * reply is completed as "CreateTransferDD" and ends in onDepositTransferCreated.
     */
    public void createDdTransfer() {
        setStatus(12002);
        startWork("CreateTransferDD", null);
        ChequeScanHelper.getLastCheque().setCuenta(selectedRecipient.getCCCAccount());
        ChequeScanHelper.getLastCheque().setImporte(amount);
        ChequeScanHelper.getLastCheque().setFecha(date);
        invokeOperation(new CreateDDTransferOperation(this.getToolBox()));
    }

    /**
     * The fully qualified name is needed because the short name DeleteChequeOperation refers to
     * the imported discount operation, which removeCheque uses.
     */
    public void deleteCheque(final Cheque cheque){
        setStatus(12003);
        startWork("BorrarChequeDM", null);
        invokeOperation(new com.rensatec.netcashar.modules.deposit.digital.operations.DeleteChequeOperation(this.getToolBox(), cheque));
    }
    /**
     * The reply is completed as "EditarCheque". workCompleted delivers that result by casting the
     * process listener to DiscountListener, not to the listener given here, so the process
     * listener must implement it.
     */
    public void updateCheque(final Cheque cheque,
                             final DiscountListener listener,
                             BigDecimal amount,
                             String fecha,
                             String importe){
        setStatus(13009);
        startWork("EditarCheque", null);
        invokeOperation(new EditChequeOperation(this.getToolBox(), cheque,listener, amount,fecha,importe));
    }
    /**
     * The cheque is stamped with the selected recipient's CCC account before the update is sent.
     */
    public void editCheque(final Cheque cheque){
        setStatus(12003);
        startWork("EditarChequeDM", null);
        cheque.setCuenta(selectedRecipient.getCCCAccount());
        invokeOperation(new UpdateChequeOperation(this.getToolBox(), cheque));
    }

    /**
     * The request and ChequesManager both use the selected recipient's CCC account. clientCode
     * only feeds a warning log when it differs from that account, so a mismatch never stops the
     * update.
     */
    public void updateCheck(final String clientCode){
        setStatus(12003);
        startWork("EditarBoletaDM", null);
        ChequesManager.setRecipientAccount(selectedRecipient.getCCCAccount());
        if(!TextUtils.equals(clientCode, selectedRecipient.getCCCAccount()))
            Log.w("BaseTransfersProcess", "doActualizarBoleta: \n iban = "+clientCode+" \n ccc  = "+selectedRecipient.getCCCAccount());
        invokeOperation(new UpdateBoletaOperation(this.getToolBox(), selectedRecipient.getCCCAccount()));
    }
    /**
     * Both the cheque and the shared ChequesManager get the recipient's CCC account, so later
     * discount calls that read ChequesManager see the same account.
     */
    public void saveCheque(final Cheque cheque){
        setStatus(12003);
        startWork("GuardarChequeDM", null);
        cheque.setCuenta(selectedRecipient.getCCCAccount());
        ChequesManager.setRecipientAccount(selectedRecipient.getCCCAccount());
        invokeOperation(new SaveChequeOperation(this.getToolBox(), cheque));
    }
    /**
     * Reply code "CargarChequePreSimulacionOperation" goes through handleChequeResponse and ends
     * in onDiscountsSaved.
     */
    public void loadPreSimulation(final Cheque cheque){
        setStatus(13002);
        startWork("CargarChequePresim", null);
        cheque.setCuenta(selectedRecipient.getCCCAccount());
        invokeOperation(new LoadChequePreSimulationOperation(this.getToolBox(), cheque));
    }
    /**
     * onRetry is called on the listener before the request goes out. getListener's result is used
     * without a null check, so an OperationResultListener must be attached.
     */
    public void simulateCheck(){
        setStatus(13006);
        startWork("SimularCheque", null);
        this.getListener().onRetry();
        invokeOperation(new SimulateChequeOperation(this.getToolBox()));
    }
    /**
     * The reply updates the status to IDLE_STATUS and reports through onStatusMessage whether
     * digital deposits are enabled for the given account.
     */
    public void checkAllowedDd(String cuenta){
        setStatus(12100);
        startWork("AllowedDD", null);
        invokeOperation(new DepositosDigitalesAvailabilityOperation(this.getToolBox(), cuenta));
    }
    /**
     * Completed as "IniciarCaptura", which reaches the listener through onDiscountsValidated.
     */
    public void startCapture(){
        setStatus(13008);
        startWork("IniciarCaptura", null);
        invokeOperation(new StartChequeCaptureOperation(this.getToolBox()));
    }
    /**
     * Most of the arguments come from the static ChequesManager state left by earlier simulation
     * and capture steps. The document number comes from companyInput, so setCompanyInput must have
     * run, and a simulation result must already be stored in ChequesManager.
     */
    public void registerDiscount(){
        setStatus(13004);
        startWork("RegistrarDescuento", null);
        invokeOperation(new RegisterDiscountOperation(this.getToolBox(),
                ChequesManager.getSSecPropuesta(),
                selectedRecipient.getCCCAccount(),
                companyInput.getNroDocumento(),
                ChequesManager.getSimulacionDescuento().getDivisionSimulacion(),
                ChequesManager.getListaSecuenciasEfecto(),
                ChequesManager.totalAmountOfValidChecks()));
    }
    /**
     * lastOne goes to the operation unchanged. The result reaches the listener through
     * onDiscountsReceived.
     */
    public void removeCheque(final Cheque cheque, final boolean lastOne){
        setStatus(13005);
        startWork("EliminarCheque", null);
        invokeOperation(new DeleteChequeOperation(this.getToolBox(), cheque, lastOne));
    }
    /**
     * onBackRequested fires on the listener before the capture is saved, and it needs an
     * OperationResultListener for the same reason as simulateCheck.
     */
    public void saveCapture(final Cheque cheque){
        setStatus(13007);
        startWork("GuardarCaptura", null);
        this.getListener().onBackRequested();
        cheque.setCuenta(selectedRecipient.getCCCAccount());
        invokeOperation(new SaveDiscountCaptureOperation(this.getToolBox(),cheque));
    }
    /**
     * Unlike the other cheque methods, this one gives ChequesManager the recipient's IBAN instead
     * of its CCC account. The reply is completed as "CedentesByCuit" and ends in
     * onDiscountsCancelled.
     */
    public void loadCedentes(final EmpresaAccountInput currentEmpresaAccountInput, TransferRecipient recipient){
        setStatus(13003);
        startWork("CedentesByCuit", null);
        ChequesManager.setRecipientAccount(recipient.getIban());
        invokeOperation(new AssignorsByAccountOperation(this.getToolBox(), currentEmpresaAccountInput, recipient));
    }


    /**
     * No status or work id is set here, and the MessageListener is handed to the operation itself.
     */
    public void createTransferFromForm(final String recipientCompanyCode, final String txtConcept, final String concept,
                                       final String razonsocial, final String date,
                                       final MessageListener listener){
        this.invokeOperation(new CompanyNameByAccountOperation(this.getToolBox(),
                recipientCompanyCode, txtConcept, concept,
                razonsocial, date, listener));
    }

    /**
     * The reply stores the returned parameters in ChequeScanHelper before "RetrieveParameters" is
     * completed.
     */
    public void retrieveParameters(){
        setStatus(20030);
        this.startWork("RetrieveParameters", null);
        invokeOperation(new RetrieveCheckScanFrameworkParametersOperation(this.getToolBox()));
    }

    /**
     * Status 10420 and the work "RetrieveRecipientsDD" match the EmpresasByCuitOperation reply
     * branch, which stores the recipients on success.
     */
    private void retrieveDdRecipients(final EmpresaAccountInput selectedEmpresaAccountInput){
        setStatus(10420);
        this.startWork("RetrieveRecipientsDD", null);
        invokeOperation(new EmpresasByCuitOperation(this.getToolBox(), selectedEmpresaAccountInput));
    }

    /**
     * With a non-empty cache, workCompleted is called directly, so the listener gets the cached
     * recipients through onRecipientsLoaded without any network call.
     */
    public void loadRecipients(EmpresaAccountInput selectedEmpresaAccountInput, boolean doDD){
        if((this.recipients != null) && (this.recipients.size() > 0)){
            workCompleted("RetrieveRecipientsDD", null);
        }else{
            retrieveDdRecipients(selectedEmpresaAccountInput);
        }
    }

    /**
     * Sincroniza la lista destinatarios con la lista de recipientes internos.
     * @param recipientes Las cuentas recuperadas del servicio
     */
    private void mergeRecipients(ArrayList<TransferRecipient> recipientes) {
        // Removals are collected in a separate list and applied after the loop, because removing
        // from this.recipients while iterating over it would throw
        // ConcurrentModificationException.
        final ArrayList<TransferRecipient> itemsToRemove = new ArrayList<TransferRecipient>();
        // Only cached recipients survive, and only those whose CCC account appears in the new
        // list. Each survivor takes the new name and alias. Recipients that exist only in the new
        // list are not added. For example, a cache of A and B with a reply of B' and C leaves just
        // B, carrying B's new name and alias.
        for(final TransferRecipient itemRecipient : this.recipients){
            final TransferRecipient transferRecipient = findRecipientByCcc(itemRecipient, recipientes);
            if(transferRecipient == null){
                itemsToRemove.add(itemRecipient);
                continue;
            }
            itemRecipient.setName(transferRecipient.getName());
            itemRecipient.setAlias(transferRecipient.getAlias());
        }
        this.recipients.removeAll(itemsToRemove);
    }

    /**
     * Returns the process registered as "OperationsProcess". The cast fails with
     * ClassCastException if that name holds another type, and callers handle null when none is
     * registered.
     */
    private RetrieveAccountsProcess getOperationsProcess() {
        return (RetrieveAccountsProcess) this.getProcess("OperationsProcess");
    }


    /**
     * Falls back to the communications error text only when there is no result object. Otherwise
     * the result's own error message is used.
     */
    private void notifyError(DescuentosOperationResult operationResult, final String workId){
        String message = getString(R.string.communications_error);
        if(operationResult !=  null){
            message = operationResult.getErrorMessage();
        }
        this.notifyWorkError(workId, NO_ERROR_CODE, message);
    }

    /**
     * Does nothing when no OperationResultListener is attached.
     */
    protected void notifyAccounts(ArrayList<BankAccount> accounts) {
        final OperationResultListener listener = this.getListener();
        if (listener != null) listener.onAccountsLoaded(accounts);
    }

    /**
     * The enabled flag and the result pass through unchanged to onCompanyAccountsLoaded.
     */
    protected void notifyAccountsDD(ArrayList<EmpresaAccountInput> empresaAccountInputs,
                                    boolean enabled,
                                    DescuentosOperationResult result) {
        final OperationResultListener listener = this.getListener();
        if (listener != null)
            listener.onCompanyAccountsLoaded(empresaAccountInputs, enabled, result);
    }

    @Override
    public void onAccountsRetrieved(ArrayList<BankAccount> accounts) {
        // Detaches from the operations process first, so later account callbacks from that process
        // no longer reach this one. Then the accounts are filtered and their balances requested.
        BaseProcess process = this.getOperationsProcess();
        if (process != null) {
            process.detachFromListener(this);
        }
        setPayerAccounts(accounts);
    }

    /**
     * Splits each IBAN at its first hyphen into an entity part and a child part. For example,
     * "AB-12-3" gives entity "AB" and child "12-3". Values without a hyphen, or with an empty
     * entity such as "-12", are skipped. internalTransferPayers must already have been created by
     * a successful internal accounts reply.
     */
    private void collectPayerIbans(ArrayList<BankAccount> accounts) {
        if (accounts != null) {
            String iban, entity, child;
            int iIndex;

            for (BankAccount item : accounts) {
                if (item == null) continue;

                iban = item.getIban();
                if (TextUtils.isEmpty(iban) || !iban.contains("-")) continue;

                iIndex = iban.indexOf("-");
                child = iban.substring(iIndex + 1);
                entity = iban.substring(0, iban.indexOf("-"));

                if (!TextUtils.isEmpty(entity)) {
                    this.internalTransferPayers.add(
                            new InternalTransferPayer(entity, child));
                }
            }
        }
    }

    /**
     * Status 10320 is what the InternalTransferAccountsOperation reply branch checks to complete
     * "RetrieveRecipientsByCif" instead of "RetrieveAccountsByCif".
     */
    private void retrieveRecipientsByCif() {
        this.setStatus(10320);
        this.startWork("RetrieveRecipientsByCif", null);
        this.invokeOperation(new InternalTransferAccountsOperation(this.getToolBox()));
    }

    private void handleChequeResponse(Object response, String operation){
        // The handler is cast to DiscountOperation without a type check, so each notification code
        // routed here must produce that type.
        DiscountOperation currentOperation = (DiscountOperation)JsonParserResponse
                .findHandler(response);
        this.resetCurrentOperation(currentOperation);
        // On success the operation's DescuentosOperationResult, not the operation itself, is what
        // workCompleted receives. On failure notifyError supplies a message.
        if (this.processResponse(currentOperation, null, operation, true)) {
            this.notifyWorkCompleted(operation, currentOperation.getOperationResult());
        } else {
            notifyError(currentOperation.getOperationResult(), operation);
        }
    }

    /**
     * Errors reported by other processes are not acted on here.
     */
    @Override
    public void processError(BaseProcess process, int code, String message) {

    }

    /**
     * Cancellations of other processes' work are ignored.
     */
    @Override
    public void workCancelled(BaseProcess process) {

    }

    @Override
    protected void workCompleted(String workId, Object result) {
        DescuentosOperationResult currentResultCall;
        InputCompanyAccountsOperation accountsOperation;
        // With no OperationResultListener or an empty work id the method returns at once, so
        // completed results are dropped when the wrong kind of listener is attached.
        final OperationResultListener listener = this.getListener();
        if (listener == null || TextUtils.isEmpty(workId)) {
            return;
        }
        // "RetrieveCifs" is accepted but triggers no callback.
        if(workId.equals("RetrieveCifs")){

        }else if(workId.equals("RetrieveBalancesOfRecipients")){
            listener.onRecipientsLoaded(recipients);
        }else if (workId.equals("RetrievePayerAccounts")) {
            // Only a PayerBalanceOperation result is accepted. Anything else leaves the status as
            // it was.
            if (result == null
                    || !(result instanceof PayerBalanceOperation)) {
                return;
            }

            this.setStatus(IDLE_STATUS);
            // Replaces the filtered account list with the accounts the balance operation returns.
            payerAccounts = ((PayerBalanceOperation) result).getAccounts();
            listener.onAccountsLoaded(payerAccounts);
        } else if (workId.equals("RetrieveRecipients")) {
            // A null result, as passed after a merge, keeps the cached recipients. An operation
            // result replaces them.
            this.setStatus(IDLE_STATUS);
            if(result != null && result instanceof TransferRecipientsOperation){
                recipients = ((TransferRecipientsOperation)result).getRecipients();
            }
            listener.onRecipientsLoaded(recipients);
        } else if (workId.equals("CreateTransfer")) {
            // The result here is the CreateTransferOperationResult passed on by the
            // CreateTransferOperation reply branch.
            if (result == null
                    || !(result instanceof CreateTransferOperationResult)) {
                return;
            }

            this.setStatus(IDLE_STATUS);

            CreateTransferOperationResult newResult = (CreateTransferOperationResult) result;
            listener.onTransferCreated(newResult);

            // Only a successful transfer that is not immediate clears all fields and marks
            // transfers pending on the operations process. An immediate transfer keeps its state
            // for later steps.
            if (newResult != null
                    && newResult.isSuccess()
                    && !this.immediate) {
                this.clearState();

                RetrieveAccountsProcess operationProcess = (RetrieveAccountsProcess) this
                        .getProcess("OperationsProcess");
                if (operationProcess != null) {
                    operationProcess.setTransfersPending();
                }
            }
        } else if (workId.equals("CreateTransferDD")) {
            if (result == null
                    || !(result instanceof CreateDepositoDigitalTransferOperationResult)) {
                return;
            }

            this.setStatus(IDLE_STATUS);
            listener.onDepositTransferCreated((CreateDepositoDigitalTransferOperationResult) result);
        } else if (workId.equals("CargarChequePresim")) {
            // The discount work ids from here down each cast the result to
            // DescuentosOperationResult and map to one fixed callback: for example
            // "CargarChequePresim" to onDiscountsSaved and "EliminarCheque" to
            // onDiscountsReceived. The status returns to IDLE_STATUS first.
            setStatus(IDLE_STATUS);
            currentResultCall = (DescuentosOperationResult)result;
            listener.onDiscountsSaved(currentResultCall);
        } else if (workId.equals("EliminarCheque")) {
            setStatus(IDLE_STATUS);
            currentResultCall = (DescuentosOperationResult)result;
            listener.onDiscountsReceived(currentResultCall);
        } else if (workId.equals("SimularCheque")) {
            setStatus(IDLE_STATUS);
            listener.onDiscountsRejected((DescuentosOperationResult)result);
        } else if (workId.equals("IniciarCaptura")) {
            setStatus(IDLE_STATUS);
            listener.onDiscountsValidated((DescuentosOperationResult)result);
        } else if (workId.equals("CedentesByCuit")) {
            setStatus(IDLE_STATUS);
            listener.onDiscountsCancelled((DescuentosOperationResult)result);
        } else if (workId.equals("RegistrarDescuento")) {
            setStatus(IDLE_STATUS);
            listener.onDiscountsConfirmed((DescuentosOperationResult)result);
        } else if (workId.equals("GuardarCaptura")) {
            setStatus(IDLE_STATUS);
            listener.onDiscountsUpdated((DescuentosOperationResult)result);
        } else if (workId.equals("EditarCheque")) {
            // The process listener is cast to DiscountListener, which throws ClassCastException if
            // it does not implement that interface.
            setStatus(IDLE_STATUS);
            ((DiscountListener)listener).onDiscountResult((DescuentosOperationResult)result);
        } else if (workId.equals("RetrieveUserServices")) {
            // service stays null when the services reply had no matching code, and the listener
            // receives that null.
            listener.onServiceSelected(service);
        } else if (workId.equals("RetrieveAccountsByCif")) {
            // payerAccounts is replaced only when the map exists and holds the "PAYER_ID" key.
            // Otherwise the previous list is reported.
            if ( (this.accountsByPayerId != null)
                    && (this.accountsByPayerId.containsKey("PAYER_ID")) ) {
                this.payerAccounts = this.accountsByPayerId.get("PAYER_ID");
            }
            notifyAccounts(this.payerAccounts);
        } else if (workId.equals("RetrieveAccountsDD")) {
            // The cast assumes the InputCompanyAccountsOperation that the reply branch passes in.
            // The listener gets the cached companyInputs that the same branch stored.
            accountsOperation = (InputCompanyAccountsOperation)result;
            currentResultCall = accountsOperation.getOperationResult();
            this.notifyAccountsDD(this.companyInputs, accountsOperation.isEnabled(), currentResultCall);
        } else if (workId.equals("RetrieveRecipientsByCif")) {
            // Replaces recipients with a new empty list and hands it to
            // retrieveBalancesOfRecipients. The recipients kept in recipientsByPayerId are not
            // read here.
            recipients = new ArrayList<TransferRecipient>();
            retrieveBalancesOfRecipients(recipients);
        } else if (workId.equals("RetrieveRecipientsDD")) {
            listener.onRecipientsLoaded(recipients);
        }
    }

    @Override
    protected void onNotificationPosted(String notifyCode, Object response) {
        // operationResult is never assigned, so it only serves as a null fallback in the
        // EmpresasByCuitOperation branch.
        boolean isAllowedDD = false;
        DescuentosOperationResult operationResult = null;
        // Each branch follows the same pattern: find the handler, ignore it unless it has the
        // expected type, reset the current operation, check it with processResponse, then complete
        // or report an error under a work id.
        if ("RetrieveInternalTransferAccountsOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof InternalTransferAccountsOperation) {
                final InternalTransferAccountsOperation operation = (InternalTransferAccountsOperation) respuesta;
                this.resetCurrentOperation(operation);
                // The status chooses the work id. Only retrieveRecipientsByCif sets 10320, so a
                // reload from reloadPayerAccounts completes as "RetrieveAccountsByCif".
                final String workType = (this.getStatus() == 10320) ? "RetrieveRecipientsByCif" : "RetrieveAccountsByCif";
                if (this.processResponse(operation, null,
                        workType, true)) {
                    // Each success builds fresh collections, and both maps hold a single
                    // "PAYER_ID" entry with the accounts and recipients from this reply.
                    payerAccounts = operation.getAccounts();
                    this.internalTransferPayers = new ArrayList<InternalTransferPayer>();
                    this.accountsByPayerId = new HashMap<String, ArrayList<BankAccount>>();
                    this.recipientsByPayerId = new HashMap<String, ArrayList<TransferRecipient>>();
                    this.accountsByPayerId.put("PAYER_ID", payerAccounts);
                    this.recipientsByPayerId.put("PAYER_ID", operation.getRecipients());
                    this.notifyWorkCompleted(workType, operation);
                } else {
                    // Uses the reply's own error message when one exists, and the communications
                    // error text otherwise.
                    String message = this.getString(R.string.communications_error);
                    if (operation != null) {
                        RetrieveInternalTransferAccountsOperationResult accountsResult = operation
                                .getInternalAccountsResult();
                        if (accountsResult != null) {
                            message = accountsResult.getErrorMessage();
                        }
                    }
                    this.notifyWorkError(workType, NO_ERROR_CODE,
                            message);
                }
            }
        } else if ("RetrieveCheckScanFrameworkParametersOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof RetrieveCheckScanFrameworkParametersOperation) {
                final RetrieveCheckScanFrameworkParametersOperation operation = (RetrieveCheckScanFrameworkParametersOperation) respuesta;
                this.resetCurrentOperation(operation);
                // The parameters are stored and the work completed without a processResponse
                // check, as soon as the handler has the right type.
                ChequeScanHelper.setScanParams(operation.getParameters());
                this.notifyWorkCompleted("RetrieveParameters", operation);
            }
        } else if ("RetrieveServicesOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof RetrieveServicesOperation) {
                final RetrieveServicesOperation operation = (RetrieveServicesOperation) respuesta;
                this.resetCurrentOperation(operation);
                // On failure nothing is completed from this branch, so the listener gets no
                // onServiceSelected callback.
                if (this.processResponse(operation, null,
                        "RetrieveUserServices", false)) {
                    ArrayList<Service> services = operation.getServices();
                    if (services != null) {
                        for (Service item : services) {
                            // The first service whose code equals serviceCode written as decimal
                            // text, ignoring case, is kept. For example, a serviceCode of 45
                            // matches the code "45".
                            if ((item != null)
                                    && item.getCode().equalsIgnoreCase(
                                    String.valueOf(this.serviceCode))) {
                                this.service = item;
                                break;
                            }
                        }
                    }

                    this.notifyWorkCompleted("RetrieveUserServices", operation);
                }
            }
        } else if ("RetrieveBalanceOfPayerAccountsOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof PayerBalanceOperation) {
                final PayerBalanceOperation operation = (PayerBalanceOperation) respuesta;
                this.resetCurrentOperation(operation);
                // Completion is reported whatever processResponse returns. workCompleted then
                // checks that the result is a PayerBalanceOperation.
                this.processResponse(operation, null,
                        "RetrievePayerAccounts", true);

                this.notifyWorkCompleted("RetrievePayerAccounts", operation);
            }
        } else if ("RetrieveTransferRecipientsOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof TransferRecipientsOperation) {
                TransferRecipientsOperation operation = (TransferRecipientsOperation) respuesta;
                this.resetCurrentOperation(operation);
                if (this.processResponse(operation, null,
                        "RetrieveRecipients", false)) {
                    // With cached recipients the reply is merged into them and null is passed, so
                    // workCompleted keeps the merged list. Otherwise the operation is passed and
                    // its recipients become the list.
                    if ((recipients != null)
                            && (recipients.size() > 0)
                            ) {
                        mergeRecipients(operation.getRecipients());
                        this.notifyWorkCompleted("RetrieveRecipients", null);
                    }else{
                        this.notifyWorkCompleted("RetrieveRecipients", operation);
                    }
                }
            }
        } else if ("CreateTransferOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof CreateTransferOperation) {
                CreateTransferOperation operation = (CreateTransferOperation) respuesta;
                this.resetCurrentOperation(operation);
                if (this.processResponse(operation, null,
                        "CreateTransfer", false)) {
                    // The order id is stored before completion, so it can already be read through
                    // getTransferId inside onTransferCreated.
                    this.transferId = operation.getOrderId();

                    this.notifyWorkCompleted("CreateTransfer", operation.getOperationResult());
                }
            }
        } else if ("DepositosDigitalesAvailabilityOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof DepositosDigitalesAvailabilityOperation) {
                DepositosDigitalesAvailabilityOperation operation = (DepositosDigitalesAvailabilityOperation) respuesta;
                resetCurrentOperation(operation);
                // Work is completed only when the service accepts the request. Even so, the status
                // goes back to IDLE_STATUS and the status message is sent whenever a result object came
                // back, whether or not the request succeeded.
                isAllowedDD = this.processResponse(operation, null, "AllowedDD", false);
                DepositosDigitalesAvailabilityOperationResult result = operation.getOperationResult();
                if(isAllowedDD)
                    this.notifyWorkCompleted("AllowedDD", result);
                this.setStatus(IDLE_STATUS);
                final OperationResultListener listener = this.getListener();
                if (result != null && listener != null) {
                    listener.onStatusMessage(result.isHabilitada(), result.getDescription());
                }
            }
        } else if("CreateDDTransferOperation".equals(notifyCode)){
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof CreateDDTransferOperation) {
                CreateDDTransferOperation operation = (CreateDDTransferOperation) respuesta;
                resetCurrentOperation(operation);
                // On failure this branch neither completes nor reports an error.
                boolean result = this.processResponse(operation, null, "CreateTransferDD", false);
                if(result) {
                    CreateDepositoDigitalTransferOperationResult transferResult = operation.getOperationResult();
                    this.notifyWorkCompleted("CreateTransferDD", transferResult);
                }

            }
        } else if("EmpresasByCuitOperation".equals(notifyCode)){
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof EmpresasByCuitOperation) {
                EmpresasByCuitOperation operation = (EmpresasByCuitOperation) respuesta;
                resetCurrentOperation(operation);
                boolean result = this.processResponse(operation, null, "RetrieveRecipientsDD", true);
                if(result) {
                    // Replaces the recipient cache, which loadRecipients then reuses on later
                    // calls.
                    recipients = operation.getRecipients();
                    this.notifyWorkCompleted("RetrieveRecipientsDD", operation);
                }else{
                    this.notifyError(operation!=null ? operation.getOperationResult() : operationResult,
                            "RetrieveRecipientsDD");
                }
            }
        } else if("RetrieveInputEmpresaAccountsOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof InputCompanyAccountsOperation) {
                InputCompanyAccountsOperation operation = (InputCompanyAccountsOperation) respuesta;
                resetCurrentOperation(operation);
                if (this.processResponse(operation, null,
                        "RetrieveAccountsDD", true)) {
                    // companyInputs is stored before completion, because the "RetrieveAccountsDD"
                    // case in workCompleted reports the field, not the operation's list.
                    companyInputs = operation.getCompanyAccounts();
                    this.notifyWorkCompleted("RetrieveAccountsDD", operation);
                } else {
                    String message = this.getString(R.string.communications_error);
                    if (operation != null) {
                        DescuentosOperationResult companyAccountsResult = operation
                                .getOperationResult();
                        if (companyAccountsResult != null) {
                            message = companyAccountsResult.getErrorMessage();
                        }
                    }
                    this.notifyWorkError("RetrieveAccountsDD", NO_ERROR_CODE,
                            message);
                }
            }
        } else if("CargarChequePreSimulacionOperation".equals(notifyCode)){
            // Each discount notification code from here down is routed through
            // handleChequeResponse under the work id that workCompleted expects for it.
            handleChequeResponse(response, "CargarChequePresim");
        }else if("EliminarChequeOperation".equals(notifyCode)){
            handleChequeResponse(response, "EliminarCheque");
        }else if("SimularChequeOperation".equals(notifyCode)){
            handleChequeResponse(response, "SimularCheque");
        }else if("IniciarCapturaOperation".equals(notifyCode)){
            handleChequeResponse(response, "IniciarCaptura");
        }else if("GuardarCapturaDescuentosOperation".equals(notifyCode)){
            handleChequeResponse(response, "GuardarCaptura");
        }else if("CedentesByCuentaOperation".equals(notifyCode)){
            handleChequeResponse(response, "CedentesByCuit");
        }else if("RegistrarDescuentoOperation".equals(notifyCode)){
            handleChequeResponse(response, "RegistrarDescuento");
        }else if("EditarChequeOperation".equals(notifyCode)){
            handleChequeResponse(response, "EditarCheque");
        }else if ("SignUpRecipientOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof SignUpRecipientOperation) {
                SignUpRecipientOperation operation = (SignUpRecipientOperation) respuesta;
                this.resetCurrentOperation(operation);

                // On failure the previous status is restored and the sign-up error text is shown.
                // onErrorShown receives the success flag, with an empty message on success, and
                // completion is reported either way.
                final boolean success = this.processResponse(operation, null,
                                "SignUpRecipient", true);

                String message = "";
                if (!success) {
                    this.revertToPreviousStatus();
                    message = this.getString(R.string.recipient_sign_up_error_message);
                }

                final OperationResultListener listener = this.getListener();
                if (listener != null) listener.onErrorShown(success, message);

                this.notifyWorkCompleted("SignUpRecipient", operation);
            }
        } else if ("RetrieveAccountsServicesOperation".equals(notifyCode)) {
            JsonResponseBase respuesta = JsonParserResponse.findHandler(response);
            if (respuesta instanceof AccountsServicesOperation) {
                final AccountsServicesOperation operation = (AccountsServicesOperation) respuesta;
                this.resetCurrentOperation(operation);
                // On success the accounts become recipients, then transfer recipients are
                // requested with no CIF. When that reply arrives, the list built here is non-empty
                // unless there were no accounts, so it is merged rather than replaced.
                if (this.processResponse(operation, null,
                        "RetrieveRecipients", false)) {
                    buildRecipients(operation.getAccounts());
                    this.retrieveRecipients(null);
                }
            }
        }
    }


    @Override
    public void resume() {
        // Takes the selected account from the operations process. selectedPayerAccount is
        // overwritten even with null, but currentAccount changes only when the account is
        // non-null.
        super.resume();
        RetrieveAccountsProcess operationsProcess = (RetrieveAccountsProcess)
                this.getProcess("OperationsProcess");
        if (operationsProcess != null) {
            BankAccount currentAccount = operationsProcess.getSelectedAccount();
            this.selectedPayerAccount = currentAccount;
            if (currentAccount != null) {
                this.currentAccount = selectedPayerAccount;
            }
        }
    }

    @Override
    public void start(AppComponents toolBox) {
        // Resets the flow fields after the base start. Unlike clearState, it keeps service, the
        // two payer maps, internalTransferPayers and immediate.
        super.start(toolBox);
        this.date = null;
        this.payerAccounts = null;
        this.companyInputs = null;
        this.recipients = null;
        this.selectedPayerAccount = null;
        this.selectedRecipient = null;
        this.transfer = null;
        this.transferId = null;
        this.currentAccount = null;
        this.recipient = null;
        this.companyInput = null;
        this.reference = null;
        this.concept = null;
        this.amount = null;
    }

    @Override
    public void stop() {
        // State is cleared before the base stop. The guarded setters then ignore new values while
        // the process is stopped.
        this.clearState();
        super.stop();
    }

    private void buildRecipients(ArrayList<BankAccount> accounts) {
        // Requires a non-null list. Null entries are skipped, and each account is turned into a
        // recipient through TransferRecipient.fromAccount.
        this.recipients = new ArrayList<TransferRecipient>();
        for (BankAccount item : accounts) {
            if (item == null) continue;

            this.recipients.add(TransferRecipient.fromAccount(item));
        }
    }

    private TransferRecipient findRecipientByCcc(final TransferRecipient originalRecipient, final ArrayList<TransferRecipient> recipients){
        // Compares CCC accounts ignoring case and returns the first match, or null when none
        // matches. The original recipient's CCC account must be non-null.
        TransferRecipient selectedRecipient = null;
        for(TransferRecipient recipient : recipients){
            if(originalRecipient.getCCCAccount().equalsIgnoreCase(recipient.getCCCAccount())){
                selectedRecipient = recipient;
                break;
            }
        }
        return selectedRecipient;
    }

    public void loadRecipientsByCif(final String recipientCif) {
        // With the "PAYER_ID" key present, workCompleted runs directly and goes on to the balance
        // step. Otherwise the internal accounts request is sent.
        if ( (this.recipientsByPayerId != null)
                && (this.recipientsByPayerId.containsKey("PAYER_ID")) ) {
            this.workCompleted("RetrieveRecipientsByCif", null);
        } else {
            retrieveRecipientsByCif();
        }
    }

    protected void setTransferData(final TransferKind transferType,
                                   final BigDecimal amount,
                                   final String concept,
                                   final BankAccount currentAccount,
                                   final EmpresaAccountInput empresaAccountInput,
                                   final TransferRecipient recipient,
                                   final String reference,
                                   final boolean immediateTransfer) {

        // The guarded setters skip their fields while the process is stopped, but the Transfer
        // below is still built from the arguments. setSelectedRecipient has no such guard.
        this.setCurrentAccount(currentAccount);
        this.setSelectedRecipient(recipient);
        this.setRecipient(recipient);
        this.setAmount(amount);
        this.setReference(reference);
        this.transfer = new Transfer(transferType, amount, concept,
                currentAccount, empresaAccountInput, recipient, reference, immediateTransfer);
        // The description comes from the stored concept, not from the concept argument
        this.transfer.setConceptDescription(this.concept);
    }

    public void createTransfer(final boolean immediate) {
        // immediate is stored first, because workCompleted reads it when the reply arrives to
        // decide whether to clear state.
        this.immediate = immediate;
        setStatus(10012);
        startWork("CreateTransfer", null);
        this.invokeOperation(new CreateTransferOperation(this.getToolBox(),
                this.getCompanyCode(), this.transfer));
    }

    public void signUpRecipient(TransferRecipient recipient, String transfer) {
        // The reply calls onErrorShown on the listener and, on failure, reverts to the previous
        // status.
        setStatus(10013);
        startWork("SignUpRecipient", null);
        this.invokeOperation(new SignUpRecipientOperation(this.getToolBox(),
                this.getCompanyCode(), recipient, transfer));
    }

    private void retrieveBalancesOfRecipients(ArrayList<TransferRecipient> recipients){
        // refreshLogin returns true, so only a null list takes the else branch, which reports it
        // straight to the listener. The selected payer account, when present, goes to the
        // operation too.
        if(recipients != null && this.refreshLogin()){
            setStatus(10330);
            this.startWork("RetrieveBalancesOfRecipients", null);

            if(this.selectedPayerAccount != null){
                this.invokeOperation(new RecipientBalanceOperation(this.getToolBox(),
                        selectedPayerAccount,
                        recipients));
            }else{
                this.invokeOperation(new RecipientBalanceOperation(this.getToolBox(),
                        recipients));
            }
        }else {
            final OperationResultListener listener = this.getListener();
            if (listener != null) listener.onRecipientsLoaded(recipients);
        }
    }

    protected void retrieveBalances(ArrayList<BankAccount> accounts) {
        // No status or work is opened here, because setPayerAccounts already started
        // "RetrievePayerAccounts". A null list cancels that work and reports null to the listener.
        if (accounts != null && this.refreshLogin()) {
            this.invokeOperation(new PayerBalanceOperation(
                    this.getToolBox(), accounts));
        } else {
            this.cancel("RetrievePayerAccounts");

            final OperationResultListener listener = this.getListener();
            if (listener != null) listener.onAccountsLoaded(accounts);
        }
    }

    public void setConcept(String concept){
        // Like the other guarded setters, this ignores the value once the process is stopped.
        if(!this.isStopped())this.concept = concept;
    }

    public void setCompanyInput(EmpresaAccountInput selectedEmpresaAccountInput) {
        if(!this.isStopped()) this.companyInput = selectedEmpresaAccountInput;
    }

    public void setSelectedPayerAccount(BankAccount selectedPayerAccount) {
        this.selectedPayerAccount = selectedPayerAccount;
    }

    public void setSelectedRecipient(TransferRecipient selectedRecipient) {
        this.selectedRecipient = selectedRecipient;
    }

    protected void setPayerAccounts(ArrayList<BankAccount> accounts) {
        // Keeps only accounts that offer serviceCode. For example, three accounts with one
        // offering it leave a list of one, whose balances are then requested. A null argument
        // leaves any earlier payerAccounts in place.
        if(accounts != null){
            this.payerAccounts = new ArrayList<BankAccount>();
            for(BankAccount account : accounts){
                if(account.hasService(this.serviceCode)){
                    payerAccounts.add(account);
                }
            }
        }
        // An empty result is normalised to null and reported at once, without opening any work.
        if (payerAccounts == null || payerAccounts.size() == 0) {
            payerAccounts = null;

            final OperationResultListener listener = this.getListener();
            if (listener != null) listener.onAccountsLoaded(payerAccounts);
            return;
        }

        this.setStatus(10010);
        this.startWork("RetrievePayerAccounts", null);
        retrieveBalances(payerAccounts);
    }

    protected boolean refreshLogin() {
        // Refreshes the session only when a LoginProcess is registered under that name.
        LoginProcess loginProcess = (LoginProcess)this
                .getProcess("LoginProcess");
        if (loginProcess != null) {
            loginProcess.refreshSession();
        }
        // Callers always go on, whatever the login process reports
        return true;
    }

    public ArrayList<BankAccount> getPayerAccounts() {
        return payerAccounts;
    }

    public void setRecipient(TransferRecipient recipient) {
        if (!this.isStopped())
            this.recipient = recipient;
    }

    public void setAmount(BigDecimal amount) {
        if (!this.isStopped())
            this.amount = amount;
    }

    public void setReference(String reference) {
        if (!this.isStopped())
            this.reference = reference;
    }

    public void setDate(String date){
        this.date = date;
    }

    public void setCurrentAccount(BankAccount currentAccount) {
        if (!this.isStopped()) this.currentAccount = currentAccount;
    }

    public ArrayList<EmpresaAccountInput> getCompanyInputs() {
        return companyInputs;
    }

    public ArrayList<TransferRecipient> getRecipients() {
        return recipients;
    }

    public String getTransferId() {
        return transferId;
    }

    public Transfer getTransfer() {
        return transfer;
    }

    public TransferKind getTransferType() {
        return transferType;
    }

    /**
     * Stays false until the services reply has found a service matching serviceCode.
     */
    public boolean hasFreeDestinations() {
        return ((service != null) && (service.isFreeDestinationsAllowed()));
    }

    public BankAccount getSelectedPayerAccount() {
        return selectedPayerAccount;
    }

    public TransferRecipient getSelectedRecipient() {
        return selectedRecipient;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getReference() {
        return reference;
    }

    public EmpresaAccountInput getCompanyInput() {
        return companyInput;
    }

    public TransferRecipient getRecipient() {
        return recipient;
    }

    public BankAccount getCurrentAccount() {
        return currentAccount;
    }

    public boolean isImmediate() {
        return immediate;
    }

    protected OperationResultListener getListener() {
        // Returns null for any other listener type, which is why most callbacks in this class
        // check for null first.
        return (this.listener instanceof OperationResultListener) ? (OperationResultListener) this.listener
                : null;
    }

    public boolean hasLoginPermission(){
        // True when the login process allows either of the two service codes. False when no login
        // process is registered.
        boolean result=false;
        LoginProcess loginProcess = (LoginProcess)this.getProcess("LoginProcess");
        if(loginProcess != null){
            result = loginProcess.canAccessServices(8550)
                    || loginProcess.canAccessServices(8188);
        }
        return result;
    }

    public void clearRecipients(){
        // After this, the next loadRecipients call requests recipients again instead of reporting
        // the cache.
        this.recipients = null;
    }

    public void clearState() {
        // Unlike start, this also clears service, both payer maps and internalTransferPayers, so
        // the next loadRecipientsByCif sends a new request.
        this.date = null;
        this.payerAccounts = null;
        this.companyInputs = null;
        this.recipients = null;
        this.selectedPayerAccount = null;
        this.selectedRecipient = null;
        this.transfer = null;
        this.transferId = null;
        this.currentAccount = null;
        this.recipient = null;
        this.companyInput = null;
        this.reference = null;
        this.concept = null;
        this.amount = null;
        this.service = null;
        this.accountsByPayerId = null;
        this.recipientsByPayerId = null;
        this.internalTransferPayers = null;
    }

    public void createOperation(final String identifier,
                                final String recipientCompanyCode,
                                final String txtConcept,
                                final String concept,
                                final TransferDataListener listener,
                                final boolean lastOne,
                                final ConfirmationListener confirmationListener){
        // Opens no status or work. The TransferDataListener and lastOne go to the operation as
        // given.
        BusinessNameOperation operation = new BusinessNameOperation(this.getToolBox(),
                identifier, recipientCompanyCode, txtConcept, concept, listener, lastOne);
        this.invokeOperation(operation);
    }
    public void createOperationNoConcept(final String identifier,
                                         final String recipientCompanyCode,
                                         final String txtConcept,
                                         final TransferDataListener listener,
                                         final boolean lastOne){
        // Builds the same operation as createOperation, with an empty string inserted among the
        // arguments.
        BusinessNameOperation operation = new BusinessNameOperation(this.getToolBox(),
                identifier, "", recipientCompanyCode, txtConcept, listener, lastOne);
        this.invokeOperation(operation);
    }
    public void reloadPayerAccounts() {
        // A cached list goes straight to an attached listener. Otherwise the internal accounts are
        // requested without setting a status, so the reply completes as "RetrieveAccountsByCif"
        // unless the status is already 10320.
        OperationResultListener listener = getListener();
        if (listener != null) {
            if (payerAccounts != null) {
                listener.onAccountsLoaded(payerAccounts);
                return;
            }
        }
        invokeOperation(new InternalTransferAccountsOperation(this.getToolBox()));
    }
    public void retrieveInputAccounts(boolean doDD) {
        // Cached inputs are reported with doDD as the enabled flag and a null result. Otherwise a
        // request is sent with doDD.
        if( (this.getListener() != null) && (companyInputs != null)){
            notifyAccountsDD(companyInputs, doDD, null);
        }else{
            this.invokeOperation(new InputCompanyAccountsOperation(this.getToolBox(), doDD));
        }
    }

    public void retrieveRecipients(String recipientCif) {
        // The reply arrives as "RetrieveTransferRecipientsOperation" and is merged into or
        // replaces recipients, depending on the cache.
        this.invokeOperation(new TransferRecipientsOperation(
                this.getToolBox(), recipientCif, this.serviceCode, this.getCompanyCode(), transferType));
    }

    @Override
    public void doSessionExpiration() {
        // Forwards session expiry to the listener when one is attached.
        final ProcessListener listener = this.getListener();
        if (listener != null) listener.doSessionExpiration();
    }

    /**
     * Messages sent to this process are not shown.
     */
    @Override
    public void showMessage(String message) {
    }

}
