/*
 * Runs the domestic transfer flow on BaseTransfersProcess, fixed to the DOMESTIC transfer kind.
 * The form fragment attaches itself through attachFormListener, and prepareTransfer forwards the
 * form's values to setTransferData. loadRecipientsByCif either defers to the base lookup or, when
 * there are no free destinations, serves the recipients list from cache or fetches it with an
 * AccountsServicesOperation.
 */
package com.rensatec.netcashar.modules.operations.domestic.process;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.recipients.AccountsServicesOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import java.math.BigDecimal;

public class DomesticTransfersProcess extends BaseTransfersProcess {

    /**
     * Constructor
     */
    public DomesticTransfersProcess() {
        // The name string matches the key the domestic form fragment passes to init.
        super("DomesticTransfersProcess", 8806, NetcashRecipientOperation.TransferKind.DOMESTIC);
    }
    /**
     * Attach to listener
     */
    public synchronized void attachFormListener(DomesticTransfersFormListener listener) {
        super.attachToListener(listener);
    }
    /**
     * @see BaseTransfersProcess
     */
    @Override
    public void prepareTransfer(BigDecimal amountValue, String concept, BankAccount selectedPayerAccount, EmpresaAccountInput selectedEmpresaAccount, TransferRecipient selectedRecipient, String currencyCode, boolean isNationalCheque) {
        setTransferData(NetcashRecipientOperation.TransferKind.DOMESTIC, amountValue, concept, selectedPayerAccount, selectedEmpresaAccount, selectedRecipient, currencyCode, isNationalCheque);
    }
    /**
     * @see BaseTransfersProcess
     */
    @Override
    public void loadRecipientsByCif(String cif) {
        // With free destinations the base class handles the whole lookup, skipping the cache check
        // and the domestic accounts request below.
        if (hasFreeDestinations()) {
            super.loadRecipientsByCif(cif);
            return;
        }

        // Work is opened before the cache check, so the completion notified on the cached path has
        // a matching start.
        startWork("RetrieveRecipients", null);
        // If we have the recipients cached, don't do it again
        if (this.recipients != null) {
            notifyWorkCompleted("RetrieveRecipients", null);
            return;
        }

        // Otherwise request the recipients
        invokeOperation(new AccountsServicesOperation(getToolBox(), getCompanyCode(), NetcashRecipientOperation.TransferKind.DOMESTIC, true));
    }
    /**
     * @see BaseTransfersProcess
     */
    @Override
    public int getProcessResource() {
        return 0;
    }
    /**
     * @see BaseTransfersProcess
     */
    @Override
    public int getProcessTitle() {
        return R.string.domestic_transfers_process_title;
    }

}
