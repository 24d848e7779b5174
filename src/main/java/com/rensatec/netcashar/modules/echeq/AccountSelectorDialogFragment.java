/*
 * Presents a searchable list for picking either a bank account or a company entry, fed by an
 * EcheqCompaniesProcess looked up by the class and id passed as arguments. newInstance stores the
 * process class, id, adapter type and a refresh flag. onCreate reads them and, when refreshing,
 * asks the process to load and call back onLoadFinished, which hides the progress view and
 * rebuilds the list. onCreateView sets titles and messages by adapter type and adds the progress
 * overlay, and onViewCreated creates the adapter and fills it. A tap stores the chosen item and
 * dismisses the dialog, and callers read it through the two getters.
 */
package com.rensatec.netcashar.modules.echeq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.commons.ui.base.adapter.VectorBaseAdapter;
import com.rensatec.netcashar.commons.ui.components.ClearAutoCompleteTextView;
import com.rensatec.netcashar.commons.ui.components.items.AccountItemHelper;
import com.rensatec.netcashar.commons.ui.components.items.EmptyItem;
import com.rensatec.netcashar.commons.ui.components.items.HeaderSubHomeItemUi;
import com.rensatec.netcashar.commons.ui.components.items.Mssg03Item;
import com.rensatec.netcashar.commons.ui.components.items.SortableItem2;
import com.rensatec.netcashar.commons.ui.components.items.TransactionItem;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.modules.echeq.operations.EcheqEnterpriseListener;
import com.rensatec.netcashar.modules.echeq2.EcheqCompaniesProcess;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AccountSelectorDialogFragment extends ProcessActivity implements AdapterView.OnItemClickListener, EcheqEnterpriseListener {
    /**
     * Marker row added when there is nothing to show. createView compares items to this same
     * object by reference, and isEnabled rejects it because it is neither an account nor a
     * company.
     */
    private static final Integer EMPTY_ITEM_TYPE = 1;
    private View progressIndicatorView;
    /**
     * True from onCreate while a requested load is pending, until onLoadFinished clears it;
     * addProgressIndicator reads it to choose the indicator's first visibility.
     */
    private boolean refreshing;
    private ClearAutoCompleteTextView searchField;
    private ListView listView;
    private AccountSelectorAdapter adapter;
    /**
     * Cleared in onViewCreated and set by onItemClick just before the dialog is dismissed,
     * together with selectedCompany.
     */
    private BankAccount selectedAccount;
    private EmpresaAccountInput selectedCompany;
    private String processId;
    private Class<? extends EcheqCompaniesProcess> processClass;
    /**
     * Selects the mode. The code branches on "OriginAccountType" and "CuitType", and in click and
     * filter handling also on "DestinationAccountType".
     */
    private String adapterType;
    private View infoMessageView;


    /**
     * Renders four row kinds: the empty marker, bank accounts, header keys and companies. A
     * convertView is reused only when it already is the matching row type.
     */
    class AccountSelectorAdapter extends VectorBaseAdapter {


        public AccountSelectorAdapter(Context context) {
            super(context);
        }

        /**
         * Headers and the empty marker are disabled, so only accounts and companies can be tapped
         * and reach onItemClick.
         */
        @Override
        public boolean isEnabled(int position) {

            Object item = getItem(position);

            return item instanceof BankAccount || item instanceof EmpresaAccountInput;
        }

        @Override
        protected View createView(int position, Object item, View convertView, ViewGroup parent) {

            // Starting from convertView means an item of an unhandled type returns the recycled
            // view unchanged, or null when there is none.
            View resultView = convertView;
            if (item == EMPTY_ITEM_TYPE) {

                if ((convertView == null) || !EmptyItem.isEmptyItem(convertView)) {
                    resultView = EmptyItem.createEmptyItem(AccountSelectorDialogFragment.this.getActivity(), parent);
                } else {
                    resultView = convertView;
                }

            } else if (item instanceof BankAccount) {

                if ((convertView == null) || !TransactionItem.isTransactionItem(convertView)) {
                    resultView = TransactionItem.create(AccountSelectorDialogFragment.this.getActivity(), parent);
                } else {
                    resultView = convertView;
                }
                AccountItemHelper.bindAccount(resultView, (BankAccount) item);

            } else if (item instanceof SortableItem2.SortKey) {

                if ((convertView == null) || !SortableItem2.isSortable(convertView)) {
                    resultView = HeaderSubHomeItemUi.createHeaderSubHomeItem(AccountSelectorDialogFragment.this.getActivity(), parent);
                } else {
                    resultView = convertView;
                }
                HeaderSubHomeItemUi.bindHeaderSubHome(resultView, (SortableItem2.SortKey) item);

            } else if (item instanceof EmpresaAccountInput) {

                // Companies share the transaction row layout with accounts, and only the binder
                // differs.
                if ((convertView == null) || !TransactionItem.isTransactionItem(convertView)) {
                    resultView = TransactionItem.create(AccountSelectorDialogFragment.this.getActivity(), parent);
                } else {
                    resultView = convertView;
                }
                AccountItemHelper.bindCompany(resultView, (EmpresaAccountInput) item);

            }

            return resultView;
        }
    }

    /**
     * Needs searchField to be set by onCreateView for its window token, and does nothing when
     * detached from an activity.
     */
    private void hideKeyboard() {
        Activity host = getActivity();
        if (host != null) {
            InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        }
    }

    private void addProgressIndicator(LayoutInflater inflater, View content) {

        // The indicator is created and added only once, and later calls leave it untouched.
        if (progressIndicatorView == null) {


            progressIndicatorView = inflater.inflate(R.layout.view_progress_indicator, null, false);
            // A refresh may already have been requested in onCreate, before this view existed
            progressIndicatorView.setVisibility(refreshing ? View.VISIBLE : View.GONE);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // The indicator is added to the root_layout container at match-parent size.
            LinearLayout root = content.findViewById(R.id.root_layout);

            root.addView(progressIndicatorView, params);
        }
    }

    /**
     * Everything the dialog needs to find its process is carried in the arguments Bundle and read
     * back in onCreate. The process class goes in as a Serializable Class object.
     */
    public static AccountSelectorDialogFragment newInstance(Class<? extends EcheqCompaniesProcess> processClass, String processId, String adapterType, boolean refreshList) {

        AccountSelectorDialogFragment fragment = new AccountSelectorDialogFragment();

        Bundle args = new Bundle();
        args.putString("ProcessIdKey", processId);
        args.putSerializable("ProcessClassKey", processClass);
        args.putString("AdapterTypeKey", adapterType);
        args.putBoolean("refreshItems", refreshList);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads current data from the process on every call instead of keeping a copy. The search
     * field is hidden when the list is null or empty, and onLoadFinished makes it visible again
     * before calling this. A missing process or any other adapter type leaves the rows unchanged.
     */
    private void loadItems() {

        EcheqCompaniesProcess process = getProcess();

        if (process != null) {

            if (adapterType.equals("OriginAccountType")) {

                ArrayList<BankAccount> accounts = process.getBankAccounts();

                fillAccountItems(accounts);
                hideKeyboard();
                if (accounts == null || accounts.size() == 0) {
                    searchField.setVisibility(View.GONE);
                }
            } else if (adapterType.equals("CuitType")) {

                ArrayList<EmpresaAccountInput> compani = process.getCompanies();

                fillCompanyItems(compani);
                hideKeyboard();
                if (compani == null || compani.size() == 0) {
                    searchField.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * buildCurrencyClassifiedBankAccounts fills a table keyed by currency. The Hashtable's keys
     * have no order, so they are copied out and sorted with Tools.compareCurrency. Two currencies
     * therefore produce, in that order, an uppercase header per currency followed by its accounts.
     */
    private void fillAccountItems(ArrayList<BankAccount> accounts) {
        adapter.clear();

        if (accounts != null) {

            Hashtable<String, ArrayList<BankAccount>> accountsTable = new Hashtable<>();

            BankAccountUtils.buildCurrencyClassifiedBankAccounts(accounts, accountsTable, null, null);

            Enumeration<String> keys = accountsTable.keys();
            ArrayList<String> sortedKeys = new ArrayList<>();

            while (keys.hasMoreElements()) {
                sortedKeys.add(keys.nextElement());
            }

            Collections.sort(sortedKeys, new Comparator<String>() {
                @Override
                public int compare(String curK1, String curK2) { return Tools.compareCurrency(curK1, curK2); }
            });

            for (String currencyKey : sortedKeys) {

                ArrayList<BankAccount> currencyAccounts = new ArrayList<>();
                List<BankAccount> targetAccounts = accountsTable.get(currencyKey);

                for (BankAccount account : targetAccounts) {
                    currencyAccounts.add(account);
                }

                String description = currencyKey;

                if (description != null) {
                    description = description.toUpperCase(Locale.getDefault());
                }

                // A currency with no accounts gets no header row.
                if (currencyAccounts.size() > 0) {
                    SortableItem2.SortKey sortKey = new SortableItem2.SortKey(description, null, null);
                    adapter.add(sortKey);
                    adapter.addAll(currencyAccounts);
                }
            }

            // When no group produced rows, or the list was null, the empty marker is shown
            // instead.
            if (adapter != null && adapter.getCount() == 0) {
                adapter.add(EMPTY_ITEM_TYPE);
            }

        } else {

            if (adapter != null && adapter.getCount() == 0) {
                adapter.add(EMPTY_ITEM_TYPE);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * A null list leaves the adapter empty without the marker, and an empty list shows the marker.
     * Otherwise one CUIT header precedes all companies in the process's order.
     */
    private void fillCompanyItems(ArrayList<EmpresaAccountInput> compani) {
        adapter.clear();

        if ((compani != null) && (adapter != null)) {

            if (compani.size() == 0) {
                adapter.add(EMPTY_ITEM_TYPE);
            } else {

                SortableItem2.SortKey sortKey = new SortableItem2.SortKey("CUIT", null, null);
                adapter.add(sortKey);
                adapter.addAll(compani);
            }
        }

        adapter.notifyDataSetChanged();

    }

    private void showFilteredCompanies(ArrayList<EmpresaAccountInput> filteredAccounts) {


        fillCompanyItems(filteredAccounts);
    }

    /**
     * Matching is a plain substring test on each document number: typing 2033 keeps every entry
     * whose getNroDocumento contains 2033 anywhere. The input is accent-stripped and lowercased
     * first, while document numbers are compared as stored. Empty text or a null company list
     * falls back to loadItems, which shows the unfiltered list.
     */
    protected void filterCompanies(String digits) {

        Locale locale = Locale.getDefault();

        if (!TextUtils.isEmpty(digits)) {
            digits = Tools.removeAccents(digits).toLowerCase(locale);
        }

        EcheqCompaniesProcess process = getProcess();

        if (process != null) {
            List<EmpresaAccountInput> accountsList = process.getCompanies();

            if (!TextUtils.isEmpty(digits) && accountsList != null) {

                ArrayList<EmpresaAccountInput> filteredAccounts = new ArrayList<>();

                // The scan runs under the list's own lock, so code that locks the same list cannot
                // change it while it is being read.
                synchronized (accountsList) {

                    for (EmpresaAccountInput cuit : accountsList) {

                        String cuitPu = cuit.getNroDocumento();
                        int index = cuitPu.indexOf(digits);

                        if (index >= 0) {
                            filteredAccounts.add(cuit);
                        }
                    }
                }

                showFilteredCompanies(filteredAccounts);
            } else {

                loadItems();
            }
        }

    }

    /**
     * The process is looked up by class and id on each call and may be null, which every caller
     * checks.
     */
    protected EcheqCompaniesProcess getProcess() {

        EcheqCompaniesProcess process = (EcheqCompaniesProcess) findProcess(processClass, processId);

        return process;
    }


    public BankAccount getSelectedAccount() {

        return selectedAccount;
    }

    public EmpresaAccountInput getSelectedCompany() {

        return selectedCompany;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Without arguments, processId, processClass and adapterType stay null.
        if (arguments != null) {
            processId = arguments.getString("ProcessIdKey");
            processClass = (Class<? extends EcheqCompaniesProcess>) arguments.getSerializable("ProcessClassKey");
            adapterType = arguments.getString("AdapterTypeKey");
            refreshing = arguments.getBoolean("refreshItems");
            if (refreshing) {
                // The indicator usually does not exist yet at this point. The refreshing flag lets
                // addProgressIndicator show it once the view is built.
                if (progressIndicatorView != null) {
                    progressIndicatorView.setVisibility(View.VISIBLE);
                }
                // The load reports back through this listener. onLoadFinished is the callback that
                // clears the refresh state and rebuilds the list.
                EcheqCompaniesProcess process = getProcess();
                if (process != null) {
                    process.setCallbackAndLoad(this);
                } else {
                    // No callback will arrive without a process, so the flag is reset to keep the
                    // indicator hidden.
                    refreshing = false;
                }
            }
        }
    }

    @Override
    public void onLoadFinished() {
        // The view must already be created, because progressIndicatorView, adapter and searchField
        // are used directly. The search field is restored before loadItems, which may hide it
        // again for an empty result.
        progressIndicatorView.setVisibility(View.GONE);
        refreshing = false;
        adapter.notifyDataSetChanged();
        searchField.setVisibility(View.VISIBLE);
        loadItems();
    }

    @Override
    public void onCompaniesLoaded(ArrayList<EmpresaAccountInput> companies) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = createViewWithContent(inflater, container, savedInstanceState, R.layout.dialogfragment_payer_account_selection);

        if (adapterType != null) {

            if (adapterType.equals("OriginAccountType")) {
                setTitleText(R.string.echeq_deposit_dialog_acccount_title);
            } else if (adapterType.equals("CuitType")) {
                setTitleText(R.string.foreign_currency_select_company_title);
            }
        }

        if (result != null) {


            // The info message repeats the mode: the account title for origin accounts, and an
            // origin-account prompt for companies.
            infoMessageView = result.findViewById(R.id.infoMssg);

            if (adapterType.equals("OriginAccountType")) {

                String mssg = getString(R.string.echeq_deposit_dialog_acccount_title);
                Mssg03Item.bind(infoMessageView, mssg);
            } else if (adapterType.equals("CuitType")) {

                String mssg = getString(R.string.select_the_origin_account_dd);
                Mssg03Item.bind(infoMessageView, mssg);
            }

            searchField = result.findViewById(R.id.clearEditText);
            // Restricts the keyboard to numbers, which the company filter compares against
            // document numbers.
            searchField.setInputType(InputType.TYPE_CLASS_NUMBER);

            listView = result.findViewById(R.id.listView);
            listView.setOnItemClickListener(this);
        }

        addProgressIndicator(inflater, result);

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position counts header rows too. The casts below rely on isEnabled having blocked
        // headers and the empty marker.
        Object tag = adapter.getItemAt(position);

        if (tag != null) {


            // Origin and destination modes yield an account, and every other mode is treated as a
            // company selection.
            if (adapterType.equals("OriginAccountType") || adapterType.equals("DestinationAccountType")) {
                selectedAccount = (BankAccount) tag;

                Tools.logWarning("ECheqCompaniesSelectorDialogFragment", "Item click: " + selectedAccount.getAlias());
            } else {
                selectedCompany = (EmpresaAccountInput) tag;

                Tools.logWarning("ECheqCompaniesSelectorDialogFragment", "Item click: " + selectedCompany.getNroDocumento());
            }

            // The selection is stored before dismissal, so the getters return it once the dialog
            // closes.
            dismissDialog();

        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset so a reopened dialog reports no selection until the user taps an item.
        selectedAccount = null;
        selectedCompany = null;

        // The adapter must exist before loadItems, which clears and refills it.
        adapter = new AccountSelectorAdapter(getActivity());

        listView.setAdapter(adapter);

        loadItems();

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

                // A null Editable is treated as empty text, which makes filterCompanies restore
                // the full list.
                String digits = "";

                if (editable != null) {
                    digits = editable.toString();
                }

                Tools.logWarning("ECheqCompaniesSelectorDialogFragment", "Filter text: " + digits);

                // Every edit refilters the company list. Clearing the text restores the full list.
                if (!adapterType.equals("OriginAccountType") && !adapterType.equals("DestinationAccountType")) {
                    filterCompanies(digits);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });

    }
}
