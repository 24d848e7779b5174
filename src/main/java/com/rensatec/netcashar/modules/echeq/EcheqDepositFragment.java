/*
 * Lets the user pick a destination account for an e-cheq deposit before moving on to the
 * confirmation screen. onViewCreated asks the EcheqCompaniesProcess under "ECheqEnterpriseProcess"
 * to load the client's accounts, fills in the cheq's amount, issuer, endorser and payment date,
 * and wires up the account selector. The selector dialog is given the same process class and key.
 * When it closes with an account chosen, the IBAN is kept and a masked form is shown in the field.
 * The deposit button then passes the cheq, client number, IBAN and CUIT to
 * EcheqDepositConfirmFragment, which sends the actual request.
 */
package com.rensatec.netcashar.modules.echeq;

import app.inject.BindView;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomViewPager;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.OrientationDetector;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Echeq;
import com.rensatec.netcashar.modules.echeq.operations.EcheqStatusCallback;
import com.rensatec.netcashar.modules.echeq2.EcheqCompaniesProcess;

public class EcheqDepositFragment extends SessionAwareProcessFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CustomViewPager.OnSwipeOutListener, OrientationDetector.Listener, EcheqStatusCallback {

    /**
     * Does nothing on tablets or when the helper was never built; onPause calls it.
     */
    private void disableHelper() {
        if (loadingHelper != null && !isTablet())
            loadingHelper.disable();
    }

    /**
     * Counterpart of disableHelper, called from onResume.
     */
    private void enableHelper() {
        if (loadingHelper != null && !isTablet())
            loadingHelper.enable();
    }

