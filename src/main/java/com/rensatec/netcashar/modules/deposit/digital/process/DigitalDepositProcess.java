/*
 * Coordinates the digital-deposit network operations. For each notification an operation posts, it
 * finds the operation that handled the response and makes it current. It then runs the shared
 * response processing and, if that succeeds, reports completion under a command name.
 * workCompleted maps each command to a listener callback carrying a DepositResult and resets the
 * status to idle. Unrecognised notifications go to the base class.
 */
package com.rensatec.netcashar.modules.deposit.digital.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.deposit.digital.operations.ConfirmDepositOperation;
import com.rensatec.netcashar.modules.deposit.digital.operations.DeleteChequeOperation;
import com.rensatec.netcashar.modules.deposit.digital.operations.DepositResult;
import com.rensatec.netcashar.modules.deposit.digital.operations.SaveChequeOperation;
import com.rensatec.netcashar.modules.deposit.digital.operations.UpdateBoletaOperation;
import com.rensatec.netcashar.modules.deposit.digital.operations.UpdateChequeOperation;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientBalanceOperation;

import java.math.BigDecimal;

import app.xml.JsonResponseBase;
import app.response.JsonParserResponse;

public class DigitalDepositProcess extends BaseTransfersProcess
{
	private static final String NOTIFICATION_NAME = "DepDigProcess";
	/**
	 * Each notification name must equal the NOTIFICATION_NAME of its operation, such as
	 * UpdateBoletaOperation's name for DEPODIGITAL_UPDATEBOLETA.
	 */
	private static final String RETRIEVE_BALANCE_OPERATION = "RetrieveBalanceOfRecipientsOperation";
	private static final String DEPODIGITAL_GUARDARCHEQUE = "DepMultipleSaveChequeOperation";
	private static final String DEPODIGITAL_EDITARCHEQUE = "DepMultipleUpdateChequeOperation";
	private static final String DEPODIGITAL_BORRARCHEQUE = "DepMultipleDeleteChequeOperation";
	private static final String DEPODIGITAL_CONFIRMARDEPOSITO = "DepoMultipleConfirmOperation";
	private static final String DEPODIGITAL_UPDATEBOLETA = "DepoMultipleUpdateBoletaOperation";

	/**
	 * Command names passed to processResponse and notifyWorkCompleted; workCompleted matches on
	 * them again.
	 */
	private static final String RETRIEVE_BALANCESOFRECIPIENTS = "RetrieveBalancesOfRecipients";
	private static final String GUARDAR_CHEQUE_DM = "GuardarChequeDM";
	private static final String EDITAR_CHEQUE_DM = "EditarChequeDM";
	private static final String BORRAR_CHEQUE_DM = "BorrarChequeDM";
	private static final String CONFIRMAR_DEPOSITO_DM = "ConfirmarDepositoDM";
	private static final String EDITAR_BOLETA_DM = "EditarBoletaDM";
	
	public DigitalDepositProcess()
	{
		super(NOTIFICATION_NAME, 8806, NetcashRecipientOperation.TransferKind.INTERNAL);
	}

	@Override
	public void clearState()
	{
		super.clearState();
		selectedPayerAccount = null;
		selectedRecipient = null;
	}

	@Override
	public void prepareTransfer(BigDecimal amount, String subject, BankAccount payerAccount,
			EmpresaAccountInput payerEmpresaAccount, TransferRecipient recipient,
			String reference, boolean hasRecipient)
	{
		// The kind is fixed to INTERNAL whatever the caller intends.
		setTransferData(
			NetcashRecipientOperation.TransferKind.INTERNAL
		,	amount
		,	subject
		,	payerAccount
		,	payerEmpresaAccount
		,	recipient
		,	reference
		,	hasRecipient
		);
	}

