package com.rensatec.netcashar.modules.foreigncurrency3;

import android.util.Log;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.ExchangeRate;
import com.rensatec.netcashar.model.ForeignCurrencySummary;
import com.rensatec.netcashar.model.ForeignCurrencySummaryResponse;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.modules.foreigncurrency2.ForeignCurrencySummaryOperation;
import com.rensatec.netcashar.modules.foreigncurrency2.RetrieveAccountsForeignCurrencyOperation;
import com.rensatec.netcashar.modules.foreigncurrency2.RetrieveCompaniesForeignCurrencyOperation;
import com.rensatec.netcashar.modules.foreigncurrency2.RetrieveExchangeRatesOperation;
import com.rensatec.netcashar.modules.foreigncurrency2.SaveTransactionForeignCurrencyOperation;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.operations.transfers.AccountsProcessListener;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Process for handling foreign currency exchange.
 * Manages companies, accounts, and exchange rate operations.
 */
public class ForeignCurrencyProcess extends BaseNetCashProcess implements AccountsProcessListener {

	/**
	 * List of accounts available for foreign currency transactions.
	 */
	private ArrayList<BankAccount> foreignAccounts;
	/**
	 * Destination candidates built by filterDestinationAccounts. It stays null until an origin
	 * account is selected.
	 */
	private ArrayList<BankAccount> filteredAccounts;
	
	/**
	 * List of companies available for foreign currency transactions
	 */
	private ArrayList<EmpresaAccountInput> companies;

	/**
	 * Destination currency code currently selected.
	 */
	private String destinationCurrency;

	/**
	 * Origin currency code currently selected.
	 */
	private String originCurrency;

	/**
	 * List of exchange rates retrieved for the selected company.
	 */
	private ArrayList<ExchangeRate> exchangeRates;

	/**
	 * Set from the rates operation's opening time. It is null after start or resetState.
	 */
	private String openingTime;
	
	/**
	 * Set from the rates operation's closing time.
	 */
	private String closingTime;
	
	/**
	 * Set from the rates operation's show-message flag.
	 */
	private Boolean showMessage;

	/**
	 * Set from the rates operation's message type.
	 */
	private String messageType;
  
  /**
   * Model object encapsulating the user's transaction data.
   */
  private ForeignCurrencySummary summary;

  /**
   * Response of the transaction summary request.
   */
  private ForeignCurrencySummaryResponse summaryResponse;
	
    /**
     * Null before any save. saveTransaction sets it to false, and only a successful save response
     * sets it to true.
     */
    private Boolean saveSucceeded;
    
    /**
     * Set only on a successful save. resetState keeps it; only start clears it.
     */
    private String savedOperationId;

	public ForeignCurrencyProcess() {
		// getForeignCurrencyProcess looks the process up by this id, so the two strings must stay
		// equal.
		id = "BaseForeignCurrencyProcess";
	}
	
  /**
   * May return this same instance, since it is registered under the id set in the constructor.
   */
  private ForeignCurrencyProcess getForeignCurrencyProcess() {
    return (ForeignCurrencyProcess) getProcess("BaseForeignCurrencyProcess");
  }
  
  private void notifyTransactionSaved() {
  	ForeignCurrencyListener listener = getListener();
  	if (listener != null) {
  		listener.onTransactionSaved();
  	}
  }
  
  private void notifyAccountsLoaded() {
  	ForeignCurrencyListener listener = getListener();
  	if (listener != null) {
  		listener.onAccountsRetrieved();
  	}  	
  }
  
  private void notifySummaryLoaded() {
  	ForeignCurrencyListener listener = getListener();
  	if (listener != null) {
  		listener.onSummaryRetrieved();
  	}
  }
  
  private void notifyRatesLoaded(String openingTime, String closingTime, Boolean showMessage, String messageType,
  		ArrayList<ExchangeRate> exchangeRates) {
  	ForeignCurrencyListener listener = getListener();
  	if (listener != null) {
  		listener.onRatesRetrieved(openingTime, closingTime, showMessage, messageType, exchangeRates);
  	}  	
  }
  
