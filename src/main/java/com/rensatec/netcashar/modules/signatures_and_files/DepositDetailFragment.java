/*
 * Shows a read-only confirmation of a transfer held by a BaseTransfersProcess, whose class and id
 * come in the fragment arguments together with a date string. onCreate reads the arguments and
 * onViewCreated fills the amount, origin account, CUIT and date from the process's transfer. The
 * accept button ends the host activity with RESULT_OK. The fragment attaches to the process in
 * onResume and detaches in onPause. Only errors, cancellation and finished work change the screen,
 * each by hiding the loading indicator, and onDestroy clears the process state.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import app.inject.BindView;
import app.inject.SaveState;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.SignedComponent;
import com.rensatec.netcashar.model.Transfer;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesListener2;

import java.math.BigDecimal;
import java.util.List;

public class DepositDetailFragment extends ProcessFragment implements OnClickListener, SignFilesListener2 {


    @BindView(R.id.txtViewCUIT)
    private TextView cuitTextView;
    @BindView(R.id.txtViewOrigin)
    private TextView originTextView;
    @BindView(R.id.txtViewAmount)
    private DecimalTextView amountTextView;
    @BindView(R.id.txtViewDate)
    private TextView dateTextView;
    @SaveState
    @BindView(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * The process comes from the class and id read in onCreate. Until then both are null.
     */
    private BaseTransfersProcess getProcess() {
        return (BaseTransfersProcess) createProcess(processClass, processId);
    }

    /**
     * Read from the arguments in onCreate; getProcess needs both this and processClass to look the
     * process up.
     */
    private String processId;

    private Class<? extends BaseTransfersProcess> processClass;

    /**
     * Shown after a " - " prefix in onViewCreated.
     */
    private String dateText;

    /**
     * The keys "ProcessIdKey", "ProcessClassKey" and "fecha" must match the ones read back in onCreate.
     */
    public static DepositDetailFragment newInstance(Class<? extends BaseTransfersProcess> processClass, String processId, String date) {
        DepositDetailFragment f = new DepositDetailFragment();

        Bundle args = new Bundle();
        args.putString("ProcessIdKey", processId);
        // Class objects are Serializable, so the process class can travel in the bundle.
        args.putSerializable("ProcessClassKey", processClass);
        args.putString("fecha", date);
        f.setArguments(args);

        return f;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.confirmation_sign_files_title);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public boolean isActionBarShown() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            processId = b.getString("ProcessIdKey");
            // Cast back from the Serializable that newInstance stored.
            processClass = (Class<? extends BaseTransfersProcess>) b.getSerializable("ProcessClassKey");
            dateText = b.getString("fecha");
        }
    }


    @Override
    public void onDestroy() {
        // clean up the process
        BaseTransfersProcess process = getProcess();
        if (process != null) {
            // Runs before super.onDestroy, while this fragment still holds the class and id that
            // getProcess needs.
            process.clearState();
        }

        super.onDestroy();
    }

    @Override
    public void onOtpRequesting() {

    }

    @Override
    public void onOtpSent() {

    }

    @Override
    public void showSignResult(SignFileOperationResult signFileOperationResult, List<SignedComponent> list) {

    }

    @Override
    public void onPause() {
        // Pairs with attachToListener in onResume.
        BaseProcess process = getProcess();
        if (process != null) {
            process.detachFromListener(this);
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the accept button registers this listener. It sets RESULT_OK with no data and
        // finishes the host activity, which closes the screen.
        Activity activity = getHostActivity();
        activity.setResult(Activity.RESULT_OK, null);
        activity.finish();
    }

    @Override
    public void processError(BaseProcess process, int errorType, String errorMessage) {
        // Shows the error text as given; no error type leads to a back action here.
        hideLoading();

        showWarningMessage(null, errorMessage);
    }

    @Override
    public void workCancelled(BaseProcess process) {
        hideLoading();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_depositos_digitales_transfer_detail;
    }

    public void onWorkFinished() {
        hideLoading();
    }

    @Override
    public void initializeFragment() {
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseProcess process = getProcess();
        if (process != null) {
            process.attachToListener(this);
        }

    }

    @Override
    public void showExchangeRateChange(ExchangeRateChange rateChange) {

    }

    @Override
    public void showDisclaimers(List<Disclaimer> disclaimers) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseTransfersProcess process = getProcess();
        // "-" stays in the origin and CUIT fields when no process is found.
        String origin = "-";

        String cuil = "-";

        if (process != null) {

            Transfer transfer = process.getTransfer();
            String currency = transfer.getCurrency();
            BigDecimal amount = transfer.getAmount();
            amountTextView.setBigDecimalAmount(amount, currency);

            // Origin is the recipient's CCC account passed through
            // ModelUtils.getFormatoAmigableConcat with true; the CUIT comes from the payer's
            // document number through ModelUtils.formatCUIT.
            origin = ModelUtils.getFormatoAmigableConcat(transfer.getRecipient().getCCCAccount(), true);
            cuil = ModelUtils.formatCUIT(transfer.getPayerEmpresaAccountInput().getNroDocumento());
        }

        // The date comes from the arguments, not from the transfer.
        dateTextView.setText(" - " + dateText);
        originTextView.setText(origin);
        cuitTextView.setText(cuil);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public String getFragmentTag() {
        return "DepositoDigitalDetailFragment";
    }
}
