/*
 * Shows the foreign currency warning screen. onViewCreated builds an explanation from three string
 * resources, bolding the middle one, and wires the continue button to open MainActivity. The
 * fragment reports itself as standalone and has no subtitle, and its close and initializeFragment
 * do nothing.
 */
package com.rensatec.netcashar.modules.foreigncurrency;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.format.StyledTextBuilder;
import com.rensatec.netcashar.modules.MainActivity;

public class ForeignCurrencyWarningFragment extends ProcessFragment {
    /**
     * Starts MainActivity with a plain Intent that carries no extras.
     */
    private void goToMain() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);
    }

    public static ForeignCurrencyWarningFragment newInstance() {
        return new ForeignCurrencyWarningFragment();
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

    private void showWarningExplanation(View view) {
        TextView explanationTextView = (TextView) view.findViewById(R.id.explanation);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        StyledTextBuilder builder = new StyledTextBuilder();
        builder.add(getString(R.string.foreign_currency_warning_second_explanation_part_1));
        // The space between part 1 and part 2 is added here. Part 3 follows the bold text with no
        // added separator, so any spacing must come from that resource.
        builder.add(" ");
        // SPAN_INCLUSIVE_EXCLUSIVE bolds text later inserted at the start of part 2, but not text
        // inserted right after its end.
        builder.addStyled(
                getString(R.string.foreign_currency_warning_second_explanation_part_2),
                boldSpan,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        builder.add(getString(R.string.foreign_currency_warning_second_explanation_part_3));

        explanationTextView.setText(builder);
    }

    @Override
    public String getTitle(Resources res) {
        return getString(R.string.foreign_currency_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showWarningExplanation(view);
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
        return R.layout.fragment_foreign_currency_warning;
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
        return "Foreign Currency Warning Fragment";
    }
}
