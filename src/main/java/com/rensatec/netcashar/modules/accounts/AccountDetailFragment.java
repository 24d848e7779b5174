/*
 * Shows one bank account's movements as a scrolling list: an account header row, an optional hint
 * bubble, a sortable-list row, the movements themselves, and a trailing loading or empty row. All
 * data comes from the AccountDetailProcess returned by getDetailProcess. The fragment asks it for
 * transaction pages, and its listener callbacks (onTransactionsLoaded, processError) end in
 * finishRefresh, which rebuilds the adapter and decides whether pulling down may load more. The
 * isPullingDown flag and notifyPullDowns are shared by the pull-down listener, the swipe refresh
 * and those callbacks. The fragment attaches itself as listener in onResume and before a movement
 * detail request, and detaches in onPause.
 */
package com.rensatec.netcashar.modules.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.NotificationBubbleComponent;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.BankAccountItem;
import com.rensatec.netcashar.commons.ui.components.items.RefreshItem;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem;
import com.rensatec.netcashar.commons.ui.components.items.TransactionItem;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.MonthNameFormatter;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailListener;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.BankAccountMovement;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.model.utils.NotificationUtils;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.operations.OperationActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.inject.BindView;

public class AccountDetailFragment extends AccountBaseFragment
        implements AdapterView.OnItemClickListener, AccountDetailListener, SwipeRefreshLayout.OnRefreshListener {

    // View constants
    private static final Integer TYPE_MOVEMENT_HEADER = 0;
    /**
     * Together with TYPE_MOVEMENT_HEADER above, these are row markers stored in the adapter next
     * to the movements; createView compares them with ==, so rows must be added with these same
     * constants for the type checks to match.
     */
    private static final Integer TYPE_MOVEMENT = 1;
    private static final Integer TYPE_LOADING = 2;
    private static final Integer TYPE_EMPTY = 3;
    private static final Integer TYPE_BUBBLE = 4;

    // Layout
    @BindView(R.id.accountsDetailListView)
    private PullDownListView movementsListView;

    /**
     * Created once in onCreate and kept across view recreation; onViewCreated sets it on each new
     * list view.
     */
    private AccountDetailAdapter movementsAdapter;

    // accessory members
    private SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd", Locale.getDefault());
    /**
     * Both formatters are passed to TransactionItem.bind for every movement row.
     */
    private MonthNameFormatter amountFormatter = new MonthNameFormatter(Locale.getDefault());
    /**
     * True from a pull-down request until finishRefresh. While set, onPullDown ignores further
     * pulls and reconstructAdapter appends the loading row after the movements.
     */
    private AtomicBoolean isPullingDown = new AtomicBoolean(false);
    private SwipeRefreshLayout swipeContainer;
    /**
     * Keeps the last pull-down setting so onViewCreated can apply it again to a newly created list view.
     */
    private boolean notifyPullDowns = false;

    /**
     * Used only to post an adapter rebuild ahead of other queued messages when a pull-down starts.
     */
    private Handler handler = new Handler();

    /**
     * Returns null when there is no presenter, so callers must handle a missing account.
     */
    private BankAccount getAccount() {
        BankAccount account = null;
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            account = presenter.getAccount();
        }
        return account;
    }

    private AccountDetailProcess getPresenter() {
        return getDetailProcess();
    }

    public static AccountDetailFragment newInstance() {
        return new AccountDetailFragment();
    }

    /**
     * Rebuilds the rows in a fixed order: header, the bubble if presenter.isNotViewed(), and then,
     * only when there are movements, the sortable row, every movement and, while pulling down, the
     * loading row. Example: 3 movements, bubble shown, pulling down gives header, bubble,
     * sortable, 3 movements, loading, for 7 items. Without a presenter the adapter is left
     * untouched.
     */
    private void reconstructAdapter(boolean shouldNotifyDataSetChanged) {
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            movementsAdapter.clear();
            movementsAdapter.add(TYPE_MOVEMENT_HEADER);
            if (presenter.isNotViewed()) {
                movementsAdapter.add(TYPE_BUBBLE);
            }
            List<BankAccountMovement> movements = presenter.getMovements();
            boolean isLoaded = presenter.isLoaded();
            if (movements != null && movements.size() > 0) {
                movementsAdapter.add(TYPE_MOVEMENT);
                movementsAdapter.addAll(movements);
                boolean shouldAddProgress = isPullingDown.get();
                Tools.logWarning(AccountDetailFragment.class.getName(),
                        "reconstructAdapter isPullingDown: " + shouldAddProgress);
                if (shouldAddProgress) {
                    movementsAdapter.add(TYPE_LOADING);
                }
            }
            // The empty row needs the presenter to report loaded, so during a first load with no
            // movements only the header (and bubble) is shown.
            if (isLoaded && (movements == null || movements.size() == 0)) {
                movementsAdapter.add(TYPE_EMPTY);
            }
            if (shouldNotifyDataSetChanged) {
                movementsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests the next page without the blocking loading indicator; the pull-down path shows its
     * own loading row instead.
     */
    private void requestMovements() {
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            presenter.retrieveTransactions();
        }
    }

    /**
     * Same request as requestMovements, but shows the loading indicator first; used by the swipe
     * refresh.
     */
    private void reloadMovements() {
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            showLoading();
            presenter.retrieveTransactions();
        }
    }

    /**
     * Navigates forward to AccountTransactionDetailFragment and counts the analytics event; used
     * both when a movement has no recognised detail kind and after a detail has loaded.
     */
    private void showGenericError() {
        navigateForward(AccountTransactionDetailFragment.newInstance());
        AnalyticsTracing.trackCounted(getToolbox(), "SYM00007");
    }

    /**
     * Clears the pull-down flag, enables pull-down notifications only while the presenter has more
     * pages, and stores that choice in notifyPullDowns so a recreated list view gets the same
     * setting. Then rebuilds the rows, which drops the loading row, and hides the loading
     * indicator. Without a presenter only the flag is cleared.
     */
    private void finishRefresh() {
        isPullingDown.set(false);
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            if (presenter.hasMorePages()) {
                notifyPullDowns = true;
                movementsListView.setNotifyPullDowns(true);
            } else {
                notifyPullDowns = false;
                movementsListView.setNotifyPullDowns(false);
            }
            reconstructAdapter(true);
            hideLoading();
        }
    }

    /**
     * Detail kinds are tested in this fixed order and the first match wins. Each match shows
     * loading, attaches this fragment as listener and asks the presenter for that kind's detail;
     * the answer arrives in onMovementDetailLoaded. A movement with no kind navigates straight
     * away.
     */
    private void openMovementDetail(BankAccountMovement movement) {
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            if (movement.hasDataNetMovementDetail()) {
                showLoading();
                presenter.attachListener(this);
                presenter.retrieveDataNetDetail(movement);
            } else if (movement.hasCu5cMovementDetail()) {
                showLoading();
                presenter.attachListener(this);
                presenter.retrieveCu5cDetail(movement);
            } else if (movement.hasOmf3MovementDetail()) {
                showLoading();
                presenter.attachListener(this);
                presenter.retrieveOmf3Detail(movement);
            } else if (movement.hasBt19MovementDetail()) {
                showLoading();
                presenter.attachListener(this);
                presenter.retrieveBt19Detail(movement);
            } else if (movement.hasU5fnMovementDetail()) {
                showLoading();
                presenter.attachListener(this);
                presenter.retrieveU5fnDetail(movement);
            } else {
                showGenericError();
            }
        }
    }

    /****************************************
     * FRAGMENT IMPLEMENTATION
     ****************************************/

    @Override
    public boolean canNavigateBack() {
        // True when there are accounts or the presenter holds at least one movement.
        AccountDetailProcess presenter = getPresenter();
        return hasAccounts() || (presenter != null && presenter.getMovements() != null
                && presenter.getMovements().size() > 0);
    }

    @Override
    public String getFragmentTag() {
        return "com.rensatec.netcashar.modules.accounts.AccountDetailFragment";
    }

    @Override
    public String getTitle(Resources resources) {
        BankAccount account = getAccount();
        // The title is empty while no account is available.
        return (account != null) ? BankAccountUtils.getFriendlyNameForTitle(getResources(), account) : "";
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onOptionSelected(ContextualOptionsDialogFragment dialog, ContextualOption option) {
        // The search dialog gets this fragment as target with request code 0, which is the code
        // onActivityResult checks. The buy options start the operation activity with request code
        // 10021.
        switch (option.getCategory()) {
            case R.id.quieroSearch:
                AccountTransactionSearchDialogFragment searchDialog = AccountTransactionSearchDialogFragment
                        .newInstance();
                searchDialog.setTargetFragment(AccountDetailFragment.this, 0);
                searchDialog.show(getParentFragmentManager(), searchDialog.getTag());
                break;

            case R.id.quieroBuyDollars:
                OperationActivity.startBuyCurrencyDollars(getHostActivity(), 10021);
                break;

            case R.id.quieroBuyEuros:
                OperationActivity.startBuyCurrencyEuro(getHostActivity(), 10021);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPendingResult(Object data) {
        // Rebuilds the rows and, when data is an Integer index into the presenter's movements,
        // scrolls that movement's row to the top. Example: header, bubble and sortable rows occupy
        // 0 to 2, so data 2 maps through indexOfItem to adapter row 5. An index outside the list
        // leaves the scroll position unchanged.
        AccountDetailProcess presenter = getPresenter();
        if (presenter == null) {
            return;
        }

        reconstructAdapter(true);
        List<BankAccountMovement> movements = presenter.getMovements();
        if (data instanceof Integer
                && movements != null && movementsAdapter != null && movementsListView != null) {
            int pos = (Integer) data;
            if (pos >= 0 && pos < movements.size()) {
                BankAccountMovement movement = movements.get(pos);
                int index = movementsAdapter.indexOfItem(movement);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    movementsListView.setSelectionFromTop(index, 0);
                } else {
                    movementsListView.setSelection(index);
                }
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_account_detail;
    }

    @Override
    public void initializeFragment() {
        // not required
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Header and sortable rows are added up front so the list shows them before the presenter
        // has loaded anything.
        movementsAdapter = new AccountDetailAdapter(getActivity());
        movementsAdapter.add(TYPE_MOVEMENT_HEADER);
        movementsAdapter.add(TYPE_MOVEMENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A blank footer as tall as R.dimen.collapsed_view, added as not selectable, so the last
        // movement can scroll clear of the list's bottom edge.
        View footer = new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        movementsListView.addFooterView(footer, null, false);

        // Reapplies the pull-down setting kept from the last finishRefresh or onRefresh to this
        // new list view.
        movementsListView.setNotifyPullDowns(notifyPullDowns);
        movementsListView.setAdapter(movementsAdapter);

        movementsListView.setOnItemClickListener(this);
        movementsListView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                // Pulls are ignored without a presenter, while one is already running, or when no
                // more pages exist. The flag is set before the rebuild is posted so the rebuild
                // adds the loading row; postAtFrontOfQueue runs it before other pending messages,
                // while the request is issued at once.
                AccountDetailProcess presenter = getPresenter();
                if (presenter != null
                        && !isPullingDown.get() && presenter.hasMorePages()) {
                    isPullingDown.set(true);
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            reconstructAdapter(true);
                        }
                    });
                    requestMovements();
                }
            }
        });

        // A swipe on this container calls onRefresh.
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.b1);
    }

    @Override
    public ContextualOptions createOptionsModel(Resources resources) {
        // Returns null without a presenter. Transfer appears only with movements, accounts and
        // presenter.canTransfer(). Search is always added. Currency options need
        // LoginProcess.canAccessService8402(): USD adds a sell-dollars label, EUR a sell-euros
        // label, and ARS both buy labels. Any other currency adds none. Every option uses order 0.
        ContextualOptions model = null;

        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            List<BankAccountMovement> movements = presenter.getMovements();
            ContextualOption option;
            model = new ContextualOptions();
            if (movements != null && movements.size() > 0 && hasAccounts() && presenter.canTransfer()) {
                option = model.addOption(R.id.quieroTransfers);
                option.setIconResId(R.drawable.section_title_bullet);
                option.setOrder(0);
                option.setLabel(resources.getString(R.string.account_operation_contextual_menu_title));
            }

            option = model.addOption(R.id.quieroSearch);
            option.setIconResId(R.drawable.section_title_bullet);
            option.setOrder(0);
            option.setLabel(resources.getString(R.string.search_movements_contextual_menu_title));

            LoginProcess loginProcess = createProcess(LoginProcess.class, "LoginProcess");
            if (loginProcess != null && loginProcess.canAccessService8402()) {
                BankAccount account = getAccount();
                if (account != null && account.getCurrency() != null) {
                    switch (account.getCurrency()) {
                        case "USD":
                            option = model.addOption(R.id.quieroBuyDollars);
                            option.setIconResId(R.drawable.section_title_bullet);
                            option.setOrder(0);
                            option.setLabel(resources.getString(R.string.sell_dollars_contextual_menu_title));
                            break;

                        case "EUR":
                            option = model.addOption(R.id.quieroBuyEuros);
                            option.setIconResId(R.drawable.section_title_bullet);
                            option.setOrder(0);
                            option.setLabel(resources.getString(R.string.sell_euros_contextual_menu_title));
                            break;

                        case "ARS":
                            option = model.addOption(R.id.quieroBuyDollars);
                            option.setIconResId(R.drawable.section_title_bullet);
                            option.setOrder(0);
                            option.setLabel(resources.getString(R.string.buy_dollars_contextual_menu_title));

                            option = model.addOption(R.id.quieroBuyEuros);
                            option.setIconResId(R.drawable.section_title_bullet);
                            option.setOrder(0);
                            option.setLabel(resources.getString(R.string.buy_euros_contextual_menu_title));
                            break;
                    }
                }
            }
        }
        return model;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one given to the search dialog in onOptionSelected; only an OK
        // result opens the search results.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
                navigateForwardWithSelf(TransactionSearchResultsFragment.newInstance());
        }
    }

    @Override
    public void onConceptsLoaded() {
        // not required
    }

    @Override
    public void onMovementDetailLoaded(BankAccountMovement movement) {
        hideLoading();
        AccountDetailProcess presenter = getPresenter();
        presenter.setSelectedMovement(movement);
        showGenericError();
    }

    @Override
    public void onTransactionsLoaded() {
        hideLoading();
        finishRefresh();
    }

    @Override
    public void onPdfDetailLoaded() {
        // not required
    }

    /****************************************
     * ON ITEM CLICK LISTENER
     ****************************************/

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null && movementsAdapter != null) {
            Object element = movementsAdapter.getItem(position);
            if (element instanceof BankAccountMovement) {
                BankAccountMovement movement = (BankAccountMovement) element;
                presenter.setSelectedMovement(movement);
                openMovementDetail(movement);
            }

        }
    }

    /****************************************
     * ON REFRESH LISTENER
     ****************************************/

    @Override
    public void onRefresh() {
        // The swipe spinner is cleared at once, and progress is shown by reloadMovements' loading
        // indicator instead. If the presenter is busy the swipe does nothing. Otherwise its state
        // is reset, pull-downs stay off until finishRefresh checks the new page count, and the
        // rows are rebuilt right away from the reset state.
        swipeContainer.setRefreshing(false);
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null && !presenter.isDoingWork()) {
            presenter.resetState();
            notifyPullDowns = false;
            if (movementsListView != null) {
                movementsListView.setNotifyPullDowns(false);
            }
            reloadMovements();
            reconstructAdapter(true);
        }
    }

    @Override
    public void processError(BaseProcess caller, int errorType, String errorMessage) {
        // finishRefresh clears the pull-down flag and drops the loading row, so a failed page can
        // be requested again by another pull.
        hideLoading();
        showWarningMessage(null, errorMessage);
        finishRefresh();
    }

    @Override
    public void workCancelled(BaseProcess caller) {
        // Only the indicator is hidden; isPullingDown keeps its value here.
        hideLoading();
    }

    /****************************************
     * LIFECYCLE
     ****************************************/

    @Override
    public void onResume() {
        super.onResume();

        // Only a MainActivity host is asked to show its current screen bar.
        BaseFragmentActivity hostActivity = getHostActivity();
        if (hostActivity instanceof MainActivity) {
            ((MainActivity) hostActivity).showCurrentScreenBar();
        }

        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            // The listener is detached in onPause, so results that finish meanwhile are not delivered.
            // On return the list is rebuilt from the presenter's state when loading is done, or
            // the loading indicator is shown when work is still running.
            presenter.attachListener(this);
            presenter.rememberAccount();
            // Back from a search, or on first entry, the browse list is shown and its first page
            // is requested when it was never loaded.
            presenter.backToBrowse();
            // When the presenter is idle but has never loaded, neither branch runs and the rows
            // stay as they were.
            boolean hasLoaded = presenter.isLoaded();
            if (presenter.isDoingWork()) {
                showLoading();
            } else {
                if (hasLoaded) {
                    isPullingDown.set(false);
                    finishRefresh();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Detaching and pausing the presenter happen before super.onPause.
        AccountDetailProcess presenter = getPresenter();
        if (presenter != null) {
            presenter.detachFromListener(this);
            presenter.pause();
        }

        super.onPause();
    }

    /**
     * Rows are either BankAccountMovement objects or the Integer markers. createView reuses the
     * recycled view only when that item's own is-check accepts it, and otherwise creates a new
     * view, so one list can mix all row kinds.
     */
    class AccountDetailAdapter extends VectorBaseAdapter implements View.OnClickListener,
            NotificationBubbleComponent.DismissListener {

        AccountDetailAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(int type, Object model, View contentView, ViewGroup parent) {
            if (model instanceof BankAccountMovement) {
                BankAccountMovement movement = (BankAccountMovement) model;
                contentView = (contentView != null && TransactionItem.isTransactionItem(contentView)) ? contentView :
                        TransactionItem.create(getActivity(), parent);
                TransactionItem.bind(contentView, dayDateFormat, amountFormatter, movement);
            } else if (model instanceof Integer) {
                if (model == TYPE_MOVEMENT) {
                    contentView = (contentView != null && SortableItem.isSortable(contentView)) ? contentView :
                            SortableItem.createView(getActivity(), parent);
                    AccountDetailProcess presenter = getPresenter();
                    // The sortable row shows the presenter's active list, or is bound with null
                    // when there is no presenter.
                    SortableItem.bindSortable(contentView,
                            presenter != null ? presenter.getActiveList() : null);
                } else if (model == TYPE_MOVEMENT_HEADER) {
                    contentView = (contentView != null && BankAccountItem.isPnl01cItem(contentView)) ?
                            contentView : BankAccountItem.inflatePnl01cItem(getActivity(), parent);
                    // The adapter is passed as click listener, so tapping the header reaches
                    // onClick and opens the account number dialog.
                    BankAccountItem.bindBankAccount(contentView, getAccount(), this);
                } else if (model == TYPE_LOADING) {
                    contentView = (contentView != null && RefreshItem.isRefreshItem(contentView)) ? contentView :
                            RefreshItem.createRefreshItem(getActivity(), parent);
                } else if (model == TYPE_EMPTY) {
                    contentView = (contentView != null && EmptyItem.isEmptyItem(contentView)) ? contentView :
                            EmptyItem.createEmptyItem(getActivity(), parent);
                    EmptyItem.bindEmptyLabel(contentView, getString(R.string.no_movements_in_this_account),
                            R.drawable.ico_info_special);
                } else if (model == TYPE_BUBBLE) {
                    if (contentView == null || !(contentView instanceof NotificationBubbleComponent)) {
                        // The adapter is the bubble's dismiss listener, so dismissing it calls
                        // onDismiss.
                        contentView = new NotificationBubbleComponent(getHostActivity(), this);
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.icn_t_iconlib_b27_b1);
                    String message = getString(R.string.movements_hint);
                    NotificationUtils.setSimpleNotificationData((NotificationBubbleComponent) contentView,
                            drawable, message, true, null);
                }
            }
            return contentView;
        }

        @Override
        public void onDismiss() {
            Tools.logWarning(AccountDetailFragment.class.getName(), "bubble dismissed");
            AccountDetailProcess presenter = getPresenter();
            if (presenter != null) {
                presenter.rememberAccount();
            }
            reconstructAdapter(true);
        }

        @Override
        public void onClick(View v) {
            // Opens AccountIbanDialogFragment with the account's CCC number; nothing happens when
            // no account is available.
            BankAccount account = getAccount();
            if (account != null) {
                AccountIbanDialogFragment accountIbanDialog = AccountIbanDialogFragment.newInstance(
                        account.getCCCAccount());
                accountIbanDialog.show(getParentFragmentManager(),
                        AccountIbanDialogFragment.class.getName());
            }
        }
    }

}
