/*
 * Shows a company's echeqs filtered by type, with a search box and a company selector. Data comes
 * from an EcheqsReceivedProcess looked up by name. On the first onResume after a view is created,
 * the fragment sets the force-reload flag, itself as listener, the company id and the filter type
 * on that process. After that, onEcheqsReady, processError and workCancelled fill the adapter or
 * replace it with a single empty-message row. filterList rebuilds the rows from the process's
 * echeqs and the search text, and it runs both from the text watcher and when data arrives.
 * Picking a company clears the process cache and starts a terms lookup with this fragment as
 * listener. onStateChanged then either loads the list or opens the terms screen.
 */
package com.rensatec.netcashar.modules.echeq;

import app.inject.BindView;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.PullDownListView;
import com.rensatec.netcashar.commons.ui.components.items.EcheqItem;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.notification.NotificationHandler;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Echeq;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.echeq.operations.EcheqTermsConditionsFindOperation;
import com.rensatec.netcashar.modules.echeq2.EcheqCompaniesProcess;
import com.rensatec.netcashar.modules.echeq2.EcheqsListener;
import com.rensatec.netcashar.modules.echeq2.EcheqsReceivedProcess;
import com.rensatec.netcashar.modules.echeq2.ListStateListener;
import com.rensatec.netcashar.modules.operations.OperationActivity;

import java.util.ArrayList;

/**
 * Echeq list fragment.
 */