	/**
	 * Does nothing without an origin account, so the previous filteredAccounts stay. Example: with
	 * accounts A1 (ARS), U1 (USD) and E1 (EUR), an ARS origin gives [U1, E1] and a USD origin
	 * gives [A1].
	 */
	private void filterDestinationAccounts() {
		  if (getOrCreateSummary().getSelectedOriginAccount() != null) {
		  	//filter list
		  	Hashtable<String, ArrayList<BankAccount>> result = new Hashtable<String, ArrayList<BankAccount>>();
				BankAccountUtils.buildCurrencyClassifiedBankAccounts(foreignAccounts, result, null, null);
				filteredAccounts = new ArrayList<BankAccount>();
				if (isOriginArs()) {
					if (result.containsKey("USD")) {
						filteredAccounts.addAll(result.get("USD"));
					}
					if (result.containsKey("EUR")) {
						filteredAccounts.addAll(result.get("EUR"));
					}
				} else {
					if (result.containsKey("ARS")) {
						// If there is no ARS group, the empty list created above remains.
						filteredAccounts = result.get("ARS");
					}
				}
			}
		}
	
	/**
	 * Keeps only ARS, USD and EUR accounts, in that order, and drops any other currency. Example:
	 * [U1, X1, A1, E1] becomes [A1, U1, E1].
	 */
	private void classifyOriginAccounts(){
		Hashtable<String, ArrayList<BankAccount>> result = new Hashtable<String, ArrayList<BankAccount>>();
		BankAccountUtils.buildCurrencyClassifiedBankAccounts(foreignAccounts, result, null, null);
		// This clear runs after classification, so the accounts already sit in result.
		foreignAccounts.clear();
		if (result.containsKey("ARS")) {
			// ARS must come first because it replaces the list; the USD and EUR groups are
			// appended to it.
			foreignAccounts = result.get("ARS");
		}
		if (result.containsKey("USD")) {
			foreignAccounts.addAll(result.get("USD"));
		}
		if (result.containsKey("EUR")) {
			foreignAccounts.addAll(result.get("EUR"));
		}
		
	}
	      
  
  /**
   * Request the transaction summary. 
   */
  public void requestTransactionSummary() {
      // Uses the summary field as it is, so a selection or setter must have created it first.
      invokeOperation(new ForeignCurrencySummaryOperation(getToolBox(), summary));
  }
  
	/**
	 * Only detaches this listener from the process registered under this class's id.
	 */
	@Override
	public void onAccountsRetrieved(ArrayList<BankAccount> accounts) {
		BaseProcess accountsProcess = getForeignCurrencyProcess();
		if (accountsProcess != null) {
			accountsProcess.detachFromListener(this);
		}
	}

  protected ForeignCurrencyListener getListener() {
  	// Returns null for a listener of any other type, which is why every notify helper checks for
  	// null.
  	return (listener instanceof ForeignCurrencyListener) ? (ForeignCurrencyListener) listener : null;
  }
  
  public String getMessageType() {
  	return messageType;
  }

	public void selectRate(ExchangeRate selectedRate) {
		getOrCreateSummary().setSelectedRate(selectedRate);
	}
  
  public String getOpeningTime() {
	return openingTime;
}

  public String getSavedOperationId() {
	  return savedOperationId;
  }
  
  public Boolean getSaveSucceeded() {
	  return saveSucceeded;
  }
	

	  public void setAmount(BigDecimal amount) {
		    // Once the process is stopped, the amount is ignored.
		    if (!isStopped()) {
		      getOrCreateSummary().setTemporaryAmount(amount);
		    }
		  }

	public ArrayList<BankAccount> getForeignAccounts() {
		return foreignAccounts;
	}

	public void setLocalAmount(BigDecimal amount) {
	    getOrCreateSummary().setTemporaryLocalAmount(amount);
	}

	/**
	 * Return the current origin currency code selected.
	 * @return the origin currency code selected; it may be {@code null}
	 */
	public String getOriginCurrency() {
		return originCurrency;
	}



	public EmpresaAccountInput getSelectedCompany() {
		return getOrCreateSummary().getSelectedCompany();
	}



	public BankAccount getSelectedDestinationAccount() {
		return getOrCreateSummary().getSelectedDestinationAccount();
	}



