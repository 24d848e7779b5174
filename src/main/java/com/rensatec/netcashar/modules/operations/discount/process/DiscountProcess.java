/*
 * Drives the discount flow on top of the shared transfer process and always prepares transfers as
 * internal ones. It handles the recipient balance notification itself and passes every other
 * notification to the parent. clearState also drops the selected payer account and recipient.
 */
package com.rensatec.netcashar.modules.operations.discount.process;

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

public class DiscountProcess extends BaseTransfersProcess {

	public DiscountProcess() {
		super("DescuentoProcess", 8806, NetcashRecipientOperation.TransferKind.INTERNAL);
	}

	/**
	 * Only tells the listener that the process finished; state is reset by clearState, not here.
	 */
	public void clearOperation() {
		getListener().onFinished();
	}

	@Override
	public void clearState() {
		super.clearState();
		
		this.selectedPayerAccount = null;
		this.selectedRecipient = null;
	}

	@Override
	public void prepareTransfer(BigDecimal amount, String concept, BankAccount account, EmpresaAccountInput accountInput,
			TransferRecipient recipient, String documentTypeKey, boolean useTokenForCalif)
	{
		// The transfer kind is fixed to INTERNAL regardless of the recipient passed in.
		setTransferData(NetcashRecipientOperation.TransferKind.INTERNAL, amount, concept, account, accountInput,
				recipient, documentTypeKey, useTokenForCalif);
	}

	@Override
	protected void workCompleted(String notificationPosted, Object notificationObj) {
		super.workCompleted(notificationPosted, notificationObj);
	}

	@Override
	protected void onNotificationPosted(String notificationPosted,
			Object notificationObj) {
		if ("RetrieveBalanceOfRecipientsOperation".equals(notificationPosted)) {
			JsonResponseBase notificationResponse = JsonParserResponse.findHandler(notificationObj);
			// If the handler found is not a RecipientBalanceOperation, the notification is neither
			// handled here nor passed to the parent.
			if (notificationResponse instanceof RecipientBalanceOperation) {
				RecipientBalanceOperation recipientBalanceOperation = (RecipientBalanceOperation) notificationResponse;
				resetCurrentOperation(recipientBalanceOperation);
				// Completion is announced under RetrieveBalancesOfRecipients, a different name
				// from the incoming notification, and only when processResponse reports success.
				if (processResponse(recipientBalanceOperation, null, "RetrieveBalancesOfRecipients", false)) {
					notifyWorkCompleted("RetrieveBalancesOfRecipients", recipientBalanceOperation);
				}
			}
		}
		else
			super.onNotificationPosted(notificationPosted, notificationObj);
	}

	@Override
	public int getProcessTitle() {
		return R.string.descuento_process_title;
	}

	@Override
	public int getProcessResource() {
		return 0;
	}
}
