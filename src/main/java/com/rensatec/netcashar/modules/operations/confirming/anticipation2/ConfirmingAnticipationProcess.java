/*
 * Drives the confirming anticipation flow: it requests providers, provider clients, anticipation
 * lists, their detail, disclaimers and the anticipation request itself by invoking operations, and
 * handles each reply in onNotificationPosted, which stores the parsed data and calls
 * notifyWorkCompleted or notifyWorkError. workCompleted passes each finished work id to the
 * attached ConfirmingProcessListener and returns the status to idle. Browse and search results
 * live in two separate ListState objects, each with its accumulated pages, paging cursor and sort
 * settings, and the mode field decides which one getters and new requests use. setProvider should
 * come before list and client requests, since they send providerId. Sort changes arrive from the
 * two SortableLists through onSelectionChanged.
 */
package com.rensatec.netcashar.modules.operations.confirming.anticipation2;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.SortableList;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.model.ConfirmingAdvanceDetail;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.ConfirmingOperationResult;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionProcess;
import com.rensatec.netcashar.modules.operations.confirming.anticipation.ProcessAnticipationRequestOperation;
import com.rensatec.netcashar.modules.operations.confirming.anticipation.RetrieveAnticipationDetailOperation;
import com.rensatec.netcashar.modules.operations.confirming.anticipation.RetrieveAnticipationsListOperation;
import com.rensatec.netcashar.modules.operations.confirming.anticipation.RetrieveConfirmingDisclaimersOperation;
import com.rensatec.netcashar.modules.operations.confirming.anticipation.RetrieveConfirmingProvidersOperation;
import com.rensatec.netcashar.modules.operations.confirming.anticipation.RetrieveProviderClientsListOperation;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignableComponentProcess;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the selection listener of both sortable lists, so a sort change on either one reaches
 * onSelectionChanged.
 */
public class ConfirmingAnticipationProcess extends SignableComponentProcess implements SortableList.SelectionListener<ConfirmingAdvance> {

	/**
	 * Assigned to id in the constructor and used as the log tag for every request.
	 */
	private static final String PROCESS_ID = "ConfirmingProcess";

	/**
	 * Work ids given to startWork, notifyWorkCompleted and notifyWorkError; workCompleted matches
	 * on them to pick the listener callback.
	 */
	protected static final String NOTIFY_LIST_PROVIDERS = "RetrieveConfirmingProviders";
	protected static final String NOTIFY_REQUEST_ANTICIPATION = "ProcessAnticipationRequest";
	protected static final String NOTIFY_PROVIDER_CLIENTS = "RetrieveProviderClients";
	protected static final String NOTIFY_LIST_ANTICIPATIONS = "RetrieveAnticipationsList";
	protected static final String NOTIFY_RETRIEVE_DISCLAIMERS = "RetrieveDisclaimers";
	protected static final String NOTIFY_ANTICIPATION_DETAIL = "RetrieveAnticipationDetail";

	/**
	 * Set while the matching request is pending; workCompleted puts the status back to
	 * IDLE_STATUS, and isProcessing checks only the list status.
	 */
	protected static final int STATUS_ANTICIPATION_LIST = 10020;
	protected static final int STATUS_PROVIDER_CLIENTS = 10030;
	protected static final int STATUS_REQUEST_ANTICIPATION = 10040;
	protected static final int STATUS_ANTICIPATION_DETAIL = 10050;
	protected static final int STATUS_DISCLAIMERS_LIST = 10060;

	private ArrayList<Currency> currencies;
	private ArrayList<String> providerNames;
	/**
	 * Cache of the provider's clients: requestProviderClients reuses it when non-null, and
	 * setProvider and clearSelection drop it.
	 */
	private ArrayList<ConfirmingClient> clients;
	/**
	 * Filled by the detail reply and sent along with the selected items in
	 * requestAnticipationProcessing; null until a detail reply arrives.
	 */
	private ArrayList<ConfirmingAdvanceDetail> details;

	public enum SearchMode {
		BROWSE,
		SEARCH
	}
	/**
	 * Chooses between the browse and search ListState and SortableList; starts as BROWSE.
	 */
	private SearchMode mode;

