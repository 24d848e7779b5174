/*
 * Runs the international transfer flow on BaseTransfersProcess, fixed to the INTERNATIONAL kind,
 * and adds currency handling. loadCurrencies copies the currency list from the process registered
 * as GlobalPositionProcess, and workCompleted hands it to the attached form through
 * onCurrenciesLoaded. prepareTransfer records the chosen currency code, which createTransfer later
 * sends with the transfer in a CreateTransferOperation, so prepareTransfer must run first.
 */
package com.rensatec.netcashar.modules.operations.international.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionProcess;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.recipients.CreateTransferOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import java.math.BigDecimal;
import java.util.ArrayList;

public class InternationalTransfersProcess extends BaseTransfersProcess {

    /**
     * Currency list taken from the global position process; it stays null until loadCurrencies
     * finds that process, and clearState resets it.
     */
    private ArrayList<Currency> currencies;
    /**
     * Currency code kept from the last prepareTransfer call for use by createTransfer; clearState
     * does not reset it.
     */
    private String currencyCode;

    /**
     * Constructor
     */
    public InternationalTransfersProcess() {
        super("InternationalTransfersProcess", 8150, NetcashRecipientOperation.TransferKind.INTERNATIONAL);
    }

    public synchronized void attachFormListener(InternationalTransfersFormListener listener) {
        super.attachToListener(listener);
    }

    /**
     * @return the global position process
     */
    private GlobalPositionProcess getGlobalPositionProcess() {
        // Fetches the shared process by its registered name; the result may be null, which
        // loadCurrencies checks.
        return (GlobalPositionProcess) getProcess("GlobalPositionProcess");
    }
    /**
     * @return the listener of the process.
     */
    private InternationalTransfersFormListener getFormListener() {
        return (InternationalTransfersFormListener) getListener();
    }

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    /**
     * Clear process state
     */
    @Override
    public void clearState() {
        super.clearState();
        this.currencies = null;
    }

    /**
     * Load currencies from the global position process
     */
    public void loadCurrencies() {
        setStatus(10200);
        // Work is started before the lookup. Completion, and with it onCurrenciesLoaded, is
        // notified whether or not the global position process is found.
        startWork("RetrieveCurrencies", null);
        GlobalPositionProcess globalPositionProcess = getGlobalPositionProcess();
        if (globalPositionProcess != null) {
            this.currencies = globalPositionProcess.getCurrencies();
        }
        notifyWorkCompleted("RetrieveCurrencies", null);
    }

    /**
     * @see BaseTransfersProcess
     */
    @Override
    public void prepareTransfer(BigDecimal amountValue, String concept, BankAccount selectedPayerAccount, EmpresaAccountInput selectedEmpresaAccount, TransferRecipient selectedRecipient, String currencyCode, boolean isNationalCheque) {
        // Stored because createTransfer passes the code to CreateTransferOperation directly.
        this.currencyCode = currencyCode;
        setTransferData(NetcashRecipientOperation.TransferKind.INTERNATIONAL, amountValue, concept, selectedPayerAccount, selectedEmpresaAccount, selectedRecipient, currencyCode, isNationalCheque);
    }

    @Override
    public void createTransfer(boolean isNationalCheque) {
        // The cheque flag is stored in immediate, and both the status and the CreateTransfer work
        // are set before the operation is invoked.
        this.immediate = isNationalCheque;
        setStatus(10012);
        startWork("CreateTransfer", null);

        invokeOperation(new CreateTransferOperation(getToolBox(), getCompanyCode(), this.currencyCode, transfer));
    }

    /**
     * Work completed.
     */
    @Override
    protected void workCompleted(String name, Object extra) {
        // The base handling runs first. After that only RetrieveCurrencies is forwarded, passing
        // the cached list, which is null when no global position process was found.
        super.workCompleted(name, extra);
        InternationalTransfersFormListener listener = getFormListener();
        if (listener != null) {
            if (!TextUtils.isEmpty(name)) {
                if (name.equals("RetrieveCurrencies"))
                    listener.onCurrenciesLoaded(this.currencies);
            }
        }
    }

    @Override
    public int getProcessResource() {
        return 0;
    }

    @Override
    public int getProcessTitle() {
        return R.string.international_transfers_process_title;
    }
}
