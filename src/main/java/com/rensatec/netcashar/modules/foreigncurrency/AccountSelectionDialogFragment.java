/*
 * Lets the user pick an origin account, a destination account or a company by CUIT, using data
 * held by a ForeignCurrencyProcess. The creator passes the process class, its id and an adapter
 * type through newInstance. onCreate restores these, onCreateView binds the views and the title,
 * and onViewCreated builds the adapter, fills it and starts watching the search field. Each fill,
 * full or filtered, starts from lists fetched from the process found by class and id, and groups
 * accounts under currency headers or companies under one CUIT header. A tap stores the chosen
 * account or company and dismisses the dialog, and callers read the choice back through the
 * getters.
 */
package com.rensatec.netcashar.modules.foreigncurrency;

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
import android.widget.AdapterView.OnItemClickListener;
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
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.utils.BankAccountUtils;
import com.rensatec.netcashar.modules.foreigncurrency3.ForeignCurrencyProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The adapter holds four kinds of item: BankAccount, EmpresaAccountInput, SortableItem2.SortKey
 * headers and the NO_RESULTS_ITEM marker. Both createView and isEnabled switch on these kinds.
 */
public class AccountSelectionDialogFragment extends ProcessActivity implements OnItemClickListener {
    private static final String PROCESS_ID_KEY = "ProcessIdKey";
    private static final String PROCESS_CLASS_KEY = "ProcessClassKey";
    private static final String ADAPTER_TYPE_KEY = "AdapterTypeKey";
    private static final String ORIGIN_ACCOUNT_TYPE = "OriginAccountType";
    private static final String DESTINATION_ACCOUNT_TYPE = "DestinationAccountType";
    private static final String CUIT_TYPE = "CuitType";
    /**
     * Marker row for an empty result. createView recognises it by identity, so this exact instance
     * must be the one added to the adapter.
     */
    private static final Integer NO_RESULTS_ITEM = Integer.valueOf(1);
    private AccountsAdapter adapter;
    private ClearAutoCompleteTextView searchField;
    /**
     * Holds the last text passed to filterAccounts, kept raw so the no-results row can echo it.
     */
    private String filterText;
    private ListView listView;
    private View infoView;
    /**
     * Set by onItemClick and reset to null in onViewCreated. Only one of the two is set per tap,
     * chosen by adapterType.
     */
    private BankAccount selectedAccount;
    private EmpresaAccountInput selectedCompany;
    private String processId;
    private Class<? extends ForeignCurrencyProcess> processClass;
    /**
     * Holds the value of ORIGIN_ACCOUNT_TYPE, DESTINATION_ACCOUNT_TYPE or CUIT_TYPE, compared with
     * equals. loadItems, filterAccounts and onItemClick dereference it, so the fragment must be
     * built through newInstance with a non-null type.
     */
    private String adapterType;

