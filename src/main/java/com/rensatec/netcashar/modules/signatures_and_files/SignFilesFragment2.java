/*
 * Final signing screen for orders taken from the sign-files sub-process of the shared
 * signatures-and-files process. setupFooter reads the orders and keeps the first one; for a "CVM"
 * order it asks the process for an exchange-rate change, which comes back through
 * showExchangeRateChange and may send the user back. Signing by SMS or token goes through the
 * process. showSignResult then routes the outcome to a foreign-currency error screen, a warning
 * screen, a confirmation at the root, or a warning message with the fields cleared. processError
 * sends CVM server errors and status 0 to the warning screen as well.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.items.SummaryItemBase;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.PendingOrder;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.SignedComponent;
import com.rensatec.netcashar.modules.foreigncurrency.ForeignCurrencyChangedFragment;
import com.rensatec.netcashar.modules.foreigncurrency.ForeignCurrencyErrorFragment;
import com.rensatec.netcashar.modules.foreigncurrency.ForeignCurrencyWarningFragment;
import com.rensatec.netcashar.modules.signatures_and_files.process.PendingOrderListener;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesListener2;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesProcess2;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;
import com.rensatec.netcashar.modules.signatures_and_files.disclaimer.DisclaimerHelper;

import app.inject.BindView;

import java.util.ArrayList;
import java.util.List;

public class SignFilesFragment2 extends BaseSignFilesFragment
        implements View.OnClickListener, SignFilesListener2, TermsItem.TermsListener, PendingOrderListener {

    @BindView(R.id.disclaimersItem)
    protected View disclaimersView;

    /**
     * First order of the sign process, set in setupFooter and read in showExchangeRateChange for
     * its currency, so that callback relies on setupFooter having run with at least one order.
     */
    private Order order;

    public static SignFilesFragment2 newInstance() {
        return new SignFilesFragment2();
    }

    public static SignFilesFragment2 newInstance(String id) {

        // The id is stored in the arguments under "OrderId"; the no-argument factory leaves the
        // arguments unset.
        SignFilesFragment2 fragment = new SignFilesFragment2();
        Bundle args = new Bundle();
        args.putString("OrderId", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sign_files;
    }

    @Override
    public void showDisclaimers(List<Disclaimer> list) {
        hideLoading();

        updateDisclaimersView(list);
    }

    private void updateDisclaimersView(List<Disclaimer> list) {
        // Only a non-empty list shows the row and unchecks it, so the user must tick the terms
        // again. A null or empty list leaves the row as it was, checked since onViewCreated.
        if(list!=null && list.size()>0) {
            disclaimersView.setVisibility(View.VISIBLE);
            TermsItem.setChecked(disclaimersView, false);
        }
    }

    @Override
    public void onTermsChecked(boolean checked) {

    }

    @Override
    public void onTermsClick() {
        SignFilesProcess2 process = getSignProcess();
        if (process == null) {
            return;
        }

        List<Disclaimer> list = process.getDisclaimers();
        if (list == null) {
            return;
        }

        // One disclaimer opens directly, several open the list dialog, and an empty list does
        // nothing.
        if (list.size() == 1) {
            FragmentManager fragmentManager = getFragmentManager();
            DisclaimerHelper.showDisclaimer(getHostActivity(), fragmentManager, list.get(0));
        }
        else if (list.size() > 1) {
            DisclaimersFragment fragment = DisclaimersFragment.newInstance();
            fragment.show(getFragmentManager(), fragment.getTag());
        }
    }

    @Override
    public void showExchangeRateChange(ExchangeRateChange data) {
        hideLoading();
        // With null data or no change, only the loading state is cleared. On a change the currency
        // dialog opens, and dismissing it without continuing leaves this screen.
        if (data != null && data.isChange()) {

            final ForeignCurrencyChangedFragment changedFragment = ForeignCurrencyChangedFragment.newInstance(order.getCurrency());
            changedFragment.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (!changedFragment.isContinued()) {
                        goBack();
                    }
                }
            });
            changedFragment.show(getFragmentManager(), changedFragment.getTag());
        }
    }

    @Override
    public void onPendingOrderSelected(PendingOrder order) {
        hideLoading();

        // The single pending order is wrapped in a one-element list and made the process's signed
        // search results before the view is refreshed.
        sendAsAnyType = false;

        SignaturesAndFilesProcess process = getSignaturesProcess();
        if (process != null) {
            ArrayList<Order> list = new ArrayList<>();
            list.add(order);
            process.setSignedSearchResults(list);
        }

        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SignFilesProcess2 getSignProcess() {
        SignaturesAndFilesProcess process = getSignaturesProcess();
        return process != null ? process.signFilesProcess() : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TermsItem.setTerms(disclaimersView, getString(R.string.i_accept_the_terms_and_conditions), this);
        TermsItem.setChecked(disclaimersView, true);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void setupFooter() {
        SignFilesProcess2 process = getSignProcess();
        if (process == null) {
            return;
        }
        // Confirmation is required exactly when sendAsAnyType is set, and this is applied before
        // the orders are read.
        process.setConfirmationRequired(sendAsAnyType);

        List<Order> list = process.getOrders();
        if (list != null && list.size() > 0) {

            order = list.get(0);
            // Only a first order of type "CVM", in any case, triggers the exchange-rate request;
            // its loading state is cleared in showExchangeRateChange or processError.
            if (order.getOrderType().equalsIgnoreCase("CVM")) {

                showLoading();

                process.requestExchangeRateChange();

            }

            // firstLoad ends false when orders are present, and true when the list is null or
            // empty.
            firstLoad = false;
        } else {
            firstLoad = true;
        }
    }

    @Override
    public void showSignResult(SignFileOperationResult result, List<SignedComponent> signedComponents) {
        hideLoading();

        // On global success the error code still decides the screen. kyfb_servicios_035 goes to
        // the currency error screen and kyfb_servicios_034 to the warning screen. Any other code,
        // including null, marks the host activity RESULT_OK and shows the confirmation at the
        // root.
        if (result.isSuccessGlobalExecution()) {

            SignFileOperationResult.ErrorCode errorCode = result.getErrorCode();

            if (errorCode != null && errorCode == SignFileOperationResult.ErrorCode.kyfb_servicios_035) {

                navigateWithSlideAnimation(ForeignCurrencyErrorFragment.newInstance());

            } else if (errorCode != null && errorCode == SignFileOperationResult.ErrorCode.kyfb_servicios_034) {

                showErrorDialog();

            } else {

                Activity activity = getHostActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }

                SignedFilesConfirmationFragment confirmationFragment = SignedFilesConfirmationFragment.newInstance();
                confirmationFragment.setSignFileResult(result);
                navigateToRoot(confirmationFragment);

            }

        } else {
            // The global signed error message is preferred, with the general error message as the
            // fallback.
            String message = result.getGlobalSignedErrorMessage();
            if (message == null) {
                message = result.getErrorMessage();
            }
            showWarningMessage(null, message);

            clearFields();
        }
    }

    @Override
    protected void resetSubmitState() {
        SignFilesProcess2 process = getSignProcess();
        if (process == null) {
            return;
        }

        updateDisclaimersView(process.getDisclaimers());

    }

    @Override
    protected void showOrderSummary(View itemView, List<Order> orders) {
        if (itemView != null) {

            // The count never drops below 1, so a null or empty list picks the singular string,
            // while three orders pick the plural one with 3.
            int count = orders != null && orders.size() > 0 ? orders.size() : 1;

            String title = Tools.getStringSelect(getResources(),
                    R.string.files_to_sign_text_one,
                    R.string.files_to_sign_text_other, count, count);

            SummaryItemBase.bindOrders(itemView, orders, title);
        }
    }

    // -----------------------------------------------------------
    // PROCESS
    // -----------------------------------------------------------

    @Override
    protected void signWithSms(String OTP, String signatureMode) {
        SignFilesProcess2 process = getSignProcess();
        if (process != null) {
            showLoading();
            process.signFiles(OTP, signatureMode);
            // Only the SMS path records this analytics event; signWithToken does not.
            AnalyticsTracing.trackEvent(getToolbox(), "FYF00005");

        }
    }

    @Override
    protected void signWithToken(String OTP, String signatureMode) {
        SignFilesProcess2 process = getSignProcess();
        if (process != null) {
            showLoading();
            process.signFilesWithToken(OTP, signatureMode);
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.sign_files_title);
    }

    private void showErrorDialog() {
        replaceRootFragment(ForeignCurrencyWarningFragment.newInstance());
    }

    @Override
    public void processError(BaseProcess process, int status, String message) {
        hideLoading();
        // The SignFilesProcess2 is held here as a SignFilesProcess; with no process the error goes
        // straight to the base handling.
        SignFilesProcess signProcess = getSignProcess();
        if (signProcess == null) {
            super.processError(process, status, message);
            return;
        }
        List<Order> list = signProcess.getOrders();

        if (list != null && list.size() > 0) {
            // The grouping makes status 0 go to the warning screen for any order type, while 500
            // to 599 does so only when the first order is "CVM". For example, 503 on a CVM order
            // shows the warning, and 503 on another type goes to the base handler.
            if ((list.get(0).getOrderType().equalsIgnoreCase("CVM") && (status >= 500 && status <= 599 )) || status == 0) {
                showErrorDialog();
            } else {
                // The base handler receives the sign process rather than the process passed in.
                super.processError(signProcess, status, message);
            }
        } else {
            super.processError(signProcess, status, message);
        }
    }

}