	private String providerId;
	private ConfirmingClient selectedClient;
	private SearchFilter filter;
	private List<Disclaimer> disclaimers;
	/**
	 * Order id from the last successful request, handed to onRequestProcessed.
	 */
	private String requestReference;
	/**
	 * The last list operation sent in each mode; modeFor compares a reply against these by
	 * identity to file it in the right list even if the mode changed while it was pending.
	 */
	private RetrieveAnticipationsListOperation browseOperation;
	private RetrieveAnticipationsListOperation searchOperation;

	/**
	 * Per-mode list data: hasMore and lastItem form the paging cursor for the next request, loaded
	 * stops browseAnticipations and searchAnticipations from fetching again, and callback with
	 * ascending is the sort reapplied whenever items change.
	 */
	protected static class ListState {
		protected boolean hasMore;
		protected boolean loaded;
		protected SortableList.SortOption<ConfirmingAdvance> callback;
		protected boolean ascending;
		protected ConfirmingAdvance lastItem;
		protected ArrayList<ConfirmingAdvance> items;

		public ListState() {
			items = new ArrayList<ConfirmingAdvance>();
		}

		/* package */ void reset() {
			lastItem = null;
			if (items != null) {
				items.clear();
			}
			loaded = false;
			hasMore = false;
		}
	}

	private ListState browseState = new ListState();
	private ListState searchState = new ListState();

	private SortableList<ConfirmingAdvance> browseList;
	private SortableList<ConfirmingAdvance> searchList;

	protected List<SortableList.SortOption<ConfirmingAdvance>> sortOptions;

	{
		sortOptions = new ArrayList<SortableList.SortOption<ConfirmingAdvance>>();
		sortOptions.add(new SortableList.SortOption<ConfirmingAdvance>(R.string.confirming_order_expiration_date, new ExpirationDateComparator()));
		sortOptions.add(new SortableList.SortOption<ConfirmingAdvance>(R.string.confirming_order_invoice, new InvoiceComparator()));
		sortOptions.add(new SortableList.SortOption<ConfirmingAdvance>(R.string.confirming_order_client, new ClientComparator()));
		sortOptions.add(new SortableList.SortOption<ConfirmingAdvance>(R.string.confirming_order_currency, new CurrencyComparator()));
		sortOptions.add(new SortableList.SortOption<ConfirmingAdvance>(R.string.confirming_order_amount, new AmountComparator()));
	}

	public ConfirmingAnticipationProcess() {
		super();
		id = PROCESS_ID;
		mode = SearchMode.BROWSE;
		browseList = new SortableList<ConfirmingAdvance>(sortOptions);
		// Both lists start descending.
		browseList.setAscending(false);
		browseList.setListener(this);
		searchList = new SortableList<ConfirmingAdvance>(sortOptions);
		searchList.setAscending(false);
		searchList.setListener(this);
	}

	@Override
	public int getProcessResource() {
		return 0;
	}

	@Override
	public int getProcessTitle() {
		return (R.string.confirming_process_title);
	}

	public boolean hasMorePages() {
		return (currentState().hasMore);
	}

	/**
	 * Drops the cached providers and currencies as well as everything clearSelection clears.
	 */
	public void clearSession() {
		providerNames = null;
		currencies = null;
		clearSelection();
	}

	/**
	 * Resets only the ListState of the current mode; the other mode keeps its pages.
	 */
	public void clearSelection() {
		providerId = null;
		currentState().reset();
		details = null;
		clients = null;
	}

	/**
	 * Asks for the company's confirming providers; onProvidersLoaded follows.
	 */
	public void requestProviders() {
		Tools.logWarning(PROCESS_ID, NOTIFY_LIST_PROVIDERS);
		startWork(NOTIFY_LIST_PROVIDERS, null);
		invokeOperation(new RetrieveConfirmingProvidersOperation(getToolBox(), getCompanyCode()));
	}

