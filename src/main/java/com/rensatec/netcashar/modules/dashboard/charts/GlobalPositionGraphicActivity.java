/*
 * Shows a full-screen chart screen locked to landscape. It has a ViewPager with one page per
 * currency, and each page is a two-bar chart of that currency against the others. A row of radio
 * indicators also shows exchange rates, and a list shows company positions. onCreate builds and
 * sorts the consolidated list from ConsolidatedPositionHolder and wires the views, and onResume
 * reads per-currency summaries from GlobalPositionProcess, rebuilds indicators and pages in one
 * sorted order, and re-checks the current page. onPageSelected and the indicators' setCurrentItem
 * calls keep swipes and indicator clicks in step, and on phones an orientation detector can close
 * the screen after it turns to portrait.
 */
package com.rensatec.netcashar.modules.dashboard.charts;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.AmountItem;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.components.items.BalanceBarsItem;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.AccountSummaryDataPerCurrency;
import com.rensatec.netcashar.model.CurrencyExchangeTable;
import com.rensatec.netcashar.model.utils.ConsolidadoAdapter;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionProcess;
import com.rensatec.netcashar.modules.operations.recipients.CompanyPosition;
import com.rensatec.netcashar.modules.operations.recipients.ConsolidatedPositionHolder;
import com.rensatec.netcashar.modules.operations.recipients.StringPair;

