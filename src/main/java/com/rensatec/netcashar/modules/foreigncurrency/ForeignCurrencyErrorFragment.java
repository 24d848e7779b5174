/*
 * Shows the foreign currency error screen. onViewCreated fills the explanation text and wires the
 * continue button to open MainActivity. The explanation joins four string resources with a bold
 * account string and two bold peso amounts, breaking the line before the first amount and after
 * the second. The fragment reports itself as standalone and has no subtitle, and its close and
 * initializeFragment do nothing.
 */
package com.rensatec.netcashar.modules.foreigncurrency;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.format.NumberFormatter;
import com.rensatec.netcashar.format.StyledTextBuilder;
import com.rensatec.netcashar.modules.MainActivity;

public class ForeignCurrencyErrorFragment extends ProcessFragment {
    /**
     * Starts MainActivity with a plain Intent that carries no extras.
     */
    private void goToMain() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);
    }

    public static ForeignCurrencyErrorFragment newInstance() {
        return new ForeignCurrencyErrorFragment();
    }

    private void setupContinueButton(final View view) {
        view.findViewById(R.id.continue_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMain();
                    }
                }
        );
    }

    private void showErrorExplanation(View view, String ccc, double amount1, double amount2) {
        TextView explanationTextView = (TextView) view.findViewById(R.id.explanation);

        // Each inserted value is padded with a space on both sides and bolded across its whole
        // length, padding included, so it stays apart from the surrounding resource text.
        Spannable cccText = new SpannableString(" " + ccc + " ");
        cccText.setSpan(new StyleSpan(Typeface.BOLD), 0, cccText.length(), 0);

        // Each amount gets a "$ " prefix and goes through NumberFormatter.formatDouble.
        Spannable amount1Text = new SpannableString(" $ " + NumberFormatter.formatDouble(amount1) + " ");
        amount1Text.setSpan(new StyleSpan(Typeface.BOLD), 0, amount1Text.length(), 0);

        Spannable amount2Text = new SpannableString(" $ " + NumberFormatter.formatDouble(amount2) + " ");
        amount2Text.setSpan(new StyleSpan(Typeface.BOLD), 0, amount2Text.length(), 0);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        StyledTextBuilder builder = new StyledTextBuilder();
        builder.add(getString(R.string.foreign_currency_error_explanation_part_1));
        builder.add(cccText);
        builder.add(getString(R.string.foreign_currency_error_explanation_part_2));
        // The explicit newlines put the two amounts and the text between them on a line of their
        // own.
        builder.add("\n");
        builder.add(amount1Text);
        builder.add(getString(R.string.foreign_currency_error_explanation_part_3));
        builder.add(amount2Text);
        builder.add("\n");
        builder.add(getString(R.string.foreign_currency_error_explanation_part_4));

        explanationTextView.setText(builder);
    }

    @Override
    public String getTitle(Resources res) {
        return getString(R.string.foreign_currency_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The explanation is built from a fixed account string and two fixed amounts, not from
        // process data.
        showErrorExplanation(view,  "999-12547/7", 445978, 620300);
        setupContinueButton(view);
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        // The layout must contain the explanation TextView and continue_button, which
        // onViewCreated looks up.
        return R.layout.fragment_foreign_currency_error;
    }

    public boolean isStandalone() {
        return true;
    }

    public void close() {
    }

    @Override
    public void initializeFragment() { }

    @Override
    public String getFragmentTag() {
        return "Foreign Currency Error Fragment";
    }
}