    @Override
    protected void onNotificationPosted(String notificationName, Object response)
    {
		if(RETRIEVE_BALANCE_OPERATION.equals(notificationName))
		{
			// If the handler found is not the expected operation type, the notification is dropped
			// without completion.
			JsonResponseBase base = JsonParserResponse.findHandler(response);
			if(base instanceof RecipientBalanceOperation)
			{
				RecipientBalanceOperation operation = (RecipientBalanceOperation)base;
				resetCurrentOperation(operation);
				// When processResponse returns false, no completion is reported.
				boolean processed = processResponse(operation, null, RETRIEVE_BALANCESOFRECIPIENTS, false);
				if(processed)
				{
					// This branch passes the operation itself; the others pass
					// operation.getOperationResult().
					notifyWorkCompleted(RETRIEVE_BALANCESOFRECIPIENTS, operation);
				}

			}
		}
		else if(DEPODIGITAL_GUARDARCHEQUE.equals(notificationName))
		{
			JsonResponseBase base = JsonParserResponse.findHandler(response);
			if(base instanceof SaveChequeOperation)
			{
				SaveChequeOperation operation = (SaveChequeOperation)base;
				resetCurrentOperation(operation);
				boolean processed = processResponse(operation, null, GUARDAR_CHEQUE_DM, false);
				if(processed)
					notifyWorkCompleted(GUARDAR_CHEQUE_DM, operation.getOperationResult());
			}
		}
		else if(DEPODIGITAL_EDITARCHEQUE.equals(notificationName))
		{
			JsonResponseBase base = JsonParserResponse.findHandler(response);
			if(base instanceof UpdateChequeOperation)
			{
				UpdateChequeOperation operation = (UpdateChequeOperation)base;
				resetCurrentOperation(operation);
				boolean processed = processResponse(operation, null, EDITAR_CHEQUE_DM, false);
				if(processed)
					notifyWorkCompleted(EDITAR_CHEQUE_DM, operation.getOperationResult());
			}
		}
		else if(DEPODIGITAL_BORRARCHEQUE.equals(notificationName))
		{
			JsonResponseBase base = JsonParserResponse.findHandler(response);
			if(base instanceof DeleteChequeOperation)
			{
				DeleteChequeOperation operation = (DeleteChequeOperation)base;
				resetCurrentOperation(operation);
				boolean processed = processResponse(operation, null, BORRAR_CHEQUE_DM, false);
				if(processed)
					notifyWorkCompleted(BORRAR_CHEQUE_DM, operation.getOperationResult());
			}
		}
		else if(DEPODIGITAL_CONFIRMARDEPOSITO.equals(notificationName))
		{
			JsonResponseBase base = JsonParserResponse.findHandler(response);
			if(base instanceof ConfirmDepositOperation)
			{
				ConfirmDepositOperation operation = (ConfirmDepositOperation)base;
				resetCurrentOperation(operation);
				boolean processed = processResponse(operation, null, CONFIRMAR_DEPOSITO_DM, false);
				if(processed)
					notifyWorkCompleted(CONFIRMAR_DEPOSITO_DM, operation.getOperationResult());
			}
		}
		else if(DEPODIGITAL_UPDATEBOLETA.equals(notificationName))
		{
			JsonResponseBase base = JsonParserResponse.findHandler(response);
			if(base instanceof UpdateBoletaOperation)
			{
				UpdateBoletaOperation operation = (UpdateBoletaOperation)base;
				resetCurrentOperation(operation);
				boolean processed = processResponse(operation, null, EDITAR_BOLETA_DM, false);
				if(processed)
					notifyWorkCompleted(EDITAR_BOLETA_DM, operation.getOperationResult());
			}
		}
		else
		{
			super.onNotificationPosted(notificationName, response);
		}
    }

	@Override
	protected void workCompleted(String command, Object result)
	{
		super.workCompleted(command, result);
		// The base class always runs first; listener callbacks also need a listener and a
		// non-empty command.
		OperationResultListener listener = getListener();
		if(listener != null && !TextUtils.isEmpty(command))
		{
			// Each command has its own callback: save goes to onDetailLoaded, edit to
			// onTokenRequested, confirm to onOperationCompleted and boleta to onOperationResult.
			if(command.equals(GUARDAR_CHEQUE_DM))
			{
				setStatus(IDLE_STATUS);
				// The cast depends on the operation result being a DepositResult;
				// UpdateBoletaOperation.getOperationResult returns one.
				DepositResult depositResult = (DepositResult)result;
				listener.onDetailLoaded(depositResult);
			}
			if(command.equals(EDITAR_CHEQUE_DM))
			{
				setStatus(IDLE_STATUS);
				DepositResult depositResult = (DepositResult)result;
				listener.onTokenRequested(depositResult);
			}
			if(command.equals(CONFIRMAR_DEPOSITO_DM))
			{
				setStatus(IDLE_STATUS);
				DepositResult depositResult = (DepositResult)result;
				listener.onOperationCompleted(depositResult);
			}
			if(command.equals(EDITAR_BOLETA_DM))
			{
				setStatus(IDLE_STATUS);
				DepositResult depositResult = (DepositResult)result;
				listener.onOperationResult(depositResult);
			}
			// Delete only returns to idle without notifying the listener; balance retrieval is not
			// handled here, only in the base class.
			if(command.equals(BORRAR_CHEQUE_DM))
			{
				setStatus(IDLE_STATUS);
			}
		}
	}

	@Override
	public int getProcessTitle()
	{
		return R.string.depositos_digitales_process_title;
	}

	@Override
	public int getProcessResource()
	{
		return 0;
	}
}