	/**
	 * When the current mode's state has more pages, its lastItem is passed so the server continues
	 * after it; otherwise the first page is requested. Search requests go out only when a filter
	 * is set.
	 */
	public void requestAnticipations() {
		Tools.logWarning(PROCESS_ID, NOTIFY_LIST_ANTICIPATIONS);
		setStatus(STATUS_ANTICIPATION_LIST);
		startWork(NOTIFY_LIST_ANTICIPATIONS, null);
		final SearchMode aMode = mode;
		if ((aMode == SearchMode.BROWSE)
				&& (browseState.hasMore == true)) {
			browseOperation = new RetrieveAnticipationsListOperation(getToolBox(),
					providerId, browseState.lastItem);
			invokeOperation(browseOperation);
		} else if (aMode == SearchMode.BROWSE) {
			browseOperation = new RetrieveAnticipationsListOperation(getToolBox(),
					providerId);
			invokeOperation(browseOperation);
		} else if (aMode == SearchMode.SEARCH) {
			if (filter != null) {
				Date filterEndDate = null;
				Date filterStartDate = null;
				final int daysAgo = filter.getDaysAgo();
				// A daysAgo of -1 means the filter's explicit start and end dates are used; any
				// other value counts back from now.
				if (daysAgo == -1) {
					filterStartDate = filter.getStartDate();
					filterEndDate = filter.getEndDate();
				} else {
					filterEndDate = new Date();
					// 86400000 ms per day
					final long startDay = filterEndDate.getTime() - daysAgo * 86400000L;
					filterStartDate = new Date(startDay);
				}
				// Both bounds are cut to the start of their day, so a range computed at 15:40
				// covers whole days.
				if (filterEndDate != null) {
					filterEndDate = Tools.truncateToDay(filterEndDate);
				}
				if (filterStartDate != null) {
					filterStartDate = Tools.truncateToDay(filterStartDate);
				}
				// The normalized dates are written back into the filter, so getFilter afterwards
				// returns the range actually sent.
				filter.startDate = filterStartDate;
				filter.endDate = filterEndDate;
				if (searchState.hasMore) {
					searchOperation = new RetrieveAnticipationsListOperation(getToolBox(),
							providerId, filter, searchState.lastItem);
					invokeOperation(searchOperation);
				} else {
					searchOperation = new RetrieveAnticipationsListOperation(getToolBox(),
							providerId, filter);
					invokeOperation(searchOperation);
				}
			}
		}
	}

	public void clearFilter() {
		filter = null;
	}

	public ArrayList<ConfirmingAdvanceDetail> getDetails() {
		return details;
	}

	public ArrayList<ConfirmingClient> getClients() {
		return clients;
	}

	/**
	 * Returns the live item list of the current mode, not a copy; sorting and appending change
	 * what callers hold.
	 */
	public ArrayList<ConfirmingAdvance> getAnticipations() {
		ArrayList<ConfirmingAdvance> list = null;
		final ListState listState = currentState();
		if (listState != null) {
			list = listState.items;
		}
		return list;
	}

	public void requestDisclaimers() {
		Tools.logWarning(PROCESS_ID, NOTIFY_RETRIEVE_DISCLAIMERS);
		setStatus(STATUS_DISCLAIMERS_LIST);
		startWork(NOTIFY_RETRIEVE_DISCLAIMERS, null);
		// The device language is the fallback; a session's current language replaces it, and
		// either is normalized before it goes into the request.
		final Locale currentLocale = Locale.getDefault();
		String language = currentLocale.getLanguage();
		final Session session = getSession();
		if (session != null) {
			language = session.getCurrentLanguage();
		}
		language = Tools.normalizeLanguage(language);
		invokeOperation(new RetrieveConfirmingDisclaimersOperation(getToolBox(), language));
	}

	public ArrayList<Currency> getCurrencies() {
		return currencies;
	}

	public void loadProviderClients() {
		Tools.logWarning(PROCESS_ID, NOTIFY_PROVIDER_CLIENTS);
		setStatus(STATUS_PROVIDER_CLIENTS);
		startWork(NOTIFY_PROVIDER_CLIENTS, null);
		// The currencies are taken from the global position process when it is available; the
		// clients are requested either way.
		final GlobalPositionProcess globalPosition = globalPositionProcess();
		if (globalPosition != null) {
			currencies = globalPosition.getCurrencies();
		}
		requestProviderClients();
	}

	/**
	 * Change the filter to the advance list.
	 *
	 * @param searchFilter the filter object to the advance list o null if there is no filter
	 */
	public void setFilter(SearchFilter searchFilter) {
		filter = searchFilter;
		if (mode != SearchMode.SEARCH) {
			switchToSearch();
		} else {
			clearSearchState();
		}
	}

	public void setSelectedClient(ConfirmingClient client) {
		selectedClient = client;
	}

	public List<Disclaimer> getDisclaimers() {
		return disclaimers;
	}

	/**
	 * Change the selected provider for the operations list.
	 *
	 * @param providerCode Provider code to get advances for.
	 */
	public void setProvider(String providerCode) {
		providerId = providerCode;
		clients = null;
		browseState.reset();
		searchState.reset();
	}

	public ArrayList<String> getProviders() {
		return providerNames;
	}

