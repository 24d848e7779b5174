/*
 * Shows a read-only summary of the confirming advances the user picked and submits them for
 * processing. When the view is created it reads the shared confirming process and binds a header
 * with the selection count and currency. It then adds rows for the provider and for the summed
 * liquid amount, interests, commissions and taxes of the details, and asks the process for
 * disclaimers. In onResume the fragment attaches itself as the process listener. Of the callbacks,
 * onDisclaimersLoaded reveals the terms item, and onRequestProcessed closes the host screen and
 * opens the signing screen; the finish button's request leads to that second callback.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.items.SummaryItemBase;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem;
import com.rensatec.netcashar.commons.ui.components.items.row.DetailRow;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.model.ConfirmingAdvanceDetail;
import com.rensatec.netcashar.model.ConfirmingClient;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingProcessListener;
import com.rensatec.netcashar.modules.signatures_and_files.DisclaimersFragment;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;
import com.rensatec.netcashar.modules.signatures_and_files.disclaimer.DisclaimerHelper;

import app.inject.BindView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the finish button's click handler, as the listener for the confirming process callbacks,
 * and as the terms item's listener. Only the disclaimer, request and terms-click callbacks do any
 * work here.
 */
public class ConfirmingAdvancesSummaryFragment extends ConfirmingBaseFragment
    implements View.OnClickListener, ConfirmingProcessListener, TermsItem.TermsListener {
    @BindView(R.id.finishButton)
    private CustomButton finishButton;
    @BindView(R.id.pnl21Item)
    private View summaryHeader;
    @BindView(R.id.advancesInfoLayout)
    private LinearLayout advancesInfoLayout;
    /**
     * The terms item gets its text in onViewCreated, but showDisclaimers is the only code here
     * that makes it visible, and only once at least one disclaimer has arrived.
     */
    @BindView(R.id.disclaimersItem)
    private View disclaimersItem;

    public ConfirmingAdvancesSummaryFragment() {
    }

    /**
     * Takes no arguments because every value shown comes from the shared confirming process, not
     * from fragment arguments.
     */
    public static ConfirmingAdvancesSummaryFragment newInstance() {
        ConfirmingAdvancesSummaryFragment fragment = new ConfirmingAdvancesSummaryFragment();

        return fragment;
    }

    /**
     * Only ever turns the item visible; a null or empty list leaves it as the layout defines it.
     */
    private void showDisclaimers(List<Disclaimer> disclaimers) {
        if (disclaimers != null && disclaimers.size() > 0) {
            disclaimersItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getFragmentTag() {
        return "ConfirmingAdvancesSummaryFragment";
    }

    @Override
    public String getTitle(Resources resources) {
        // The resources argument is ignored; the fragment's own getString resolves the title.
        return getString(R.string.confirming_advances_summary_title);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onAnticipationsLoaded() {
        // Nothing to do here
    }

    @Override
    public void onClientsLoaded(ArrayList<ConfirmingClient> clients) {
        // Nothing to do here
    }

    /**
     * Ends the submit flow started in onClick, so it hides the loading shown there. The host
     * screen is finished in every case, and the signing screen is opened only when a non-empty
     * sign order id came back; an empty id just closes the summary.
     */
    @Override
    public void onRequestProcessed(String signOrderId) {
        hideLoading();

        // Close the host screen and open the sign screen for the order
        Activity hostActivity = getHostActivity();
        if (hostActivity != null) {
            hostActivity.finish();
            if (!TextUtils.isEmpty(signOrderId)) {
                Intent intent = new Intent(hostActivity, SignFilesActivity.class);
                Bundle extras = new Bundle();
                // The order id travels to the signing screen as a string extra under this key.
                extras.putString("sign_order_id_param_key", signOrderId);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDetailLoaded() {
        // Nothing to do here
    }

    /**
     * Pairs with the showLoading call made just before requestDisclaimers in onViewCreated.
     */
    @Override
    public void onDisclaimersLoaded(List<Disclaimer> disclaimers) {
        hideLoading();
        showDisclaimers(disclaimers);
    }

    @Override
    public void onProvidersLoaded() {

    }

    @Override
    public void onTermsChecked(boolean checked) {

    }

    /**
     * With exactly one disclaimer it is shown directly through DisclaimerHelper; with two or more
     * a DisclaimersFragment dialog is shown instead. A missing process, a null list or an empty
     * list does nothing.
     */
    @Override
    public void onTermsClick() {
        // Get the process
        ConfirmingAnticipationProcess process = getConfirmingProcess();
        if (process == null) {
            return;
        }

        List<Disclaimer> disclaimers = process.getDisclaimers();
        if (disclaimers == null) {
            return;
        }

        if (disclaimers.size() == 1) {
            FragmentManager supportFragmentManager = getFragmentManager();
            DisclaimerHelper.showDisclaimer(getHostActivity(), supportFragmentManager, disclaimers.get(0));
        } else if (disclaimers.size() > 1) {
            DisclaimersFragment fragment = DisclaimersFragment.newInstance();
            fragment.show(getFragmentManager(), fragment.getTag());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_confirming_advances_summary;
    }

    /**
     * Loading stays visible until onRequestProcessed hides it.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(finishButton)) {
            showLoading();

            ConfirmingAnticipationProcess process = getConfirmingProcess();
            if (process != null) {
                process.requestAnticipationProcessing();
            }
        }
    }

    /**
     * Attaching on each resume makes this instance the one that receives the process callbacks
     * after the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Register this fragment as the process listener
        ConfirmingAnticipationProcess process = getConfirmingProcess();
        if (process != null) {
            process.attachListener(this);
        }
    }

    /**
     * Binds everything from the current process state in one pass and ends by requesting
     * disclaimers. The terms text is bound even when there is no process.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set click listener
        finishButton.setOnClickListener(this);

        // Bind summary data
        ConfirmingAnticipationProcess process = getConfirmingProcess();
        if (process != null) {
            ArrayList<ConfirmingAdvanceDetail> listDetails = process.getDetails();
            ArrayList<ConfirmingAdvance> selectedAnticipations = process.getSelectedAnticipations();

            // Stays null when nothing is selected, and is then passed as is to the currency
            // formatter below.
            String currency = null;
            if (selectedAnticipations != null) {
                // The first advance's currency labels the whole summary. This leans on the list
                // screen's selection check, which deselects an advance whose currency differs from
                // the first selected one.
                ConfirmingAdvance firstAdvance = selectedAnticipations.get(0);
                currency = firstAdvance.getCurrency();
                int count = selectedAnticipations.size();
                Resources resources = getResources();
                String description = Tools.getStringSelect(resources, R.string.confirming_advances_to_sign_text_one,
                    R.string.confirming_advances_to_sign_text_other, count, count);
                SummaryItemBase.bindConfirmingAdvances(summaryHeader, currency, listDetails, description);
            }

            // Clearing first keeps a recreated view from showing its rows twice.
            advancesInfoLayout.removeAllViews();

            // Add the company Id view
            String companyIdTitle = getString(R.string.company_id_key_text);
            String companyIdValue = process.getProvider();
            // The provider row is added only when the process holds a non-empty provider.
            if (!TextUtils.isEmpty(companyIdValue)) {
                DetailRow.addRow(1, getHostActivity(), advancesInfoLayout, companyIdTitle, companyIdValue);
            }

            // Calculate totals
            if (listDetails != null) {
                // Each total starts at zero, and every non-null detail adds its four amounts. For
                // example, two details with liquid amounts 100.00 and 250.50 give an amount total
                // of 350.50. Null entries in the list are skipped.
                BigDecimal amountTotal = new BigDecimal(0);
                BigDecimal interestsTotal = new BigDecimal(0);
                BigDecimal commissionTotal = new BigDecimal(0);
                BigDecimal taxesTotal = new BigDecimal(0);

                for (ConfirmingAdvanceDetail advanceDetail: listDetails) {
                    if (advanceDetail != null) {
                        amountTotal = amountTotal.add(advanceDetail.getLiquidAmount());
                        interestsTotal = interestsTotal.add(advanceDetail.getInterestsAmount());
                        commissionTotal = commissionTotal.add(advanceDetail.getCommissionAmount());
                        taxesTotal = taxesTotal.add(advanceDetail.getTaxesAmount());
                    }
                }

                // Add values
                String amountTitle = getString(R.string.amount_key_text);
                // Each total is formatted with two digits and the summary currency, and its row is
                // added only when the formatted text is non-empty. The same pattern repeats for
                // interests, commissions and taxes.
                String amountValue = Tools.formatBigCurrencyDigits(amountTotal, currency, 2);
                if (!TextUtils.isEmpty(amountValue)) {
                    DetailRow.addRow(1, getHostActivity(), advancesInfoLayout, amountTitle, amountValue);
                }

                String interestsTitle = getString(R.string.interests_key_text);
                String interestsValue = Tools.formatBigCurrencyDigits(interestsTotal, currency, 2);
                if (!TextUtils.isEmpty(interestsValue)) {
                    DetailRow.addRow(1, getHostActivity(), advancesInfoLayout, interestsTitle, interestsValue);
                }

                String commissionTitle = getString(R.string.commissions_key_text);
                String commissionValue = Tools.formatBigCurrencyDigits(commissionTotal, currency, 2);
                if (!TextUtils.isEmpty(commissionValue)) {
                    DetailRow.addRow(1, getHostActivity(), advancesInfoLayout, commissionTitle, commissionValue);
                }

                String taxesTitle = getString(R.string.iva_key_text);
                String taxesValue = Tools.formatBigCurrencyDigits(taxesTotal, currency, 2);
                if (!TextUtils.isEmpty(taxesValue)) {
                    DetailRow.addRow(1, getHostActivity(), advancesInfoLayout, taxesTitle, taxesValue);
                }
            }

            // Load disclaimers
            showLoading();
            // The result arrives in onDisclaimersLoaded, which hides the loading shown just before
            // this call.
            process.requestDisclaimers();
        }

        // The terms text is set regardless of the process, so the item is ready once
        // showDisclaimers reveals it.
        String htmlText = getString(R.string.confirming_terms_and_conditions);
        TermsItem.setTermsAsText(disclaimersItem, htmlText, this, false);
    }
}