	public BankAccount getSelectedOriginAccount() {
		return getOrCreateSummary().getSelectedOriginAccount();
	}



	public ExchangeRate getSelectedRate() {
		return getOrCreateSummary().getSelectedRate();
	}

	public boolean hasLoginPermission() {
		boolean hasPermission = false;
		LoginProcess loginProcess = (LoginProcess) getProcess("LoginProcess");
		if (loginProcess != null) {
			// Either service code grants access. The result is false when no LoginProcess is
			// registered.
			hasPermission = loginProcess.canAccessServices(8550) || loginProcess.canAccessServices(8188);
		}
		return hasPermission;
	
	}


	public Boolean getShowMessage() {
		return showMessage;
	}

	/**
	 * Leaves summaryResponse, saveSucceeded, savedOperationId and destinationCurrency untouched;
	 * only start clears those.
	 */
	public void resetState() {
		summary = null;
		foreignAccounts = null;
		filteredAccounts = null;
		companies = null;
		originCurrency = null;
		exchangeRates = null;
		openingTime = null;
		closingTime = null;
		showMessage = null;
		messageType = null;
	}

	/**
	 * Return the current transaction summary object, create it if unavailable.
	 * @return the current summary object; it cannot be {@code null}
	 */
	  public ForeignCurrencySummary getOrCreateSummary() {
		if (summary == null) {
	      summary = new ForeignCurrencySummary();
	    }
	    return summary;
	}
	

	  public ForeignCurrencySummaryResponse getSummaryResponse() {
	    return summaryResponse;
	  }
	
	
	/**
	 * Forward the session expiration to the registered listener.
	 */
	@Override
	public void doSessionExpiration() {
		// Redirect the session expiration to the registered listener.
		ProcessListener listener = getListener();
		if (listener != null) {
			listener.doSessionExpiration();
		}
	}

	public BigDecimal getTemporaryAmount() {
		return getOrCreateSummary().getTemporaryAmount();
	}





	protected void notifyCompaniesLoaded(ArrayList<EmpresaAccountInput> companies) {
		// Notify the listener of the companies load.
		ForeignCurrencyListener listener = getListener();
		if (listener != null) {
			listener.onCompaniesRetrieved(companies);
		}
	}

	public boolean isOriginArs(){
		// True when no origin account is selected. A selected account must carry a currency, and
		// the match ignores case.
		return  getOrCreateSummary().getSelectedOriginAccount() == null || getOrCreateSummary().getSelectedOriginAccount().getCurrency().equalsIgnoreCase("ARS");
	}

	/**
	 * Start the load of the exchange rates
	 * for the given selected company.
	 */
	public void loadExchangeRates() {
		// Validate company selected, if available.
		EmpresaAccountInput selectedCompany = getOrCreateSummary().getSelectedCompany();
		
		// With no company selected, no request is made and no listener is notified.
		if (selectedCompany != null) {		
			// Invoke rates load operation.
		      invokeOperation(new RetrieveExchangeRatesOperation(getToolBox(), selectedCompany.getTipoDoc(), selectedCompany.getNroDocumento()));
		}
	}
	/**
	 * Start the load of the user foreign currency accounts
	 * in the given selected company.
	 */
	public void loadForeignAccounts() {
		// Validate company selected, if available.
		EmpresaAccountInput selectedCompany = getOrCreateSummary().getSelectedCompany();
		
		if (selectedCompany != null) {
			// Ensure whether already accounts loaded.
			if (foreignAccounts != null) {
				// Accounts already loaded, notify work completed.
				notifyWorkCompleted("RetrieveForeignAccounts", null);
			} else {
				// Invoke accounts load operation.
			      invokeOperation(new RetrieveAccountsForeignCurrencyOperation(getToolBox(), selectedCompany.getTipoDoc(), selectedCompany.getNroDocumento()));
			}
		}
	}
	  
	public void loadCompanies() {
		// Invoke companies load operation.
	    invokeOperation(new RetrieveCompaniesForeignCurrencyOperation(getToolBox()));
	}
	
