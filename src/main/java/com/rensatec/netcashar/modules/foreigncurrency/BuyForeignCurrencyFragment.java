/*
 * Drives a form for buying or selling foreign currency: the user picks a company by CUIT, then an
 * origin account and a destination account, types an amount, and sees the converted value, the
 * quotation and an optional operation cost before submitting. All selections and amounts live in
 * the ForeignCurrencyProcess returned by getProcess. The fragment attaches itself as listener
 * before each load and continues in the callbacks onCompaniesRetrieved, onRatesRetrieved,
 * onAccountsRetrieved and onSummaryRetrieved. Choosing a company triggers rate loading. Changing
 * the origin clears the destination, and every selection change re-resolves the rate and rebuilds
 * the currency toggle. The field exchangeRate carries the multiplier from updateExchangeRate to
 * updateConvertedAmount.
 */
package com.rensatec.netcashar.modules.foreigncurrency;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.ExchangeRate;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.foreigncurrency3.ForeignCurrencyListener;
import com.rensatec.netcashar.modules.foreigncurrency3.ForeignCurrencyProcess;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.util.Tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BuyForeignCurrencyFragment extends ComponentOperationFragment implements ForeignCurrencyListener {

    /**
     * Rebound by showOriginAccount and showDestinationAccount on each display, so they only hold
     * whatever view was found last.
     */
    private TextView originAccountName;
    private DecimalTextView originAccountAmount;
    private TextView destinationAccountName;
    private DecimalTextView destinationAccountAmount;
    /**
     * Rate list from the last onRatesRetrieved; while it is null, resolveExchangeRate does nothing
     * and no rate can be selected.
     */
    private ArrayList<ExchangeRate> exchangeRates;
    /**
     * Multiplier applied to the typed amount: 1.00 when there is no rate or origin account,
     * otherwise the buy or sell rate or its reciprocal, as chosen in updateExchangeRate.
     */
    private double exchangeRate = 0.00;
    /**
     * These four views are bound only in refreshCurrencyToggle when a rate is selected, so they
     * can still be null; updateConvertedAmount and updateExchangeRate check the two result views
     * before resetting them.
     */
    private TextView conversionCurrencyLabel;
    private TextView convertedValue;
    private EditText currencyToConvert;
    private TextView quotationValue;
    /**
     * Maximum number of digits after the decimal comma that the input filter in
     * refreshCurrencyToggle lets through.
     */
    private int decimalPlaces = 2;

    /**
     * The pattern groups thousands and always prints two decimals, using the default locale's
     * symbols: 1234.5 becomes "1,234.50" under English symbols and "1.234,50" under Argentine
     * ones.
     */
    private String formatAmount(double valueOf) {
        return (new DecimalFormat("#,##0.00")).format(valueOf);
    }

    /**
     * Prefers the destination currency and falls back to the origin currency when the destination
     * is empty or "ARS"; only "USD" or "EUR" are returned as codes. For example, destination ARS
     * with origin USD gives "USD", and any other case gives the no-currency text.
     */
    private String getCurrencyLabel() {
        String currency = getProcessCurrency();
        if(TextUtils.isEmpty(currency) || currency.equals("ARS")) {
            currency = getDefaultCurrency();
        }
        if(!TextUtils.isEmpty(currency) && !currency.equals("ARS")) {
            switch(currency) {
                case "USD":
                case "EUR":
                    return currency;
            }

        }
        return getString(R.string.foreign_no_currency_selected_title);
    }

    /**
     * Destination currency of the process, or null when there is no process.
     */
    private String getProcessCurrency() {
        ForeignCurrencyProcess p = getProcess();
        if(p != null) {
            return p.getDestinationCurrency();
        }
        return null;
    }

    /**
     * Origin currency of the process, or "ARS" when there is no process.
     */
    private String getDefaultCurrency() {
        ForeignCurrencyProcess p = getProcess();
        if(p != null) {
            return p.getOriginCurrency();
        }
        return "ARS";
    }

    /**
     * The spinner is shown before the request, and the listener is attached first so that
     * onRatesRetrieved or processError reaches this fragment and hides it again.
     */
    private void loadRates() {
        showLoading();
        ForeignCurrencyProcess p = getProcess();
        if(p != null) {
            p.attachToListener(this);
            p.loadExchangeRates();
        }
    }

    /**
     * Requests the company list; the answer arrives in onCompaniesRetrieved.
     */
    private void loadDestinationRates() {
        showLoading();
        ForeignCurrencyProcess p = getProcess();
        if(p != null) {
            p.attachToListener(this);
            p.loadCompanies();
        }
    }

    /**
     * Unlike getCurrencyLabel, it falls back to the origin only when the destination is empty or
     * "ARS"; a destination such as "GBP" yields "-" directly. The "-" result is what makes
     * refreshCurrencyToggle check the pesos button.
     */
    private String getCurrencyCode() {
        String currency = getProcessCurrency();
        if(!TextUtils.isEmpty(currency) && !currency.equals("ARS")) {
            switch(currency) {
                case "USD":
                case "EUR":
                    return currency;
            }

        } else {
            currency = getDefaultCurrency();
            if(!TextUtils.isEmpty(currency)) {
                switch(currency) {
                    case "USD":
                    case "EUR":
                        return currency;
                }
            }
        }
        return "-";
    }

    @Override
    public String getFragmentTag() {
        return "ForeignCurrencyFragment";
    }

    @Override
    public boolean shouldConfirm() {
        return true;
    }

    @Override
    public String getTitle(Resources r) {
        return getString(R.string.fragment_buy_foreign_currency_title);
    }

    @Override
    public String getSubtitle(Resources r) {
        return null;
    }

    @Override
    public void onTransactionSaved() {

    }

    /**
     * The schedule from the response replaces the 01:00–23:00 placeholder set in onViewCreated,
     * and the new list is matched against the current origin currency at once.
     */
    @Override
    public void onRatesRetrieved(String exchangeOpenTime, String exchangeCloseTime, Boolean punctualRateAllowed, String punctualRateAllowedMessage, ArrayList<ExchangeRate> exchangeRates) {
        hideLoading();
        setScheduleTimes(exchangeOpenTime,exchangeCloseTime);
        this.exchangeRates = exchangeRates;
        resolveExchangeRate();
    }

    /**
     * Only a list with exactly one company is applied automatically, shown as fixed text (flag
     * false). With several companies the user picks one through showCuitSelector, and a null or
     * empty list, or a detached view, leaves the form unchanged.
     */
    @Override
    public void onCompaniesRetrieved(List<EmpresaAccountInput> companies) {
        hideLoading();
        View root = getView();
        if(root != null && companies != null && companies.size() > 0) {
            if(companies.size() == 1) {
                applyCuit(companies.get(0), false);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_buying_foreign_currency;
    }

    @Override
    public void doSessionExpiration() {

    }

    /**
     * Asks the base class for the process under the key "BaseForeignCurrencyProcess", the same
     * class and key handed to every AccountSelectionDialogFragment here. It returns null when the
     * result is not a ForeignCurrencyProcess, which is why most callers test for null.
     */
    public ForeignCurrencyProcess getProcess() {
        BaseProcess process = createSecondaryProcess(ForeignCurrencyProcess.class, "BaseForeignCurrencyProcess");
        return process instanceof ForeignCurrencyProcess ? (ForeignCurrencyProcess) process : null;
    }


    /**
     * The origin is cleared first (which also clears the destination), so accounts from a
     * previously chosen company are not kept. A false flag shows the fixed name and CUIT block,
     * while true writes into the selectable field; the company is then stored and its rates
     * requested.
     */
    private void applyCuit(EmpresaAccountInput company, boolean flag) {
        ForeignCurrencyProcess p = getProcess();
        applyOriginAccount(null);
        if (p != null) {
            if (!flag) {
                showCuitSelection(getView(), company.getRazonSocial(), company.getNroDocumento());
            } else {
                showSelectedCuit(company);
            }
            p.selectCompany(company);
            loadRates();
        }
    }

    /**
     * The company is checked before the origin account, and only the first missing one is
     * reported. Dismissing the dialog without a choice keeps the current destination.
     */
    public void showDestinationSelector() {
        if(getProcess() != null) {
            if(getProcess().getSelectedCompany() == null) {
                showWarningMessage(null, getString(R.string.no_ciut_selected_foreign_currency_error_message));
            } else if(getProcess().getSelectedOriginAccount() == null) {
                showWarningMessage(null, getString(R.string.no_origin_account_selected_foreign_currency_error_message));
            } else {
                final AccountSelectionDialogFragment dialog = AccountSelectionDialogFragment.newInstance(ForeignCurrencyProcess.class,"BaseForeignCurrencyProcess","DestinationAccountType");
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        BankAccount selectedAccount = dialog.getSelectedAccount();
                        if (selectedAccount != null) {
                            applyDestinationAccount(selectedAccount);
                        }
                    }
                });
                dialog.show(getParentFragmentManager(), dialog.getTag());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The process state is reset before the base class tears the fragment down.
        ForeignCurrencyProcess p = getProcess();
        if(p != null) {
            p.resetState();
        }
        super.onDestroy();
    }

    /**
     * Reached after submitOperation's requestTransactionSummary; the explanation screen replaces
     * the stack from its root.
     */
    @Override
    public void onSummaryRetrieved() {
        hideLoading();
        navigateToRoot(ForeignCurrencyOperationExplanationFragment.newInstance());
    }

    /**
     * Reached after requestQuote's loadForeignAccounts. The origin dialog opens with the
     * "OriginAccountType" mode, and a chosen account flows into applyOriginAccount.
     */
    @Override
    public void onAccountsRetrieved() {
        hideLoading();
        final AccountSelectionDialogFragment dialog = AccountSelectionDialogFragment.newInstance(ForeignCurrencyProcess.class,
                "BaseForeignCurrencyProcess",  "OriginAccountType");
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                BankAccount selectedAccount = dialog.getSelectedAccount();
                if (selectedAccount != null) {
                    applyOriginAccount(selectedAccount);
                }
            }
        });
        dialog.show(getParentFragmentManager(), dialog.getTag());
    }

    /**
     * Every failed request ends here: the spinner is hidden and the process message is shown as a
     * warning.
     */
    @Override
    public void processError(BaseProcess baseProcess, int resultId, String message) {
        hideLoading();
        showWarningMessage(null, message);
    }

    @Override
    public void initializeFragment() {
        // A process still busy from earlier work is reset so this screen does not resume its
        // pending state.
        ForeignCurrencyProcess p = getProcess();
        if(p != null && p.isDoingWork()) {
            p.resetState();
        }
    }

    @Override
    public void workCancelled(BaseProcess baseProcess) {
        hideLoading();
    }

    /**
     * Obtains the process before its first use; the returned value is discarded.
     */
    public void initProcess() {
        getProcess();
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Listeners and static texts are set up before the process is touched, and the schedule
        // shows a placeholder until rates arrive.
        super.onViewCreated(view, bundle);
        setupListeners(view);
        setupInfoText(view);
        setupButton(view);
        initProcess();

        setScheduleTimes("01:00","23:00");
        // With no company chosen, the form starts fresh by requesting companies and clearing the
        // accounts; otherwise restoreState redraws the selections already held by the process.
        if(getProcess() != null && getProcess().getSelectedCompany() == null) {
            loadDestinationRates();
            applyOriginAccount(null);
        } else {
            restoreState();
        }
    }

    /**
     * The first 40 characters stay normal and the rest are bold. Because the indices are fixed,
     * the string resource must be at least 40 characters long or setSpan throws.
     */
    private void setupInfoText(View view) {
        TextView info = (TextView)view.findViewById(R.id.info);
        SpannableString val = new SpannableString(getString(R.string.fragment_buy_foreign_currency_info));
        val.setSpan(new StyleSpan(Typeface.NORMAL), 0, 40, 0);
        val.setSpan(new StyleSpan(Typeface.BOLD), 40, val.length(), 0);
        info.setText(val);
    }

    private void setupButton(View rootView) {
        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitOperation();
            }
        });
    }

    private void setupListeners(View rootView) {
        // The three selector areas open the company, origin and destination choices; each performs
        // its own precondition checks.
        rootView.findViewById(R.id.cuit_select).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyForeignCurrencyFragment.this.showCuitSelector();
            }
        });

        rootView.findViewById(R.id.origin_account_selector).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOriginAccountClick();
            }
        });

        rootView.findViewById(R.id.destination_account_selector).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyForeignCurrencyFragment.this.showDestinationSelector();
            }
        });
    }

    /**
     * Requires a company first; the accounts are loaded with this fragment as listener, which then
     * opens the origin account selector.
     */
    private void onOriginAccountClick() {
        if(getProcess() != null) {
            if (getProcess().getSelectedCompany() != null) {
                requestQuote();
            } else {
                showWarningMessage(null, getString(R.string.no_ciut_selected_foreign_currency_error_message));
            }
        }
    }

    /**
     * Loads the accounts available for the operation; the spinner is cleared in
     * onAccountsRetrieved or processError.
     */
    private void requestQuote() {
        showLoading();
        ForeignCurrencyProcess p = getProcess();
        if(p != null) {
            p.attachToListener(this);
            p.loadForeignAccounts();
        }
    }


    /**
     * Requires a company list already loaded with at least one entry. A company picked in the
     * "CuitType" dialog is applied with flag true, which writes it into the selectable field.
     */
    public void showCuitSelector() {
        if(getProcess() != null) {
            if (getProcess().getCompanies() != null && getProcess().getCompanies().size() >= 1) {
                final AccountSelectionDialogFragment dialog = AccountSelectionDialogFragment.newInstance(ForeignCurrencyProcess.class,"BaseForeignCurrencyProcess", "CuitType");
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        EmpresaAccountInput company = dialog.getSelectedCompany();
                        if (company != null) {
                            applyCuit(company, true);
                        }
                    }
                });
                dialog.show(getParentFragmentManager(), dialog.getTag());
            } else {
                showWarningMessage(null, getString(R.string.no_enabled_companies_foreign_currency_error_message));
            }
        }
    }

    /**
     * The destination is cleared first, so every origin change forces the destination to be picked
     * again. The rate is re-resolved because its lookup depends on the origin currency, and a null
     * account clears the displayed origin.
     */
    private void applyOriginAccount(BankAccount account) {
        View root = getView();
        ForeignCurrencyProcess p = getProcess();
        applyDestinationAccount(null);
        if (root != null && p != null) {
            p.selectOriginAccount(account);
            hideOperationCost();
            resolveExchangeRate();
            refreshCurrencyToggle();
            showOriginAccount(account, root);
        }
    }
    /**
     * Swaps the selectable field for the fixed block and shows the formatted CUIT in parentheses
     * after the company name.
     */
    private void showCuitSelection(View root, String razonSocial, String nroDocumento) {
        root.findViewById(R.id.selected_cuit).setVisibility(View.VISIBLE);
        root.findViewById(R.id.selectable_cuit).setVisibility(View.GONE);
        String nro = ModelUtils.formatCUIT(nroDocumento);
        ((TextView)root.findViewById(R.id.pre_selected_cuit_number)).setText("(".concat(nro).concat(")"));
        ((TextView)root.findViewById(R.id.pre_selected_cuit_name)).setText(razonSocial);
    }

    /**
     * Runs only once rates are loaded and the origin currency is known. Matching ignores case and
     * the first match wins; with no match, null is applied and the selected rate is dropped.
     * Example: origin ARS with destination USD looks up the "USD" entry, while origin EUR looks up
     * "EUR".
     */
    private void resolveExchangeRate() {
        ForeignCurrencyProcess p = getProcess();
        if(p != null && exchangeRates != null && !TextUtils.isEmpty(p.getOriginCurrency())) {
            ExchangeRate rate = null;
            for(ExchangeRate tmp : exchangeRates) {
                // when the origin is pesos, the rate is looked up by the destination currency
                String destination = p.getOriginCurrency();
                if(p.getOriginCurrency().equals("ARS")) {
                    destination = p.getDestinationCurrency();
                }
                if(tmp.getCurrencyName().equalsIgnoreCase(destination)) {
                    rate = tmp;
                    break;
                }
            }
            applyRate(rate);
        }
    }

    /**
     * The rate is stored even when null, and the toggle is rebuilt from it.
     */
    private void applyRate(ExchangeRate rate) {
        ForeignCurrencyProcess p = getProcess();
        if(p != null) {
            p.selectRate(rate);
            refreshCurrencyToggle();
        }
    }

    /**
     * Recomputes the non-inverted multiplier, labels the foreign radio button and updates the
     * quantity message. When a rate is selected it binds the amount views, wires the input
     * listeners, enables input only when both accounts are set, and shows the quotation. Finally
     * it checks a toggle button, which recalculates through the toggle listener.
     */
    private void refreshCurrencyToggle() {
        View rootView = getView();
        ForeignCurrencyProcess p = getProcess();

        updateExchangeRate(false);
        if(rootView != null) {
            RadioButton foreignCurrency = (RadioButton)rootView.findViewById(R.id.foreign_currency);
            String currency = getCurrencyCode();
            foreignCurrency.setText(currency);
            setupCurrencyMessage(rootView, p);
            RadioGroup currencyGroup = (RadioGroup)rootView.findViewById(R.id.currency_toggle);
            if(p.getSelectedRate() != null) {
                currencyToConvert = (EditText)rootView.findViewById(R.id.currency_to_convert);
                ExchangeRate rate = p.getSelectedRate();
                conversionCurrencyLabel =(TextView)rootView. findViewById(R.id.conversion_current_currency);
                TextView quotationCurrency = (TextView)rootView.findViewById(R.id.quotation_current_currency);
                convertedValue = (TextView)rootView.findViewById(R.id.converted_value);
                quotationValue = (TextView)rootView.findViewById(R.id.quotation_value);
                // Each edit of the amount recalculates the converted value and the process
                // amounts.
                currencyToConvert.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updateConvertedAmount(s.toString());
                    }
                });

                // Only digits and both decimal separators can be typed; the filter below then
                // normalises the separator.
                currencyToConvert.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
                // turns "." into the decimal comma and limits the number of decimal places
                InputFilter filter=new InputFilter() {
                    public CharSequence filter(CharSequence source,
                                               int start, int end, Spanned dest, int dstart, int dend)
                    {
                        // A second "." is rejected once a comma exists, and a single "." is turned
                        // into the comma.
                        if(source.toString().equals(".") && dest.toString().contains(",")) {
                            return "";
                        } else if(source.toString().equals(".")) {
                            return ",";
                        } else {
                            String val = dest.toString();
                            // When the comma lies before the edit position and already has
                            // decimalPlaces digits after it, the insertion is dropped. Example:
                            // "12,34" with 2 places gives ",34" of length 3, so a further digit at
                            // the end is refused, while edits before the comma still pass.
                            // Returning null keeps the source unchanged.
                            if(val.contains(",") && val.indexOf(",") < dend) {
                                String aux = val.substring(val.indexOf(","), val.length());
                                if(aux.length() == decimalPlaces + 1) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    }
                };
                currencyToConvert.setFilters(new InputFilter[]{filter});
                // Pesos checked means the amount is typed in pesos and converted with the
                // reciprocal rate, labelled with the foreign code; foreign checked types in
                // foreign currency and labels the result "$". With a sell rate of 1000, 5000 typed
                // under pesos gives 5, and 5 typed under foreign gives 5000.
                currencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if(checkedId == R.id.pesos) {
                            String currency = getProcessCurrency();
                            if(TextUtils.isEmpty(currency) || currency.equals("ARS")) {
                                currency = getDefaultCurrency();
                            }
                            // A currency other than "USD" or "EUR" leaves the label as it was but
                            // still applies the reciprocal rate.
                            if(currency != null) {
                                switch(currency) {
                                    case "USD":
                                        conversionCurrencyLabel.setText("USD");
                                        break;
                                    case "EUR":
                                        conversionCurrencyLabel.setText("EUR");
                                        break;
                                }
                                updateExchangeRate(true);
                            } else {
                                conversionCurrencyLabel.setText("-");
                            }
                        } else {
                            conversionCurrencyLabel.setText("$");
                            updateExchangeRate(false);
                        }
                        // Recalculates with the multiplier just chosen, using the text already
                        // typed.
                        updateConvertedAmount(currencyToConvert.getText().toString());
                    }
                });

                // Amount input and both toggle buttons are enabled only when origin and
                // destination are both chosen.
                if(p.getSelectedOriginAccount() != null && p.getSelectedDestinationAccount() != null) {
                    setConversionEnabled(true);
                } else {
                    setConversionEnabled(false);
                }

                // A foreign origin quotes the buy rate; a pesos origin, or no origin yet, quotes
                // the sell rate.
                if(p.getSelectedOriginAccount() != null && !p.isOriginArs()) {
                    quotationValue.setText(formatAmount(rate.getBuyRate()));
                } else {
                    quotationValue.setText(formatAmount(rate.getSellRate()));
                }

                quotationCurrency.setText("$");

            }
            // RadioGroup.check fires the listener above only when the checked button changes, and
            // that listener sets the label and multiplier.
            if(currency.equals("-")) {
                currencyGroup.check(R.id.pesos);
            } else {
                currencyGroup.check(R.id.foreign_currency);
            }
        }
    }

    /**
     * currencyToConvert must already be bound; both callers run after refreshCurrencyToggle binds
     * it.
     */
    private void setConversionEnabled(boolean enabled) {
        currencyToConvert.setEnabled(enabled);
        if(getView() != null) {
            getView().findViewById(R.id.pesos).setEnabled(enabled);
            getView().findViewById(R.id.foreign_currency).setEnabled(enabled);
        }
    }

    /**
     * Commas become dots before parsing. Empty text, text with other characters, a lone separator,
     * or text such as "1.2.3" that passes isNumeric but fails Double.valueOf all count as 0. The
     * displayed result is value times exchangeRate.
     */
    private void updateConvertedAmount(String filtered) {
        ForeignCurrencyProcess p = getProcess();
        if(p.getSelectedRate() != null) {
            double value = 0;

            if(!TextUtils.isEmpty(filtered)) {
                if(isNumeric(filtered)) {
                    filtered = filtered.replace(",",".");
                    if(!filtered.equals(".")) {
                        try {
                            value = Double.valueOf(filtered);
                        } catch (NumberFormatException e) {
                            value = 0;
                        }
                    }
                }
            }
            convertedValue.setText(formatAmount(value * exchangeRate));

            // If the multiplier equals the plain rate, the typed value is the foreign amount and
            // the product is pesos; otherwise the roles swap. Example with sell 1000 and pesos
            // origin: typing 5 under foreign gives amount 5 and local 5000, and typing 5000 under
            // pesos gives multiplier 0.001, amount 5 and local 5000.
            if(p.isOriginArs()) {
                if(exchangeRate == p.getSelectedRate().getSellRate()) {
                    p.setAmount(BigDecimal.valueOf(value));
                    p.setLocalAmount(BigDecimal.valueOf(value * exchangeRate));
                } else {
                    p.setAmount(BigDecimal.valueOf(value * exchangeRate));
                    p.setLocalAmount(BigDecimal.valueOf(value));
                }
                // The cost line is refreshed from the process's temporary amount after the amounts
                // are stored.
                updateOperationCost(p.getTemporaryAmount());
            } else {
                if(exchangeRate == p.getSelectedRate().getBuyRate()) {
                    p.setAmount(BigDecimal.valueOf(value));
                    p.setLocalAmount(BigDecimal.valueOf(value * exchangeRate));
                } else {
                    p.setAmount(BigDecimal.valueOf(value * exchangeRate));
                    p.setLocalAmount(BigDecimal.valueOf(value));
                }
                updateOperationCost(p.getTemporaryAmount());
            }
        } else {
            // Without a rate both result views fall back to "0,00", but only once
            // refreshCurrencyToggle has bound them.
            if(convertedValue != null && quotationValue != null) {
                convertedValue.setText("0,00");
                quotationValue.setText("0,00");
            }
        }
    }

    /**
     * The cost is shown only for a positive amount and a set show-message flag; a null flag
     * counts as unset.
     */
    private void updateOperationCost(BigDecimal temporaryAmount) {
        ForeignCurrencyProcess p = getProcess();
        View root = getView();
        if(p != null && root != null) {
            TextView operationCost = (TextView) root.findViewById(R.id.operation_cost);
            if (temporaryAmount != null && temporaryAmount.compareTo(new BigDecimal(0)) > 0) {
                if(p.getShowMessage() != null && p.getShowMessage()) {
                    ExchangeRate r = p.getSelectedRate();
                    // With a pesos origin the cost is reference sell minus sell, and a missing
                    // reference makes it 0, so the line stays hidden. Example: reference 1010 and
                    // sell 1000 give 10.
                    if(p.isOriginArs()) {
                        Double ref = r.getSellRateRef();
                        if (ref == null) {
                            ref = r.getSellRate();
                        }
                        Double differnce = ref - r.getSellRate();
                        if (differnce > 0) {
                            operationCost.setVisibility(View.VISIBLE);
                            // "IMPORTE" shows an absolute cost of difference times amount: 2.5
                            // times 100 shows 250.00. Any other message type shows a percentage of
                            // difference times 100, truncated to an int, so 0.0275 shows 2.
                            if (p.getMessageType().equalsIgnoreCase("IMPORTE")) {
                                operationCost.setText(getString(R.string.fragment_buy_foreign_currency_operation_cost, formatAmount(differnce * temporaryAmount.doubleValue())));
                            } else {
                                operationCost.setText(getString(R.string.fragment_foreign_currency_operation_percentual, String.valueOf((int) (differnce * 100))));
                            }
                        } else {
                            operationCost.setVisibility(View.GONE);
                        }
                    } else {
                        // With a foreign origin the cost is buy minus reference buy, and the line
                        // is hidden when that is not positive.
                        Double ref = r.getBuyRateRef();
                        if (ref == null) {
                            ref = r.getBuyRate();
                        }
                        Double differnce = r.getBuyRate() - ref;
                        if (differnce > 0) {
                            operationCost.setVisibility(View.VISIBLE);
                            if (p.getMessageType().equalsIgnoreCase("IMPORTE")) {
                                operationCost.setText(getString(R.string.fragment_sell_foreign_currency_operation_cost, formatAmount(differnce * temporaryAmount.doubleValue())));
                            } else {
                                operationCost.setText(getString(R.string.fragment_foreign_currency_operation_percentual, String.valueOf((int) (differnce * 100))));
                            }
                        } else {
                            operationCost.setVisibility(View.GONE);
                        }
                    }
                } else {
                    operationCost.setVisibility(View.GONE);
                }
            } else {
                operationCost.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets to 1.00 before deciding. A foreign origin uses the buy rate and a pesos origin the
     * sell rate; inversed takes the reciprocal, so sell 1000 becomes 0.001. The conversion is
     * redone only when text is present.
     */
    private void updateExchangeRate(boolean inversed) {
        exchangeRate = 1.00;
        ForeignCurrencyProcess p = getProcess();
        ExchangeRate rate = p.getSelectedRate();
        if(rate != null && p.getSelectedOriginAccount() != null) {
            if(!p.isOriginArs()) {
                if (inversed) {
                    exchangeRate = 1.0 / rate.getBuyRate();
                } else {
                    exchangeRate = rate.getBuyRate();
                }
            } else {
                if (inversed) {
                    exchangeRate = 1.0 / rate.getSellRate();
                } else {
                    exchangeRate = rate.getSellRate();
                }
            }
            if(currencyToConvert != null && !TextUtils.isEmpty(currencyToConvert.getText())) {
                updateConvertedAmount(currencyToConvert.getText().toString());
            }
        } else {
            // Without a rate or origin account the multiplier stays 1.00, and the result views
            // show "0,00" if they are bound.
            if(convertedValue != null && quotationValue != null) {
                convertedValue.setText("0,00");
                quotationValue.setText("0,00");
            }
        }
    }

    private void setupCurrencyMessage(View rootView, ForeignCurrencyProcess p) {
        TextView message = (TextView) rootView.findViewById(R.id.foreign_currency_message);
        // The quantity title names the currency from getCurrencyLabel, or the no-currency text.
        message.setText(getString(R.string.fragment_buy_foreign_currency_quantity_title, getCurrencyLabel()));
    }

    /**
     * Does nothing while the fragment has no view.
     */
    private void setScheduleTimes(String openingTime, String closingTime) {
        if(getView() != null) {
            TextView openingTimeActual = (TextView) getView().findViewById(R.id.exchange_open_time);
            openingTimeActual.setText(getString(R.string.fragment_buy_foreign_currency_schedules_times, openingTime, closingTime));
        }
    }

    /**
     * Stores the destination, re-resolves the rate for the new selection and rebuilds the toggle,
     * so conversion becomes enabled once both accounts are present.
     */
    private void applyDestinationAccount(BankAccount account) {
        View root = getView();
        ForeignCurrencyProcess p = getProcess();
        if(root != null && p != null) {
            p.selectDestinationAccount(account);
            resolveExchangeRate();
            refreshCurrencyToggle();
            showDestinationAccount(account, root);
        }
        refreshCurrencyToggle();
    }

    /**
     * The IBAN is shown masked through Tools.maskTail, and the balance is shown in the account's
     * own currency; a null account blanks both fields.
     */
    private void showDestinationAccount(BankAccount account, View root) {
        destinationAccountName = (TextView)root.findViewById(R.id.destination_account_name);
        destinationAccountAmount =(DecimalTextView) root.findViewById(R.id.destination_account_amount);
        destinationAccountAmount.setTextSize(14);
        if (account != null) {
            destinationAccountName.setText(getString(R.string.account_number_text, Tools.maskTail(account.getIban())));
            destinationAccountAmount.setBigDecimalAmount(account.getAvailableBalance(),account.getCurrency());
        } else {
            destinationAccountName.setText("");
            destinationAccountAmount.setText("");
        }
    }

    /**
     * Same display rules as showDestinationAccount, applied to the origin fields.
     */
    private void showOriginAccount(BankAccount account, View root) {
        originAccountName = (TextView)root.findViewById(R.id.origin_account_name);
        originAccountAmount = (DecimalTextView)root.findViewById(R.id.origin_account_amount);
        originAccountAmount.setTextSize(14);
        if (account != null) {
            originAccountName.setText(getString(R.string.account_number_text, Tools.maskTail(account.getIban())));
            originAccountAmount.setBigDecimalAmount(account.getAvailableBalance(),account.getCurrency());
        } else {
            originAccountName.setText("");
            originAccountAmount.setText("");
        }
    }

    /**
     * A list of more than one company shows the company in the selectable field; otherwise it is
     * shown as fixed.
     */
    private void restoreState() {
        View root = getView();
        if(root != null) {
            ForeignCurrencyProcess p = getProcess();
            if(p.getCompanies() != null && p.getSelectedCompany() != null) {
                EmpresaAccountInput c = p.getSelectedCompany();
                if(p.getCompanies().size() > 1) {
                    showSelectedCuit(c);
                } else {
                    showCuitSelection(root, c.getRazonSocial(), c.getNroDocumento());
                }
            }
            showOriginAccount(p.getSelectedOriginAccount(),root);
            showDestinationAccount(p.getSelectedDestinationAccount(),root);
            // The toggle is rebuilt before the schedule and message are set, so the rate views are
            // bound when a rate exists.
            refreshCurrencyToggle();
            setScheduleTimes(p.getOpeningTime(),p.getClosingTime());
            setupCurrencyMessage(root, p);

            // The amount field is rebound here because refreshCurrencyToggle binds it only when a
            // rate is selected; the conversion is then recomputed from the text the field still
            // holds.
            currencyToConvert = (EditText)root.findViewById(R.id.currency_to_convert);
            updateConvertedAmount(currencyToConvert.getText().toString());
        }
    }

    /**
     * Writes "name (formatted CUIT)" into the selectable field and hides any previous operation
     * cost.
     */
    private void showSelectedCuit(EmpresaAccountInput account) {
        View root = getView();
        if(root != null) {
            TextView cuitField = (TextView)root.findViewById(R.id.cuit_field);
            hideOperationCost();
            cuitField.setText((account.getRazonSocial()).concat(" (".concat(ModelUtils.formatCUIT(account.getNroDocumento())).concat(")")));
        }
    }

    private void hideOperationCost() {
        View root = getView();
        if(root != null) {
            View operationCost = root.findViewById(R.id.operation_cost);
            operationCost.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts only digits, commas and dots, without counting separators, so "1.2.3" passes and an
     * empty string returns true; updateConvertedAmount handles both cases.
     */
    private boolean isNumeric(String str) {
        char[] chars;
        int length = (chars = str.toCharArray()).length;

        for(int i = 0; i < length; ++i) {
            switch(Character.valueOf(chars[i])) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case ',':
                case '.':
                    break;
                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * Checks the company, origin, destination and a positive amount in that order, and only the
     * first failure is reported. Only when all pass is the summary requested; its result arrives
     * in onSummaryRetrieved or processError.
     */
    private void submitOperation() {
        ForeignCurrencyProcess p = getProcess();
        if(p != null) {
            boolean error = false;
            if (p.getSelectedCompany() == null) {
                error = true;
                showWarningMessage(null, getString(R.string.no_ciut_selected_foreign_currency_error_message));
            } else if (p.getSelectedOriginAccount() == null) {
                error = true;
                showWarningMessage(null, getString(R.string.no_origin_account_selected_foreign_currency_error_message));
            } else if (p.getSelectedDestinationAccount() == null) {
                error = true;
                showWarningMessage(null, getString(R.string.no_destination_account_selected_foreign_currency_error_message));
            } else if (p.getTemporaryAmount() == null || p.getTemporaryAmount().compareTo(new BigDecimal(0)) <= 0) {
                error = true;
                showWarningMessage(null, getString(R.string.no_amount_foreign_currency_error_message));
            }
            if (!error) {
                showLoading();
                p.requestTransactionSummary();
            }
        }
    }
}
