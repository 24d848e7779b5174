/*
 * Keeps the bank accounts returned by the accounts-services operation and the account the user
 * selected, and reports to an AccountsProcessListener. When the retrieval notification arrives and
 * processResponse accepts it, the accounts are stored and each one gets its services matched by
 * IBAN. Then notifyWorkCompleted is called. workCompleted passes the list to the listener for the
 * RetrieveAccounts work type. A pending transfers message can be flagged and is shown once on the
 * next resume. stop clears both the accounts and the selection.
 */
package com.rensatec.netcashar.modules.operations.transfers;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.operations.recipients.AccountsServicesOperation;

import java.util.ArrayList;
import java.util.HashMap;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

public class RetrieveAccountsProcess extends BaseNetCashProcess {
    
	public enum PendingMessageType {
    	NO_PENDING_MESSAGE,
    	TRANSFERS_PENDING_MESSAGE,
    	
    }
    
	/**
	 * Public, and also reachable through the getter and setter; canDoDigitalDeposit reads it.
	 */
	public BankAccount selectedAccount = null;
	private ArrayList<BankAccount> accounts;
	
	
	/**
	 * Set by setTransfersPending and cleared each time showPendingMessage runs.
	 */
	private boolean hasPendingMessage = false;
	private PendingMessageType pendingMessageType = PendingMessageType.NO_PENDING_MESSAGE;
	
	public void setTransfersPending() {
		this.hasPendingMessage = true;
		this.pendingMessageType = PendingMessageType.TRANSFERS_PENDING_MESSAGE;
	}
    
	public synchronized void attachListener(final AccountsProcessListener listener) {
        super.attachToListener(listener);
    }
	
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int getProcessResource() {
		return 0;
	}
	
	@Override
	public int getProcessTitle() {
		return 0;
	}
	
	public boolean isProcessCompletable() {
		return true;
	}
	
	public boolean isAccountsRefreshable() {
		return true;
	}
	
	/**
	 * Looks up the login process by name and asks whether one service code is accessible; returns
	 * false when there is no login process.
	 */
	public boolean isAccountsServiceAllowed() {
		boolean allowed = false;
		LoginProcess loginProcess = (LoginProcess)getProcess("LoginProcess");
		if (loginProcess != null) {
			allowed = loginProcess.canAccessServices(7052);		
		}
		
		return allowed;
	}
	
	/**
	 * The company-level permission decides only while no account is selected. Once an account is
	 * selected, its own flag replaces that result, even if the company check failed.
	 */
	public boolean canDoDigitalDeposit() {
		boolean allowed = false;
		LoginProcess loginProcess = (LoginProcess)getProcess("LoginProcess");
		if (loginProcess != null) {
			// Validación a nivel de empresa.
			allowed = loginProcess.canAccessServices(UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES);

			BankAccount account = this.selectedAccount;
			if ( account != null) {
				allowed = account.canDoDepositosDigitales();
			}
		}
		
		return allowed;
	}
	
	@Override
    protected void onNotificationPosted(String operation, Object result) {  
		// Other notifications are ignored. The list changes only when the handler is an
		// AccountsServicesOperation and processResponse accepts it, so a rejected response keeps
		// the previous accounts.
		if ("RetrieveAccountsServicesOperation".equals(operation)) {
			final JsonResponseBase handler = JsonParserResponse.findHandler(result);
			
			if (handler instanceof AccountsServicesOperation) {
				AccountsServicesOperation op = (AccountsServicesOperation) handler;
				resetCurrentOperation(op);
				if (processResponse(op, null, "RetrieveAccounts", false)) {
					accounts = op.getAccounts();

					HashMap<String, ArrayList<Integer>> services = op.getServicesByAccount();
					
					// Enlista los servicios para cada cuenta.
					attachServicesToAccounts(services);
					notifyWorkCompleted("RetrieveAccounts", op);
				}
			}
        }
	}
	
	/**
	 * Accounts with an empty IBAN, or an IBAN that isn't a key in the map, keep their current
	 * services. Example: if the map holds only IBAN A, account A gets that list and account B is
	 * left as it was.
	 */
	private void attachServicesToAccounts(HashMap<String, ArrayList<Integer>> services) {
		if (accounts != null) {
			for (BankAccount ac : accounts) {
				String iban = ac.getIban();
				if (!TextUtils.isEmpty(iban) && services.containsKey(iban)) {
					ac.setServices(services.get(iban));
				}
			}
		}
	}
	
	public BankAccount getSelectedAccount() {
		return selectedAccount;
	}
	
	@Override
	public void resume() {
		super.resume();
		
		// Shows a flagged message when the process resumes.
		if (hasPendingMessage) {
			showPendingMessage();
		}
	}
	
	@Override
	public void stop() {
		// The selection and accounts are dropped, so the next run starts from a fresh retrieval.
		selectedAccount = null;
		accounts = null;
		super.stop();
	}
	
	@Override
	protected void workCompleted(String workType, Object work) {
		// Forwards only the RetrieveAccounts work type, and only when the current listener is an
		// AccountsProcessListener.
		AccountsProcessListener listener = getListener();
		
		if (listener != null) {
			if (workType == "RetrieveAccounts") {
			    listener.onAccountsRetrieved(accounts);
			}
		}
	}
	
	/**
	 * Returns null when no listener is attached or the attached one is of another type.
	 */
	private AccountsProcessListener getListener() {
		AccountsProcessListener listener = null;
		ProcessListener processListener = this.listener;
		if (processListener != null && processListener instanceof AccountsProcessListener ) {
			listener = (AccountsProcessListener)processListener;
		}
		
		return listener;
	}
	
	public void setSelectedAccount(BankAccount selectedAccount) {
		this.selectedAccount = selectedAccount;
	}
	
	/**
	 * Resolves the text from the pending type. The flag is cleared even when no listener is
	 * attached, so each flagged message is tried only once.
	 */
	private void showPendingMessage() {
		// Mostrar el mensaje pendiente.
		String message = null;
		
		// NO_PENDING_MESSAGE leaves the text null, so nothing is shown.
		switch (pendingMessageType) {
		default:
			break;
		
		case TRANSFERS_PENDING_MESSAGE:
			message = getString(R.string.transfers_pending_order_message);
			break;
		}
		
		if (!TextUtils.isEmpty(message)) {
			AccountsProcessListener listener = getListener();
			if (listener != null) {
				listener.showMessage(message);
			}			
		}
		
		// Borrar la indicación del mensaje pendiente
		// para que no se muestre de nuevo.
		hasPendingMessage = false;
		pendingMessageType = PendingMessageType.NO_PENDING_MESSAGE;
	}
	

}
