/*
 * Runs the internal transfer flow on BaseTransfersProcess, fixed to the INTERNAL transfer kind.
 * Besides forwarding form values through setTransferData, it clears the selected payer account and
 * recipient along with the rest of the state. It also intercepts the recipient balance
 * notification: a successful RecipientBalanceOperation response becomes a completed
 * RetrieveBalancesOfRecipients work item, and every other notification goes to the base class.
 */
package com.rensatec.netcashar.modules.operations.internal.process;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientBalanceOperation;

import java.math.BigDecimal;

import app.xml.JsonResponseBase;
import app.response.JsonParserResponse;

public class InternalTransfersProcess extends BaseTransfersProcess {

    /**
     * Constructor
     */
    public InternalTransfersProcess() {
        super("InternalTransfersProcess", 8806, NetcashRecipientOperation.TransferKind.INTERNAL);
    }

    /**
     * Clear process state
     */
    @Override
    public void clearState() {
        // The base state is cleared first, then the payer and recipient chosen in the form are
        // dropped, so a new transfer starts with no selection.
        super.clearState();
        this.selectedPayerAccount = null;
        this.selectedRecipient = null;
    }

    /**
     * @see BaseTransfersProcess
     */
    @Override
    public void prepareTransfer(BigDecimal amountValue, String concept, BankAccount selectedPayerAccount, EmpresaAccountInput selectedEmpresaAccount, TransferRecipient selectedRecipient, String currencyCode, boolean isNationalCheque) {
        setTransferData(NetcashRecipientOperation.TransferKind.INTERNAL, amountValue, concept, selectedPayerAccount, selectedEmpresaAccount, selectedRecipient, currencyCode, isNationalCheque);
    }

    @Override
    public int getProcessResource() {
        return 0;
    }

    @Override
    public int getProcessTitle() {
        return R.string.internal_transfers_process_title;
    }

    /**
     * @see BaseTransfersProcess
     */
    @Override
    protected void onNotificationPosted(String key, Object extra) {
        if ("RetrieveBalanceOfRecipientsOperation".equals(key)) {
            // The handler is resolved from the notification payload; anything that is not a
            // RecipientBalanceOperation is dropped.
            JsonResponseBase response = JsonParserResponse.findHandler(extra);
            if (response instanceof RecipientBalanceOperation) {
                RecipientBalanceOperation op = (RecipientBalanceOperation) response;
                // The current operation is reset before processing, and completion is reported
                // only when processResponse accepts the response.
                resetCurrentOperation(op);
                if (processResponse(op, null, "RetrieveBalancesOfRecipients", false)) {
                    notifyWorkCompleted("RetrieveBalancesOfRecipients", op);
                }
            }
            // Returning here means the base class never sees this key, even when the payload did
            // not match.
            return;
        }
        super.onNotificationPosted(key, extra);
    }
    /**
     * @see BaseTransfersProcess
     */
    @Override
    protected void workCompleted(String name, Object extra) {
        super.workCompleted(name, extra);
    }
}
