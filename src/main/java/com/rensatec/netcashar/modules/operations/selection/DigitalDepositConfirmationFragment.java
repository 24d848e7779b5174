/*
 * Shows the confirmation screen for a digital deposit transfer and sends the transfer when the
 * user accepts. The fragment gets a process class and id in its arguments, and onCreate reads them
 * back. Every later step looks the process up again through getProcess instead of keeping a
 * reference to it. onViewCreated fills the origin and amount from the process's Transfer. onResume
 * attaches the fragment as the process listener and onStop detaches it, so results arrive only
 * while the screen is active. The accept button shows loading and calls createDdTransfer;
 * onDepositTransferCreated, processError and workCancelled each hide loading again.
 */
package com.rensatec.netcashar.modules.operations.selection;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem.TermsListener;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.CreateDepositoDigitalTransferOperationResult;
import com.rensatec.netcashar.model.Transfer;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.domestic.process.DomesticTransfersFormListener;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.signatures_and_files.DepositDetailFragment;

import java.math.BigDecimal;

import app.inject.BindView;
import app.inject.SaveState;

public class DigitalDepositConfirmationFragment extends ComponentOperationFragment implements View.OnClickListener, TermsListener, DomesticTransfersFormListener {

	/**
	 * Stores the process class and id under the same keys that onCreate reads, so the fragment can
	 * find its process again after it is recreated.
	 */
	public static DigitalDepositConfirmationFragment newInstance(Class<? extends BaseTransfersProcess> processClass, String processId) {
		
		final DigitalDepositConfirmationFragment fragment = new DigitalDepositConfirmationFragment();
		Bundle args = new Bundle();
		
		args.putString("ProcessIdKey", processId);
		args.putSerializable("ProcessClassKey", processClass);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	private String processId;
	
	private Class<? extends BaseTransfersProcess>  processClass;
	
	@SaveState
	@BindView(R.id.origenTextView)
    private TextView originText;    
	@SaveState
	@BindView(R.id.amountTextView)
    private DecimalTextView amountText;
	
	@SaveState
    @BindView(R.id.acceptButton)
    private CustomButton acceptButton;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_depositos_digitales_transfer_confirmation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// When no process is returned the labels stay unset, but the accept button is still given
		// its listener below.
		final BaseTransfersProcess process = getProcess();
		if (process != null) {
			final Transfer transfer = process.getTransfer();

			// The recipient's CCC account, formatted by ModelUtils, is what fills the origin text
			// view.
			final String nroCuenta = ModelUtils.getFormatoAmigableConcat(transfer.getRecipient().getCCCAccount(), true);
			
			String currency = transfer.getCurrency();
			BigDecimal amount = transfer.getAmount();
			
			originText.setText(nroCuenta);
			// The raw BigDecimal string is set first; setBigDecimalAmount then receives the same
			// amount together with the transfer currency.
			amountText.setText(transfer.getAmount() + "");
			amountText.setBigDecimalAmount(amount, currency);
		}

		acceptButton.setOnClickListener(this);
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.depositos_digitales_title);
	}

	@Override
	public boolean hasLeftItems() {
		return false;
	}

	@Override
	public boolean hasRightItems() {
		return true;
	}
	
	@Override
    public boolean shouldConfirm() {
        return false;
    }

    /**
     * Resolves the process on every call through createProcess, using the class and id stored in
     * onCreate; each caller here checks the result for null.
     */
    protected BaseTransfersProcess getProcess() {
        return (BaseTransfersProcess) createProcess(processClass, processId);
    }

    @Override
    public void initializeFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            processId = args.getString("ProcessIdKey");
            processClass = (Class<? extends BaseTransfersProcess>) args.getSerializable("ProcessClassKey");
        }
    }
    
    /**
     * The process is stopped before the base confirm handling runs.
     */
    @Override
    public void onConfirm() {
    	BaseTransfersProcess process = getProcess();
    	if (process != null) {
    		process.stop();
    	}
		super.onConfirm();
    }

    @Override
    public void onStop() {
        // Pairs with the attach in onResume, so process callbacks don't reach a stopped fragment.
        BaseProcess process = getProcess();
        if (process != null) {
            process.detachFromListener(this);
        }

        super.onStop();
    }

    @Override
    public void doSessionExpiration() {
    }
    
    /**
     * On success, logs the success event and navigates to the root with the deposit detail screen,
     * passing the same process class and id plus the response date string. On failure, logs the
     * other event and keeps the server's error message. A null response uses the communications
     * error text instead. A failed response with an empty message shows no warning at all.
     */
    @Override
    public void onDepositTransferCreated(CreateDepositoDigitalTransferOperationResult response) {
		hideLoading();

    	String errorMessage = null;
    	if (response != null) {
	    	if (response.isSuccess()) {
	    		AnalyticsTracing.trackCounted(getToolbox(), "TRASDDIG02");
				navigateToRoot(DepositDetailFragment.newInstance(processClass, processId, response.getFechaString()));
	    	}
	    	else {
	    		AnalyticsTracing.trackCounted(getToolbox(), "TRASDDIG03");
	    		errorMessage = response.getErrorMessage();
	    	}
    	}
    	else {
    		errorMessage = getString(R.string.communications_error);
    	}
    	
    	if (!TextUtils.isEmpty(errorMessage)) {
    		showWarningMessage(null, errorMessage);
    	}
	}
    
	/**
	 * Any process error hides loading and shows the given message as a warning with no title.
	 */
	@Override
	public void processError(BaseProcess process, int errorType, String errorMessage) {
		hideLoading();
		
		showWarningMessage(null, errorMessage);
	}
    
    @Override
    public void onClick(View v) {
        // Does nothing when no process is found; otherwise loading stays visible until one of the
        // result callbacks hides it.
        BaseTransfersProcess process = getProcess();
        if ( process != null ) {
        	showLoading();
        	process.createDdTransfer();
        }
    }
    
	@Override
	public void workCancelled(BaseProcess process) {
		hideLoading();
	}
    
    @Override
    public void onResume() {
        super.onResume();

        // Attaching here means a result produced while the fragment was stopped is not delivered
        // to it.
        BaseProcess process = getProcess();
        if (process != null) {
            process.attachToListener(this);
        }
    }
    
    @Override
	public void onTermsClick() {
	}

	@Override
	public void onTermsChecked(boolean checked) {
	}
	
	@Override
	public String getFragmentTag() {
		return "DepositoDigitalConfirmationFragment";
	}
}