	public void saveTransaction() {
		// Set before invoking so that a failed save reads false rather than an earlier true.
		saveSucceeded = false;
		// Invoke transaction save operation.
	    invokeOperation(new SaveTransactionForeignCurrencyOperation(getToolBox(), summary, summaryResponse));

	}
	  
	@Override
	protected void onNotificationPosted(String notificationName, Object objectData) {
		// The handler is resolved from the posted data, and each branch checks both the
		// notification name and the handler type.
		JsonResponseBase responseHandler = JsonParserResponse.findHandler(objectData);
		// Check which operation has been finished.
		if ("RetrieveCompaniesForeignCurrencyOperation".equals(notificationName)) {
			if (responseHandler instanceof RetrieveCompaniesForeignCurrencyOperation) {
				// Lookup source operation and attempt to process results.
				RetrieveCompaniesForeignCurrencyOperation operation = (RetrieveCompaniesForeignCurrencyOperation) responseHandler;
				resetCurrentOperation(operation);
				// The completion code differs from the notification name, and it must match a case
				// in workCompleted.
				if (processResponse(operation, null, "RetrieveForeignCurrencyCompanies", false)) {					
					// Execute the main thread notification actions.
					companies = operation.getCompanies();
					notifyWorkCompleted("RetrieveForeignCurrencyCompanies", null);
				}
				
			}
		} else if ("RetrieveExchangeRatesOperation".equals(notificationName)) {
			if (responseHandler instanceof RetrieveExchangeRatesOperation) {
				// Lookup source operation and attempt to process results.
				RetrieveExchangeRatesOperation operation = (RetrieveExchangeRatesOperation) responseHandler;
				resetCurrentOperation(operation);
				if (processResponse(operation, null, "RetrieveExchangeRatesOperation", false)) {					
					// Execute the main thread notification actions.
					openingTime = operation.getOpeningTime();
					closingTime = operation.getClosingTime();
					exchangeRates = operation.getExchangeRates();
					showMessage = operation.getShowMessage();
					messageType = operation.getMessageType();
					notifyWorkCompleted("RetrieveExchangeRatesOperation", null);					
				}				
			}
		} else if ("RetrieveAccountsForeignCurrencyOperation".equals(notificationName)) {
			if (responseHandler instanceof RetrieveAccountsForeignCurrencyOperation) {
				// Lookup source operation and attempt to process results.
				RetrieveAccountsForeignCurrencyOperation operation = (RetrieveAccountsForeignCurrencyOperation) responseHandler;
				resetCurrentOperation(operation);
				if (processResponse(operation, null, "RetrieveForeignAccounts", false)) {					
					// Execute the main thread notification actions.
					foreignAccounts = operation.getAccounts();
					notifyWorkCompleted("RetrieveForeignAccounts", null);
				}				
			}
		} else if ("GetTransactionForeignCurrencySummaryOperation".equals(notificationName)) {
			// This notification name starts with "Get" while the operation class does not.
			if (responseHandler instanceof ForeignCurrencySummaryOperation) {
				// Lookup source operation and attempt to process results.
				ForeignCurrencySummaryOperation operation = (ForeignCurrencySummaryOperation) responseHandler;
				resetCurrentOperation(operation);
				if (processResponse(operation, null, "GetTransactionForeignCurrencySummary", false)) {					
					// Execute the main thread notification actions.
					summaryResponse = operation.getSummaryResponse();
					notifyWorkCompleted("GetTransactionForeignCurrencySummary", null);
				}				
			}
		} else if ("SaveTransactionForeignCurrencyOperation".equals(notificationName)) {
			if (responseHandler instanceof SaveTransactionForeignCurrencyOperation) {
				// Lookup source operation and attempt to process results.
				SaveTransactionForeignCurrencyOperation operation = (SaveTransactionForeignCurrencyOperation) responseHandler;
				resetCurrentOperation(operation);
				if (processResponse(operation, null, "SaveTransactionForeignCurrency", false)) {					
					// Execute the main thread notification actions.
					saveSucceeded = true;
					savedOperationId = operation.getOrderId();
				}
				// Sent outside the success check, so listeners are told even when the save fails;
				// getSaveSucceeded tells the outcome.
				notifyWorkCompleted("SaveTransactionForeignCurrency", null);
			}
		}
	}  