    /**
     * Hides the soft keyboard using the search field's window token, and does nothing when no
     * activity is attached.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        }
    }

    /**
     * The three values go into the arguments Bundle rather than into fields, so onCreate can
     * restore them after the fragment is recreated. The process class travels as a Serializable.
     */
    public static AccountSelectionDialogFragment newInstance(
            Class<? extends ForeignCurrencyProcess> processClass,
            String processId, String adapterType
    ) {
        AccountSelectionDialogFragment fragment = new AccountSelectionDialogFragment();

        Bundle args = new Bundle();
        args.putString(PROCESS_ID_KEY, processId);
        args.putSerializable(PROCESS_CLASS_KEY, processClass);
        args.putString(ADAPTER_TYPE_KEY, adapterType);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the list with the full, unfiltered data for the current adapterType, and does nothing
     * when the process cannot be found.
     */
    private void loadItems() {
        ForeignCurrencyProcess process = getProcess();
        if (process != null) {
            if (adapterType.equals(CUIT_TYPE)) {
                ArrayList<EmpresaAccountInput> companies = process.getCompanies();
                populateCompanies(companies);
                hideKeyboard();
                // With no companies there is nothing to search, so the search field is hidden. The
                // keyboard was already dismissed above.
                if (companies == null || companies.size() == 0) {
                    searchField.setVisibility(View.GONE);
                }
            } else {
                ArrayList<BankAccount> accounts;
                // Origin lists use the process's foreign accounts. Any other account type,
                // including destination, uses its filtered accounts.
                if (adapterType.equals(ORIGIN_ACCOUNT_TYPE)) {
                    accounts = process.getForeignAccounts();
                } else {
                    accounts = process.getFilteredAccounts();
                }
                populateAccounts(accounts);
                if (accounts == null || accounts.size() == 0) {
                    searchField.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the adapter as currency groups, each made of a header row with the upper-cased
     * currency followed by that currency's accounts.
     */
    private void populateAccounts(ArrayList<BankAccount> accounts) {
        adapter.clear();
        if (accounts != null) {
            Hashtable<String, ArrayList<BankAccount>> groupedAccounts =
                    new Hashtable<String, ArrayList<BankAccount>>();
            // buildCurrencyClassifiedBankAccounts fills the table with one account list per
            // currency key.
            BankAccountUtils.buildCurrencyClassifiedBankAccounts(accounts,
                    groupedAccounts, null, null);

            Enumeration<String> currenciesEnum = groupedAccounts.keys();
            ArrayList<String> currencies = new ArrayList<String>();
            while (currenciesEnum.hasMoreElements()) {
                currencies.add(currenciesEnum.nextElement());
            }

            // Hashtable key order is unspecified, so the currencies are sorted with
            // Tools.compareCurrency to give a stable group order.
            Collections.sort(currencies, new Comparator<String>() {
                @Override
                public int compare(String currency1, String currency2) {
                    return Tools.compareCurrency(currency1, currency2);
                }
            });

            for (String currency : currencies) {
                ArrayList<BankAccount> currencyAccounts = new ArrayList<BankAccount>();
                for (BankAccount account : groupedAccounts.get(currency)) {
                    currencyAccounts.add(account);
                }

                if (currency != null) {
                    currency = currency.toUpperCase(Locale.getDefault());
                }

                // A group with no accounts gets no header, so an empty group never leaves a bare
                // header row.
                if (currencyAccounts.size() > 0) {
                    SortableItem2.SortKey sortKey = new SortableItem2.SortKey(currency, null, null);
                    adapter.add(sortKey);
                    adapter.addAll(currencyAccounts);
                }
            }

            // If every group was empty, the adapter shows the no-results row. A null list gets the
            // same row in the else branch.
            if (adapter != null && adapter.getCount() == 0) {
                adapter.add(NO_RESULTS_ITEM);
            }
        } else if (adapter != null && adapter.getCount() == 0) {
            adapter.add(NO_RESULTS_ITEM);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows companies under one CUIT header. An empty list shows the no-results row, while a null
     * list leaves the adapter empty.
     */
    private void populateCompanies(ArrayList<EmpresaAccountInput> companies) {
        adapter.clear();
        if (companies != null && adapter != null) {
            if (companies.size() == 0) {
                adapter.add(NO_RESULTS_ITEM);
            } else {
                SortableItem2.SortKey sortKey = new SortableItem2.SortKey("CUIT", null, null);
                adapter.add(sortKey);
                adapter.addAll(companies);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showAccounts(ArrayList<BankAccount> accounts) {
        populateAccounts(accounts);
    }

    /**
     * Re-filters from the process's current lists on each text change. Empty text restores the
     * full list through loadItems.
     */
    protected void filterAccounts(String text) {
        filterText = text;
        Locale localeLanguage = Locale.getDefault();
        // Accents are removed and the text is lower-cased so the match ignores both, while
        // filterText keeps the raw text for display.
        if (!TextUtils.isEmpty(text)) {
            text = Tools.removeAccents(text);
            text = text.toLowerCase(localeLanguage);
        }

        ForeignCurrencyProcess process = getProcess();
        if (process != null) {
            if (adapterType.equals(CUIT_TYPE)) {
                ArrayList<EmpresaAccountInput> companies = process.getCompanies();
                if (!TextUtils.isEmpty(text) && companies != null) {
                    ArrayList<EmpresaAccountInput> filteredCompanies =
                            new ArrayList<EmpresaAccountInput>();
                    for (EmpresaAccountInput company : companies) {
                        // A company matches when its document number, as a string, contains the
                        // text anywhere. For example, text "23" matches the number 12345.
                        if (String.valueOf(company.getNroDocumento()).contains(text)) {
                            filteredCompanies.add(company);
                        }
                    }
                    populateCompanies(filteredCompanies);
                } else {
                    loadItems();
                }
                // This return keeps the company branch from falling through to the account
                // filtering below.
                return;
            }
            List<BankAccount> accounts;
            if (adapterType.equals(ORIGIN_ACCOUNT_TYPE)) {
                accounts = process.getForeignAccounts();
            } else {
                accounts = process.getFilteredAccounts();
            }
            if (!TextUtils.isEmpty(text)) {
                ArrayList<BankAccount> filteredAccounts = new ArrayList<BankAccount>();

                // The loop holds the list's monitor, so it runs while no other code synchronized
                // on the same list is changing it.
                synchronized (accounts) {
                    for (BankAccount account : accounts) {
                        String ccc = Tools.maskTail(account.getCCCAccount());
                        // Each account is matched against the localized account label, a space and
                        // the masked CCC, normalised the same way as the text. An index of 0 or
                        // more means the text occurs anywhere in that string.
                        String stringToCompare = getString(R.string.account) + " " + ccc;
                        stringToCompare = Tools.removeAccents(stringToCompare);
                        stringToCompare = stringToCompare.toLowerCase(localeLanguage);

                        int index = stringToCompare.indexOf(text);
                        if (index >= 0) {
                            filteredAccounts.add(account);
                        }
                    }
                }

                showAccounts(filteredAccounts);
            } else {
                loadItems();
            }
        }
    }

    /**
     * Looks the process up by the class and id from the arguments. Callers treat a null result as
     * nothing to show.
     */
    protected ForeignCurrencyProcess getProcess() {
        ForeignCurrencyProcess process =
                (ForeignCurrencyProcess) findProcess(processClass,
                        processId);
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
        // Restores the values stored by newInstance.
        Bundle args = getArguments();
        if (args != null) {
            processId = args.getString(PROCESS_ID_KEY);
            processClass =
                    (Class<? extends ForeignCurrencyProcess>) args
                            .getSerializable(PROCESS_CLASS_KEY);
            adapterType = args.getString(ADAPTER_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {

        View result =
                super.createViewWithContent(inflater, container, savedInstanceState,
                        R.layout.dialogfragment_payer_account_selection);

        // The title follows adapterType. An unknown or null type leaves setTitleText uncalled.
        if (adapterType != null) {
            if (adapterType.equals(ORIGIN_ACCOUNT_TYPE)) {
                setTitleText(R.string.foreign_currency_select_origin_account_title);
            } else if (adapterType.equals(DESTINATION_ACCOUNT_TYPE)) {
                setTitleText(R.string.foreign_currency_select_destination_account_title);
            } else if (adapterType.equals(CUIT_TYPE)) {
                setTitleText(R.string.foreign_currency_select_company_title);
            }
        }

        if (result != null) {
            infoView = result.findViewById(R.id.infoMssg);
            Mssg03Item.bind(infoView,
                    getString(R.string.select_the_origin_account_dd));

            searchField = (ClearAutoCompleteTextView) result
                    .findViewById(R.id.clearEditText);
            // The search field takes numeric input, so filtering runs on typed digits against
            // document numbers or account label strings.
            searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
            listView = (ListView) result.findViewById(R.id.listView);
            listView.setOnItemClickListener(this);
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // isEnabled disables header and no-results rows, so taps reach here for accounts or
        // companies. The cast still follows adapterType rather than the item's class.
        Object item = adapter.getItemAt(position);

        if (item != null) {
            if (adapterType.equals(ORIGIN_ACCOUNT_TYPE) || adapterType.equals(DESTINATION_ACCOUNT_TYPE)) {
                selectedAccount = (BankAccount) item;
                Tools.logWarning("ForeignCurrencyAccountSelectionDialogFragment", "Item click: " + selectedAccount.getAlias());
            } else {
                selectedCompany = (EmpresaAccountInput) item;
                Tools.logWarning("ForeignCurrencyAccountSelectionDialogFragment", "Item click: " + selectedCompany.getNroDocumento()) ;
            }
            // The selection is stored before dismissing, so the caller can read it through the
            // getters afterwards.
            dismissDialog();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears any earlier selection so a reused fragment does not report a stale pick.
        selectedAccount = null;
        selectedCompany = null;
        // The adapter must exist before loadItems runs, because loadItems clears and fills it.
        adapter = new AccountsAdapter(getActivity());
        listView.setAdapter(adapter);

        loadItems();

        // The watcher is attached after the initial fill. Every edit, including clearing the text,
        // re-runs filterAccounts.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = "";
                if (s != null) {
                    text = s.toString();
                }
                Tools.logWarning("ForeignCurrencyAccountSelectionDialogFragment", "Filter text: " + text);
                filterAccounts(text);
            }
        });

    }

    class AccountsAdapter extends VectorBaseAdapter {

        public AccountsAdapter(Context i_Context) {
            super(i_Context);
        }

        @Override
        protected View createView(int position, Object item,
                                  View convertView, ViewGroup parent) {

            // The identity comparison matches only the shared NO_RESULTS_ITEM instance.
            if (item == NO_RESULTS_ITEM) {
                // A recycled view is reused only when it is already of the needed row kind.
                // Otherwise a new row is created.
                if (convertView == null || !EmptyItem.isEmptyItem(convertView)) {
                    convertView = EmptyItem.createEmptyItem(getActivity(), parent);
                }
                String text;
                // With filter text "12" the row reads the no_results_for string, a space and 12.
                // With no filter it shows account_not_found.
                if ((filterText != null && filterText.length() > 0)) {
                    text = getString(R.string.no_results_for) + ' ' + filterText;
                } else {
                    text = getString(R.string.account_not_found);
                }
                EmptyItem.bindEmptyLabel(convertView,
                        text,
                        R.drawable.ico_info_special
                );
            } else if (item instanceof BankAccount) {
                if (convertView == null
                        || !TransactionItem.isTransactionItem(convertView)) {
                    convertView = TransactionItem.create(getActivity(), parent);
                }
                AccountItemHelper.bindAccount(convertView,
                        (BankAccount) item);
            } else if (item instanceof SortableItem2.SortKey) {
                if (convertView == null || !SortableItem2.isSortable(convertView)) {
                    convertView = HeaderSubHomeItemUi.createHeaderSubHomeItem(getActivity(), parent);
                }
                HeaderSubHomeItemUi.bindHeaderSubHome(convertView, (SortableItem2.SortKey) item);
            } else if (item instanceof EmpresaAccountInput) {
                if (convertView == null || !TransactionItem.isTransactionItem(convertView)) {
                    convertView = TransactionItem.create(getActivity(), parent);
                }
                AccountItemHelper.bindCompany(convertView,
                        (EmpresaAccountInput) item);
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            Object item = getItem(position);

            // Only account and company rows are clickable. Headers and the no-results row are not.
            return item instanceof BankAccount || item instanceof EmpresaAccountInput;
        }

    }

}
