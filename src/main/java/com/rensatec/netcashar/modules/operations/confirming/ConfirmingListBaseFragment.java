/*
 * Base for paged list screens of confirming advances. Its adapter holds ConfirmingAdvance items
 * plus Integer markers for the header, loading and empty rows, and reconstructAdapter rebuilds
 * them from the process's anticipations. A pull-down sets isPullingDown, rebuilds the list so the
 * loading row appears and requests the next page. onAnticipationsLoaded, processError and
 * workCancelled clear that flag and rebuild. Selecting advances feeds a contextual request option;
 * choosing it requests their detail, and onDetailLoaded then opens the summary screen.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.BulletListItem;
import com.rensatec.netcashar.commons.ui.components.items.ConfirmingItem;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.netcashar.commons.ui.components.items.RefreshItem;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingProcessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ConfirmingListBaseFragment extends ConfirmingBaseFragment
    implements ConfirmingProcessListener, View.OnClickListener {

    /**
     * These markers stand for non-data rows. createView tells them apart from advances by type,
     * then by which constant object was added.
     */
    private static final Integer HEADER_ITEM = 1;
    protected static final Integer LOADING_ITEM = 2;
    protected static final Integer EMPTY_ITEM = 3;

    protected PullDownListView listView;
    protected ConfirmingListAdapter adapter;

    /**
     * Set from an accepted pull-down until the page arrives, fails or is cancelled. While it is
     * set, another pull-down is ignored and reconstructAdapter appends the loading row.
     */
    protected AtomicBoolean isPullingDown = new AtomicBoolean(false);

    // Whether the list notifies pull downs to load more pages
    protected boolean pullDownEnabled = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * is used to post the pull-down rebuild.
     */
    private Handler uiHandler = new Handler();

    /**
     * Turns each adapter item into a reused or newly created row view. It also receives selection
     * changes from the advance rows.
     */
    class ConfirmingListAdapter extends VectorBaseAdapter implements ConfirmingItem.AdvanceItemListener {
        public ConfirmingListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(int position, Object item, View currentView, ViewGroup parent) {
            View newView = currentView;

            // Each branch reuses currentView only when it is already the matching kind of row;
            // otherwise it creates a new one.
            if (item instanceof ConfirmingAdvance) {
                // Use the recycled view if possible
                if (currentView != null && ConfirmingItem.isConfirmingItem(currentView)) {
                    newView = currentView;
                } else {
                    newView = ConfirmingItem.create(ConfirmingListBaseFragment.this.getContext(), parent);
                }

                // Bind the model to the view
                ConfirmingAdvance advance = (ConfirmingAdvance)item;
                ConfirmingItem.bind(newView, dateFormat, formatter, advance, this);
            } else if (item instanceof Integer) {
                // The markers are matched by reference against the same constant objects that
                // onCreate and reconstructAdapter add.
                if (item == HEADER_ITEM) {
                    // Use the recycled view if possible
                    if (currentView != null && SortableItem.isSortable(currentView)) {
                        newView = currentView;
                    } else {
                        newView = SortableItem.createView(ConfirmingListBaseFragment.this.getContext(), parent);
                    }

                    // Bind the model to the view
                    ConfirmingAnticipationProcess process = getConfirmingProcess();
                    // The sortable header is bound to the process's current list, or to null when
                    // there is no process.
                    SortableItem.bindSortable(newView, process != null ? process.currentList() : null);
                } else if (item == EMPTY_ITEM) {
                    // Use current view if possible
                    if (currentView != null && EmptyItem.isEmptyItem(currentView)) {
                        newView = currentView;
                    } else {
                        newView = EmptyItem.createEmptyItem(ConfirmingListBaseFragment.this.getContext(), parent);
                    }

                    // Bind empty label
                    EmptyItem.bindEmptyLabel(newView, getString(R.string.no_confirming_in_this_search), R.drawable.ico_info_special);
                } else if (item == LOADING_ITEM) {
                    // Use current view if possible
                    if (currentView != null && RefreshItem.isRefreshItem(currentView)) {
                        newView = currentView;
                    } else {
                        // The loading row needs no data, so it is only created or reused, never
                        // bound.
                        newView = RefreshItem.createRefreshItem(ConfirmingListBaseFragment.this.getContext(), parent);
                    }
                }
            } else if (item instanceof BulletListItem.BulletList) {
                // Use the recycled view if possible
                if (currentView != null && HeaderSearchItem.isHeaderSearchItem(currentView)) {
                    newView = currentView;
                } else {
                    newView = HeaderSearchItem.inflateHeaderSearchItem(ConfirmingListBaseFragment.this.getContext(), parent);
                }

                // Bind view
                BulletListItem.BulletList data = (BulletListItem.BulletList)item;
                // Bullet list items become header search rows, with this fragment passed as their
                // listener.
                HeaderSearchItem.bindHeaderSearch(newView, data, ConfirmingListBaseFragment.this);
            }

            // An item of any other kind gets currentView back unchanged, which may be null.
            return newView;
        }

        /**
         * Compares every selected advance with the first one's currency. The first mismatch is
         * deselected, the list is redrawn, a warning is shown and the scan stops, so one advance
         * is dropped per change. For example, a selection of EUR, EUR, USD loses the USD advance.
         * The contextual bar is refreshed in every case, so the count in the option label stays
         * current.
         */
        @Override
        public void onSelectionChanged() {
            ConfirmingAnticipationProcess process = getConfirmingProcess();
            if (process != null) {
                ArrayList<ConfirmingAdvance> selectedAnticipations = process.getSelectedAnticipations();

                // Make sure that all selected items have the same currency
                if (selectedAnticipations != null && selectedAnticipations.size() > 0) {
                    ConfirmingAdvance firstAdvance = selectedAnticipations.get(0);
                    String currency = firstAdvance.getCurrency();

                    for (ConfirmingAdvance advance: selectedAnticipations) {
                        if (advance != null && !advance.getCurrency().equals(currency)) {
                            advance.setSelected(false);
                            notifyDataSetChanged();
                            showWarningMessage(null, getString(R.string.different_currencies_selected_error_message));
                            break;
                        }
                    }
                }
            }

            refreshContextualBar();
        }

        @Override
        public void clear() {
            super.clear();
        }

        @Override
        protected void removeAll() {
            super.removeAll();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    public ConfirmingListBaseFragment() {
        // Empty constructor
    }

    /**
     * Completes the request option's detail call, and opens the summary screen with request code
     * 1.
     */
    @Override
    public void onDetailLoaded() {
        hideLoading();
        startActivityForResult(ConfirmingAdvancesSummaryActivity.class, 1);
    }

    /**
     * Only the request option reacts. Loading is shown until the detail arrives in onDetailLoaded
     * or the call fails.
     */
    @Override
    public void onOptionSelected(ContextualOptionsDialogFragment dialog, ContextualOption option) {
        // Get the process
        ConfirmingAnticipationProcess process = getConfirmingProcess();

        int category = option.getCategory();
        if (category == R.id.quieroOperatives && process != null) {
            showLoading();
            process.requestAnticipationDetail();
        }
    }

    /**
     * Filters the process's selection by isSelected, since onSelectionChanged can clear the flag
     * on an entry. For example, three entries with one deselected yield two. Returns null when
     * there is no process or the selection is null or empty, so callers treat null as zero.
     */
    protected ArrayList<ConfirmingAdvance> getSelectedAdvances() {
        ConfirmingAnticipationProcess process = getConfirmingProcess();
        if (process != null) {
            ArrayList<ConfirmingAdvance> model = process.getSelectedAnticipations();

            if (model != null && model.size() > 0) {
                ArrayList<ConfirmingAdvance> selectedItems = new ArrayList<>();

                for (ConfirmingAdvance advance: model) {
                    if (advance.isSelected()) {
                        selectedItems.add(advance);
                    }
                }

                return selectedItems;
            }
        }

        return null;
    }

    /**
     * Returns no options while the adapter holds at most one item. That covers the header-only
     * adapter from onCreate and a list rebuilt with just the empty row. Otherwise the container is
     * returned even when it holds no option.
     */
    @Override
    public ContextualOptions createOptionsModel(Resources res) {
        if (adapter == null || adapter.getCount() <= 1) {
            return null;
        }

        // Create the options container
        ContextualOptions options = new ContextualOptions();

        // Create the "request" option if we have selected items
        ConfirmingAnticipationProcess process = getConfirmingProcess();
        if (process != null) {
            // Get the selected items count
            ArrayList<ConfirmingAdvance> model = getSelectedAdvances();
            int selectedCount = model != null ? model.size() : 0;

            // Create the option
            if (selectedCount > 0) {
                // For two selected advances the label ends in " (2)".
                String optionLabel = res.getString(R.string.request_confirming_advance) + " (" + selectedCount + ")";
                ContextualOption requestOption = options.addOption(R.id.quieroOperatives);
                requestOption.setIconResId(R.drawable.icn_t_iconlib_c02_w);
                requestOption.setOrder(1);
                requestOption.setLabel(optionLabel);
            }
        }

        return options;
    }

    /**
     * Clears the adapter, runs the subclass hook, and then adds the header, every advance and,
     * during a pull-down, the loading row. With no advances it adds only the empty row. Without a
     * process the adapter is left untouched. The list is notified only when force is true.
     */
    protected void reconstructAdapter(boolean force) {
        ConfirmingAnticipationProcess process = getConfirmingProcess();
        if (process != null) {
            ArrayList<ConfirmingAdvance> model = process.getAnticipations();

            adapter.clear();
            onBeforeAdapterRebuild();

            if (model != null && model.size() > 0) {
                adapter.add(HEADER_ITEM);
                adapter.addAll(model);

                // Check if we should add the "more data" item
                boolean isPulling = isPullingDown.get();
                Tools.logWarning("ConfirmingListBaseFragment", "reconstructAdapter isPullingDown: " + isPulling);
                if (isPulling) {
                    adapter.add(LOADING_ITEM);
                }
            } else {
                // If the list is empty, disable pull down
                pullDownEnabled = false;
                adapter.add(EMPTY_ITEM);
            }
        }

        if (force) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs right after the adapter is cleared, so anything a subclass adds here comes before the
     * standard rows.
     */
    protected void onBeforeAdapterRebuild() {
        // No-op
    }

    protected void refreshList() {
        reconstructAdapter(true);
        refreshContextualBar();
    }

    /**
     * The adapter starts with only the header marker, so the list has a row before the first load
     * arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the adapter
        adapter = new ConfirmingListAdapter(getHostActivity());
        adapter.add(HEADER_ITEM);
    }

    /**
     * The flag is cleared before refreshList so the rebuilt list drops the loading row. Pull-down
     * notifications are then switched on only while the process reports more pages.
     */
    @Override
    public void onAnticipationsLoaded() {
        hideLoading();
        isPullingDown.set(false);

        // Check if we still have more pages
        ConfirmingAnticipationProcess process = getConfirmingProcess();
        refreshList();
        if (process != null && process.hasMorePages()) {
            pullDownEnabled = true;
            listView.setNotifyPullDowns(true);
        } else {
            pullDownEnabled = false;
            listView.setNotifyPullDowns(false);
        }
    }

    @Override
    public void onClientsLoaded(ArrayList<ConfirmingClient> clients) {
        // No-op
    }

    @Override
    public void initializeFragment() {
        // Clears the session only while the process is doing work.
        ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
        if (confirmingProcess != null && confirmingProcess.isDoingWork()) {
            confirmingProcess.clearSession();
        }
    }

    @Override
    public void onProvidersLoaded() {
        // no-op
    }

    /**
     * getAndSet both clears the flag and reports whether a page load was in progress; only in that
     * case is the list rebuilt to remove the loading row.
     */
    @Override
    public void processError(BaseProcess process, int error, String errorMessage) {
        hideLoading();
        if (isPullingDown.getAndSet(false)) {
            reconstructAdapter(true);
        }
        showWarningMessage(null, errorMessage);
    }

    @Override
    public void onRequestProcessed(String signOrderId) {
        // no-op
    }

    @Override
    public void workCancelled(BaseProcess process) {
        hideLoading();
        // Same cleanup as processError, without any message.
        if (isPullingDown.getAndSet(false)) {
            reconstructAdapter(true);
        }
    }

    @Override
    public void onDisclaimersLoaded(List<Disclaimer> disclaimers) {
        // No-op
    }

    /**
     * Attaches the adapter, adds a spacer footer and wires the pull-down listener that drives
     * paging.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize list view
        listView = view.findViewById(R.id.confirmingListView);
        listView.setAdapter(adapter);

        // Add footer that fixes the last item position
        View footerView = new View(getContext());
        // The footer is as tall as the collapsed_view dimension and is added as non-selectable.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.collapsed_view));
        footerView.setLayoutParams(layoutParams);
        listView.addFooterView(footerView, null, false);

        // Configure pull down
        listView.setNotifyPullDowns(pullDownEnabled);

        // Set the adapter again after adding the footer
        listView.setAdapter(adapter);

        // Add pull down listener
        listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                // Ask the process for more pages
                ConfirmingAnticipationProcess process = getConfirmingProcess();
                // A pull-down is ignored without a process, during a page load, or when no pages
                // remain. Otherwise the flag is set first, so the rebuild posted ahead of other
                // queued messages includes the loading row, and then the next page is requested.
                if (process != null && !isPullingDown.get() && process.hasMorePages()) {
                    // Update the status
                    isPullingDown.set(true);

                    // Rebuild the adapter so that it shows the loading item
                    uiHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            reconstructAdapter(true);
                        }
                    });

                    // Get more data
                    process.requestAnticipations();
                }
            }
        });
    }
}
