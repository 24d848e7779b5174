/*
 * Manages the pending and signed order lists. It fetches pages of orders from the server, keeps
 * them in four caches keyed by view mode and sign status, sorts them, and reports progress to an
 * attached SignaturesAndFilesListener. A browse or search call sets the mode, moves the numeric
 * status to 10010 and opens the "RetrieveFiles" work. retrieveOrders then sends one request, and
 * onNotificationPosted applies each response and either chains the next request or completes the
 * work. workCompleted clears the refresh flag for the mode and sets status 10011. The process also
 * loads associated companies for host-signature users and lazily creates child processes for
 * signing, deleting and searching orders.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import android.text.TextUtils;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.SortableList;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.model.AssociatedCompany;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.model.InfoComponent;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionProcess;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.signatures_and_files.OrdersSearchFragment.SearchFilter;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveAssociatedCompaniesOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveOrdersOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveSignableComponentsOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveSignedOrdersOperation;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SignaturesAndFilesProcess extends SignableComponentProcess implements
        SortableList.SelectionListener<Order> {
    /**
     * Company whose id and client codes form the subsidiary string sent with order requests when
     * host signature is on; set by setAssociatedCompany.
     */
    private AssociatedCompany associatedCompany;

    /**
     * True while a reload or search is running; it stops a pending-order response from chaining
     * into a signed-order request.
     */
    private boolean reloading = false;

    /**
     * One cache per view mode and sign status; cacheFor picks among the four, and reset is called
     * on them before a fresh load.
     */
    private OrderListState pendingBrowseCache = new OrderListState();

    private OrderListState signedBrowseCache = new OrderListState();

    private OrderListState pendingSearchCache = new OrderListState();

    private OrderListState signedSearchCache = new OrderListState();

    /**
     * When true, reloadPending may refetch search results; workCompleted clears it after a
     * search-mode load, and the reset methods set it again.
     */
    private boolean searchRefreshPending = true;

    /**
     * Gate for startBrowse: a browse load runs only while this is true, and it is cleared when a
     * browse-mode RetrieveFiles work completes.
     */
    private boolean browseRefreshPending = true;

    /**
     * Null unless set with a component that has an order type; see setSelectedComponent.
     */
    private InfoComponent selectedComponent;

    /**
     * Uses selectedStatus, not currentStatus, so it follows the status chosen with setBaseStatus;
     * returns null until both mode and that status are set.
     */
    private OrderListState currentCache() {
        return cacheFor(mode, selectedStatus);
    }

    /**
     * Status of the most recent retrieveOrders call; getCurrentPager uses it to pick the browse
     * pager.
     */
    private SignStatus currentStatus;

    /**
     * Each pager holds the sort options and direction for its list; sort changes come back through
     * onSelectionChanged.
     */
    private SortableList<Order> pendingBrowsePager;

    private SortableList<Order> signedBrowsePager;

    private SortableList<Order> searchPager;

    /**
     * Null until the associated-companies response arrives; isHostSignatureWithoutCompanies treats
     * null as not loaded, and clearAll resets it.
     */
    private ArrayList<AssociatedCompany> companies;

    public ArrayList<AssociatedCompany> getAssociatedCompanies() {
        return companies;
    }

    /**
     * Null until the signable components response is handled; while it is null, retrieveFirstPage
     * calls loadComponents instead of requesting orders.
     */
    private ArrayList<InfoComponent> componentList;

    public ArrayList<InfoComponent> getInfoComponents() {
        return componentList;
    }

    public SortableList<Order> getCurrentPager() {
        // With no mode set yet this falls back to the pending browse pager; browse mode chooses by
        // currentStatus, search mode shares one pager for both statuses, and any other mode yields
        // null.
        SortableList<Order> pager = pendingBrowsePager;
        if (mode != null) {
            switch (mode) {
                case BROWSE:
                    pager = (currentStatus == SignStatus.Pending) ? pendingBrowsePager
                            : signedBrowsePager;
                    break;
                case SEARCH:
                    pager = searchPager;
                    break;
                default:
                    pager = null;
                    break;
            }
        }

        return pager;
    }

    public ArrayList<Order> getCurrentOrders() {
        OrderListState state = currentCache();
        ArrayList<Order> orders = (state != null) ? state.orders : null;
        // ArrayList.clone gives a shallow copy, so callers can change the list without touching
        // the cache but share the Order objects; the result is null when no cache matches.
        return (ArrayList<Order>) ((orders != null) ? orders.clone() : null);
    }

    public boolean hasMoreOrders() {
        OrderListState state = currentCache();
        // filterActive holds the server's more-orders flag from the last response for this cache.
        return ((state != null) ? state.filterActive : false);
    }

    public boolean isRetrieving() {
        // 10010 is the status the load methods set before requesting orders, and the one
        // cancelRetrieve tests.
        return (getStatus() == 10010);
    }

    private OrderListState cacheFor(ViewMode mode, SignStatus status) {
        // Returns null when mode or status is null; retrieveOrders reads the result whenever its
        // status is non-null, so mode must be set before it runs.
        if (mode != null && status != null) {
            switch (mode) {
                case BROWSE:
                    return (status == SignStatus.Pending) ? pendingBrowseCache
                            : signedBrowseCache;
                case SEARCH:
                    return (status == SignStatus.Pending) ? pendingSearchCache
                            : signedSearchCache;
                default:
                    break;
            }
        }

        return null;
    }

    @Override
    public int getProcessTitle() {
        return R.string.signatures_and_files_process_title;
    }

    public boolean isHostSignature() {
        boolean result = false;
        // A missing configuration or a null flag both count as false.
        UserConfiguration configuration = getSession().getUserConfiguration();
        if (configuration != null) {
            Boolean hostSignature = configuration.getHostSignature();
            result = (hostSignature != null) && hostSignature;
        }
        return result;
    }

    private void retrieveAssociatedCompanies() {
        Session session = getSession();
        if (session != null) {
            UserConfiguration configuration = session.getUserConfiguration();
            if (configuration != null) {
                String companyId = configuration.getCompanyId();
                
				Integer bankCode = configuration.getBankCodeCSB();
				// Zero-pads to four digits, so 49 becomes "0049"; a missing code sends an empty
				// string.
				String formattedBankCode = (bankCode != null) ? String.format(Locale.US, "%04d", bankCode) : "";

                // This work tag must match the one used in onNotificationPosted and workCompleted,
                // so that the response completes this work.
                startWork("RetrieveFAssociatedCompanies", null);
                invokeOperation(new RetrieveAssociatedCompaniesOperation(
                        getToolBox(), companyId, "0026", formattedBankCode));
            }
        }
    }

    public boolean isHostSignatureWithoutCompanies() {
        Session session = getSession();
        boolean result = false;
        if (session != null) {
            UserConfiguration configuration = session.getUserConfiguration();
            if (configuration != null) {
                Boolean hostSignature = configuration.getHostSignature();
                // True only when host signature is on and the company list has not been loaded,
                // which is what makes retrieveSignableIfNeeded fetch it.
                result = hostSignature != null && hostSignature && companies == null;
            }
        }
        return result;
    }

    public boolean isLoginWithHighLevel() {
        LoginProcess loginProcess = (LoginProcess) getProcess("LoginProcess");
        // Needs both services, while isLoginWithLowLevel needs only the first; without a
        // LoginProcess the answer is false.
        return (loginProcess != null) ? loginProcess.canAccessServices(8550, 8188)
                : false;
    }

    public boolean isLoginWithLowLevel() {
        LoginProcess loginProcess = (LoginProcess) getProcess("LoginProcess");
        return (loginProcess != null) ? loginProcess.canAccessServices(8550)
                : false;
    }

    public void startBrowse() {
        // Leaving search drops the filter, the selected component and both search caches before
        // the mode switches to browse.
        clearSearchFilter();
        setSelectedComponent(null);
        signedSearchCache.reset();
        pendingSearchCache.reset();
        mode = ViewMode.BROWSE;
        // No request is sent while one is running or when browse data is already current, but the
        // mode switch above still happens.
        if (getStatus() != 10010
                && browseRefreshPending) {
            boolean hasHigh = isLoginWithHighLevel();
            boolean hasLow = isLoginWithLowLevel();
            // High-level users start from the pending list, whose response may chain into signed
            // orders. Low-level-only users load just the signed list. Users with neither get no
            // request and no status change.
            if (hasHigh) {
                OrderListState pending = cacheFor(mode, SignStatus.Pending);
                // A fully loaded pending cache skips the request and goes straight to status
                // 10011.
                if (!pending.allSelected) {
                    retrieveFirstPage();
                } else {
                    setStatus(10011);
                }
            } else if (hasLow) {
                OrderListState signed = cacheFor(mode, SignStatus.Signed);
                if (!signed.allSelected) {
                    // Unlike the high-level path, this one keeps the caches and sets the status
                    // and starts the work itself, because retrieveFirstPage is not used here.
                    setStatus(10010);
                    currentStatus = SignStatus.Signed;
                    startWork("RetrieveFiles", null);
                    retrieveOrders(currentStatus);
                } else {
                    setStatus(10011);
                }
            }
        }
    }

    public void retrieveFirstPage() {
        // Clears every cache, the filter and the company list, so the request starts from an empty
        // pending cache. Setting reloading to false lets a browse pending response chain into the
        // signed list.
        clearAll();
        reloading = false;
        setStatus(10010);
        startWork("RetrieveFiles", null);
        // With no component list, loadComponents is called instead; the
        // RetrieveSignableComponentsOperation handler below then asks for pending orders.
        if (componentList == null) {
            loadComponents();
        } else {
            currentStatus = SignStatus.Pending;
            retrieveOrders(currentStatus);
        }
    }

    /**
     * Linear, case-insensitive search that returns the first matching index, or -1 for an empty
     * code, a null list or no match; for codes [EUR, USD], "usd" gives 1.
     */
    public int findCurrencyIndex(String currencyCode) {
        int counter = -1;
        int foundIndex = -1;

        if (!TextUtils.isEmpty(currencyCode) && currencies != null) {
            // counter starts at -1 and is incremented before each read, so the loop visits indices
            // 0 to size-1 and stops at the first hit.
            while (counter < currencies.size() - 1 && foundIndex == -1) {
                counter += 1;
                String code = currencies.get(counter).getCode();
                if (currencyCode.equalsIgnoreCase(code)) {
                    foundIndex = counter;
                }
            }
        }
        return foundIndex;
    }

    /**
     * Sign status chosen with setBaseStatus; it picks the current cache and is the status that
     * searches request.
     */
    private SignStatus selectedStatus;

    public SignStatus getBaseStatus() {
        return selectedStatus;
    }

    private ArrayList<Currency> currencies;

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    private SearchFilter searchFilter;

    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    public boolean isSearchMode() {
        return mode == ViewMode.SEARCH;
    }

    public SignaturesAndFilesProcess() {
        super();

        id = "SignaturesAndFilesProcess";

        // All three pagers start descending over the shared sortingOptions and report sort changes
        // to this process.
        pendingBrowsePager = new SortableList<Order>(sortingOptions);
        pendingBrowsePager.setAscending(false);
        pendingBrowsePager.setListener(this);

        signedBrowsePager = new SortableList<Order>(sortingOptions);
        signedBrowsePager.setAscending(false);
        signedBrowsePager.setListener(this);

        searchPager = new SortableList<Order>(sortingOptions);
        searchPager.setAscending(false);
        searchPager.setListener(this);

        // Null lists mark data not yet loaded, and both refresh flags start true so the first
        // browse or search loads.
        componentList = null;
        companies = null;
        searchRefreshPending = true;
        browseRefreshPending = true;
        currencies = null;

    }

    /**
     * Currencies are copied from GlobalPositionProcess only here, which runs after a signed-orders
     * response; a load that ends after the pending orders leaves them unchanged.
     */
    private void finishRetrieveFiles() {
        GlobalPositionProcess global = globalPositionProcess();
        if (global != null) {
            currencies = global.getCurrencies();
        }
        notifyWorkCompleted("RetrieveFiles", null);

    }

    private void applyPendingResponse(
            RetrieveOrdersOperation orderResponse) {
        if (orderResponse != null) {
            ArrayList<Order> orders = orderResponse.getOrders();
            // In browse mode the pending browse pager supplies the sort; in search mode the shared
            // search pager does.
            OrderListState cache = cacheFor(mode, SignStatus.Pending);
            if (cache != null) {
                SortableList<Order> pager = (mode == ViewMode.BROWSE) ? pendingBrowsePager
                        : searchPager;
                addOrders(orders, cache, pager);
                // Set even when the response carried no orders, in which case allSelected and page
                // stay as they were.
                cache.filterActive = orderResponse.hasMoreOrders();
            }
        }
    }

    /**
     * Hands search results to the delete-files child process, creating it if needed, and moves to
     * status 10014, which isShowingSearchResults tests.
     */
    public void setSearchResults(List<Order> orders) {
        DeleteFilesProcess deleteFiles = deleteFilesProcess();
        if (deleteFiles != null) {
            deleteFiles.setOrders(orders);
        }
        setStatus(10014);
    }

    /**
     * Does the same for signed results, through the sign-files child process and status 10013.
     */
    public void setSignedSearchResults(List<Order> orders) {
        SignFilesProcess2 signProcess = signFilesProcess();
        if (signProcess != null) {
            signProcess.setOrders(orders);
        }
        setStatus(10013);
    }

    private void applySignedResponse(RetrieveSignedOrdersOperation orderResponse) {
        if (orderResponse != null) {
            ArrayList<Order> orders = orderResponse.getOrders();
            OrderListState cache = cacheFor(mode, SignStatus.Signed);
            // Search mode uses the same shared pager for signed and pending results.
            SortableList<Order> pager = (mode == ViewMode.BROWSE) ? signedBrowsePager
                    : searchPager;
            addOrders(orders, cache, pager);
            cache.filterActive = orderResponse.hasMoreOrders();
        }
    }

    /**
     * Only signable orders are stored, each with its component description applied, but page
     * advances by the full response size. For example, 20 returned with 3 unsignable adds 17
     * orders and 20 to page. An empty or null response changes nothing.
     */
    private void addOrders(ArrayList<Order> orders, OrderListState state,
                           SortableList<Order> pager) {
        if (state != null && orders != null && orders.size() > 0) {
            for (Order order : orders) {
                if (isSignable(order)) {
                    applyComponentDescription(order);
                    if (state.orders != null) {
                        state.orders.add(order);
                    }
                }
            }
            state.page = state.page + orders.size();
            // Marks the cache as loaded, so retrieveOrders skips it unless filterActive reports
            // more orders.
            state.allSelected = true;
            if (pager != null) {
                // The pager's selected option and direction flag are copied in, and then the cache
                // is re-sorted with them.
                state.sortOption = pager.getSelectedItem();
                state.descending = pager.isAscending();
            }
            deliverCallback(state);
        }
    }

    public void cancelRetrieve() {
        // Only a running load can be cancelled; otherwise status and work are left alone.
        if (getStatus() == 10010) {
            setStatus(IDLE_STATUS);
            cancel("RetrieveFiles");
        }
    }

    public void reloadPending() {
        // Refetches pending search results only after a completed load and while a search refresh
        // is due. Setting reloading to true makes the pending response complete the work without
        // chaining signed orders.
        if (getStatus() == 10011 && searchRefreshPending) {
            pendingSearchCache.reset();
            signedSearchCache.reset();
            mode = ViewMode.SEARCH;
            setStatus(10010);

            reloading = true;
            retrieveOrders(SignStatus.Pending);
        }
    }

    private void retrieveOrders(final SignStatus status) {
        // Sends one page request for the given status from the current mode's cache. The status is
        // recorded before the checks, so getCurrentPager follows it even when no request is sent.
        currentStatus = status;
        Tools.logWarning("SignaturesAndFilesProcess",
                "retrieve orders of type: " + ((status != null) ? status.name() : ""));
        OrderListState cache = cacheFor(mode, status);
        // A request goes out for a list not yet loaded, or for one the server said has more
        // orders; otherwise the RetrieveFiles work is cancelled below.
        boolean proceed = (status != null) && (!cache.allSelected || cache.filterActive);
        if (proceed) {
            Session session = getSession();
            if (session != null) {
                UserConfiguration configuration = session.getUserConfiguration();
                if (configuration != null) {
                    String idCompany = configuration.getCompanyId();
                    String idUser = configuration.getIdentification();
                    // page is the running count of orders received, used as the paging position
                    // for the next request.
                    int page = (cache != null) ? cache.page : 1;

                    String orderType = null;
                    Date dateIni = null;
                    Date dateEnd = null;
                    Double amountIni = null;
                    Double amountEnd = null;
                    String currencyCode = null;
                    // Filters apply only in search mode; browse requests send null amounts, order
                    // type and currency.
                    if (mode == ViewMode.SEARCH && searchFilter != null) {
                        // endDate below is the lower bound (sFechaDesde) and startDate the upper
                        // one (sFechaHasta), so the filter's end date goes to dateIni.
                        dateIni = searchFilter.getEndDate();
                        dateEnd = searchFilter.getInitialDate();
                        amountIni = searchFilter.getMinimumAmount();
                        amountEnd = searchFilter.getMaximumAmount();
                        InfoComponent component = searchFilter.getComponent();
                        orderType = (component != null) ? component.getOrderType() : null;
                        currencyCode = searchFilter.getCurrencyCode();
                    }

                    // Without filter dates, startDate is today and endDate is 30 days earlier.
                    // With only a filter end date D, endDate is D minus 30 days.
                    Date endDate = (dateEnd != null) ? dateEnd : Tools.addDays(
                            (dateIni != null) ? dateIni : new Date(), -30);
                    Date startDate = (dateIni != null) ? dateIni : new Date();
                    Boolean hostSign = configuration.getHostSignature();
                    // A null host-signature flag counts as false.
                    boolean hostSignature = hostSign != null ? hostSign : false;
                    // Stays empty unless host signature is on and a company was chosen; otherwise
                    // it takes the form id|clientCode|clientCodeR.
                    String subsidiary = "";
                    if (hostSignature && associatedCompany != null) {
                        subsidiary = associatedCompany.getId() + "|"
                                + associatedCompany.getClientCode()
                                + "|"
                                + associatedCompany.getClientCodeR();

                    }
					
					// The formatted bank code comes from the session, while bankCodeProd is the
					// plain decimal product code or an empty string.
					String formattedBankCode = session.getFormattedBankCode();
					
					Integer bankCode = configuration.getBankCodeProd();
					String bankCodeProd = (bankCode != null) ? String.valueOf(bankCode) : "";
                    boolean showingSecureFiles = NetCashApplication.isSecureMode();
                    // Secure mode replaces any filter order type with EC1 for this request.
                    String refactorOrderType = showingSecureFiles ? "EC1" : orderType;
                    
					// Pending and signed lists use different operations, and only the pending one
					// takes bankCodeProd.
					invokeOperation((status == SignStatus.Pending) ? new RetrieveOrdersOperation(
                            getToolBox(), idCompany, idUser, page, endDate, startDate, amountIni,
                            amountEnd, refactorOrderType, hostSignature, subsidiary, currencyCode, formattedBankCode, bankCodeProd)
                            : new RetrieveSignedOrdersOperation(getToolBox(), idCompany, idUser,
                            page, endDate, startDate, amountIni, amountEnd, refactorOrderType,
                            hostSignature, subsidiary, currencyCode, formattedBankCode));
                    
                    // Secure mode only applies to a single request
                    if (showingSecureFiles) {
                        NetCashApplication.setSecureMode(false);
                    }
                }
            }
        } else {
            // Covers a null status and a fully loaded list with no more orders.
            notifyWorkCancelled("RetrieveFiles");
        }
    }

    public void retrieveSignableIfNeeded() {
        int status = getStatus();
        boolean hostSignatureWithoutCompanies = isHostSignatureWithoutCompanies();
        // Status 10012 marks a company fetch in flight, so repeated calls do not send a second
        // request; workCompleted sets the status back to idle.
        if (status != 10012
                && hostSignatureWithoutCompanies) {
            setStatus(10012);
            retrieveAssociatedCompanies();
        }
    }

    @Override
    protected boolean processResponse(BaseNetcashJsonOperation operation,
                                      Runnable action, String processTag, boolean passToChildren) {
        boolean proceed = super.processResponse(operation, action, processTag, passToChildren);
        // Every handler in this class passes passToChildren false, so a failed response puts the
        // status back to what it was before the load.
        if (!proceed && !passToChildren) {
            revertToPreviousStatus();
        }

        return proceed;
    }

    @Override
    protected void onNotificationPosted(String notification, Object data) {
        // Each known operation is matched by notification name and by parser type.
        // resetCurrentOperation and processResponse run before any data is used, and other
        // notifications go to the superclass.
        if ("RetrieveSignableComponentsOperation".equals(notification)) {
            JsonResponseBase response = JsonParserResponse
                    .findHandler(data);
            if (response instanceof RetrieveSignableComponentsOperation) {
                RetrieveSignableComponentsOperation componentsOperation = (RetrieveSignableComponentsOperation) response;
                resetCurrentOperation(componentsOperation);
                boolean success = processResponse(componentsOperation, null, "RetrieveFiles", false);
                if (success) {
                    componentList = componentsOperation.getComponents();
                    if (componentList != null) {
                        // A catch-all entry labelled from order_type_all is inserted at index 0,
                        // ahead of the server's components.
                        componentList
                                .add(0,
                                        new InfoComponent(
                                                null,
                                                getString(R.string.order_type_all),
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                false));
                        // The map is rebuilt from scratch, keyed by each component's order type;
                        // on duplicate types the later component wins.
                        if (componentsByType == null) {
                            componentsByType = new HashMap<String, InfoComponent>();
                        } else {
                            componentsByType.clear();
                        }

                        for (InfoComponent component : componentList) {
                            String key = component.getOrderType();
                            componentsByType.put(key, component);
                        }

                        syncComponentDescriptions();
                    }
                    // Pending orders are requested even when the response held no component list.
                    retrieveOrders(SignStatus.Pending);
                }
            }
        } else if ("RetrieveOrdersOperation".equals(notification)) {
            JsonResponseBase response = JsonParserResponse
                    .findHandler(data);
            if (response instanceof RetrieveOrdersOperation) {
                RetrieveOrdersOperation orderOperation = (RetrieveOrdersOperation) response;
                resetCurrentOperation(orderOperation);
                boolean success = processResponse(orderOperation, null, "RetrieveFiles", false);
                if (success) {
                    applyPendingResponse(orderOperation);
                    // Low-level users browsing without a reload go on to the signed list, and the
                    // work then ends in finishRetrieveFiles instead of here.
                    boolean hasLowLevel = (this.mode == ViewMode.BROWSE) && !reloading
                            && isLoginWithLowLevel();
                    if (!hasLowLevel) {
                        notifyWorkCompleted("RetrieveFiles", null);
                    } else {
                        retrieveOrders(SignStatus.Signed);
                    }
                }
            }
        } else if ("RetrieveSignedOrdersOperation".equals(notification)) {
            JsonResponseBase response = JsonParserResponse
                    .findHandler(data);
            if (response instanceof RetrieveSignedOrdersOperation) {
                RetrieveSignedOrdersOperation orderOperation = (RetrieveSignedOrdersOperation) response;
                resetCurrentOperation(orderOperation);
                boolean success = processResponse(orderOperation, null, "RetrieveFiles", false);
                if (success) {
                    applySignedResponse(orderOperation);
                    // Ends the RetrieveFiles work after the signed list, the last step of a browse
                    // load.
                    finishRetrieveFiles();
                }
            }
        } else if ("RetrieveAssociatedCompaniesOperation".equals(notification)) {
            JsonResponseBase response = JsonParserResponse
                    .findHandler(data);
            if (response instanceof RetrieveAssociatedCompaniesOperation) {
                RetrieveAssociatedCompaniesOperation companiesOperation = (RetrieveAssociatedCompaniesOperation) response;
                resetCurrentOperation(companiesOperation);
                boolean success = processResponse(companiesOperation, null,
                        "RetrieveFAssociatedCompanies", false);
                if (success) {
                    // Stored as returned; a null list keeps isHostSignatureWithoutCompanies true.
                    companies = companiesOperation.getCompanies();
                    notifyWorkCompleted("RetrieveFAssociatedCompanies", null);
                }
            }
        } else {
            super.onNotificationPosted(notification, data);
        }
    }

    /**
     * Switches to search, drops both search caches and starts the RetrieveFiles work; a null
     * filter completes at once without any request.
     */
    public void startSearch(SearchFilter filter) {
        clearSearchFilter();
        searchRefreshPending = true;
        mode = ViewMode.SEARCH;
        searchFilter = filter;
        pendingSearchCache.reset();
        signedSearchCache.reset();
        OrderListState cache = cacheFor(mode, selectedStatus);
        if (cache != null) {
            cache.reset();
        }
        setStatus(10010);
        startWork("RetrieveFiles", null);
        boolean hasFilter = (filter != null);
        if (hasFilter) {
            retrieveSearch();
        } else {
            // With a listener attached, workCompleted then marks the search as current and sets
            // status 10011.
            notifyWorkCompleted("RetrieveFiles", null);
        }
    }

    /**
     * Searches fetch only selectedStatus, and when it is null retrieveOrders cancels the work.
     * Setting reloading to true stops a pending response from chaining.
     */
    public void retrieveSearch() {
        reloading = true;
        setStatus(10010);
        startWork("RetrieveFiles", null);
        retrieveOrders(selectedStatus);
    }

    private GlobalPositionProcess globalPositionProcess() {
        return (GlobalPositionProcess) getProcess("GlobalPositionProcess");
    }

    /**
     * Each child accessor returns the existing child by tag, or creates one and starts it with
     * this process's tool box.
     */
    public SignFilesProcess2 signFilesProcess() {
        SignFilesProcess2 signFiles = (SignFilesProcess2) getChildProcess("SignFilesProcess");
        if (signFiles == null) {
            signFiles = (SignFilesProcess2) createChildProcess(SignFilesProcess2.class,
                    "SignFilesProcess");
            if (signFiles != null) {
                signFiles.start(getToolBox());
            }
        }
        return signFiles;
    }

    public DeleteFilesProcess deleteFilesProcess() {
        DeleteFilesProcess deleteFiles = (DeleteFilesProcess) getChildProcess("DeleteFilesProcess");
        if (deleteFiles == null) {
            deleteFiles = (DeleteFilesProcess) createChildProcess(DeleteFilesProcess.class,
                    "DeleteFilesProcess");
            if (deleteFiles != null) {
                deleteFiles.start(getToolBox());
            }
        }
        return deleteFiles;
    }

    public OrderSearchProcess orderSearchProcess() {
        OrderSearchProcess orderSearch = (OrderSearchProcess) getChildProcess("OrderSearchProcess");
        if (orderSearch == null) {
            orderSearch = (OrderSearchProcess) createChildProcess(OrderSearchProcess.class,
                    "OrderSearchProcess");
            if (orderSearch != null) {
                orderSearch.start(getToolBox());
            }
        }
        return orderSearch;
    }

    @Override
    protected void workCompleted(String notification, Object data) {
        // Status and refresh flags change only when a SignaturesAndFilesListener is attached;
        // without one, the completion has no effect here.
        SignaturesAndFilesListener signaturesListener = getListener();

        if (signaturesListener != null && notification != null) {
            // Clears the refresh flag of the mode that just loaded, so the next startBrowse or
            // reloadPending skips the request.
            if ("RetrieveFiles".equals(notification)) {
                if (mode == ViewMode.SEARCH) {
                    searchRefreshPending = false;
                } else {
                    browseRefreshPending = false;
                }
                // 10011 is the settled state that reloadPending, isCancelled and
                // isSearchCancelledState test.
                setStatus(10011);

                signaturesListener.onOrdersUpdated();
            } else if ("RetrieveFAssociatedCompanies".equals(notification)) {
                // Company loading ends at idle, which releases the 10012 guard in
                // retrieveSignableIfNeeded.
                setStatus(IDLE_STATUS);
                signaturesListener.onCompaniesUpdated();
            }
        }
    }

    @Override
    public int getProcessResource() {
        return 0;
    }

    /**
     * Gives the order-search child the pending browse orders and the components map, then searches
     * for the contract. With no session or configuration nothing is sent, and the listener is
     * never attached or called.
     */
    public void requestPendingOrder(
            final PendingOrderListener pendingOrderListener, final String contractId) {
        OrderSearchProcess orderSearchProcess = orderSearchProcess();
        Session session = getSession();
        boolean proceed = session != null && orderSearchProcess != null;
        if (proceed) {
            UserConfiguration userConfiguration = session.getUserConfiguration();
            proceed = userConfiguration != null;
            if (proceed) {
                String companyId = userConfiguration.getCompanyId();
                String userId = userConfiguration.getIdentification();
                OrderListState cache = cacheFor(ViewMode.BROWSE, SignStatus.Pending);
                if (cache != null) {
                    orderSearchProcess.setSearchData(cache.orders, companyId, userId,
                            componentsByType);
                }
                orderSearchProcess.attachOrderSearchListener(pendingOrderListener);
                orderSearchProcess.searchPendingOrder(contractId);
            }
        }
    }

    public synchronized void attachListener(SignaturesAndFilesListener listener) {
        super.attachToListener(listener);
    }

    public void clearSearchFilter() {
        this.searchFilter = null;
    }

    public InfoComponent getSelectedComponent() {
        return this.selectedComponent;
    }

    /**
     * A component without an order type is stored as null, so callers see null rather than a
     * component with no type.
     */
    public void setSelectedComponent(InfoComponent selectedComponent) {
        boolean proceed = selectedComponent != null
                && selectedComponent.getOrderType() != null;
        if (proceed) {
            this.selectedComponent = selectedComponent;
        } else {
            this.selectedComponent = null;
        }
    }

    @Override
    public void onSelectionChanged(boolean property, boolean ascending,
                                   SortableList.SortOption<Order> previous, SortableList.SortOption<Order> selected) {
        // A sort change re-sorts the current cache with the new option and direction before the
        // listener is told.
        setCallback(selected, ascending);
        SignaturesAndFilesListener listener = getListener();
        if (listener != null) {
            listener.onOrdersUpdated();
        }
    }

    private SignaturesAndFilesListener getListener() {
        // Returns null when the attached listener is some other ProcessListener, which silences
        // the callbacks above.
        return (listener instanceof SignaturesAndFilesListener) ? (SignaturesAndFilesListener) listener
                : null;
    }

    /**
     * True at 10011, which is also the status after a successful load.
     */
    public boolean isCancelled() {
        int currentStatus = getStatus();
        boolean proceed = currentStatus == 10011;
        return proceed;
    }

    @Override
    public void start(AppComponents toolBox) {
        super.start(toolBox);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Does nothing when no cache matches the current mode and selected status.
     */
    private void setCallback(SortableList.SortOption<Order> option, boolean ascending) {
        OrderListState state = currentCache();

        if (state != null) {
            state.sortOption = option;
            state.descending = ascending;
            deliverCallback(state);
        }
    }

    private void deliverCallback(OrderListState state) {
        // Sorts the cache's list in place; a cache with no sort option keeps the order in which
        // responses added the orders.
        if (state != null && state.sortOption != null) {
            state.sortOption.sortItems(state.descending, state.orders);
        }
    }

    public boolean isShowingSearchResults() {
        return getStatus() == 10014;
    }

    public boolean isSearchCancelledState() {
        return (this.mode == ViewMode.SEARCH)
                && (getStatus() == 10011);
    }

    /**
     * Resets all four caches and both refresh flags and sets status 10011; resetBrowse has the
     * same effect.
     */
    public void resetSearch() {
        pendingBrowseCache.reset();
        pendingSearchCache.reset();
        signedSearchCache.reset();
        signedBrowseCache.reset();
        searchRefreshPending = true;
        browseRefreshPending = true;
        setStatus(10011);
    }

    public void resetBrowse() {
        pendingBrowseCache.reset();
        pendingSearchCache.reset();
        signedBrowseCache.reset();
        signedSearchCache.reset();
        searchRefreshPending = true;
        browseRefreshPending = true;
        setStatus(10011);
    }

    /**
     * Unlike the reset methods, it leaves the status alone and also drops the filter and company
     * list; components and currencies are kept.
     */
    public void clearAll() {
        searchFilter = null;
        pendingBrowseCache.reset();
        pendingSearchCache.reset();
        signedBrowseCache.reset();
        signedSearchCache.reset();
        companies = null;
        searchRefreshPending = true;
        browseRefreshPending = true;
    }

    /**
     * Resets only the cache for the current mode and selectedStatus; when either is unset, nothing
     * happens.
     */
    public void clearCurrentCache() {
        if (mode == ViewMode.BROWSE) {
            if (selectedStatus == SignStatus.Pending) {
                pendingBrowseCache.reset();
            } else if (selectedStatus == SignStatus.Signed) {
                signedBrowseCache.reset();
            }
        } else if (mode == ViewMode.SEARCH) {
            if (selectedStatus == SignStatus.Pending) {
                pendingSearchCache.reset();
            } else if (selectedStatus == SignStatus.Signed) {
                signedSearchCache.reset();
            }
        }
    }

    /**
     * Choose the status before startSearch, retrieveSearch or clearCurrentCache; loads never
     * change it.
     */
    public void setBaseStatus(SignStatus status) {
        this.selectedStatus = status;
    }

    /**
     * Null until startBrowse, startSearch or reloadPending sets it.
     */
    private ViewMode mode;

    public void setCancelledStatus() {
        setStatus(10011);
    }

    /**
     * Chosen company for host-signature requests; it takes effect on the next retrieveOrders call.
     */
    public void setAssociatedCompany(AssociatedCompany company) {
        associatedCompany = company;
    }
}
