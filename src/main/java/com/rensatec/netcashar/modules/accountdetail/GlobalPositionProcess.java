/*
 * Loads a company's global position as a chain of asynchronous jobs: accounts, then the services
 * per account, then exchange rates between the account currencies, then the currency list. Each
 * step starts a named job and invokes an operation. onNotificationPosted handles the operation's
 * reply and completes the job, and workCompleted starts the next step. The chain ends by setting
 * status 10011, which isReady checks, and calling onGlobalPositionReady. The loaded accounts,
 * rates and currencies stay in fields and are read later by getCurrencySummaries and the getters.
 */
package com.rensatec.netcashar.modules.accountdetail;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.AccountSummaryDataPerCurrency;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.model.CurrencyExchangeTable;
import com.rensatec.netcashar.modules.movement.CurrencyExchangeOperation;
import com.rensatec.netcashar.modules.movement.GlobalPositionOperation;
import com.rensatec.netcashar.modules.operations.recipients.AccountsServicesOperation;
import com.rensatec.netcashar.modules.operations.recipients.ConsolidatedPositionOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveCurrenciesOperation;
import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

public class GlobalPositionProcess extends BaseNetCashProcess {

	/**
	 * Set only by a successful accounts reply; null means resume will fetch accounts again.
	 */
	private ArrayList<BankAccount> accounts;
	private BankAccount selectedAccount;

	/**
	 * Accounts returned by the services operation, which get their service lists from the same map
	 * as accounts.
	 */
	private ArrayList<BankAccount> serviceAccounts;
	/**
	 * Cached after the first successful fetch, so retrieveCurrencies then completes its job
	 * without a request.
	 */
	private ArrayList<Currency> currencies;

	/**
	 * Created once and handed to every CurrencyExchangeOperation; getCurrencySummaries reads its
	 * rates.
	 */
	private CurrencyExchangeTable exchangeTable;
	/**
	 * Sorted, distinct account currencies, set once on the first services completion; resetIfIdle
	 * does not clear it, so later loads skip the exchange and currency steps.
	 */
	private ArrayList<String> currencyCodes;
	/**
	 * Queue of currencies still waiting for rates; retrieveNextExchange takes from its head.
	 */
	private ArrayList<String> pendingExchangeCurrencies;

	public GlobalPositionProcess() {
		id = "GlobalPositionProcess";
		exchangeTable = new CurrencyExchangeTable();
	}

	/**
	 * If the status is still 10010 and accounts were stored, it moves on to the services job; in
	 * any other case it skips services and exchange and goes straight to currencies.
	 */
	private void onAccountsRetrieved() {
		// 10010: loading accounts
		if (getStatus() == 10010
				&& accounts != null) {
			// once bank accounts are retrieved, retrieve services for accounts
			setStatus(10012);
			startWork("RetrieveServices", null);
			invokeOperation(new AccountsServicesOperation(getToolBox(), getCompanyCode()));
		} else {
			continueWithCurrencies();
		}
	}

	private void retrieveCurrencies() {
		startWork("RetrieveCurrencies", null);
		if (currencies == null) { // do not repeat operation
			Session session = getSession();
			String lang = (session != null) ? session.getCurrentLanguage()
					: null;
			invokeOperation(new RetrieveCurrenciesOperation(getToolBox(), lang));
		} else { // already have data
			String job = "RetrieveCurrencies";
			notifyWorkCompleted(job, null);
		}
	}

	/**
	 * Takes one currency per call and asks for its rates against every other account currency.
	 * With codes [ARS, EUR, USD], the first call takes ARS and requests [EUR, USD]. The array is
	 * one shorter than currencyCodes because the queue was copied from it, so the taken code
	 * appears there exactly once. With one currency or an empty queue, it completes
	 * RetrieveExchange instead.
	 */
	private void retrieveNextExchange() {
		int max = (pendingExchangeCurrencies == null || currencyCodes == null) ? 0
				: pendingExchangeCurrencies.size();
		if (max > 0 && currencyCodes.size() > 1) {
			String currency = null;
			synchronized (pendingExchangeCurrencies) {
				currency = pendingExchangeCurrencies.get(0);
				pendingExchangeCurrencies.remove(0);
			}
			String[] currencies = new String[currencyCodes.size()-1];
			int index = 0;
			for(String code : currencyCodes) {
				if (!code.equals(currency)) {
					currencies[index] = code;
					index++;
				}	
			}
			invokeOperation(new CurrencyExchangeOperation(getToolBox(),
				exchangeTable, currency, currencies));
		} else { // no more currencies to retrieve exchange for
			notifyWorkCompleted("RetrieveExchange", null);
		}
	}