public class EcheqListFragment extends SessionAwareProcessFragment
        implements EcheqsListener, AdapterView.OnItemClickListener, NotificationHandler,
        OrientationDetector.Listener, View.OnClickListener, TextView.OnEditorActionListener,
        TextWatcher, SwipeRefreshLayout.OnRefreshListener, ListStateListener {

    /**
     * Sentinel row added in place of echeqs when nothing is shown; createView tests it by
     * reference, which matches because only this same Integer instance is ever added.
     */
    private static final Integer EMPTY_ITEM_TYPE = 1;

    /**
     * Bound through BindView; its adapter and click listener are set in onViewCreated and its
     * footer in onEcheqsReady.
     */
    @BindView(R.id.accountsListView)
    private PullDownListView accountsListView;
    /**
     * The list adapter.
     */
    private EcheqListAdapter adapter;
    /**
     * Created in onCreate and disabled in onPause.
     */
    private OrientationDetector connectivityMonitor;
    /**
     * Footer view added below the list.
     */
    private View footerView;
    /**
     * Title of the fragment.
     */
    private String title;
    /**
     * Search box whose text drives filterList and chooses the no-result message in the adapter.
     */
    @BindView(R.id.searchListEditText)
    private EditText searchEditText;
    /**
     * Client number used as the process's company id; first read from the arguments, then replaced
     * when another company is picked.
     */
    private String clientNumber;
    /**
     * CUIT shown as "CUIT " plus the formatted value on the contextual bar and dialog title;
     * replaced together with clientNumber when the company changes.
     */
    private String cuit;

    /**
     * Passed to the process as its filter type and to every row binder; in createView, 1, 2 and 3
     * pick the received, accepted and deposited empty messages.
     */
    private int echeqType;
    /**
     * Sent to the process as force reload on the first resume and, while true, passed as true to
     * the company selector; cleared once the selector is dismissed.
     */
    private boolean successDeposit;

    /**
     * Found in onViewCreated; onRefresh turns its spinner off at once, so it must exist before the
     * first onResume calls onRefresh.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True after onCreate and after onViewCreated, and cleared at the end of onResume. The process is therefore
     * configured and given this listener only on the first onResume after a new view; later passes only
     * refresh.
     */
    private boolean loadPending = true;

    /**
     * Called on every search text change to rebuild the rows from the process's current echeqs.
     */
    private void refreshView() {
        filterList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Disables the orientation detector.
     */
    private void disableConnectivityMonitor() {
        if (connectivityMonitor != null) {
            connectivityMonitor.disable();
        }
    }

    /**
     * Provider for the received echeqs process
     *
     * @return Received echeqs process
     */
    private EcheqsReceivedProcess getReceivedProcess() {
        // The process is looked up by name on every call rather than kept in a field, so every
        // method here uses the process registered under this name.
        return createProcess(EcheqsReceivedProcess.class, "ECheqListReceivedProcess");
    }

    /**
     * Builds a new Echeq list fragment.
     *
     * @param title: fragment title.
     * @return the new instance built.
     */
    public static EcheqListFragment newInstance(final String title, final String clientNumber, final String cuit, final int echeqType, final boolean successDeposit) {

        final EcheqListFragment fragment = new EcheqListFragment();

        // Keys must match those read back in onViewCreated. The values are not applied until then, so title
        // and the ids stay null before onViewCreated runs.
        final Bundle arguments = new Bundle();
        arguments.putString("Title", title);
        arguments.putString("NumberClientAltamira", clientNumber);
        arguments.putString("NumberCUIT", cuit);
        arguments.putInt("EcheqType", echeqType);
        arguments.putBoolean("successDeposit", successDeposit);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Rebuilds every row. With an empty search all echeqs are added. Otherwise an echeq is kept if
     * its issuer or endorser contains the text regardless of case, or if its amount's string form
     * contains the text exactly as typed. For example, a search for "acme" keeps an echeq issued
     * by "ACME SA".
     */
    private void filterList() {
        // The spinner is hidden and the search box shown on every rebuild, including rebuilds
        // caused by typing.
        hideLoading();
        searchEditText.setVisibility(View.VISIBLE);
        final String searchString = searchEditText.getText().toString();
        adapter.clear();
        final ArrayList<Echeq> echeqs = getReceivedProcess().getEcheqs();
        if (TextUtils.isEmpty(searchString)) {
            adapter.addAll(echeqs);
        } else {
            ArrayList<Echeq> filteredList = new ArrayList<Echeq>();
            for (Echeq echeq : echeqs) {
                // The else-if chain adds each echeq at most once; a null issuer or endorser is
                // skipped and the next test is tried.
                if (echeq.getIssuedBy() != null && echeq.getIssuedBy().toLowerCase().contains(searchString.toLowerCase())) {
                    filteredList.add(echeq);
                } else if (echeq.getEndorsedBy() != null && echeq.getEndorsedBy().toLowerCase().contains(searchString.toLowerCase())) {
                    filteredList.add(echeq);
                }else if (echeq.getAmout().toString().contains(searchString)) {
                    filteredList.add(echeq);
                }
            }
            adapter.addAll(filteredList);
        }
        // When the search matched nothing or the process has no echeqs, one sentinel row is added
        // so the list shows a message instead of staying blank.
        if (adapter != null && adapter.getCount() == 0) {
            adapter.add(EMPTY_ITEM_TYPE);
        }
        adapter.notifyDataSetChanged();
        refreshContextualBar();
    }

    /**
     * Replaces all rows with the sentinel no matter what the process holds; used after an error or
     * a cancellation.
     */
    private void showEmptyList() {
        adapter.clear();
        adapter.add(EMPTY_ITEM_TYPE);
        adapter.notifyDataSetChanged();
        refreshContextualBar();
    }

    @Override
    public String getTitle(final Resources res) {
        // Null until onViewCreated reads the arguments.
        return title;
    }

    @Override
    public void onOptionSelected(final ContextualOptionsDialogFragment dialogFragment, final ContextualOption option) {
        Tools.logWarning("ECheqFragment", "onContextualOptionTouched ");
        if (option != null) {
            // Only the company selector option, the one created in createOptionsModel, is handled;
            // any other option is ignored.
            if (option.getCategory() == R.id.echeqListSelectEnterprises) {
                // successDeposit is passed at its current value; the dismiss listener then resets
                // it. The selector also loads the companies while none are loaded.
                final EcheqCompaniesProcess companiesProcess = createProcess(
                        EcheqCompaniesProcess.class, "ECheqEnterpriseProcess");
                final AccountSelectorDialogFragment selector = AccountSelectorDialogFragment
                        .newInstance(EcheqCompaniesProcess.class, "ECheqEnterpriseProcess",
                                "CuitType", successDeposit || companiesProcess.getCompanies() == null
                                        || companiesProcess.getCompanies().isEmpty());

                selector.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        final EmpresaAccountInput accountSelected = selector.getSelectedCompany();
                        // Reset even when no company was picked, so only the first opening of the
                        // selector after a deposit gets the true value.
                        successDeposit = false;
                        if (accountSelected != null) {
                            // The new company is set on the process at once: a resume before the
                            // new list opens (the terms screen's return) loads it, not the old one.
                            clientNumber = accountSelected.getNroCliente();
                            cuit = accountSelected.getNroDocumento();
                            getReceivedProcess().setCompanyId(clientNumber);
                            final TextView contextualOptionsView = (CustomTextView) getActivity()
                                    .findViewById(R.id.contextualOptionsView);
                            contextualOptionsView.setText("CUIT "
                                    + ModelUtils.formatCUIT(accountSelected.getNroDocumento()));
                            // Offline mode and the dialog title are set here as they are in
                            // onResume; onDestroy turns offline mode off again.
                            NetCashApplication.setOfflineMode(true);
                            ContextualOptionsDialogFragment.setTitle("CUIT " + ModelUtils.formatCUIT(accountSelected.getNroDocumento()));
                            // The cache is dropped so the next load fetches the new company's
                            // echeqs instead of showing the previous company's.
                            getReceivedProcess().clearCache();

                            // Looks up the terms state for the chosen client under service code
                            // 7052, with this fragment passed as the listener.
                            final EcheqTermsConditionsFindOperation op = new EcheqTermsConditionsFindOperation(
                                    getToolbox(), "7052", EcheqListFragment.this,
                                    accountSelected.getNroCliente());

                            executeOperation(op);
                        }
                    }
                });

                selector.show(getFragmentManager(), selector.getTag());
            }
        }
    }

    /**
     * Opens the service notice screen.
     *
     * @param notice         String resource of the notice about the service.
     * @param tyc            True to show the terms and conditions.
     * @param serCode        Service code.
     * @param uriWebView     Terms and conditions URL.
     * @param showHeaderText True to show the header text.
     * @param isAdmin        True if the user is an administrator.
     */
    public void showTermsDialog(final int notice, final boolean tyc, final int serCode, final String uriWebView, final boolean showHeaderText, final boolean isAdmin) {

        // Builds the extras for the notice screen. With tyc, the title and button are the
        // disclaimers title and accept. Otherwise code 7050 selects depositos_digitales_title, any
        // other code selects the discount notice title, and the button is go back.
        final Bundle bundle = new Bundle();
        String title = "";
        String button = "";
        if (tyc) {
            title = getString(R.string.disclaimers_title);
            button = getString(R.string.accept);
        } else {
            if (serCode == 7050) {
                title = getString(R.string.depositos_digitales_title);
            } else {
                title = getString(R.string.descuento_notice_title);
            }
            button = getString(R.string.go_back);
        }

        bundle.putString("BUTTON", button);
        bundle.putString("title", title);
        bundle.putString("sub", getString(notice));
        bundle.putBoolean("tyc", tyc);
        bundle.putInt("sercode", serCode);
        bundle.putString("tycUrl", uriWebView);
        bundle.putBoolean("showHeaderText", showHeaderText);
        bundle.putBoolean("isAdmin", isAdmin);

        // The host must be a MainActivity; otherwise the cast throws.
        OperationActivity.startServiceNotice((MainActivity) getActivity(), bundle, serCode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and footer are built here, before onViewCreated attaches the adapter to the list.
        adapter = new EcheqListAdapter(getHostActivity());
        // Orientation detector reporting to this fragment; it is disabled in onPause, and this
        // fragment does not enable it.
        connectivityMonitor = new OrientationDetector(getActivity(), this);

        // Empty spacer view, full width and collapsed_view tall, later added as the list's
        // non-selectable footer.
        footerView = new View(getActivity());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.collapsed_view)));

        // The next onResume must configure the process.
        loadPending = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(final Editable s) {
        Tools.logWarning("ECheqFragment", "afterTextChanged");
        // Every text change rebuilds the rows, so filtering follows each keystroke.
        refreshView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The label view belongs to the host activity's layout, so getActivity must still return
        // the activity when this runs.
        final TextView contextualOptionsView = (TextView) getActivity()
                .findViewById(R.id.contextualOptionsView);
        // Counterpart of onResume: restores the default bar label and turns offline mode back off.
        contextualOptionsView.setText(R.string.i_want_to_up);
        NetCashApplication.setOfflineMode(false);
    }

    /**
     * Loads the list when the terms are accepted, otherwise opens the terms and conditions screen.
     *
     * @param isAdmin       True if the user is an administrator.
     * @param termsAccepted True if the terms and conditions are accepted.
     */
    @Override
    public void onStateChanged(final boolean isAdmin, final boolean termsAccepted) {
        // Posting to the main looper runs the view updates below on the UI thread, whatever thread
        // delivers this call. The process gets this listener and the company id, but not the
        // filter type or the force-reload flag.
        if (termsAccepted) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showLoading();
                    final EcheqsReceivedProcess process = getReceivedProcess();
                    if (process != null) {
                        process.attachListener(EcheqListFragment.this);
                        process.setCompanyId(clientNumber);
                        process.resume();
                        if (process.isLoading()) {
                            showLoading();
                        } else if (process.isCached()) {
                            filterList();
                        }
                    }
                }
            });
        } else if (!isAdmin) {
            // Non-admins get the not-admin notice with isAdmin false and admins get the admin
            // notice with isAdmin true; both use service code 8615, show the terms page and show
            // the header text.
            showTermsDialog(R.string.echeq_tyc_not_admin, true, 8615,
                    UserServicesUtils.TYC_URL_ECHEQ, true, false);
        } else if (isAdmin) {
            showTermsDialog(R.string.echeq_tyc, true, 8615,
                    UserServicesUtils.TYC_URL_ECHEQ, true, true);
        }
    }

    /**
     * Triggered when the user refreshes the echeq list.
     */
    @Override
    public void onRefresh() {
        // The swipe spinner is turned off at once, and progress is shown through showLoading
        // instead. Only an idle process is refreshed: its cache is dropped and it is resumed. If
        // that starts work, pull-down notifications are turned off and the loading view is shown.
        final EcheqsReceivedProcess process = getReceivedProcess();
        swipeRefreshLayout.setRefreshing(false);
        if (process != null && !process.isDoingWork()) {
            process.clearCache();
            // Resume process
            process.resume();
            // Show loading
            if (process.isDoingWork()) {
                accountsListView.setNotifyPullDowns(false);
                showLoading();
            }
        }
    }

    @Override
    public void onPause() {
        disableConnectivityMonitor();
        super.onPause();
    }

    // ****************************
    // AdapterView.OnItemClickListener overridden method/s
    // ****************************
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View v, final int position, final long l) {
        // Only Echeq rows open the detail; the sentinel row and the footer, whose item is null,
        // fall through.
        final Object item = adapterView.getItemAtPosition(position);
        if (item instanceof Echeq) {
            final Echeq echeq = (Echeq) item;
            // The detail screen receives the current company number, title, type and CUIT, so it
            // sees the company chosen last.
            navigateToRoot(ECheqDetailFragment.newInstance(echeq, clientNumber, title, echeqType, cuit));
        }

    }

    @Override
    public void processError(final BaseProcess process, final int code, final String message) {
        // The process's message is shown as a warning and the rows are replaced by the empty
        // sentinel.
        hideLoading();
        showWarningMessage(null, message);
        showEmptyList();
    }

    @Override
    public void onResume() {
        // Runs on every resume: it shows the screen bar, labels the bar with the CUIT and turns on
        // offline mode. Only on the first resume after a new view does it configure the process,
        // and it always finishes with onRefresh.
        super.onResume();

        final BaseFragmentActivity activity = getHostActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showCurrentScreenBar();
        }

        final TextView contextualOptionsView = (CustomTextView) getActivity()
                .findViewById(R.id.contextualOptionsView);
        // An empty CUIT leaves the bar label as it was, while the dialog title below is set
        // whether or not the CUIT is empty.
        if (!TextUtils.isEmpty(cuit)) {
            contextualOptionsView.setText("CUIT " + ModelUtils.formatCUIT(cuit));
        }

        NetCashApplication.setOfflineMode(true);
        ContextualOptionsDialogFragment.setTitle("CUIT " + ModelUtils.formatCUIT(cuit));

        // Obtain/Set process
        if (loadPending) {
            // First pass after a new view: force reload, listener, company and filter type are all
            // set before resume, so the load uses them.
            final EcheqsReceivedProcess process = getReceivedProcess();
            if (process != null) {
                process.setForceReload(successDeposit);
                process.attachListener(this);
                process.setCompanyId(clientNumber);
                process.setFilterType(echeqType);

                process.resume();
                // While loading, the spinner stays until onEcheqsReady; a cached result is shown
                // at once, and filterList hides the spinner that was just shown.
                if (process.isLoading()) {
                    showLoading();
                } else if (process.isCached()) {
                    showLoading();
                    filterList();
                }
            }

        }

        // Cleared so later resumes skip configuration. onRefresh then clears the cache and resumes
        // whenever the process is idle, so a resume with an idle process fetches the data again.
        loadPending = false;
        onRefresh();
    }

    /**
     * Triggered when the echeqs are ready.
     */
    @Override
    public void onEcheqsReady() {
        // Clearing the search text resets the filter so all echeqs can show; the change also
        // reaches the text watcher.
        hideLoading();
        searchEditText.setText("");
        final EcheqsReceivedProcess process = getReceivedProcess();
        // Added once, not selectable.
        if (accountsListView.getFooterViewsCount() == 0) {
            accountsListView.addFooterView(footerView, null, false);
        }
        if (process != null) {
            process.getEcheqs();
        }

        filterList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public ContextualOptions createOptionsModel(final Resources res) {
        // One option, the company selector, whose category id onOptionSelected matches.
        final ContextualOptions model = new ContextualOptions();
        final ContextualOption option = model.addOption(R.id.echeqListSelectEnterprises);
        option.setIconResId(R.drawable.icn_t_iconlib_c01_w);
        option.setOrder(0);
        option.setLabel(res.getString(R.string.echeq_footer_menu_title));
        return model;
    }

    // ****************************
    // View.OnClickListener overridden method/s
    // ****************************
    @Override
    public void onClick(final View v) {
    }

    // ****************************
    // OrientationDetector.Listener interface method/s
    // ****************************
    @Override
    public void onLandToPort() {

    }

    @Override
    public void onPortToLand() {

    }

    // ****************************
    // NotificationHandler interface method/s
    // ****************************
    @Override
    public void onMessage(final NotificationHandler.Severity severity) {
        // No code needed!
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here, not in onCreate, so title, ids, type and successDeposit are unset
        // until the view exists.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("Title");
            clientNumber = arguments.getString("NumberClientAltamira");
            cuit = arguments.getString("NumberCUIT");
            echeqType = arguments.getInt("EcheqType");
            successDeposit = arguments.getBoolean("successDeposit");
        }

        // The adapter was created in onCreate.
        accountsListView.setAdapter(adapter);
        accountsListView.setOnItemClickListener(this);

        // Looked up directly rather than bound, before onRefresh can reach it from onResume.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.b1);

        // Without a search box, no editor or text listener is attached.
        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(this);
            searchEditText.addTextChangedListener(this);
        }

        // Set again so a recreated view reloads on the next onResume.
        loadPending = true;
    }

    // ****************************
    // OnEditorActionListener interface method/s
    // ****************************
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        // Returning false leaves the editor action to its default handling.
        return false;
    }

    @Override
    public void workCancelled(BaseProcess bp) {
        // runOnUiThread puts the reset on the UI thread; nothing happens when there is no host
        // activity.
        final Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    showEmptyList();
                }
            });
        }
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.GLOBAL_POSITION;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_echeq;
    }

    @Override
    public boolean canNavigateBack() {
        // Back navigation is always allowed from this screen.
        return true;
    }

    @Override
    public void initializeFragment() {
    }

    @Override
    public String getFragmentTag() {
        // Same string as the log tag used in afterTextChanged and onOptionSelected.
        return "ECheqFragment";
    }

    @Override
    public String getSubtitle(final Resources res) {
        return null;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // ////
    // //// Inner Classes
    // ////
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * List adapter
     */
    class EcheqListAdapter extends VectorBaseAdapter {

        /**
         * Constructor.
         *
         * @param context the current context
         */
        public EcheqListAdapter(final Context context) {
            // Rows are produced through createView, which the VectorBaseAdapter base calls with
            // each item.
            super(context);
        }

        /**
         * Chooses the row kind from the item: the sentinel gets an EmptyItem row, and any other
         * item is cast to Echeq and bound by EcheqItem. A convertView is reused only when
         * isEmptyItem or isEcheqItem shows it is already of the needed kind.
         */
        @Override
        protected View createView(final int position, final Object item, final View convertView,
                                  final ViewGroup parent) {

            View rowView = null;
            if (item == EMPTY_ITEM_TYPE) {
                if (convertView == null || !EmptyItem.isEmptyItem(convertView)) {
                    rowView = EmptyItem.createEmptyItem(getActivity(), parent);
                } else {
                    rowView = convertView;
                }

                // With search text, the no-result message is shown whatever the type. Otherwise
                // echeqType 1, 2 or 3 picks the message, and any other type binds no label.
                if (!searchEditText.getText().toString().isEmpty()) {
                    EmptyItem.bindEmptyLabel(rowView, getString(R.string.echeq_list_no_result),
                            R.drawable.ico_info_special);
                } else {
                    if (echeqType == 1) {//Recibidos
                        EmptyItem.bindEmptyLabel(rowView, getString(R.string.echeq_not_found_received),
                                R.drawable.ico_info_special);
                    } else if (echeqType == 2) {//Aceptados
                        EmptyItem.bindEmptyLabel(rowView, getString(R.string.echeq_not_found_accepted),
                                R.drawable.ico_info_special);
                    } else if (echeqType == 3) {//Depositados
                        EmptyItem.bindEmptyLabel(rowView, getString(R.string.echeq_not_found_deposited),
                                R.drawable.ico_info_special);
                    }
                }
            } else {
                if (convertView == null || !EcheqItem.isEcheqItem(convertView)) {
                    rowView = EcheqItem.inflateEcheqItem(getActivity(), parent);
                } else {
                    rowView = convertView;
                }

                final Echeq item1 = (Echeq) item;
                // The position and echeqType are passed along with the echeq so the binder can
                // vary each row.
                EcheqItem.bindEcheq(rowView, item1, position, echeqType);
            }

            return rowView;
        }

    }

}
