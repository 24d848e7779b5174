/*
 * Shows the summary of a foreign currency operation before it is confirmed, reading every value
 * from the ForeignCurrencyProcess returned by createProcess. Tapping confirm shows loading,
 * registers this fragment as the process listener and asks the process to save. The process then
 * calls back onTransactionSaved, which hides loading and either replaces this screen with
 * ForeignCurrencySignPendingFragment or shows an error warning. The other listener callbacks are
 * left empty because this screen only reacts to the save result. The title is chosen from the
 * origin currency: buy when it is ARS, sell otherwise.
 */
package com.rensatec.netcashar.modules.foreigncurrency;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.format.NumberFormatter;
import com.rensatec.netcashar.format.StyledTextBuilder;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.ExchangeRate;
import com.rensatec.netcashar.model.ForeignCurrencySummaryResponse;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.foreigncurrency3.ForeignCurrencyListener;
import com.rensatec.netcashar.modules.foreigncurrency3.ForeignCurrencyProcess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ForeignCurrencyOperationExplanationFragment extends ProcessFragment implements ForeignCurrencyListener {

    public static ForeignCurrencyOperationExplanationFragment newInstance() {
        return new ForeignCurrencyOperationExplanationFragment();
    }

    public boolean isCloseable() {
        return true;
    }

    @Override
    public void onSummaryRetrieved() {

    }

    @Override
    public void onTransactionSaved() {
        // Loading is hidden first so the spinner started in submitOperation ends whether or not
        // the save succeeded.
        hideLoading();

        ForeignCurrencyProcess process = getForeignCurrencyProcess();
        if (process != null) {
            // A null result counts as failure, just like false.
            Boolean success = process.getSaveSucceeded();
            if (success != null && success) {
                navigateReplacing(ForeignCurrencySignPendingFragment.newInstance());
            } else {
                // The warning has an empty title and only the error text.
                showWarningMessage("", getString(R.string.foreign_currency_error_message_001) );
            }

        }

    }

    @Override
    public void onRatesRetrieved(String openingTime, String closingTime, Boolean showMessage, String messageType, ArrayList<ExchangeRate> exchangeRates) { }

    @Override
    public void onCompaniesRetrieved(List<EmpresaAccountInput> companies) { }

    @Override
    public void onAccountsRetrieved() { }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button is wired before the summary is bound, so it is attached even if the summary
        // is missing and only a warning is shown.
        bindConfirmButton(view);
        bindSummary(view);
        bindExplanation(view);
    }

    private void bindConfirmButton(View view) {
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOperation();
            }
        });
    }

    private void submitOperation() {
        showLoading();

        ForeignCurrencyProcess process = getForeignCurrencyProcess();
        if (process != null) {
            // The listener is attached before the save starts so the onTransactionSaved callback
            // reaches this fragment.
            process.attachToListener(this);
            process.saveTransaction();
        }
    }

    private void bindSummary(View view) {

        ForeignCurrencyProcess process = getForeignCurrencyProcess();
        // The process is dereferenced without a null check, so this screen assumes
        // getForeignCurrencyProcess finds one.
        ForeignCurrencySummaryResponse response = process.getSummaryResponse();

        if (response != null) {
            TextView amount        = (TextView) view.findViewById(R.id.amount);
            TextView quotation     = (TextView) view.findViewById(R.id.online_quotation);
            TextView from          = (TextView) view.findViewById(R.id.origin_account);
            TextView to            = (TextView) view.findViewById(R.id.destination_account);
            TextView taxes         = (TextView) view.findViewById(R.id.taxes);
            TextView commissions   = (TextView) view.findViewById(R.id.commissions);

            BigDecimal displayedAmount = response.getAmount();
            // When the origin is not ARS, the amount is multiplied by the rate; for example, 100
            // at a rate of 40.5 is shown as 4050 with the destination currency prefix.
            if (!process.isOriginArs()) {
                displayedAmount = displayedAmount.multiply(new BigDecimal(response.getCurrencyRate().doubleValue()));
            }

            amount.setText(process.getDestinationCurrency().concat(" ").concat(NumberFormatter.formatBigDecimal(displayedAmount)));
            // The quotation always has the "$ " prefix with a space, while taxes and commissions
            // below use "$" with no space.
            quotation.setText("$ ".concat(NumberFormatter.formatDouble(response.getCurrencyRate().doubleValue())));
            from.setText(ModelUtils.getFormatoAmigableConcat(response.getOriginAccountNumber(), true));
            to.setText(ModelUtils.getFormatoAmigableConcat(response.getDestinationAccountNumber(), true));
            taxes.setText("$".concat(NumberFormatter.formatDouble(response.getTax().doubleValue())));
            commissions.setText("$".concat(NumberFormatter.formatDouble(response.getFee().doubleValue())));

        } else {
            // When there is no summary, only this generic warning appears and the fields keep
            // their layout defaults.
            showWarningMessage("", "Se ha producido un error.");
        }
    }

    /**
     * Builds the same two-part text as ForeignCurrencySignPendingFragment, with part two in bold
     * after a separating space.
     */
    private void bindExplanation(View view) {
        TextView explanation = (TextView) view.findViewById(R.id.text_explanation);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.add(getString(R.string.foreign_currency_pending_sign_explanation_part_1));
        builder.add(" ");
        builder.addStyled(getString(R.string.foreign_currency_pending_sign_explanation_part_2), boldSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        explanation.setText(builder);
    }

    @Override
    public void initializeFragment() {}

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_foreign_currency_operation_summary;
    }

    @Override
    public String getTitle(Resources res) {
        ForeignCurrencyProcess process = getForeignCurrencyProcess();
        if (process != null) {
            // This comparison is case-sensitive, so only exactly "ARS" selects the buy title; the
            // general title is used when no process is found.
            if (process.getOriginCurrency().equals("ARS")) {
                return getString(R.string.foreign_currency_buy_title);
            }
            return getString(R.string.foreign_currency_sell_title);
        }

        return getString(R.string.foreign_currency_title);
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return "ForeignCurrencyOperationExplanationFragment";
    }

    public ForeignCurrencyProcess getForeignCurrencyProcess() {
        // Uses the same class and tag as ForeignCurrencySignPendingFragment, and returns null when
        // the result is null or not a ForeignCurrencyProcess.
        BaseProcess process = createProcess(ForeignCurrencyProcess.class, "BaseForeignCurrencyProcess");

        if (process instanceof ForeignCurrencyProcess) {
            return (ForeignCurrencyProcess) process;
        }

        return null;
    }

}