	private void setDetailStatus() {
		setStatus(10014);
	}

	// perform tasks after retrieval of services summary
	private void continueWithCurrencies() {
		retrieveCurrencies();
	}

	private void applyServicesToAccounts(
			HashMap<String, ArrayList<Integer>> services) {
		// Matches accounts to the services map by IBAN; accounts with an empty IBAN or no entry
		// keep their current services.
		ArrayList<BankAccount> accounts = this.accounts;
		if (accounts != null) {
			for (BankAccount account : accounts) {
				String code = account.getIban();
				if (!TextUtils.isEmpty(code)) {
					if (services.containsKey(code)) {
						account.setServices(services.get(code));
					}
				}
			}
		}
	}

	private void applyServicesToServiceAccounts(
			HashMap<String, ArrayList<Integer>> services) {
		ArrayList<BankAccount> accounts = this.serviceAccounts;
		if (accounts != null) {
			for (BankAccount account : accounts) {
				String code = account.getIban();
				if (!TextUtils.isEmpty(code)) {
					if (services.containsKey(code)) {
						account.setServices(services.get(code));
					}
				}
			}
		}
	}

	private GlobalPositionListener getGlobalPositionListener() {
		ProcessListener listener = this.listener;
		return (listener instanceof GlobalPositionListener) ? (GlobalPositionListener) listener
				: null;
	}

	public boolean isReady() {
		return getStatus() == 10011;
	}

	public boolean isLoadingAccounts() {
		return getStatus() == 10010;
	}

	/**
	 * Only while no job runs, so a running chain never loses the accounts it is filling in.
	 */
	public void resetIfIdle() {
		if (!isDoingWork()) {
			this.accounts = null;
			this.selectedAccount = null;
		}
	}

	/**
	 * Does nothing without a listener. Status 10010 is what onAccountsRetrieved checks before it
	 * moves on to services.
	 */
	public void retrieveAccounts() {
		Tools.logWarning("GlobalPositionProcess", "retrieve bank accounts...");
		if (listener != null) {
			setStatus(10010);
			String name = "RetrieveAccounts";
			startWork(name, null);
			invokeOperation(new GlobalPositionOperation(getToolBox()));
		}
	}

	/**
	 * this method is called to select a bank account. This method loads the details
	 * for the associated account and sets the selected bank account
	 * 
	 * @param account the account to select
	 */
	public void selectAccount(BankAccount account) {
		// Status 10014 is set on every call, but the detail process is created, resumed or updated
		// only when the account differs by equals from the current one.
		boolean accountChanged = (selectedAccount == null || !selectedAccount.equals(account));
		selectedAccount = account;
		setDetailStatus();
		if (accountChanged) {
			String processId = "AccountDetailProcess";
			AccountDetailProcess process = (AccountDetailProcess) getChildProcess(processId);
			// The child process is created and started once, then reused for later selections.
			if (process == null) {
				// create process in case we do not have one
				process = (AccountDetailProcess) createChildProcess(AccountDetailProcess.class, processId);
				if (process != null) {
					process.start(getToolBox());
				}
			}
			if (process != null) {
				// resume the process
				process.resume();
				// pass reference to account
				process.setAccount(account);
			}
		}
	}

	public synchronized void attachListener(GlobalPositionListener listener) {
		super.attachToListener(listener);
	}

