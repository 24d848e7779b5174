/*
 * Provides the shared list logic for the signature screens. An adapter mixes Order rows with
 * Integer marker rows (header, loading, empty) and bullet-list search headers, and the class adds
 * paging, selection and contextual actions backed by SignaturesAndFilesProcess. rebuildAdapter
 * turns the process's current orders into adapter rows, and refreshList pairs that with a
 * contextual-bar refresh. A pull-down sets isPullingDown, shows a loading row and requests the
 * next page; onOrdersUpdated, processError and workCancelled clear the flag. Subclasses supply
 * getSignatureStatus(), which decides the empty-list text.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.BulletListItem;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.netcashar.commons.ui.components.items.OrderItem;
import com.rensatec.netcashar.commons.ui.components.items.RefreshItem;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignableComponentProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesListener;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SignaturesListBaseFragment extends SignaturesAndFilesBaseFragment implements
        SignaturesAndFilesListener, View.OnClickListener {

    /**
     * Marker rows stored in the adapter. createView compares them by identity, so rows must be
     * added using these same constants.
     */
    private static final Integer headerItemType = 1;
    protected static final Integer loadingItemType = 2;
    protected static final Integer emptyItemType = 3;

    /**
     * Chooses a row view by item type and reuses the recycled view only when it is already of the
     * matching kind; otherwise it creates a new one.
     */
    class SignaturesAdapter extends VectorBaseAdapter implements OrderItem.OrderItemListener {

        public SignaturesAdapter(final Context ctx) {
            super(ctx);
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

        @Override
        protected View createView(final int position, final Object item, View v, final ViewGroup parent) {

            if (item instanceof Order) {

                if (v == null || !OrderItem.isOrderItem(v)) {
                    v = OrderItem.create(SignaturesListBaseFragment.this.getContext(), parent);
                }

                final Order order = (Order) item;
                OrderItem.bindOrderClickable(v, dateFormat, formatter, order, this);

            } else if (item instanceof Integer) {

                if (item == headerItemType) {

                    if (v == null || !SortableItem.isSortable(v)) {
                        v = SortableItem.createView(SignaturesListBaseFragment.this.getContext(), parent);
                    }

                    SignaturesAndFilesProcess sigPrc = getSignaturesProcess();
                    // Passes the process's current pager to the sort header, or null when there is
                    // no process.
                    SortableItem.bindSortable(v, sigPrc != null ? sigPrc.getCurrentPager() : null);

                } else if (item == emptyItemType) {

                    // Default text, kept when there is no process or the status is neither Pending
                    // nor Signed.
                    String label = getString(R.string.no_pending_files_in_this_search);

                    SignaturesAndFilesProcess sigPrc = getSignaturesProcess();
                    if (sigPrc != null) {

                        SignableComponentProcess.SignStatus status = getSignatureStatus();

                        // Without the permission for the current tab, the text names the missing
                        // permission; otherwise it depends on whether a search is active.
                        if (status == SignableComponentProcess.SignStatus.Pending) {
                            if (!sigPrc.isLoginWithHighLevel()) {
                                label = getString(R.string.no_signing_orders_permission);
                            } else {
                                if (sigPrc.isSearchMode()) {
                                    label = getString(R.string.no_files_in_this_search);
                                } else {
                                    label = getString(R.string.no_pending_files_in_this_search);
                                }
                            }
                        } else if (status == SignableComponentProcess.SignStatus.Signed) {
                            if (!sigPrc.isLoginWithLowLevel()) {
                                label = getString(R.string.no_tracking_orders_permission);
                            } else {
                                if (sigPrc.isSearchMode()) {
                                    label = getString(R.string.no_files_in_this_search);
                                } else {
                                    label = getString(R.string.no_tracking_files_in_this_search);
                                }
                            }
                        }
                    }

                    if (v == null || !EmptyItem.isEmptyItem(v)) {
                        v = EmptyItem.createEmptyItem(SignaturesListBaseFragment.this.getContext(), parent);
                    }

                    EmptyItem.bindEmptyLabel(v, label, R.drawable.ico_info_special);

                } else if (item == loadingItemType) {

                    // The loading row needs no binding.
                    if (v == null || !RefreshItem.isRefreshItem(v)) {
                        v = RefreshItem.createRefreshItem(SignaturesListBaseFragment.this.getContext(), parent);
                    }
                }

            } else if (item instanceof BulletListItem.BulletList) {

                if (v == null || !HeaderSearchItem.isHeaderSearchItem(v)) {
                    v = HeaderSearchItem.inflateHeaderSearchItem(SignaturesListBaseFragment.this.getContext(), parent);
                }

                HeaderSearchItem.bindHeaderSearch(v, (BulletListItem.BulletList) item, SignaturesListBaseFragment.this);
            }

            return v;
        }
    }

    protected PullDownListView pullDownListView;
    protected SignaturesAdapter adapter;
    /**
     * Prevents overlapping page requests. It is set on pull-down and cleared when orders arrive,
     * an error is reported or work is cancelled. rebuildAdapter reads it to decide whether to add
     * the loading row.
     */
    protected AtomicBoolean isPullingDown = new AtomicBoolean(false);

    /**
     * Kept in step with the list view's setNotifyPullDowns. It is set from hasMoreOrders() after
     * each update and forced to false while the list is empty.
     */
    protected boolean notifyPullDowns = false;
    private int savedScrollPosition;
    private int defaultScrollPosition;

    /**
     * Bound to the looper of the thread that constructs the fragment; onPullDown uses it to
     * schedule the loading-row rebuild.
     */
    private Handler handler = new Handler();

    /**
     * Returns true as soon as any order's file status code equals "EJ"; an empty list returns
     * false. Every order must have a file status, since getFileStatus() is dereferenced.
     */
    private boolean hasOrderWithPendingFileStatus(ArrayList<Order> orders) {
        for (Order o : orders) {

            String statusCode = o.getFileStatus().getStatusCode();
            if (statusCode.equals("EJ")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sign and delete check the token first: an empty serial number, then any non-null status
     * other than 1, stops with a warning. Next the sign mode is read from the session's user
     * configuration. A missing toolbox or configuration leaves UNKNOWN, and UNKNOWN or PENDING
     * shows the no-sign-mode warning. Signing passes the selected orders through
     * setSignedSearchResults with request code 1; delete uses setSearchResults with code 2.
     */
    @Override
    public void onOptionSelected(final ContextualOptionsDialogFragment sender, final ContextualOption option) {

        final SignaturesAndFilesProcess process = getSignaturesProcess();

        if (option.getCategory() == R.id.quieroDelete || option.getCategory() == R.id.quieroOperatives) {
            AppComponents tbx = getToolbox();
            UserConfiguration.SignMod signMod = UserConfiguration.SignMod.UNKNOWN;
            if (tbx != null) {
                UserConfiguration configuration = tbx.getSession().getUserConfiguration();
                if (configuration != null) {
                    signMod = configuration.getSignMod();
                }
            }

            if (process != null && TextUtils.isEmpty(process.getTokenSerialNumber())) {
                showWarningMessage(null, getString(R.string.no_token_message));
            } else if (process != null && process.getTokenStatus() != null
                    && process.getTokenStatus().intValue() != 1) {
                showWarningMessage(null,
                        getString(R.string.token_pending_activation_message,
                                getString(process.getTokenStatusTextResource())));
            } else if (signMod != UserConfiguration.SignMod.UNKNOWN && signMod != UserConfiguration.SignMod.PENDING) {

                ArrayList<Order> selected = getSelectedOrders();

                if (process != null) {

                    if (option.getCategory() == R.id.quieroOperatives) {
                        process.setSignedSearchResults(selected);
                        startActivityForResult(SignFilesActivity.class, 1);
                    } else if (option.getCategory() == R.id.quieroDelete) {
                        process.setSearchResults(selected);
                        startActivityForResult(SignFilesActivity.class, 2);
                    }
                }
            } else {
                showWarningMessage(null, getString(R.string.signatures_and_files_no_sign_mod_message));
            }
        } else if (option.getCategory() == R.id.quieroSearch) {

            // The dialog reports back to this fragment with request code 0, which the subclass's
            // onActivityResult handles.
            OrdersSearchFragment searchFragment = OrdersSearchFragment.newInstance();
            searchFragment.setTargetFragment(this, 0);

            searchFragment.show(getFragmentManager(), searchFragment.getTag());
        }
    }

    @Override
    public void onOrdersUpdated() {

        hideLoading();
        isPullingDown.set(false);
        SignaturesAndFilesProcess process =
                getSignaturesProcess();

        refreshList();

        if (process != null && process.hasMoreOrders()) {
            notifyPullDowns = true;
            pullDownListView.setNotifyPullDowns(true);
        } else {
            notifyPullDowns = false;
            pullDownListView.setNotifyPullDowns(false);
        }
    }

    /**
     * Returns null when there is no process or no current orders, and an empty list when orders
     * exist but none is selected, so callers must check for null.
     */
    protected ArrayList<Order> getSelectedOrders() {

        ArrayList<Order> orders = null;
        final SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process != null) {
            ArrayList<Order> transactions = process.getCurrentOrders();
            if (transactions != null && transactions.size() > 0) {

                orders = new ArrayList<Order>();
                for (Order order : transactions) {
                    if (order.isSelected()) {
                        orders.add(order);
                    }
                }
            }
        }
        return orders;
    }

    /**
     * Maps a list position to an order by subtracting one for the header row: position 1 gives the
     * first order. Returns a one-element list, or null when there is no process or no orders. A
     * position past the last order makes ArrayList.get throw.
     */
    protected ArrayList<Order> getOrdersAt(int position) {

        ArrayList<Order> orders = null;
        final SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process != null) {
            ArrayList<Order> transactions = process.getCurrentOrders();
            if (transactions != null && transactions.size() > 0) {
                orders = new ArrayList<Order>();
                orders.add(transactions.get(position - 1));// -1 if there is a
                // header item
            }
        }
        return orders;
    }

    /**
     * Hook called after the adapter is cleared and before rows are added; empty by default.
     */
    protected void onBeforeRebuild() {
    }

    /**
     * With orders, the rows become the header, each order and, during a pull-down, a loading row;
     * two orders mid-pull give header, order, order, loading. With no orders, only the empty
     * marker is added and pull-downs are turned off. Without a process, the adapter is left
     * unchanged. Passing false skips notifyDataSetChanged.
     */
    protected void rebuildAdapter(boolean rebuild) {

        final SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process != null) {
            ArrayList<Order> transactions = process.getCurrentOrders();
            adapter.clear();

            onBeforeRebuild();

            if (transactions != null && transactions.size() > 0) {
                adapter.add(headerItemType);
                adapter.addAll(transactions);
                boolean pullingDown = isPullingDown.get();
                Tools.logWarning("SignaturesListBaseFragment", "reconstructAdapter isPullingDown: " + pullingDown);
                if (pullingDown) {
                    adapter.add(loadingItemType);
                }

            } else {
                notifyPullDowns = false;
                adapter.add(emptyItemType);
            }
        }
        if (rebuild) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void refreshList() {
        rebuildAdapter(true);
        refreshContextualBar();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with a header row so the list has content before the first rebuild.
        adapter = new SignaturesAdapter(getHostActivity());
        adapter.add(headerItemType);
    }

    @Override
    public void onStop() {
        // Stops process callbacks when the fragment stops; the subclass's onResume attaches again.
        final BaseProcess process = getSignaturesProcess();
        if (process != null) {
            process.detachFromListener(this);
        }
        super.onStop();
    }

    @Override
    public void processError(final BaseProcess sender, final int errorCode, final String errorMessage) {
        hideLoading();
        isPullingDown.set(false);
        showWarningMessage(null, errorMessage);
    }

    @Override
    public void initializeFragment() {

        // Cancels any retrieval still running when the fragment is initialised.
        final SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process != null && process.isDoingWork()) {
            process.cancelRetrieve();
        }
    }

    protected abstract SignableComponentProcess.SignStatus getSignatureStatus();

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pullDownListView = (PullDownListView) view.findViewById(R.id.fileListView);
        pullDownListView.setAdapter(adapter);

        // A non-selectable spacer footer as wide as the list (-1 is MATCH_PARENT) and
        // collapsed_view tall.
        View v = new View(this.getContext());
        v.setLayoutParams(new AbsListView.LayoutParams(-1, getResources()
                .getDimensionPixelSize(R.dimen.collapsed_view)));

        pullDownListView.addFooterView(v, null, false);

        pullDownListView.setNotifyPullDowns(this.notifyPullDowns);
        pullDownListView.setAdapter(adapter);

        // Ignored while a page is already loading or when the process has no more orders. The
        // rebuild is posted to the front of the handler queue so the loading row is shown, and
        // retrieveSearch asks for the next page, which ends in onOrdersUpdated.
        pullDownListView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {

            @Override
            public void onPullDown() {
                final SignaturesAndFilesProcess process = getSignaturesProcess();
                if (process != null && !isPullingDown.get() && process.hasMoreOrders()) {
                    isPullingDown.set(true);
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            rebuildAdapter(true);
                        }
                    });
                    process.retrieveSearch();
                }
            }
        });

        pullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {

                final SignaturesAndFilesProcess process = getSignaturesProcess();
                if (process != null && process.isCancelled()) {

                    // The position is reduced here and again inside getOrdersAt, so tapping
                    // position 2 yields the first order. Orders with file status "EJ" are not
                    // opened.
                    ArrayList<Order> orders = getOrdersAt(position - 1);// -1
                    // if
                    // there
                    // is
                    // a
                    // header
                    // item
                    if (orders != null && !hasOrderWithPendingFileStatus(orders)) {

                        refreshList();

                        registerListener(TrackingEventMap.TrackingEvent.Signatures_Request);
                        // Saves the current scroll position before opening the signing screen
                        // under request code 1.
                        savedScrollPosition = pullDownListView.getFirstVisiblePosition();
                        pullDownListView.setSelection(defaultScrollPosition);

                        process.setSignedSearchResults(orders);
                        startActivityForResult(SignFilesActivity.class, 1);

                        notifyPullDowns = process.hasMoreOrders();
                        pullDownListView.setNotifyPullDowns(notifyPullDowns);
                    }
                }
            }
        });
    }

    @Override
    public void workCancelled(final BaseProcess sender) {
        hideLoading();
        isPullingDown.set(false);
    }

}
