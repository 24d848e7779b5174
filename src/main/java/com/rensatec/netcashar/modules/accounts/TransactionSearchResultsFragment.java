/*
 * Shows the movements found by an account search, which are held by the AccountDetailProcess
 * reached through the base fragment's global position process. On resume the fragment attaches
 * itself as listener and then shows the loading state, redraws the results already held, or starts
 * a retrieval. The process reports back through onTransactionsLoaded or processError, and both end
 * in showResults, which rebuilds the adapter's mixed row list. Pulling down the list fetches the
 * next page while isPullingDown is set. Tapping the search summary opens a dialog whose request
 * code 0 result restarts the search.
 */
package com.rensatec.netcashar.modules.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.inject.BindView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.BulletListItem;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.netcashar.commons.ui.components.items.RefreshItem;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem;
import com.rensatec.netcashar.commons.ui.components.items.TransactionItem;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailListener;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailProcess;
import com.rensatec.netcashar.util.MonthNameFormatter;
import com.rensatec.netcashar.util.SortableList;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.FilteringConcept;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment for showing the transaction search results.
 */
public class TransactionSearchResultsFragment extends AccountBaseFragment implements SortableList.SelectionListener<BankAccountMovement>, View.OnClickListener, AdapterView.OnItemClickListener, AccountDetailListener {

    /**
     * Format for the day.
     */
    private SimpleDateFormat dayFormat;

    /**
     * Passed with dayFormat to TransactionItem.bind for every movement row; both are built once
     * with the default locale in the constructor.
     */
    private MonthNameFormatter amountFormat;

    /**
     * Bound from the layout and only usable from onViewCreated on; showResults and
     * rebuildAdapter's callers reach it through process callbacks.
     */
    @BindView(R.id.listView)
    private PullDownListView movementList;

    /**
     * Created in onCreate, before onViewCreated hands it to the list; its rows mix a BulletList
     * summary, Integer marker constants and BankAccountMovement objects.
     */
    protected ResultsAdapter adapter;

    /**
     * Whether a pull-down load is in progress.
     */
    private AtomicBoolean isPullingDown;

    /**
     * Kept so that onViewCreated can reapply the last pull-down setting to a newly created list
     * view.
     */
    private boolean pullDownEnabled = false;

    /**
     * Marker rows; createView compares them by identity, so rows must be added using these exact
     * constants.
     */
    private static final Integer TYPE_HEADER = 125;

    private static final Integer TYPE_LOADING = 126;

    private static final Integer TYPE_EMPTY = 127;

    /**
     * Created in the constructor with the current thread's looper; used to queue the rebuild for a
     * pull-down.
     */
    private Handler handler;

    public static TransactionSearchResultsFragment newInstance() {
        return new TransactionSearchResultsFragment();
    }

    public TransactionSearchResultsFragment() {
        dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        amountFormat = new MonthNameFormatter(Locale.getDefault());
        isPullingDown = new AtomicBoolean(false);
        handler = new Handler();
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.search_results);
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    /**
     * Called after a load or an error. It ends any pull-down, turns pull-down notifications on
     * only while more pages exist, rebuilds the rows and updates the contextual bar. It does
     * nothing while no detail process exists.
     */
    private void showResults() {
        // Cleared before the rebuild so that rebuildAdapter no longer appends the loading row at
        // the end.
        isPullingDown.set(false);
        AccountDetailProcess process = getDetailProcess();
        if (process != null) {
            List<BankAccountMovement> list = process.getMovements();
            if (list != null && list.size() > 0) {
                // With movements shown and hasMorePages true, pulling down fetches the next page;
                // an empty list always turns pull-downs off.
                pullDownEnabled = process.hasMorePages();
                movementList.setNotifyPullDowns(pullDownEnabled);
            } else {
                pullDownEnabled = false;
                movementList.setNotifyPullDowns(pullDownEnabled);
            }
            rebuildAdapter(true);
            refreshContextualBar();
        }
    }

