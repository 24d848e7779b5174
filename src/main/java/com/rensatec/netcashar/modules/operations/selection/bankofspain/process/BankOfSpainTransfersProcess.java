/*
 * Runs a national transfer. The constructor registers the process under its name, a fixed code and
 * the NATIONAL kind, and each transfer or recipient lookup it makes uses that same kind.
 * prepareTransfer passes the form data to the base setTransferData. loadRecipientsByCif either
 * uses the base lookup or fetches accounts through an AccountsServicesOperation. attachListener is
 * synchronized, so swapping the listener cannot interleave with other synchronized methods on the
 * same process.
 */
package com.rensatec.netcashar.modules.operations.selection.bankofspain.process;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.recipients.AccountsServicesOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import java.math.BigDecimal;

/**
 * Proceso funcional para transferencias nacionales
 *
 */
public class BankOfSpainTransfersProcess extends BaseTransfersProcess {
    public BankOfSpainTransfersProcess() {

        super("BankOfSpainTransfersProcess", 8806, NetcashRecipientOperation.TransferKind.NATIONAL);
    }

    public synchronized void attachListener(BankOfSpainTransfersListener listener)
    {
        super.attachToListener(listener);
    }


    @Override
    public int getProcessTitle() {

        return R.string.bank_of_spain_transfers_process_title;
    }


    @Override
    public int getProcessResource() {
        return 0;
    }

    @Override
    public void prepareTransfer(BigDecimal iImporte, String concepto, BankAccount cuenta, EmpresaAccountInput empresaAccountInput, TransferRecipient destinatario, String motivoTransf, boolean agendar)
    {
        setTransferData(NetcashRecipientOperation.TransferKind.NATIONAL, iImporte, concepto, cuenta, empresaAccountInput, destinatario, motivoTransf, agendar);
    }

    /**
     * Recuperación de la lista de destinatarios relacionados a la empresa actual
     *
     */
    @Override
    public void loadRecipientsByCif(String cif) {

        // When free destinations are allowed, the base class does the lookup. Otherwise this class
        // manages the RetrieveRecipients work itself.
        if (hasFreeDestinations())
        {
            super.loadRecipientsByCif(cif);
        }
        else
        {
            // The work is started before the cached check, so the immediate completion below has a
            // started task to close.
            startWork("RetrieveRecipients", null);

            // Recipients that are already loaded are reused, and completion is reported at once
            // with no network call. Only a lookup that finds recipients still null reaches the
            // accounts service.
            if (recipients != null) {

                notifyWorkCompleted("RetrieveRecipients", null);
            } else {

                invokeOperation(new AccountsServicesOperation(getToolBox(), getCompanyCode(), NetcashRecipientOperation.TransferKind.NATIONAL, true));
            }
        }

    }
}
