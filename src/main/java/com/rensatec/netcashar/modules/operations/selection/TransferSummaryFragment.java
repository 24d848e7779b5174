package com.rensatec.netcashar.modules.operations.selection;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.inject.BindView;
import app.inject.SaveState;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem;
import com.rensatec.netcashar.commons.ui.components.items.TransferRecipientItem2;
import com.rensatec.netcashar.commons.ui.components.items.TransferSummaryItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.CreateTransferOperationResult;
import com.rensatec.netcashar.model.Transfer;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.OperationActivity;
import com.rensatec.netcashar.modules.operations.domestic.process.DomesticTransfersFormListener;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.operations.selection.requests.EmpresasByCuitOperation;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.MonthNameFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
* A fragment that shows the summary of a transfer before confirming it.
*/
public class TransferSummaryFragment 
		extends ComponentOperationFragment 
		implements View.OnClickListener, TermsItem.TermsListener,
				   DomesticTransfersFormListener {

	/**
	 * The argument key for the {@link BaseProcess} identifier.
	 */
	private static final String PROCESS_ID_KEY = "ProcessIdKey";

	/**
	 * The argument key for the {@link BaseProcess} class.
	 */
	private static final String PROCESS_CLASS_KEY = "ProcessClassKey";

	/**
	 * The fragment TAG used for fragments of this type.
	 */
	private static final String FRAGMENT_TAG = "TransferSummaryFragment";

	/**
	 * The view that represents a movement header.
	 */
	@BindView(R.id.summaryHeader) 
	@SaveState
	private View summaryHeaderView;

	/**
	 * The view that represents a summary component.
	 */
	@BindView(R.id.summaryComponent) 
	@SaveState
	private View summaryComponentView;

	/**
	 * The button used to accept the summary.
	 */
	@BindView(R.id.acceptButton) 
	@SaveState
	private CustomButton acceptButton;

	/**
	 * The button used to sign the operation.
	 */
	@BindView(R.id.signButton) 
	@SaveState
	private CustomButton signButton;

	/**
	 * The button used to set the operation as a pending operation.
	 */
	@BindView(R.id.pendingButton) 
	@SaveState
	private CustomButton pendingButton;

	/**
	 * The view that represents disclaimers.
	 */
	@BindView(R.id.disclaimersItem) 
	protected View disclaimersView;

	/**
	 * The date format used in this screen.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());

	/**
	 * The formatter passed to the summary header.
	 */
	private MonthNameFormatter amountFormatter = new MonthNameFormatter(Locale.getDefault());

	/**
	 * The identifier for the process instance.
	 */
	private String processId;

	/**
	 * The class of the process we bind to.
	 */
	private Class<? extends BaseTransfersProcess> processClass;

	@Override
	public boolean shouldConfirm() {
		// The summary is not confirmed before leaving.
		return false;
	}

	public int getIconResId() {
		return R.drawable.icn_t_iconlib_n04;
	}

	@Override
	public String getTitle(Resources resources) {
		String title = resources.getString(R.string.transfer_confirmation_title);
		// Internal transfers get their own confirmation title.
		if ("InternalTransfersProcess".equals(processId))
			title = resources.getString(R.string.internal_transfer_confirmation_title);
		return title;
	}

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public void initializeFragment() {
	}

	@Override
	public boolean hasRightItems() {
		return true;
	}

	@Override
	public void doSessionExpiration() {

	}
	/**
	 * Constructor.
	 */
	public TransferSummaryFragment() {
		super();
	}

	/**
	 * Creates a new instance of the fragment.
	 */
	public static TransferSummaryFragment newInstance(Class<? extends BaseTransfersProcess> processClass, String
			processId) {
		TransferSummaryFragment fragment = new TransferSummaryFragment();
		Bundle arguments = new Bundle();
		arguments.putString(PROCESS_ID_KEY, processId);
		arguments.putSerializable(PROCESS_CLASS_KEY, processClass);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * This method is called when a transfer is confirmed and the process continues.
	 * @param immediate If the process continues immediately and signs.
	 */
	private void confirmOperation(boolean immediate) {
		BaseTransfersProcess process = getProcess();
		if (process != null) {
			// If no process is found, no loading is shown and no transfer is created. Loading is
			// hidden again in onTransferCreated or processError.
			showLoading();
			process.createTransfer(immediate);
		}
	}

	/**
	 * Tracks the analytics event for a created transfer, depending on its type.
	 * @param transfer The created transfer.
	 */
	private void showTransferMessage(Transfer transfer) {
		if (transfer != null) {
			NetcashRecipientOperation.TransferKind type = transfer.getTransferType();
			if (type != null) {
				BigDecimal amount = transfer.getAmount();
				// A missing amount is reported as "0".
				String amountValue = amount != null ? amount.toString() : "0";
				String currency = transfer.getCurrency();
				String eventId = null;
				String status = null;
				// Each transfer kind maps to one event id and status. Any kind not listed leaves
				// eventId null, so nothing is tracked.
				switch (type) {
					case DOMESTIC:
						eventId = "TRANSTER00002";
						status = "TRF";
						break;
					case INTERNATIONAL:
						eventId = "TRANSIN00002";
						status = "TIO";
						break;
					case NATIONAL:
						eventId = "TRANSOTRO00002";
						status = "OMO";
						break;
					case INTERNAL:
						eventId = "TRAS00002";
						status = "TSO";
				}
				if (!TextUtils.isEmpty(eventId)) {
					String params = AnalyticsTracing.buildParams(status, null, amountValue, currency);
					AnalyticsTracing.trackCountedEvent(getToolbox(), eventId, params);
				}
			}
		}
	}

	/**
	 * This method retrieves the process.
	 * @return The process.
	 */
	protected BaseTransfersProcess getProcess() {
		return (BaseTransfersProcess) createProcess(processClass, processId);
	}

	@Override
	public void onTransferCreated(CreateTransferOperationResult result) {
		// Loading is hidden in every outcome before anything else is shown.
		hideLoading();
		String errorMessage;
		// Show message and close
		if (result != null) {
			if (result.isSuccess()) {
				// If the process is gone, transferId stays null, so the signing flow is not
				// started even though immediate is true.
				boolean immediate = true;
				String transferId = null;
				BaseTransfersProcess process = getProcess();
				if (process != null) {
					immediate = process.isImmediate();
					transferId = process.getTransferId();
					showTransferMessage(process.getTransfer());
				}
				errorMessage = null;

				BaseFragmentActivity activity = getHostActivity();
				if (activity instanceof OperationActivity) {
					((OperationActivity)activity).onCloseRequested();
				}

				// Start the signatures flow
				if (immediate && !TextUtils.isEmpty(transferId)) {
					Intent intent = new Intent(activity, SignFilesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("sign_order_id_param_key", transferId);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			} else {
				errorMessage = result.getErrorMessage();
			}
		} else {
			// A null result is treated as a communications error.
			errorMessage = getString(R.string.communications_error);
		}

		if (!TextUtils.isEmpty(errorMessage)) {
			showWarningMessage(null, errorMessage);
		}
	}

	@Override
	public void onErrorShown(boolean success, String message) {
		if (success) {
			// A recipient sign-up that succeeded comes with no message; the sign-up success text
			// is shown instead.
			message = getString(R.string.successful_sign_up_message);
		}
		showErrorMessage(null, message);
		hideLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle parameters = getArguments();
		if (parameters != null) {
			processId = parameters.getString(PROCESS_ID_KEY);
			processClass = (Class<? extends BaseTransfersProcess>) parameters.getSerializable(PROCESS_CLASS_KEY);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_domestic_transfer_summary;
	}

	@Override
	public void onDestroy() {
		BaseTransfersProcess process = getProcess();
		if (process != null) {
			// The process is stopped when this screen is destroyed.
			process.stop();
		}
		super.onDestroy();
	}

	/**
	 * Opens the terms page in the browser.
	 */
	@Override
	public void onTermsClick() {
		// The terms URL comes from EmpresasByCuitOperation's base URL setup, with no second
		// argument.
		String url = new EmpresasByCuitOperation(getToolbox(), null).setupBaseUrl(82);
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browser);
	}

	@Override
	public void onPause() {

		BaseProcess process = getProcess();
		if (process != null) {
			// Detaching here, paired with attaching in onResume, means process callbacks only
			// reach this fragment while it is resumed.
			process.detachFromListener(this);
		}

		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Sign creates the transfer immediately; pending and accept create it without immediate
		// signing.
		if (v.equals(signButton)) {
			confirmOperation(true);
		} else if (v.equals(pendingButton) || v.equals(acceptButton)) {
			confirmOperation(false);
		}
	}

	@Override
	public void processError(BaseProcess process, int code,
							 String errorMessage) {
		hideLoading();
		showWarningMessage(null, errorMessage);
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
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		BaseTransfersProcess process = getProcess();

		Transfer transfer = null;
		if(process != null) {
			transfer = process.getTransfer();
			disclaimersView.setVisibility(View.GONE);			
			// Users with login permission can choose between sign and pending; everyone else only
			// sees accept.
			if (process.hasLoginPermission()) {
				pendingButton.setVisibility(View.VISIBLE);
				signButton.setVisibility(View.VISIBLE);
				acceptButton.setVisibility(View.GONE);
			} else {
				acceptButton.setVisibility(View.VISIBLE);
				pendingButton.setVisibility(View.GONE);
				signButton.setVisibility(View.GONE);
			}
		}
		if (transfer != null) {
			// The transfer is marked as not a digital deposit before it is bound to the summary.
			transfer.setAsDepositoDigital(false);
			TransferSummaryItem.bindTransferSummary(summaryHeaderView, dateFormat, amountFormatter,
					new Date(), transfer);
			TransferRecipientItem2.bindRecipient(summaryComponentView, transfer);
		}

		acceptButton.setOnClickListener(this);
		signButton.setOnClickListener(this);
		pendingButton.setOnClickListener(this);

		// Shows progress again if the process is still working when the view is recreated.
		if (process != null && process.isDoingWork()) {
			showLoading();
		}
	}

	@Override
	public void workCancelled(BaseProcess process) {
		hideLoading();

	}

	/**
	 * Enables the accept button only while the terms are checked.
	 */
	@Override
	public void onTermsChecked(boolean checked) {
		// Accept stays enabled only while the terms are checked.
		acceptButton.setEnabled(checked);
	}
}