	/**
	 * For each currency, totals the balances held in that currency and converts every other
	 * account's balance into it. For example, an ARS account of 100 and a USD account of 10 give
	 * the ARS summary a balance of 100 and a count of 1, plus 10 times the USD to ARS rate with an
	 * other-currency count of 1. Null balances count as zero, and a missing rate adds zero but
	 * still counts the account.
	 */
	public Hashtable<String, AccountSummaryDataPerCurrency> getCurrencySummaries() {
		Hashtable<String, AccountSummaryDataPerCurrency> summaries = new Hashtable<String, AccountSummaryDataPerCurrency>();
		// use bank accounts to calculate summaries
		if (accounts != null) {
			ArrayList<String> currencies = getAccountCurrencies();
			if (currencies != null) {
				// create currency summaries for each currency we have
				for (String currency : currencies) {
					summaries.put(currency, new AccountSummaryDataPerCurrency(
							currency));
				}
				// calculate data for each account
				for (BankAccount account : accounts) {
					String currency = account.getCurrency();
					AccountSummaryDataPerCurrency summary = summaries
							.get(currency);
					if (summary != null) {
						summary.setCurrency(currency);
						// add available balance and increase
						// account count for associated currency
						BigDecimal balance = account.getAvailableBalance();
						if (balance == null) {
							balance = new BigDecimal(0);
						}
						BigDecimal total = summary.getAvailableBalance();
						total = (total != null) ? total : new BigDecimal(0);
						summary.setAvailableBalance(total.add(balance));
						summary.setAccountCount(summary.getAccountCount() + 1);
					}
					// calculate other currency fields
					for (String otherCurrency : currencies) {
						if (!otherCurrency.equals(currency)) {
							// add balance to other currencies
							summary = summaries.get(otherCurrency);
							if (summary != null) {
								// calculate balance in other currency
								BigDecimal balance = account
										.getAvailableBalance();
								if (balance == null) {
									balance = new BigDecimal(0);
								}
								BigDecimal total = summary
										.getAvailableBalanceOtherCurrencies();
								total = (total != null) ? total
										: new BigDecimal(0);
								BigDecimal rate = exchangeTable
										.getExchangeRate(currency,
												otherCurrency);
								BigDecimal exchangeBalance = (rate != null) ? balance
										.multiply(rate) : new BigDecimal(0);
								// add it to balance
								summary.setAvailableBalanceOtherCurrencies(total
										.add(exchangeBalance));
								summary.setAccountCountOtherCurrencies(summary
										.getAccountCountOtherCurrencies() + 1);
							}
						}
					}
				}
			}
		}
		return summaries;
	}

	public void cancelAccountsRetrieval() {
		// Only cancels while accounts are loading and restores the status from before
		// retrieveAccounts.
		if (getStatus() == 10010) {
			revertToPreviousStatus();
			cancel("RetrieveAccounts");
		}
	}

	public ArrayList<BankAccount> getAccounts() {
		// The clone is a new list, but the BankAccount objects in it are the ones this process
		// holds.
		return (accounts != null) ? (ArrayList<BankAccount>) accounts.clone()
				: null;
	}

	/**
	 * Returns null when no accounts are loaded, so callers can tell that apart from an empty list.
	 */
	public ArrayList<String> getAccountCurrencies() {
		ArrayList<String> result = null;
		if (accounts != null) {
			result = new ArrayList<String>();
			for (BankAccount account : accounts) {
				String currency = account.getCurrency();
				if (!result.contains(currency)) {
					result.add(currency);
				}
			}
			Collections.sort(result);
		}
		return result;
	}