import app.inject.BindView;
import app.inject.runtime.ViewInjector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class GlobalPositionGraphicActivity extends BaseFragmentActivity implements OrientationDetector.Listener, ViewPager.OnPageChangeListener {

    /**
     * Page for one currency; it reads everything it shows from its argument Bundle, not from the
     * activity.
     */
    public static class CurrencyGraphicFragment extends Fragment {

        /**
         * Copies the summary fields into arguments under the keys that onCreateView reads back.
         * With null data no arguments are set, and the page then inflates its layout but binds no
         * amounts.
         */
        public static CurrencyGraphicFragment newInstance(AccountSummaryDataPerCurrency currencyData) {
            CurrencyGraphicFragment fragment;

            fragment = new CurrencyGraphicFragment();

            if (currencyData != null) {
                Bundle args;

                args = new Bundle();
                args.putInt("AccountCount", currencyData.getAccountCount());
                args.putString("Currency", currencyData.getCurrency());
                // The BigDecimal amounts travel as Serializable values and are cast back on read.
                args.putSerializable("Available", currencyData.getAvailableBalance());
                args.putSerializable("AvailableOtherCurrencies", currencyData.getAvailableBalanceOtherCurrencies());
                args.putInt("AccountCountOtherCurrencies", currencyData.getAccountCountOtherCurrencies());
                fragment.setArguments(args);
            }
            return fragment;
        }

        /**
         * Inflates the slide and, when arguments exist, shows the sum of both amounts labelled
         * with the selected currency and binds the two bars. Amounts missing from the Bundle count
         * as zero.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ViewGroup root;

            root = (ViewGroup) inflater.inflate(R.layout.fragment_graphiccurrencyaccount_slide, container, false);

            View consolidatedBalanceBars;

            consolidatedBalanceBars = root.findViewById(R.id.weigthGraphicItem);

            DecimalTextView tv;

            tv = (DecimalTextView) root.findViewById(R.id.totalConsolidatedInCurrency);

            Bundle args;

            args = getArguments();

            if (args != null) {

                int accountsCount;

                accountsCount = args.getInt("AccountCount");

                String currencyName;

                currencyName = args.getString("Currency");

                BigDecimal selectedCurrencyAmount;

                selectedCurrencyAmount = (BigDecimal) args.getSerializable("Available");

                BigDecimal otherCurrencyAmount;

                otherCurrencyAmount = (BigDecimal) args.getSerializable("AvailableOtherCurrencies");

                int otherAccountsCount;

                otherAccountsCount = args.getInt("AccountCountOtherCurrencies");

                if (selectedCurrencyAmount == null)
                    selectedCurrencyAmount = new BigDecimal(0);

                if (otherCurrencyAmount == null)
                    otherCurrencyAmount = new BigDecimal(0);

                BigDecimal totalAmount;

                // Example: 100 available in the selected currency and 250 in the others show a
                // total of 350 with the selected currency name.
                totalAmount = selectedCurrencyAmount.add(otherCurrencyAmount);

                tv.setBigDecimalAmount(totalAmount, currencyName);

                int selectedBarColor;

                // Zero and positive amounts get the semi-transparent colour; only a negative
                // amount (signum -1) switches the bar to the alternative colour.
                if (selectedCurrencyAmount.signum() == 1 ||
                        selectedCurrencyAmount.signum() == 0)
                    selectedBarColor = getResources().getColor(R.color.b1_50percent_transparent);
                else
                    selectedBarColor = getResources().getColor(R.color.rm2);

                int otherBarColor;

                if (otherCurrencyAmount.signum() == 1 ||
                        otherCurrencyAmount.signum() == 0)
                    otherBarColor = getResources().getColor(R.color.om0_50percent_transparent);
                else
                    otherBarColor = getResources().getColor(R.color.rm4);

                String selectedCurrencyTitle;

                // Each title is picked by Tools.getStringSelect from a _one/_other resource pair
                // and is given the account count twice; the selected-currency title also receives
                // the currency name.
                selectedCurrencyTitle = Tools.getStringSelect(
                        getResources(),
                        R.string.available_accounts_in_selected_currency_graphic_title_one,
                        R.string.available_accounts_in_selected_currency_graphic_title_other,
                        accountsCount,
                        accountsCount,
                        currencyName);

                String otherCurrenciesTitle;

                otherCurrenciesTitle = Tools.getStringSelect(
                        getResources(),
                        R.string.available_accounts_in_other_currencies_graphic_title_one,
                        R.string.available_accounts_in_other_currencies_graphic_title_other, otherAccountsCount, otherAccountsCount);

                AmountItem selectedAmountContainer;

                selectedAmountContainer = new AmountItem(getString(R.string.selected_currency_graphic_title),
                                                         selectedCurrencyAmount,
                                                         null,
                                                         selectedBarColor,
                                                         selectedCurrencyTitle);

                AmountItem otherAmountContainer;

                otherAmountContainer = new AmountItem(getString(R.string.other_currencies_graphic_title),
                                                      otherCurrencyAmount,
                                                      null,
                                                      otherBarColor,
                                                      otherCurrenciesTitle);

                // Binds both items into the bar view, the other-currencies item first and the
                // selected-currency item second.
                BalanceBarsItem.bindBalance(consolidatedBalanceBars,
                                     otherAmountContainer, selectedAmountContainer);
            }

            return root;
        }

    }

    /**
     * Supplies one CurrencyGraphicFragment per entry of the list set by onResume; a list index is
     * both the page index and the indicator index.
     */
    private class ChartPagerAdapter extends FragmentPagerAdapter {
        /**
         * Null until setCurrencies is first called, so the pager has no pages before onResume
         * loads data.
         */
        private ArrayList<AccountSummaryDataPerCurrency> currencies;

        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            // A null list gives zero pages instead of failing.
            return (currencies != null) ? currencies.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            String fragmentTag;

            // The tag joins the activity class name and the position, e.g. ending in
            // GlobalPositionGraphicActivity_2 for the third page. An existing fragment with that
            // tag is returned instead of a new one.
            fragmentTag = GlobalPositionGraphicActivity.class.getName() + "_" + position;

            Fragment f;

            f = getSupportFragmentManager().findFragmentByTag(fragmentTag);

            if (f == null) {
                AccountSummaryDataPerCurrency currencyData;

                currencyData = null;

                // An out-of-range position leaves the data null, which yields a page without
                // amounts.
                if (position >= 0 && position < currencies.size())
                    currencyData = currencies.get(position);

                f = CurrencyGraphicFragment.newInstance(currencyData);
            }

            return f;
        }

        public ArrayList<AccountSummaryDataPerCurrency> getCurrencies() {
            return currencies;
        }

        /**
         * Replaces the list and notifies the pager so the page count and pages are read again.
         */
        public void setCurrencies(final ArrayList<AccountSummaryDataPerCurrency> currencies) {
            this.currencies = currencies;
            notifyDataSetChanged();
        }
    }

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ListView consolidatedList;
    private ChartPagerAdapter pagerAdapter;

    @BindView(R.id.closeButton)
    private ImageButton closeButton;

    @BindView(R.id.globalPositionGraphicTitleTextView)
    private TextView titleTextView;

    /**
     * Created only on phones in onCreate and null on tablets, which the enable and disable helpers
     * check for.
     */
    private OrientationDetector orientationListener;

    /**
     * Three states: null until the first orientation callback, false once a portrait-to-landscape
     * turn is seen, and true if the first callback is a landscape-to-portrait turn.
     */
    private Boolean keepOpen;

    private void setupViews() {
        ViewInjector.injectActivity(this, getLogger());

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalPositionGraphicActivity.this.finish();
            }
        });

        // The adapter starts with no currencies; onResume fills it.
        pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        titleTextView.setText(R.string.all_accounts_consolidated_graphic_title);

        // Routes page changes to onPageSelected, which keeps the radio indicators and exchange
        // rates in step with swipes.
        viewPager.setOnPageChangeListener(this);

    }

    /**
     * Sorts one company's balance pairs in place by their currency code, which is the second
     * element of each pair, in the order given by Tools.compareCurrency.
     */
    private void sortAccounts(CompanyPosition position) {
        Collections.sort(position.getBalances(), new Comparator<StringPair>() {
            public int compare(StringPair strPair, StringPair otherStrPair) {
                return Tools.compareCurrency(strPair.getSecond(), otherStrPair.getSecond());
            }
        });
    }

    /**
     * Orders companies by their already sorted currency codes, compared position by position; the
     * first differing code decides, and when one list is a prefix of the other the shorter comes
     * first. Example: for [ARS] against [ARS, USD], if compareCurrency returns 0 for the matching
     * codes, the loop ends after one step and the longer right list makes the result -1, so [ARS]
     * sorts first. This relies on sortAccounts having run on every company, as onCreate does.
     */
    private void sortAccountGroups(ArrayList<CompanyPosition> listAccounts) {
        final Comparator<CompanyPosition> accountsSortByPrioCurrency = new Comparator<CompanyPosition>() {

            @Override
            public int compare(CompanyPosition lhs, CompanyPosition rhs) {
                int comparisonRet;

                ArrayList<StringPair> lhsPairs;
                ArrayList<StringPair> rhsPairs;

                lhsPairs = lhs.getBalances();
                rhsPairs = rhs.getBalances();

                comparisonRet = 0;

                for (int i = 0; i < lhsPairs.size() && i < rhsPairs.size(); i++) {
                    comparisonRet = Tools.compareCurrency(lhsPairs.get(i).getSecond(), rhsPairs.get(i).getSecond());
                    if (comparisonRet != 0 || (rhsPairs.size() == i + 1))
                        break;
                }
                if(comparisonRet == 0 && (rhsPairs.size() > lhsPairs.size())){
                    comparisonRet = -1;
                }
                if(comparisonRet == 0 && (lhsPairs.size() > rhsPairs.size())){
                    comparisonRet = 1;
                }


                return comparisonRet;
            }
        };

        Collections.sort(listAccounts, accountsSortByPrioCurrency);
    }

    /**
     * For every indicator row except the checked one, shows the rate from the selected currency to
     * the code stored in that row's radio tag. The checked row's label is made INVISIBLE, so the
     * row keeps its width. Without a process or exchange table nothing changes, and a missing rate
     * leaves the label visible with whatever text it already had.
     */
    private void updateExchangeRates(String selectedCurrency) {
        GlobalPositionProcess process;

        process = getGlobalPositionProcess();

        if (process != null) {
            CurrencyExchangeTable exchangeTable;

            exchangeTable = process.getExchangeTable();

            if (exchangeTable != null) {
                int childCount;

                childCount = indicatorLayout.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    ViewGroup child;

                    child = (ViewGroup) indicatorLayout.getChildAt(i);

                    RadioButton indicator;

                    indicator = (RadioButton) child.findViewById(R.id.pageRadioButton);

                    TextView exchangeRate;

                    exchangeRate = (TextView) child.findViewById(R.id.currencyExchangeRateTextView);

                    if (indicator.isChecked()) {
                        exchangeRate.setVisibility(View.INVISIBLE);

                    } else {
                        exchangeRate.setVisibility(View.VISIBLE);

                        String dstCode;

                        dstCode = (String) indicator.getTag();

                        BigDecimal exchangeRateValue;

                        exchangeRateValue = exchangeTable.getExchangeRate(selectedCurrency, dstCode);

                        if (exchangeRateValue != null) {
                            String text;

                            // Example: selected USD and a tag of EUR give "1 USD = " followed by
                            // the rate formatted for EUR with 2 digits.
                            text = "1 " + selectedCurrency + " = " + Tools.formatBigCurrencyDigits(exchangeRateValue, dstCode, 2);

                            exchangeRate.setText(text);
                        }
                    }
                }

            }
        }
    }

    /**
     * Adds one indicator row. updateExchangeRates uses the code stored as the radio's tag as the
     * target currency, and index must equal that currency's page so a click opens the matching
     * chart.
     */
    private void addIndicator(String code, String name, int index) {
        View showBox;

        showBox = getLayoutInflater().inflate(R.layout.pgcntrl,
                                                       null);

        if (showBox != null) {
            RadioButton indicator;

            indicator = (RadioButton) showBox.findViewById(R.id.pageRadioButton);
            indicator.setTag(code);
            indicator.setText(name);

            // Copied into a final local so the click listener captures this call's index.
            final int page = index;

            indicator.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });

            indicatorLayout.addView(showBox);
        }

    }

    private void disableOrientationListener() {
        if (orientationListener != null)
            orientationListener.disable();
    }

    private void enableOrientationListener() {
        if (orientationListener != null)
            orientationListener.enable();

    }


    /**
     * Returns the process obtained through getOrCreateProcess under the name
     * GlobalPositionProcess, or null if what comes back is not a GlobalPositionProcess.
     */
    protected GlobalPositionProcess getGlobalPositionProcess() {
        BaseProcess base;

        base = super.getOrCreateProcess(GlobalPositionProcess.class, "GlobalPositionProcess");

        GlobalPositionProcess process;

        process = null;

        if (base instanceof GlobalPositionProcess)
            process = (GlobalPositionProcess) base;

        return process;
    }

    /**
     * Checks only the radio at the new page index, unchecks the rest, and refreshes the
     * exchange-rate labels for that page's currency. It reads the radio as the first child of each
     * row, the same layout assumption onResume makes.
     */
    @Override
    public void onPageSelected(int position) {
        final int childCount = indicatorLayout.getChildCount();

        String selectedCurrency;

        for (int i = 0; i < childCount; i++) {
            View ch;

            ch = indicatorLayout.getChildAt(i);

            if (ch instanceof ViewGroup) {
                ViewGroup vg;

                vg = (ViewGroup) ch;

                ch = vg.getChildAt(0);

                if (ch instanceof RadioButton) {
                    RadioButton rb;

                    rb = (RadioButton) ch;

                    rb.setChecked(i == position);

                    selectedCurrency = pagerAdapter.getCurrencies().get(position).getCurrency();

                    updateExchangeRates(selectedCurrency);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Sets up the window and views and builds the sorted consolidated list. setupViews comes last
     * because it needs viewPager, which is looked up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                             WindowManager.LayoutParams.FLAG_SECURE);

        // Locks to landscape while still letting the sensor choose between the two landscape
        // directions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_dashboard_chart_full_screen);

        viewPager = (ViewPager) findViewById(R.id.globalPositionGraphicViewPager);

        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        consolidatedList = (ListView) findViewById(R.id.cuentaConsolidadaList);

        int accountsCount;

        // Zero when the holder or its positions are missing, which leaves the consolidated list
        // empty.
        accountsCount = (ConsolidatedPositionHolder.getInstance() != null && ConsolidatedPositionHolder.getInstance().getPositions() != null) ? ConsolidatedPositionHolder.getInstance().getPositions().size() : 0;

        ArrayList<CompanyPosition> listAccounts;

        listAccounts = new ArrayList<CompanyPosition>();

        for (int i = 0; i < accountsCount; i++) {
            CompanyPosition accounts;

            accounts = ConsolidatedPositionHolder.getInstance().getPositions().get(i);

            // Each company's own balances are sorted first, since sortAccountGroups compares them
            // position by position.
            sortAccounts(accounts);

            listAccounts.add(accounts);

        }

        this.sortAccountGroups(listAccounts);

        ConsolidadoAdapter adapter;

        adapter = new ConsolidadoAdapter(this, listAccounts);

        consolidatedList.setAdapter(adapter);

        // Only phones get an orientation detector, so tablets never close on rotation.
        if (!isTablet())
            orientationListener = new OrientationDetector(this, this);

        setupViews();
    }

    /**
     * Stops orientation callbacks while paused; onResume turns them back on.
     */
    @Override
    public void onPause() {
        disableOrientationListener();

        super.onPause();
    }

    /**
     * On every resume, rebuilds indicators and pages from the process's per-currency summaries,
     * then re-checks the page the pager is on.
     */
    @Override
    public void onResume() {
        super.onResume();

        enableOrientationListener();

        GlobalPositionProcess process;

        process = getGlobalPositionProcess();

        // Nothing is rebuilt until the process exists and holds accounts.
        if (process != null && process.getAccounts() != null && pagerAdapter != null) {
            Hashtable<String, AccountSummaryDataPerCurrency> currencySummaries;

            currencySummaries = process.getCurrencySummaries();

            if (currencySummaries != null) {
                Enumeration<String> keyList;

                keyList = currencySummaries.keys();

                ArrayList<String> keys;

                keys = new ArrayList<String>();

                while (keyList.hasMoreElements()) {
                    keys.add(keyList.nextElement());
                }

                // Hashtable keys come in no defined order; sorting them keeps page order stable
                // across resumes and makes indicator order match page order.
                Collections.sort(keys);

                // Clears the old indicator rows first, otherwise each resume would append another
                // full set.
                indicatorLayout.removeAllViews();

                String key;
                int index;

                AccountSummaryDataPerCurrency data;
                ArrayList<AccountSummaryDataPerCurrency> currencies;

                currencies = new ArrayList<AccountSummaryDataPerCurrency>();

                index = 0;

                for (int i = 0; i < keys.size(); i++) {
                    key = keys.get(i);

                    data = currencySummaries.get(key);

                    // Keys with null data are skipped, and index advances only for added entries,
                    // so indicator index and page index stay equal.
                    if (data != null) {
                        currencies.add(data);

                        addIndicator(key, key, index);

                        index++;
                    }
                }

                pagerAdapter.setCurrencies(currencies);

                int current;

                // The pager can keep its previous page across resumes. The null checks make sure
                // an indicator exists at that index, and since indicators and currencies share
                // indices, currencies.get(current) is then in range.
                current = viewPager.getCurrentItem();

                if (indicatorLayout != null && indicatorLayout.getChildAt(current) != null &&
                        ((ViewGroup) indicatorLayout.getChildAt(current)).getChildAt(0) != null) {
                    RadioButton firstBtn;

                    firstBtn = (RadioButton) ((ViewGroup) indicatorLayout.getChildAt(current)).getChildAt(0);

                    firstBtn.setChecked(true);

                    updateExchangeRates(currencies.get(current).getCurrency());
                }


            }

        }
    }

    /**
     * Acts only on phones. If the first event is a turn to portrait, keepOpen becomes true and the
     * screen stays; once onPortToLand has set it to false, the next turn to portrait finishes the
     * activity.
     */
    @Override
    public void onLandToPort() {
        if (!isTablet()) {
            if (keepOpen == null)
                keepOpen = true;

            if (!keepOpen)
                finish();
        }
    }

    /**
     * Records a portrait-to-landscape turn so that a later turn back to portrait finishes the
     * screen.
     */
    @Override
    public void onPortToLand() {
        if (!isTablet())
            keepOpen = false;
    }

}