	public void setDestinationCurrency(String destinationCurrency) {
		this.destinationCurrency = destinationCurrency;
	}

	public ArrayList<EmpresaAccountInput> getCompanies() {
		return companies;
	}

	@Override
	public void processError(BaseProcess process, int resourceId, String responseMsg) {
    Log.d("OperativeMessage", responseMsg);
	}

	public String getClosingTime() {
		return closingTime;
	}

	public void setOriginCurrency(String originCurrency) {
		this.originCurrency = originCurrency;
	}

	public ArrayList<BankAccount> getFilteredAccounts() {
		return filteredAccounts;
	}
	
	@Override
	protected void workCompleted(String completionCode, Object completionData) {
		// These codes must equal those passed to notifyWorkCompleted. A null code throws
		// NullPointerException from the String switch.
		switch (completionCode) {
			// Companies loading completed successfully.
			case "RetrieveForeignCurrencyCompanies":
				// Valid result, notify those listeners interested in it.
				notifyCompaniesLoaded(companies);
				break;
			case "RetrieveExchangeRatesOperation":
				// Valid result, notify those listeners interested in it.
				notifyRatesLoaded(openingTime, closingTime, showMessage, messageType, exchangeRates);
				break;
			case "SaveTransactionForeignCurrency":
				// Save request finished, notify those listeners interested in it.
				notifyTransactionSaved();
				break;
			case "GetTransactionForeignCurrencySummary":
				// Valid result, notify those listeners interested in it.
				notifySummaryLoaded();
				break;
			case "RetrieveForeignAccounts":
				// Valid result, notify those listeners interested in it.
				classifyOriginAccounts();
				notifyAccountsLoaded();
				break;
			default:
				// No action required to any listener.
				break;
		}
	}	

	public String getDestinationCurrency() {
		return destinationCurrency;
	}

	@Override
	public void start(AppComponents appComponents) {
		// Clears every field after the base start, including those resetState keeps.
		super.start(appComponents);
		
		foreignAccounts = null;
		filteredAccounts = null;
		companies = null;
		originCurrency = null;
		exchangeRates = null;
		openingTime = null;
		closingTime = null;
		showMessage = null;
		messageType = null;
		summary = null;
		summaryResponse = null;
		saveSucceeded = null;
		savedOperationId = null;
		destinationCurrency = null;
	}
	
	
  @Override
  public int getProcessTitle() {
    return 0;
  }

  @Override
  public int getProcessResource() {
    return 0;
  }

	@Override
	public void stop() {
		// Local state is cleared before the base process stops.
		resetState();
		super.stop();
	}
	
  @Override
  public void resume() {
  	super.resume();
  }

	@Override
	public void showMessage(String message) {
		Log.d("OperativeMessage", message);
	}

	@Override
	public void workCancelled(BaseProcess process) {
		// Nothing to do yet.
	}



	public void selectCompany(EmpresaAccountInput company) {
		// The origin account, destination account and rate in the summary are kept.
		getOrCreateSummary().setSelectedCompany(company);
		// Drops the cached accounts and rates so the next load requests them for the new company.
		foreignAccounts = null;
		filteredAccounts = null;
		exchangeRates = null;
	}

	public void selectDestinationAccount(BankAccount destinationAccount) {
			// A null account or one without a currency clears the selection but keeps the previous
			// destinationCurrency.
			if (destinationAccount != null) {
				if (destinationAccount.getCurrency() != null) {
					setDestinationCurrency(destinationAccount.getCurrency());
				}
			}
			getOrCreateSummary().setSelectedDestinationAccount(destinationAccount);
	}

	public void selectOriginAccount(BankAccount originAccount) {
		getOrCreateSummary().setSelectedOriginAccount(originAccount);
		// Cleared on every origin change. The origin currency is kept when the new account has
		// none.
		destinationCurrency=null;
		if (originAccount != null) {
			if (originAccount.getCurrency() != null) {
				setOriginCurrency(originAccount.getCurrency());
			}
		}
		// Must run after the origin is stored, because filtering reads it back from the summary.
		filterDestinationAccounts();
	}
  
}
