/*
 * Confirmation screen for a cheque discount. It shows totals taken from the static ChequesManager
 * and, when the accept button is pressed, asks the DigitalDepositProcess to confirm the deposit.
 * The process is resolved from the class and id passed through newInstance. It is attached as
 * listener in onResume and detached in onPause, so its callbacks reach this fragment only while it
 * is resumed. Each outcome callback (completion, error, cancellation) hides the loading indicator
 * that onClick shows. A completion either shows a warning or moves on to the detail screen.
 */
package com.rensatec.netcashar.modules.deposit.cheque.screens;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import app.inject.BindView;
import app.inject.SaveState;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.components.PdfWebViewComponent;
import com.rensatec.netcashar.commons.ui.components.items.TermsItem;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.deposit.digital.operations.DepositResult;
import com.rensatec.netcashar.modules.deposit.digital.process.DigitalDepositProcess;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.domestic.process.DomesticTransfersFormListener;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;

public class DiscountConfirmationFragment extends ComponentOperationFragment
	  implements View.OnClickListener, TermsItem.TermsListener, DomesticTransfersFormListener {

	/**
	 * The argument keys must match the ones read in onCreate. The class goes in as a Serializable
	 * so it can be read back from the arguments bundle.
	 */
	public static DiscountConfirmationFragment newInstance(
		  Class<? extends BaseTransfersProcess> processClass, String processId) {
		DiscountConfirmationFragment discountConfirmationFragment = new DiscountConfirmationFragment();
		Bundle arguments = new Bundle();
		arguments.putString("ProcessIdKey", processId);
		arguments.putSerializable("ProcessClassKey", processClass);
		discountConfirmationFragment.setArguments(arguments);
		return discountConfirmationFragment;
	}

	@BindView(R.id.amountTextView)
	private DecimalTextView amountView;
	@BindView(R.id.origenTextView)
	private CustomTextView originView;
	@BindView(R.id.cantCheques)
	private CustomTextView checksCountView;

	@SaveState
	@BindView(R.id.acceptButton)
	private CustomButton acceptButton;

	private String processId;
	private Class<? extends BaseTransfersProcess> processClass;

	@Override
	public void initializeFragment() {
	}

	@Override
	public String getFragmentTag() {
		return "DescuentosConfirmationFragment";
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.descuento_process_title);
	}

	/**
	 * The result is cast to DigitalDepositProcess, so a non-null processClass must produce that
	 * type or a subclass, or the cast throws ClassCastException.
	 */
	protected DigitalDepositProcess getProcess() {
		// Depends on processClass and processId from onCreate. Without arguments both stay null.
		return (DigitalDepositProcess) createSecondaryProcess(processClass, processId);
	}

	/**
	 * result must be non-null. When isKnownError is false, the description is shown and TRASDCH03
	 * is tracked. Otherwise the detail screen takes over with the same class and id, and TRASDCH02
	 * is tracked.
	 */
	@Override
	public void onOperationCompleted(DepositResult result) {
		hideLoading();

		String trackingCode = null;
		if (!result.isKnownError()) {
			showWarningMessage(null, result.getDescription());
			trackingCode = "TRASDCH03";
		} else {
			((BaseNavigableActivity) getHostActivity()).clearBackStack();
			navigateToRoot(MultipleChecksDetailFragment.newInstance(processClass, processId));
			trackingCode = "TRASDCH02";
		}
		AnalyticsTracing.trackCounted(getToolbox(), trackingCode);
	}

	@Override
	public boolean hasRightItems() {
		return false;
	}

	@Override
	public void prepareForBack() {
		super.prepareForBack();
	}

	@Override
	public void doSessionExpiration() {
	}

	@Override
	public boolean shouldConfirm() {
		return false;
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.deposito_multiple_confirmation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			processId = args.getString("ProcessIdKey");
			processClass = (Class<? extends BaseTransfersProcess>) args
				  .getSerializable("ProcessClassKey");
		}
	}

	@Override
	public void onConfirm() {
		// Stops the process before the superclass confirm runs.
		BaseTransfersProcess process = getProcess();

		if (process != null) {
			process.stop();
		}

		super.onConfirm();
	}

	@Override
	public void onTermsClick() {
		// Opens a new PDF viewer with the terms on each tap. onTermsChecked ignores the checkbox,
		// so acceptance does not gate onClick.
		PdfWebViewComponent pdfWebViewComponent = new PdfWebViewComponent(getActivity());
		pdfWebViewComponent.loadUrl(UserServicesUtils.TYC_URL_DESCUENTO_PREVIOUS_TO_OPERATION);
	}

	@Override
	public void onTermsChecked(boolean isChecked) {
	}

	@Override
	public void onPause() {
		BaseProcess process = getProcess();

		if (process != null) {
			process.detachFromListener(this);
		}

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Does nothing when no process can be created, so the button then gives no feedback.
		if (getProcess() != null) {
			showLoading();
			getProcess().confirmDeposit();
		}
	}

	@Override
	public void processError(BaseProcess process, final int what, final String message) {
		hideLoading();
		showWarningMessage(null, message);
	}

	@Override
	public void workCancelled(BaseProcess process) {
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		acceptButton.setOnClickListener(this);
		// Values come from the static ChequesManager rather than the process. They reflect
		// whatever cheques it holds when the view is built, and this class does not refresh them
		// later.
		amountView.setBigDecimalAmount(ChequesManager.calcularMontoTotal(), "$");
		originView.setText(ModelUtils.getFormatoAmigableConcat(ChequesManager
			  .getRecipientAccount(), true));
		checksCountView.setText(String.valueOf(ChequesManager.realChecksCount()));
	}

	@Override
	public boolean hasLeftItems() {
		return true;
	}
}