	public SearchFilter getFilter() {
		return filter;
	}

	/**
	 * Walks the current mode's items and keeps those marked selected; gives an empty list when
	 * none are.
	 */
	public ArrayList<ConfirmingAdvance> getSelectedAnticipations() {
		ArrayList<ConfirmingAdvance> anticipations = null;
		final ListState listState = currentState();
		if (listState.items != null) {
			anticipations = new ArrayList<ConfirmingAdvance>();
			for (ConfirmingAdvance anticipation : listState.items) {
				if (anticipation.isSelected()) {
					anticipations.add(anticipation);
				}
			}
		}
		return anticipations;
	}

	public ConfirmingClient getSelectedClient() {
		return selectedClient;
	}

	public String getProvider() {
		return providerId;
	}

	/**
	 * A null mode falls back to the browse list.
	 */
	public SortableList<ConfirmingAdvance> currentList() {
		SortableList<ConfirmingAdvance> list = browseList;
		final SearchMode aMode = mode;
		if (aMode != null) {
			switch (aMode) {
				case BROWSE:
					list = browseList;
					break;
				case SEARCH:
					list = searchList;
					break;
				default:
					list = null;
					break;
			}
		}
		return list;
	}

	public boolean isProcessing() {
		return (getStatus() == STATUS_ANTICIPATION_LIST);
	}

	@Override
	protected void onNotificationPosted(final String notifyCode, final Object notifyData) {
		if ("RetrieveConfirmingProvidersOperation".equals(notifyCode)) {
			final JsonResponseBase responseHandler = JsonParserResponse.findHandler(notifyData);
			if (responseHandler instanceof RetrieveConfirmingProvidersOperation) {
				final RetrieveConfirmingProvidersOperation providerList = (RetrieveConfirmingProvidersOperation)responseHandler;
				resetCurrentOperation(providerList);
				if (processResponse(providerList, null, NOTIFY_LIST_PROVIDERS, false) == true) {
					providerNames = providerList.getAccountNumbers();
					notifyWorkCompleted(NOTIFY_LIST_PROVIDERS, null);
				}
			}
		} else if ("RetrieveAnticipationsListOperation".equals(notifyCode)) {
			final JsonResponseBase responseHandler = JsonParserResponse.findHandler(notifyData);
			if (responseHandler instanceof RetrieveAnticipationsListOperation) {
				final RetrieveAnticipationsListOperation advanceList = (RetrieveAnticipationsListOperation)responseHandler;
				resetCurrentOperation(advanceList);
				if (processResponse(advanceList, null, NOTIFY_LIST_ANTICIPATIONS, true) == true) {
					// The page is merged into its list before notifyWorkCompleted so the listener
					// already sees the new items.
					handleAnticipationList(advanceList);
					notifyWorkCompleted(NOTIFY_LIST_ANTICIPATIONS, advanceList);
				} else {
					final ConfirmingOperationResult result = advanceList.getOperationResult();
					if ((result != null) && (result.isSuccess() == false)) {
						notifyWorkError(NOTIFY_LIST_ANTICIPATIONS, 10002,
								result.getErrorMessage());
					}
				}
			}
		} else if ("RetrieveProviderClientsListOperation".equals(notifyCode)) {
			final JsonResponseBase responseHandler = JsonParserResponse.findHandler(notifyData);
			if (responseHandler instanceof RetrieveProviderClientsListOperation) {
				final RetrieveProviderClientsListOperation clientsList = (RetrieveProviderClientsListOperation)responseHandler;
				resetCurrentOperation(clientsList);
				if (processResponse(clientsList, null, NOTIFY_PROVIDER_CLIENTS, true) == true) {
					clients = clientsList.getClients();
					final int totalClients = clientsList.getTotalItems();
					final int nextPage = clientsList.getPageCount();
					// keep paging while more clients exist, up to 2000 records
					if ((totalClients > nextPage)
						&& (clients != null) && (clients.size() < 2000)) {
						requestClientsPage(nextPage);
					} else {
						notifyWorkCompleted(NOTIFY_PROVIDER_CLIENTS, clientsList);
					}
				} else {
					final ConfirmingOperationResult result = clientsList.getOperationResult();
					if ((result != null) && (result.isSuccess() == false)) {
						notifyWorkError(NOTIFY_PROVIDER_CLIENTS, 10002,
								result.getErrorMessage());
					}
				}
			}
		} else if ("ProcessAnticipationRequestOperation".equals(notifyCode)) {
			final JsonResponseBase responseHandler = JsonParserResponse.findHandler(notifyData);
			if (responseHandler instanceof ProcessAnticipationRequestOperation) {
				final ProcessAnticipationRequestOperation anticipationOp = (ProcessAnticipationRequestOperation)responseHandler;
				resetCurrentOperation(anticipationOp);
				if (processResponse(anticipationOp, null, NOTIFY_REQUEST_ANTICIPATION, true) == true) {
					// Stored before notifyWorkCompleted because workCompleted passes it to
					// onRequestProcessed; the analytics event follows.
					requestReference = anticipationOp.getOrderId();
					notifyWorkCompleted(NOTIFY_REQUEST_ANTICIPATION, anticipationOp);
					showRequestResult(anticipationOp);
				} else {
					final ConfirmingOperationResult result = anticipationOp.getOperationResult();
					if ((result != null) && (result.isSuccess() == false)) {
						notifyWorkError(NOTIFY_REQUEST_ANTICIPATION, 10002,
								result.getErrorMessage());
					}
				}
			}
		} else if ("RetrieveAnticipationDetailOperation".equals(notifyCode)) {
			final JsonResponseBase responseHandler = JsonParserResponse.findHandler(notifyData);
			if (responseHandler instanceof RetrieveAnticipationDetailOperation) {
				final RetrieveAnticipationDetailOperation detailOp = (RetrieveAnticipationDetailOperation)responseHandler;
				resetCurrentOperation(detailOp);
				if (processResponse(detailOp, null, NOTIFY_ANTICIPATION_DETAIL, true) == true) {
					details = detailOp.getDetails();
					notifyWorkCompleted(NOTIFY_ANTICIPATION_DETAIL, detailOp);
				} else {
					final ConfirmingOperationResult result = detailOp.getOperationResult();
					if ((result != null) && (result.isSuccess() == false)) {
						notifyWorkError(NOTIFY_ANTICIPATION_DETAIL, 10002,
								result.getErrorMessage());
					}
				}
			}
		} else if ("RetrieveConfirmingDisclaimersOperation".equals(notifyCode)) {
			final JsonResponseBase responseHandler = JsonParserResponse.findHandler(notifyData);
			if (responseHandler instanceof RetrieveConfirmingDisclaimersOperation) {
				final RetrieveConfirmingDisclaimersOperation disclOp = (RetrieveConfirmingDisclaimersOperation)responseHandler;
				resetCurrentOperation(disclOp);
				if (processResponse(disclOp, null, NOTIFY_RETRIEVE_DISCLAIMERS, false) == true) {
					disclaimers = disclOp.getDisclaimers();
					notifyWorkCompleted(NOTIFY_RETRIEVE_DISCLAIMERS, disclOp);
				}
			}
		}
	}