    /**
     * The keys must match the ones onCreate reads; the CUIT is only carried on to the confirmation
     * screen.
     */
    public static EcheqDepositFragment newInstance(Echeq echeq, String clientNumber, String cuit) {
        EcheqDepositFragment newFragment = new EcheqDepositFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Echeq", echeq);
        bundle.putSerializable("ClientNumberAltamira", clientNumber);
        bundle.putSerializable("NumberCUIT", cuit);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @BindView(R.id.cuit_select) private View cuitSelectView;
    @BindView(R.id.cuit_field) private TextView cuitField;

    @BindView(R.id.txtEcheqAmount) private CustomTextView amountTextView;
    @BindView(R.id.txtEcheqEmitter) private CustomTextView emitterTextView;
    @BindView(R.id.txtEcheqEndoser) private CustomTextView endorserTextView;
    @BindView(R.id.txtEcheqExpiration) private CustomTextView expirationTextView;
    @BindView(R.id.echeqDepositButton) private CustomButton depositButton;
    @BindView(R.id.echeqDepositCancelButton) private CustomButton cancelButton;

    private String cuit;
    private Echeq echeq;
    private String clientNumber;
    /**
     * Null until an account is picked in the selector; this is the account the confirmation screen
     * receives.
     */
    private String accountIban;

    private EcheqCallback listener;
    private Boolean confirmed;
    private String resultMessage;


    private OrientationDetector loadingHelper;


    /**
     * Asks the process to load the accounts for clientNumber; nothing happens when getProcess
     * returns null.
     */
    private void refreshProcess() {
        EcheqCompaniesProcess echeqProcess = this.getProcess();
        if(echeqProcess != null) echeqProcess.loadAccounts(clientNumber);
    }

    private void showAccountPicker() {

        EcheqCompaniesProcess echeqProcess = this.getProcess();
        if(echeqProcess != null) {
            // Gets the same process class and key that getProcess passes to createProcess, which
            // ties the dialog to the process that refreshProcess asked to load accounts.
            final AccountSelectorDialogFragment accountSelector = AccountSelectorDialogFragment.newInstance(EcheqCompaniesProcess.class, "ECheqEnterpriseProcess", "OriginAccountType", false);
            accountSelector.setDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    BankAccount account = accountSelector.getSelectedAccount();
                    // Closing the dialog without a choice leaves the earlier IBAN and field text
                    // as they were.
                    if(account != null) {
                        accountIban = account.getIban();
                        // The field shows "Cuenta " followed by the IBAN masked by Tools.maskTail;
                        // onClick reads this text to tell whether an account was chosen.
                        cuitField.setText("Cuenta "+ Tools.maskTail(account.getIban()));
                    }
                }
            });
            accountSelector.show(getFragmentManager(), accountSelector.getTag());
        }
    }

    @Override
    public void onOperationStatus(String resultMessage) {
        hideLoading();
        // The result is stored for onStop before the close is posted to the UI thread.
        confirmed = true;
        this.resultMessage = resultMessage;
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goBack();
            }
        });
    }

    public EcheqCompaniesProcess getProcess() {
        // createProcess gets both the class and the key. Any result of another type, null
        // included, becomes null here, and each caller checks for that.
        BaseProcess process = this.createProcess(EcheqCompaniesProcess.class, "ECheqEnterpriseProcess");
        if (!(process instanceof EcheqCompaniesProcess)) {
            return null;
        }
        return (EcheqCompaniesProcess) process;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_echeq_deposit;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = new OrientationDetector(getActivity(), this);
        final Bundle extras = this.getArguments();
        if(extras != null){
            echeq = (Echeq)extras.getSerializable("Echeq");
            clientNumber = extras.getString("ClientNumberAltamira");
            cuit = extras.getString("NumberCUIT");
        }
        confirmed = false;
    }

    @Override
    public void onStop() {
        // Report the result to the caller only once the operation went through
        if(listener!= null) {
            if(confirmed) listener.onResult(resultMessage);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        disableHelper();
        super.onPause();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.echeqDepositButton:
                // In this code only the selector fills the field, so empty text means no account
                // has been picked yet. In that case a warning is shown instead of moving on.
                if(cuitField.getText().toString().isEmpty()) {
                    showWarningMessage(null, getString(R.string.transfer_validation_empty_recipient_message_dd));
                } else {
                    // The confirmation screen gets the IBAN kept from the selector and the CUIT
                    // received at creation.
                    navigateToRoot(EcheqDepositConfirmFragment.newInstance(echeq, clientNumber, accountIban, cuit));
                }
                break;
            case R.id.echeqDepositCancelButton:
                goBack();
                break;
        }

    }

    @Override
    public void onResume() {
        Tools.logWarning("ECheqDepositFragment", "onResume");
        super.onResume();
        enableHelper();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Account loading starts as soon as the view exists, before the user opens the selector.
        if(this.getProcess() != null) {
            this.refreshProcess();
        }

        // The amount follows "$" exactly as getAmout returns it, with no decimal formatting,
        // unlike the confirmation screen.
        amountTextView.setText(getString(R.string.echeq_deposit_total,"$" + echeq.getAmout()));
        emitterTextView.setText(getString(R.string.echeq_deposit_emitter, echeq.getIssuedBy()));
        expirationTextView.setText(getString(R.string.echeq_expiration, echeq.getPaymentDate()));
        String endosserBy = echeq.getEndorsedBy();
        // A missing endorser shows "--", as on the confirmation screen.
        if(endosserBy == null) endosserBy = "--";
        endorserTextView.setText(getString(R.string.echeq_deposit_endoser, endosserBy));

        // Tapping the selection row opens the account selector.
        cuitSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccountPicker();
            }
        });

        // Both buttons share onClick, which picks the action by view id.
        depositButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.echeq_deposit_title);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onSwipeOut() {}

    @Override
    public void initializeFragment() {}

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.GLOBAL_POSITION;
    }

    @Override
    public ContextualOptions createOptionsModel(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return "ECheqDepositFragment";
    }

    @Override
    public void onPortToLand() {}

    @Override
    public void onLandToPort() {}
}
