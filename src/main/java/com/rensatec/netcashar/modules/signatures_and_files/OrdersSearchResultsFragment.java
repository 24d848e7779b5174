/*
 * Lists the results of an order search held by the shared signatures-and-files process, headed by
 * a bullet summary of the active filter, and offers sign and delete actions for the orders the
 * user has selected. Tapping the view reopens the search dialog with this fragment as target and
 * request code 0, and its OK result is handled in onActivityResult by showing loading or
 * refreshing, depending on the process state. On resume the fragment registers as the process
 * listener, reloads pending results and refreshes the contextual bar, whose two options exist only
 * while at least one order is selected.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.items.BulletListItem;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.InfoComponent;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignableComponentProcess.SignStatus;
import com.rensatec.netcashar.modules.signatures_and_files.OrdersSearchFragment.SearchFilter;

import java.util.ArrayList;
import java.util.List;

public class OrdersSearchResultsFragment extends SignaturesListBaseFragment implements View.OnClickListener {

    /**
     * Creates a new instance of this fragment.
     *
     * @return Fragment.
     */
    public static OrdersSearchResultsFragment newInstance() {
        return new OrdersSearchResultsFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_orders_search_results;
    }

    @Override
    public boolean canNavigateBack() {

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process == null) {
            return false;
        }

        // Back navigation is reported as allowed only while at least one order is selected; with
        // no process, or a null or empty selection, it returns false.
        ArrayList<Order> list = getSelectedOrders();
        int count = list != null ? list.size() : 0;
        return count > 0;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.search_results);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected void onBeforeRebuild() {

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process == null) {
            return;
        }

        SearchFilter filter = process.getSearchFilter();
        if (filter == null) {
            return;
        }

        // The summary gets three lines in this order: the date range, the amount range or just the
        // currency, and the order type.
        BulletListItem.BulletList bulletList = new BulletListItem.BulletList();
        String dateText = Tools.formatDate(filter.getInitialDate());
        dateText = Tools.concat(dateText, " - ");
        dateText = Tools.concat(dateText, Tools.formatDate(filter.getEndDate()));

        Double min = filter.getMinimumAmount();
        Double max = filter.getMaximumAmount();
        String currency = filter.getCurrencyCode();
        if (currency == null) {
            currency = "";
        }

        String amountText = null;
        // Either bound alone is enough to build a range, with the ellipsis string standing in for
        // the missing one; for example minimum 100, no maximum and currency "EUR" give the
        // formatted 100 with its symbol, then " - ", then the ellipsis. With neither bound the
        // line is just the currency, and with no currency it stays null.
        if (min != null || max != null) {
            amountText = Tools.concat(amountText, min != null ? Tools.formatWithSymbol(min, currency) : getString(R.string.ellipsis));
            amountText = Tools.concat(amountText, " - ");
            amountText = Tools.concat(amountText, max != null ? Tools.formatWithSymbol(max, currency) : getString(R.string.ellipsis));
        }
        else if (!TextUtils.isEmpty(currency)) {
            amountText = currency;
        }

        InfoComponent component = filter.getComponent();
        // A filter with no selected component is summarised with the all-types label.
        String typeText = component != null ? component.getDescription() : getString(R.string.order_type_all);
        bulletList.setItems(dateText, amountText, typeText);
        adapter.add(bulletList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                // Request code 0 is the one set in onClick when the search dialog is opened.
                case 0:     // OrdersSearchFragment
                    SignaturesAndFilesProcess process = getSignaturesProcess();
                    if (process != null) {
                        // A search that is still running only shows the loading state; the list is
                        // refreshed here only when the process reports it was cancelled.
                        if (process.isRetrieving()) {
                            showLoading();
                        }
                        else if (process.isCancelled()) {
                            refreshList();
                        }
                    }
                    break;

                case 1:
                    goBack();
                    break;

                case 2:     // REMOVE SIGNATURES AND FILES
                    showConfirmMessage(null, getString(R.string.files_removed_successfully_message));
                    goBack();
                    break;
            }
        }

    }

    @Override
    public void onCompaniesUpdated() {
    }

    @Override
    protected void onPendingResult(Object data) {

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process == null) {
            return;
        }
        // The rebuild runs before indexOfItem so the position comes from the refreshed adapter.
        rebuildAdapter(true);

        List<Order> list = process.getCurrentOrders();
        int position;

        // data is read as an index into the process's current orders; any other type, an
        // out-of-range index, or a missing list, adapter or list view leaves the scroll position
        // unchanged. The order at that index is then looked up in the rebuilt adapter, whose
        // positions need not equal the list index.
        if (data instanceof Integer &&
            list != null &&
            adapter != null &&
            pullDownListView != null) {

            int index = (int)data;
            if (index >= 0 && index < list.size()) {
                position = adapter.indexOfItem(list.get(index));

                // On versions above KitKat the row is pinned to the top with a zero offset; older
                // versions fall back to setSelection.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    pullDownListView.setSelectionFromTop(position, 0);
                }
                else {
                    pullDownListView.setSelection(position);
                }
            }
        }

    }

    @Override
    protected SignStatus getSignatureStatus() {
        SignaturesAndFilesProcess process = getSignaturesProcess();
        // Without a process the status defaults to Pending.
        return process != null ? process.getBaseStatus() : SignStatus.Pending;
    }

    @Override
    public void onClick(View view) {

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process == null) {
            return;
        }

        // The search dialog opens only when the process already has a filter to edit.
        SearchFilter filter = process.getSearchFilter();
        if (filter == null) {
            return;
        }

        OrdersSearchFragment fragment = OrdersSearchFragment.newInstance();
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), fragment.getTag());
    }

    @Override
    public void onResume() {

        super.onResume();

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process != null) {

            // Attaching first means this fragment is the registered listener by the time
            // reloadPending runs.
            process.attachListener(this);
            process.reloadPending();

            boolean cancelledState = process.isSearchCancelledState();
            if (process.isRetrieving()) {
                showLoading();
            }
            else if (cancelledState) {
                // The pull-down flag is cleared before the list is refreshed after a cancelled
                // search.
                isPullingDown.set(false);
                refreshList();
            }
        }

        // Runs in every case, even with no process, so the contextual bar always reflects the
        // current selection.
        refreshContextualBar();
    }

    // -----------------------------------------------------------
    // USING DYNAMIC CONTEXTUAL ACTION BAR (APPEARS ONLY WHEN NEEDED)
    // -----------------------------------------------------------

    @Override
    public ContextualOptions createOptionsModel(Resources resources) {

        // Returns null, which means no contextual options, when there is no process or no selected
        // order.
        ContextualOptions model = null;
        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process == null) {
            return model;
        }

        ArrayList<Order> list = getSelectedOrders();
        int count = list != null ? list.size() : 0;
        if (count > 0) {
            model = new ContextualOptions();

            // Each label carries the selection count; for example three selected orders give the
            // sign label followed by " (3)". Sign sorts first with order 1 and delete second with
            // order 2.
            String text = resources.getString(R.string.sign_contextual_action) + " (" + count + ")";
            ContextualOption signOption = model.addOption(R.id.quieroOperatives);
            signOption.setIconResId(R.drawable.icn_t_iconlib_c02_w);
            signOption.setOrder(1);
            signOption.setLabel(text);

            text = resources.getString(R.string.delete_files_contextual_action) + " (" + count + ")";
            ContextualOption deleteOption = model.addOption(R.id.quieroDelete);
            deleteOption.setIconResId(R.drawable.icn_t_iconlib_n05_w);
            deleteOption.setOrder(2);
            deleteOption.setLabel(text);
        }

        return model;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getFragmentTag() {
        return "com.rensatec.netcashar.modules.accounts.OrdersSearchResultsFragment";
    }
}