	/**
	 * Sends the items selected in the current mode together with whatever details the last detail
	 * reply stored.
	 */
	public void requestAnticipationProcessing() {
		Tools.logWarning(PROCESS_ID, NOTIFY_REQUEST_ANTICIPATION);
		setStatus(STATUS_REQUEST_ANTICIPATION);
		startWork(NOTIFY_REQUEST_ANTICIPATION, null);
		final ArrayList<ConfirmingAdvance> selectedAnticipations = getSelectedAnticipations();
		invokeOperation(new ProcessAnticipationRequestOperation(getToolBox(),
				selectedAnticipations, details, getCompanyCode()));
	}

	public void resetCurrentState() {
		final ListState listState = currentState();
		if (listState != null) {
			listState.reset();
		}
	}

	/**
	 * Marks the process as searching
	 */
	public void searchAnticipations() {
		this.mode = SearchMode.SEARCH;
		if ((searchState.loaded == false)
				&& (filter != null)) {
			requestAnticipations();
		}
	}

	/**
	 * Marks the process as browsing
	 */
	public void browseAnticipations() {
		this.mode = SearchMode.BROWSE;
		filter = null;
		if (browseState.loaded == false) {
			requestAnticipations();
		}
	}

	@Override
	protected void workCompleted(final String workId, final Object data) {

		final ConfirmingProcessListener confirmingListener = getConfirmingListener();
		if ((confirmingListener != null) && (TextUtils.isEmpty(workId) == false)) {
			if (workId.equals(NOTIFY_LIST_PROVIDERS)) {
				confirmingListener.onProvidersLoaded();
			} else if (workId.equals(NOTIFY_LIST_ANTICIPATIONS)) {
				confirmingListener.onAnticipationsLoaded();
			} else if (workId.equals(NOTIFY_PROVIDER_CLIENTS)) {
				confirmingListener.onClientsLoaded(clients);
			} else if (workId.equals(NOTIFY_REQUEST_ANTICIPATION)) {
				browseState.reset();
				searchState.reset();
				confirmingListener.onRequestProcessed(requestReference);
			} else if (workId.equals(NOTIFY_ANTICIPATION_DETAIL)) {
				confirmingListener.onDetailLoaded();
			} else if (workId.equals(NOTIFY_RETRIEVE_DISCLAIMERS)) {
				confirmingListener.onDisclaimersLoaded(disclaimers);
			}
		}
		setStatus(IDLE_STATUS);
	}