	@Override
	protected void onNotificationPosted(String name, Object data) {
		// Each branch turns the notification data into its operation with findHandler and acts
		// only when the type matches the expected operation.
		if ("GlobalPositionOperation".equals(name)) {
			JsonResponseBase response = JsonParserResponse.findHandler(data);
			if (response instanceof GlobalPositionOperation) {
				GlobalPositionOperation operation = (GlobalPositionOperation)response;
				resetCurrentOperation(operation);
				String job = "RetrieveAccounts";
				if (processResponse(operation, null, job, true)) {
					// The accounts are stored before the job completes because workCompleted,
					// through onAccountsRetrieved, needs them to pick the next step.
					accounts = operation.getBankAccounts();
					// update global position
					retrieveGlobalPosition();
					// notify job completed
					notifyWorkCompleted(job, null);
				} else {
					revertToPreviousStatus();
					// notify job operation error
					String error = operation.getErrorMessage();
					if (TextUtils.isEmpty(error)) {
						error = getString(R.string.communications_error);
					}
					notifyWorkError(job, NO_ERROR_CODE, error);
				}
			}
		} else if("RetrieveCurrencyExchangeOperation".equals(name)) {
			JsonResponseBase response = JsonParserResponse.findHandler(data);
			if (response instanceof CurrencyExchangeOperation) {
				CurrencyExchangeOperation operation = (CurrencyExchangeOperation)response;
				resetCurrentOperation(operation);
				String job = "RetrieveExchange";
				// A failed rate request ends the rate loop early. Completing the job still lets
				// workCompleted continue with currencies, so the process can become ready without
				// every rate.
				if (processResponse(operation, null, job, true)) {
					// retrieve exchange for next currency
					retrieveNextExchange();
				} else {
					// stop retrieving exchange data
					setStatus(10011);
					// notify job completed
					notifyWorkCompleted(job, null);
				}
			}
		} else if ("RetrieveAccountsServicesOperation"
				.equals(name)) {
			JsonResponseBase response = JsonParserResponse.findHandler(data);
			if (response instanceof AccountsServicesOperation) {
				AccountsServicesOperation operation = (AccountsServicesOperation) response;
				resetCurrentOperation(operation);
				String job = "RetrieveServices";
				if (processResponse(operation, null, job, true)) {
					// Both account lists get their services before the job completes, so the next
					// steps see the updated accounts.
					serviceAccounts = operation.getAccounts();
					HashMap<String, ArrayList<Integer>> services = operation
							.getServicesByAccount();
					// update associated bank accounts
					applyServicesToAccounts(services);
					applyServicesToServiceAccounts(services);

					notifyWorkCompleted(job, null);
				} else {
					revertToPreviousStatus();
					// notify job operation error
					String error = operation.getErrorMessage();
					if (TextUtils.isEmpty(error)) {
						error = getString(R.string.communications_error);
					}
					notifyWorkError(job, NO_ERROR_CODE, error);
				}
			}
		} else if ("RetrieveCurrenciesOperation"
				.equals(name)) {
			JsonResponseBase response = JsonParserResponse.findHandler(data);
			if (response instanceof RetrieveCurrenciesOperation) {
				RetrieveCurrenciesOperation operation = (RetrieveCurrenciesOperation) response;
				resetCurrentOperation(operation);
				String job = "RetrieveCurrencies";
				// Only a successful reply stores the list and completes the job here.
				if (processResponse(operation, null, job, false)) {
					currencies = operation.getCurrencies();
					notifyWorkCompleted(job, null);
				}
			}
		}
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public int getProcessTitle() {
		return R.string.global_position_process_title;
	}

	@Override
	public int getProcessResource() {
		return 0;
	}

	public ArrayList<Currency> getCurrencies() {
		return currencies;
	}

	public CurrencyExchangeTable getExchangeTable() {
		return exchangeTable;
	}

	@Override
	public void resume() {
		super.resume();
		// Work already in progress is left alone. Without accounts a full load starts; with
		// accounts the process is ready again.
		if (!isDoingWork()) {
			if (accounts == null) {
				retrieveAccounts();
			} else {
				setStatus(10011);
			}
		}
	}

	@Override
	public void start(AppComponents toolbox) {
		super.start(toolbox);
	}

	@Override
	public void stop() {
		super.stop();
	}

	/**
	 * Moves the chain forward by job name. Nothing happens unless the attached listener is a
	 * GlobalPositionListener.
	 */
	@Override
	protected void workCompleted(String job, Object data) {
		// get GlobalPositionListener
		GlobalPositionListener listener = getGlobalPositionListener();
		if (listener != null) {
			if (job != null) {
				if ("RetrieveExchange".equals(job)) {
					retrieveCurrencies();
				} else if ("RetrieveAccounts".equals(job)) {
					onAccountsRetrieved();
				} else if ("RetrieveServices".equals(job)) {
					// The first load fetches the exchange rates between the account currencies,
					// then the currencies. When currencyCodes is set, neither is fetched again and
					// the process goes straight to ready.
					if (currencyCodes == null) {
						// The queue is a separate copy because retrieveNextExchange removes from
						// it while currencyCodes must stay whole to build each request.
						currencyCodes = getAccountCurrencies();
						pendingExchangeCurrencies = new ArrayList<String>(currencyCodes);
						// The job is started before the first request, because
						// retrieveNextExchange may complete it at once when there is only one
						// currency.
						startWork("RetrieveExchange", null);
						retrieveNextExchange();
					} else {
						setStatus(10011);
						listener.onGlobalPositionReady();	
					}
				} else if ("RetrieveCurrencies".equals(job)) {
					setStatus(10011);
					listener.onGlobalPositionReady();
				}
			}
		}
	}	
	
	public void retrieveGlobalPosition() {
		invokeOperation(new ConsolidatedPositionOperation(getToolBox()));
	}
}
