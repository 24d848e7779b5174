/*
 * Displays how an exchange rate change affects an operation, reading an ExchangeRateChange from
 * the SignaturesAndFilesProcess located through findProcess. The currency must be set, normally
 * through newInstance, before onViewCreated runs, because bindChangeDetails trims and reads it
 * there. The continue button flips the continued flag and then dismisses the dialog, so code that
 * checks isContinued after the dialog closes can tell a continue from any other dismissal.
 */
package com.rensatec.netcashar.modules.foreigncurrency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessActivity;
import com.rensatec.netcashar.format.NumberFormatter;
import com.rensatec.netcashar.format.StyledTextBuilder;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesProcess2;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

/**
 * Shows an exchange rate change, from the old rate to the new rate, and the resulting new amount.
 * The continue button marks the screen as continued and dismisses the dialog.
 */
public class ForeignCurrencyChangedFragment extends ProcessActivity {

    /**
     * Starts FALSE and is only ever set to true by the continue button, so isContinued never
     * returns null.
     */
    private Boolean continued = Boolean.FALSE;
    /**
     * Defaults to empty so the trim in bindChangeDetails has a value even when setCurrency was
     * never called; passing null to setCurrency would make that trim throw.
     */
    private String currency = "";

    public static ForeignCurrencyChangedFragment newInstance(String currency) {

        ForeignCurrencyChangedFragment fragment = new ForeignCurrencyChangedFragment();

        fragment.setCurrency(currency);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                               ViewGroup container, Bundle savedInstanceState) {

        View root = super.createViewWithContent(inflater, container, savedInstanceState, R.layout.fragment_foreign_currency_changed);
        setTitleText(R.string.foreign_currency_title);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindChangeDetails(view);
        bindContinueButton(view);
    }

    private void bindContinueButton(View root) {
        root.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismissDialog so anything reacting to the dismissal
                // already sees true.
                continued = true;
                dismissDialog();
            }
        });
    }

    private void bindChangeDetails(View root) {

        // This requires a registered SignaturesAndFilesProcess, since getSignaturesData returns
        // null when the lookup fails.
        ExchangeRateChange change = getSignaturesData().getExchangeRateChange();

        TextView first  = (TextView) root.findViewById(R.id.first_explanation);
        TextView second = (TextView) root.findViewById(R.id.second_explanation);

        // The new rate gets its own SpannableString with a bold span over its full length, built
        // before being handed to the builder.
        Spannable newRate = new SpannableString(" $ " + NumberFormatter.formatDouble(change.getNewRate().doubleValue()));
        newRate.setSpan((new StyleSpan(Typeface.BOLD)), 0, newRate.length(), 0);

        // This single span instance is passed to addStyled for both messages.
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        StyledTextBuilder builder = new StyledTextBuilder();
        builder.add(getString(R.string.foreign_currency_changed_explanation_1_part_1));
        builder.addStyled(" $ " + NumberFormatter.formatDouble(change.getRate()), boldSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The parts join as " $ " plus the old rate, then " a", then " $ " plus the new rate, then
        // a space and part two, so the new rate's leading space separates it from "a".
        builder.add(" a");
        builder.add(newRate);
        builder.add(" ");
        builder.add(getString(R.string.foreign_currency_changed_explanation_1_part_2));

        first.setText(builder);

        // The trimmed value is written back to the field, so later reads see it without
        // surrounding spaces.
        currency = currency.trim();

        String cur = currency;
        // The check ignores case, so " ars " becomes "ars" after the trim and is shown as "$"; any
        // other code, such as "USD", is shown unchanged.
        if (cur.equalsIgnoreCase("ARS")) {
            cur = "$";
        }

        StyledTextBuilder secondMessage = new StyledTextBuilder();
        secondMessage.add(getString(R.string.foreign_currency_changed_explanation_2));
        // Yields " $ " plus the formatted new amount for ARS, or " USD " plus the amount
        // otherwise.
        secondMessage.addStyled(" " + cur + " " + NumberFormatter.formatBigDecimal(change.getNewAmount()),
                        boldSpan,
                        Spannable.SPAN_COMPOSING);

        second.setText(secondMessage);
    }

    public Boolean isContinued() {
        return continued;
    }

    /**
     * Looks the process up by class and tag and hands back its signFilesProcess, or null when no
     * such process is found.
     */
    protected SignFilesProcess2 getSignaturesData() {
        SignaturesAndFilesProcess process = (SignaturesAndFilesProcess) findProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");

        if (process != null) {
            return process.signFilesProcess();
        }

        return null;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