	public synchronized void attachListener(ConfirmingProcessListener listener) {
		super.attachToListener(listener);
	}

	public void requestAnticipationDetail() {
		Tools.logWarning(PROCESS_ID, NOTIFY_ANTICIPATION_DETAIL);
		setStatus(STATUS_ANTICIPATION_DETAIL);
		startWork(NOTIFY_ANTICIPATION_DETAIL, null);
		invokeOperation(new RetrieveAnticipationDetailOperation(getToolBox(),
				getSelectedAnticipations()));
	}

	/**
	 * Continues the client work already started, so no new status or startWork is set; the clients
	 * held so far go to the operation with the page value.
	 */
	private void requestClientsPage(final int nextPage) {
		invokeOperation(new RetrieveProviderClientsListOperation(getToolBox(),
				providerId, clients, nextPage));
	}

	/**
	 * A cached client list completes the work at once with null data instead of going to the
	 * server.
	 */
	private void requestProviderClients() {
		if (clients != null) {
			notifyWorkCompleted(NOTIFY_PROVIDER_CLIENTS, null);
		} else {
			invokeOperation(new RetrieveProviderClientsListOperation(getToolBox(),
					providerId));
		}
	}

	/* package */ ListState currentState() {
		return stateFor(mode);
	}

	/**
	 * A null mode falls back to the browse state.
	 */
	protected ListState stateFor(final SearchMode mode) {
		ListState state = browseState;
		if (mode != null) {
			switch (mode) {
				case BROWSE:
					state = browseState;
					break;
				case SEARCH:
					state = searchState;
					break;
			}
		}
		return state;
	}

	private GlobalPositionProcess globalPositionProcess() {
		// Looks up the global position process by name; loadProviderClients skips the currencies
		// when this returns null.
		return (GlobalPositionProcess)getProcess("GlobalPositionProcess");
	}

	/**
	 * Null unless the attached listener is a ConfirmingProcessListener, so plain ProcessListeners
	 * get no confirming callbacks.
	 */
	private ConfirmingProcessListener getConfirmingListener() {
		ConfirmingProcessListener confirmingListener = null;
		final ProcessListener processListener = listener;
		if (processListener instanceof ConfirmingProcessListener) {
			confirmingListener = (ConfirmingProcessListener)processListener;
		}
		return confirmingListener;
	}

	/**
	 * The new sort is stored in the current mode's state and applied to its items at once.
	 */
	private void applySort(SortableList.SortOption<ConfirmingAdvance> option, boolean ascending) {
		final ListState listState = currentState();
		if (listState != null) {
			listState.callback = option;
			listState.ascending = ascending;
			notifyListState(listState);
		}
	}

	/**
	 * Sorts the items in place with the stored option and direction; without an option the order
	 * stays as received.
	 */
	private void notifyListState(final ListState listState) {
		if (listState != null) {
			final SortableList.SortOption<ConfirmingAdvance> callback = listState.callback;
			if (callback != null) {
				callback.sortItems(listState.ascending, listState.items);
			}
		}
	}

	/**
	 * Records a counted analytics event with the request's total amount and currency; the amount
	 * is null when the reply has no total.
	 */
	private void showRequestResult(ProcessAnticipationRequestOperation request) {
		if ((request != null) && (request.hasError() == false)) {
			final BigDecimal totalAmount = request.getTotalAmount();
			final String currency = request.getCurrencyCode();
			final String amount = (totalAmount != null) ? totalAmount.toString() : null;
			final String params =
					AnalyticsTracing.buildParams("ACM", null,
							amount, currency);
			AnalyticsTracing.trackCountedEvent(getToolBox(),
					"CONF00002", params);
		}
	}