    @Override
    public void onTransactionsLoaded() {
        // The spinner is hidden first because showResults returns without any UI change when no
        // detail process exists.
        hideLoading();
        showResults();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the target set in onClick, so this runs when the search dialog is
        // confirmed; if retrieval is still running, rebuildAdapter returns early and the rows come
        // from the later showResults.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            AccountDetailProcess process = getDetailProcess();
            if (process != null) {
                process.attachListener(this);
                refreshProcess();
                rebuildAdapter(true);
            }
        }
    }

    @Override
    protected void onPendingResult(Object obj) {
        // obj is expected to be a position in the process's movement list; the movement's adapter
        // index is looked up because the summary and sort header rows come before it.
        AccountDetailProcess process = getDetailProcess();
        if (process != null) {
            rebuildAdapter(true);
            List<BankAccountMovement> list = process.getMovements();
            if (obj instanceof Integer && list != null && adapter != null && movementList != null) {
                int pos = (Integer) obj;
                if (pos >= 0 && pos < list.size()) {
                    BankAccountMovement movement = list.get(pos);
                    int index = adapter.indexOfItem(movement);
                    // On newer platforms the row is pinned to the top with a zero offset, while
                    // older ones only select it.
                    if (Build.VERSION.SDK_INT > 19) {
                        movementList.setSelectionFromTop(index, 0);
                    } else {
                        movementList.setSelection(index);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds rows in order: filter summary, sort header, movements, an optional loading row, or
     * an empty marker. While the process is working nothing is cleared, so the old rows stay. With
     * refresh false the caller must notify the adapter.
     */
    protected void rebuildAdapter(boolean refresh) {
        AccountDetailProcess process = getDetailProcess();
        if (process != null && !process.isDoingWork()) {
            adapter.clear();
            AccountDetailProcess.SearchFilter filter = process.getSearchFilter();
            if (filter != null && process.isLoaded()) {
                BulletListItem.BulletList filters = new BulletListItem.BulletList();
                String dateLabel = null;
                int pastDays = filter.getDays();
                // A day count of -1 means the filter uses explicit dates; 0 selects the last
                // processed date label, and any other count, for example 30, fills the past days
                // label with 30.
                if (pastDays != -1) {
                    if (pastDays == 0) {
                        dateLabel = getString(R.string.search_movements_date_last_processed_date);
                    } else {
                        dateLabel = getString(R.string.search_filter_past_days_label, pastDays);
                    }
                } else {
                    Date dateFrom = filter.getFromDate();
                    Date dateTo = filter.getToDate();
                    // Either bound may be missing; a missing one shows as "...", so only a from
                    // date gives "<from> - ...".
                    if (dateFrom != null || dateTo != null) {
                        String dateRange = null;
                        String from = dateFrom != null ? Tools.formatDate(filter.getFromDate()) : "...";
                        String to = dateTo != null ? Tools.formatDate(filter.getToDate()) : "...";
                        dateRange = Tools.concat(from, " - ");
                        dateRange = Tools.concat(dateRange, to);
                        dateLabel = dateRange;
                    }
                }

                String dateRange = null;
                Double minValue = filter.getMinAmount();
                Double maxValue = filter.getMaxAmount();
                String currency = filter.getKeyword();
                if (minValue != null || maxValue != null) {
                    String minStr = minValue != null ? Tools.formatWithSymbol(minValue, currency) : getString(R.string.ellipsis);
                    String maxStr = maxValue != null ? Tools.formatWithSymbol(maxValue, currency) : getString(R.string.ellipsis);
                    dateRange = Tools.concat(dateRange, minStr);
                    dateRange = Tools.concat(dateRange, " - ");
                    dateRange = Tools.concat(dateRange, maxStr);
                }

                String typeLabel = null;
                FilteringConcept filterType = filter.getConcept();
                if (filterType != null) {
                    typeLabel = filterType.getDescription();
                } else {
                    typeLabel = getString(R.string.filter_movement_type_all_types);
                }

                filters.setItems(dateLabel);

                // Added first, so the summary is always row 0 when present.
                adapter.add(filters);
            }

            List<BankAccountMovement> list = process.getMovements();
            boolean listFlag = process.isLoaded();
            // The sort header and movements are only added when at least one movement is held.
            if (list != null && list.size() > 0) {
                adapter.add(TYPE_HEADER);

                adapter.addAll(list);

                boolean value = isPullingDown.get();
                Tools.logWarning("com.rensatec.netcashar.modules.accounts.AccountTransactionSearchResultsFragment", "reconstructAdapter isPullingDown: " + value);
                // Set only by an accepted pull-down, so the loading row shows up during the
                // rebuild queued in onPullDown.
                if (value) {
                    adapter.add(TYPE_LOADING);
                }
            }

            // The empty marker needs a finished load, which keeps the "no movements" row away
            // before the first response.
            if (listFlag && (list == null || list.size() == 0)) {
                adapter.add(TYPE_EMPTY);
            }

            if (refresh) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The spinner is shown only if retrieveTransactions leaves the process still working once it
     * returns.
     */
    protected void refreshProcess() {
        AccountDetailProcess process = getDetailProcess();
        if (process != null) {
            process.retrieveTransactions();
            if (process.isDoingWork()) {
                showLoading();
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // init data adapter
        adapter = new ResultsAdapter(getContext());
    }

    /**
     * Same retrieval as refreshProcess but without the spinner; used for pull-downs, where the
     * loading row marks the work instead.
     */
    protected void resetProcess() {
        AccountDetailProcess process = getDetailProcess();
        if (process != null) {
            process.retrieveTransactions();
        }
    }

    @Override
    public void onDestroyView() {
        // detach listener
        BaseProcess process = getDetailProcess();
        // Detached before the view goes away so process callbacks do not reach showResults, which
        // touches the list view; onResume attaches again.
        if (process != null) {
            process.detachFromListener(this);
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Called from the search summary row, which gets this fragment as its click listener in
        // createView; the dialog opens only when a search filter exists.
        AccountDetailProcess process = getDetailProcess();
        if (process != null) {
            AccountDetailProcess.SearchFilter filter = process.getSearchFilter();
            if (filter != null) {
                AccountTransactionSearchDialogFragment dialog = AccountTransactionSearchDialogFragment.newInstance();
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), dialog.getTag());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions count summary, header and marker rows too, so only movement rows lead on; the
        // choice is stored on the process for the detail fragment to read.
        AccountDetailProcess process = getDetailProcess();
        if (process != null) {
            Object obj = adapter.getItem(i);
            if (obj instanceof BankAccountMovement) {
                BankAccountMovement movement = (BankAccountMovement) obj;
                process.setSelectedMovement(movement);
                AccountTransactionDetailFragment fragment = AccountTransactionDetailFragment.newInstance();
                navigateForward(fragment);
            }
        }
    }

    @Override
    public void processError(BaseProcess process, int errorCode, String errorMessage) {
        // showResults also ends any pull-down and redraws whatever results the process still holds
        // after the failure.
        hideLoading();
        showWarningMessage(null, errorMessage);
        showResults();
    }

    @Override
    public void workCancelled(BaseProcess process) {
        // Only the spinner is hidden; rows and pull-down state stay as they were.
        hideLoading();
    }

    @Override
    public void initializeFragment() {
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Working: keep the spinner. Empty results already held: redraw them without querying
        // again. Otherwise: start a fresh retrieval.
        AccountDetailProcess process = getDetailProcess();
        if (process != null) {
            process.attachListener(this);
            boolean empty = process.hasEmptySearchResults();
            if (process.isDoingWork()) {
                showLoading();
            } else if (empty) {
                isPullingDown.set(false);
                showResults();
            } else {
                showLoading();
                refreshProcess();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_account_transaction_search_results;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Adapter and listeners are wired before super.onViewCreated, and the saved pull-down
        // setting is reapplied to this list view.
        movementList.setAdapter(adapter);
        movementList.setOnItemClickListener(this);
        movementList.setNotifyPullDowns(pullDownEnabled);
        movementList.setOnPullDownListener(new PullDownListView.OnPullDownListener() {

            @Override
            public void onPullDown() {
                AccountDetailProcess process = getDetailProcess();
                // The flag blocks a second pull-down while one is running, and no request is made
                // once the last page is held.
                if (process != null && !isPullingDown.get() && process.hasMorePages()) {
                    isPullingDown.set(true);
                    // The rebuild is queued ahead of pending messages so the loading row is added
                    // on the next loop turn, before resetProcess is called.
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            rebuildAdapter(true);
                            resetProcess();
                        }
                    });
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onSelectionChanged(boolean ascending, boolean toggle, SortableList.SortOption<BankAccountMovement> option, SortableList.SortOption<BankAccountMovement> prev) {
        AccountDetailProcess process = getDetailProcess();
        // Acts only when the direction or the sort option changed, then redraws the rows in the
        // new order.
        if (process != null && (ascending != toggle || option != prev)) {
            process.setSortOrder(prev, toggle);

            rebuildAdapter(true);
        }
    }

    @Override
    public String getFragmentTag() {
        // The same string is used as the log tag in rebuildAdapter.
        return "com.rensatec.netcashar.modules.accounts.AccountTransactionSearchResultsFragment";
    }

    /**
     * Turns each row object into its view, reusing a recycled view only when it already has the
     * same kind of layout.
     */
    class ResultsAdapter extends VectorBaseAdapter {

        public ResultsAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(int figPosition, Object item, View view, ViewGroup viewGroup) {
            if (item instanceof BankAccountMovement) {
                // movement
                if (view == null || !TransactionItem.isTransactionItem(view)) {
                    view = TransactionItem.create(TransactionSearchResultsFragment.this.getContext(), viewGroup);
                }
                TransactionItem.bind(view, dayFormat, amountFormat, (BankAccountMovement) item);
            } else if (item instanceof Integer) {
                // Identity comparison works because rebuildAdapter adds these same constant
                // objects.
                if (item == TYPE_HEADER) {
                    if (view == null || !SortableItem.isSortable(view)) {
                        view = SortableItem.createView(TransactionSearchResultsFragment.this.getContext(), viewGroup);
                    }

                    AccountDetailProcess process = getDetailProcess();
                    if (process != null) {
                        // The header is bound to the process's active list, so sort changes made
                        // from it reach onSelectionChanged.
                        SortableItem.bindSortable(view, process.getActiveList());
                    }
                } else if (item == TYPE_LOADING) {
                    // loading more movements
                    if (view == null || !RefreshItem.isRefreshItem(view)) {
                        view = RefreshItem.createRefreshItem(TransactionSearchResultsFragment.this.getContext(), viewGroup);
                    }
                } else if (item == TYPE_EMPTY) {
                    // no movements
                    if (view == null || !EmptyItem.isEmptyItem(view)) {
                        view = EmptyItem.createEmptyItem(TransactionSearchResultsFragment.this.getContext(), viewGroup);
                    }
                    // Bound on every call, so a recycled empty view always gets the label and
                    // icon.
                    EmptyItem.bindEmptyLabel(view, TransactionSearchResultsFragment.this.getString(R.string.no_movements_in_this_search), R.drawable.ico_info_special);
                }
            } else if (item instanceof BulletListItem.BulletList) {
                if (view == null || !HeaderSearchItem.isHeaderSearchItem(view)) {
                    view = HeaderSearchItem.inflateHeaderSearchItem(TransactionSearchResultsFragment.this.getContext(), viewGroup);
                }
                // The fragment is passed as listener so that tapping the summary reaches onClick
                // and opens the search dialog.
                HeaderSearchItem.bindHeaderSearch(view, (BulletListItem.BulletList) item, TransactionSearchResultsFragment.this);
            }

            return view;
        }
    }

    /**
     * These AccountDetailListener callbacks need no action on this screen; only
     * onTransactionsLoaded and the error and cancel callbacks change it.
     */
    @Override
    public void onMovementDetailLoaded(BankAccountMovement movement) {

    }

    @Override
    public void onPdfDetailLoaded() {

    }

    @Override
    public void onConceptsLoaded() {

    }

}
