/*
 * Drives the digital deposit flow on top of BaseTransfersProcess, always as an internal transfer.
 * Callers supply the transfer data through prepareTransfer, which hands it to the base class with
 * the INTERNAL kind. clearState wipes the base state together with the chosen payer account and
 * recipient. Incoming notifications pass through onNotificationPosted, which handles the recipient
 * balance lookup itself and leaves every other notification to the base class.
 */
package com.rensatec.netcashar.modules.operations.digitaldeposit;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientBalanceOperation;

import java.math.BigDecimal;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

public class DigitalDepositProcess extends BaseTransfersProcess {

    public DigitalDepositProcess() {
        // Identifies this process to BaseTransfersProcess by a name and a number, and fixes the
        // transfer kind to INTERNAL from the start.
        super("DepDigProcess", 8806, NetcashRecipientOperation.TransferKind.INTERNAL);
    }

    @Override
    public void clearState() {
        // Base state is cleared first and then the two selections this flow keeps, so a restarted
        // deposit begins with no payer account and no recipient.
        super.clearState();
        selectedPayerAccount = null;
        selectedRecipient = null;
    }

    @Override
    public void prepareTransfer(BigDecimal amount, String description, BankAccount accountRecipient, EmpresaAccountInput payerAccount, TransferRecipient selectedRecipient, String date, boolean newRecipientAdded) {
        // The kind argument is fixed, so every transfer prepared here is INTERNAL whatever the
        // caller intended.
        setTransferData(NetcashRecipientOperation.TransferKind.INTERNAL, amount, description, accountRecipient, payerAccount, selectedRecipient, date, newRecipientAdded);
    }

    @Override
    protected void onNotificationPosted(String notificationMessage, Object message){

        if ("RetrieveBalanceOfRecipientsOperation".equals(notificationMessage)) {

            final JsonResponseBase handler = JsonParserResponse.findHandler(message);

            // A handler of any other type is dropped inside this branch and never reaches the base
            // class.
            if (handler instanceof RecipientBalanceOperation) {

                final RecipientBalanceOperation operation = (RecipientBalanceOperation) handler;

                resetCurrentOperation(operation);

                // The incoming notification is RetrieveBalanceOfRecipientsOperation, but the key
                // passed here and used for the completion is RetrieveBalancesOfRecipients, so
                // listeners must match the latter; completion is published only when
                // processResponse returns true.
                if (processResponse(operation, null, "RetrieveBalancesOfRecipients", false)) {
                    notifyWorkCompleted("RetrieveBalancesOfRecipients", operation);
                }
            }
        } else {
            // Every other notification keeps the base handling.
            super.onNotificationPosted(notificationMessage, message);
        }
    }

    @Override
    protected void workCompleted(String notificationMessage, Object message){
        super.workCompleted(notificationMessage, message);
    }

    @Override
    public int getProcessTitle() {
        return R.string.depositos_digitales_process_title;
    }

    @Override
    public int getProcessResource() {
        return 0;
    }
}