	/**
	 * Identity comparison with the stored operations; a reply matching neither falls back to the
	 * current mode.
	 */
	private SearchMode modeFor(final RetrieveAnticipationsListOperation operation) {
		SearchMode aMode = mode;
		if (operation == searchOperation) {
			aMode = SearchMode.SEARCH;
		} else if (operation == browseOperation) {
			aMode = SearchMode.BROWSE;
		}
		return aMode;
	}

	/**
	 * An empty or null page leaves the state untouched, including hasMore and loaded. A non-empty
	 * page is appended, the sort of the matching SortableList is copied in, and the whole
	 * accumulated list is sorted again so new rows merge into the chosen order.
	 */
	private void handleAnticipationList(final RetrieveAnticipationsListOperation operation) {
		if (operation != null) {
			final SearchMode listMode = modeFor(operation);
			final ListState listState = stateFor(listMode);
			if (listState != null) {
				boolean hadMore = false;
				ConfirmingAdvance last = null;
				final ArrayList<ConfirmingAdvance> advances = operation.getAdvances();
				if ((advances != null) && (advances.size() > 0)) {
					hadMore = operation.hasMorePages();
					if (hadMore == true) {
						// The last row of the page becomes the cursor for the next request; it
						// stays null when there are no further pages.
						last = advances.get(advances.size() - 1);
					}
					listState.lastItem = last;
					listState.hasMore = hadMore;
					listState.items.addAll(advances);
					listState.loaded = true;
					final SortableList<ConfirmingAdvance> aList = (listMode == SearchMode.SEARCH) ? searchList : browseList;
					if (aList != null) {
						listState.callback = aList.getSelectedItem();
						listState.ascending = aList.isAscending();
					}
					notifyListState(listState);
				}
			}
		}
	}

	private void clearSearchState() {
		if (searchState != null) {
			searchState.reset();
		}
	}

	/**
	 * Applies the new option and direction to the current mode's items, then calls
	 * onAnticipationsLoaded so the listener sees the new order.
	 */
	@Override
	public void onSelectionChanged(boolean userSelected, boolean ascending,
			SortableList.SortOption<ConfirmingAdvance> oldOption,
			SortableList.SortOption<ConfirmingAdvance> newOption) {
		applySort(newOption, ascending);
		final ConfirmingProcessListener confirmingListener = getConfirmingListener();
		if (confirmingListener != null) {
			confirmingListener.onAnticipationsLoaded();
		}
	}

	/**
	 * A new search starts descending on the first sort option, expiration date, with empty
	 * results.
	 */
	private void switchToSearch() {
		this.mode = SearchMode.SEARCH;
		if (searchState != null) {
			searchState.ascending = false;
			searchState.reset();
		}
		searchList.setSelectedIndex(0);
		clearSearchState();
	}

	/**
	 * Value object class to store the requested advance list search filter.
	 */
	public static class SearchFilter implements Serializable {

		private int daysAgo;
		private Double minAmount;
		private Double maxAmount;
		private Currency currency;
		private Date startDate;
		private Date endDate;
		private ConfirmingClient client;

		public SearchFilter(int daysAgo, Double minAmount, Double maxAmount, final Currency currency,
				final Date startDate, final Date endDate, ConfirmingClient client) {
			super();
			this.daysAgo = daysAgo;
			this.minAmount = minAmount;
			this.maxAmount = maxAmount;
			this.startDate = startDate;
			this.endDate = endDate;
			this.client = client;
			this.currency = currency;
		}

		public ConfirmingClient getClient() {
			return client;
		}

		public Currency getCurrency() {
			return currency;
		}

		public Double getMaxAmount() {
			return maxAmount;
		}

		public Date getStartDate() {
			return startDate;
		}

		public Double getMinAmount() {
			return minAmount;
		}

		public int getDaysAgo() {
			return daysAgo;
		}

		public Date getEndDate() {
			return endDate;
		}
	}

	/**
	 * A missing expiration date counts as 0, so such rows come first when ascending; the explicit
	 * comparisons avoid the overflow that subtracting two long times and casting to int could
	 * give.
	 */
	private static class ExpirationDateComparator implements Comparator<ConfirmingAdvance> {
		@Override
		public int compare(ConfirmingAdvance lhs, ConfirmingAdvance rhs) {
			final long thisExpiration = (lhs.getExpirationDate() != null) ? lhs.getExpirationDate().getTime() : 0;
			final long otherExpiration = (rhs.getExpirationDate() != null) ? rhs.getExpirationDate().getTime() : 0;
			int comparisonResult;
			if (otherExpiration < thisExpiration) {
				comparisonResult = 1;
			} else if (otherExpiration > thisExpiration) {
				comparisonResult = -1;
			} else {
				comparisonResult = 0;
			}
			return comparisonResult;
		}
	}

	/**
	 * Invoice ids are compared after upper-case normalization in the default locale; a null id
	 * sorts before any other.
	 */
	private static class InvoiceComparator implements Comparator<ConfirmingAdvance> {
		@Override
		public int compare(ConfirmingAdvance lhs, ConfirmingAdvance rhs) {
			final String thisInvoice = lhs.getInvoiceId();
			final String otherInvoice = rhs.getInvoiceId();
			final String lhsInvoice = Tools.normalizeUpper(thisInvoice, Tools.getDefaultLocale());
			final String rhsInvoice = Tools.normalizeUpper(otherInvoice, Tools.getDefaultLocale());
			int comparisonResult;
			if ((lhsInvoice == null) && (rhsInvoice == null)) {
				comparisonResult = 0;
			} else if (lhsInvoice == null) {
				comparisonResult = -1;
			} else if (rhsInvoice == null) {
				comparisonResult = 1;
			} else {
				comparisonResult = (rhsInvoice != null) ? lhsInvoice.compareTo(rhsInvoice) : 0;
			}
			return comparisonResult;
		}
	}

	/**
	 * Names compare case-insensitively through upper-case normalization, with null names first.
	 */
	private static class ClientComparator implements Comparator<ConfirmingAdvance> {
		@Override
		public int compare(ConfirmingAdvance lhs, ConfirmingAdvance rhs) {
			final String thisName = lhs.getName();
			final String otherName = rhs.getName();
			final String lhsName = Tools.normalizeUpper(thisName, Tools.getDefaultLocale());
			final String rhsName = Tools.normalizeUpper(otherName, Tools.getDefaultLocale());
			int comparisonResult;
			if ((lhsName == null) && (rhsName == null)) {
				comparisonResult = 0;
			} else if (lhsName == null) {
				comparisonResult = -1;
			} else if (rhsName == null) {
				comparisonResult = 1;
			} else {
				comparisonResult = (rhsName != null) ? lhsName.compareTo(rhsName) : 0;
			}
			return comparisonResult;
		}
	}

	/**
	 * Same rule as the invoice comparison, applied to currency codes.
	 */
	private static class CurrencyComparator implements Comparator<ConfirmingAdvance> {
		@Override
		public int compare(ConfirmingAdvance lhs, ConfirmingAdvance rhs) {
			final String thisCurrency = lhs.getCurrency();
			final String otherCurrency = rhs.getCurrency();
			final String lhsCurrency = Tools.normalizeUpper(thisCurrency, Tools.getDefaultLocale());
			final String rhsCurrency = Tools.normalizeUpper(otherCurrency, Tools.getDefaultLocale());
			int comparisonResult;
			if ((lhsCurrency == null) && (rhsCurrency == null)) {
				comparisonResult = 0;
			} else if (lhsCurrency == null) {
				comparisonResult = -1;
			} else if (rhsCurrency == null) {
				comparisonResult = 1;
			} else {
				comparisonResult = (rhsCurrency != null) ? lhsCurrency.compareTo(rhsCurrency) : 0;
			}
			return comparisonResult;
		}
	}

	/**
	 * BigDecimal.compareTo ignores scale, so 1.0 and 1.00 are equal; a null amount sorts before
	 * any other.
	 */
	private static class AmountComparator implements Comparator<ConfirmingAdvance> {
		@Override
		public int compare(ConfirmingAdvance lhs, ConfirmingAdvance rhs) {
			final BigDecimal thisAmount = lhs.getAmount();
			final BigDecimal otherAmount = rhs.getAmount();
			int comparisonResult;
			if ((thisAmount == null) && (otherAmount == null)) {
				comparisonResult = 0;
			} else if (thisAmount == null) {
				comparisonResult = -1;
			} else if (otherAmount == null) {
				comparisonResult = 1;
			} else {
				comparisonResult = thisAmount.compareTo(otherAmount);
			}
			return comparisonResult;
		}
	}
}
