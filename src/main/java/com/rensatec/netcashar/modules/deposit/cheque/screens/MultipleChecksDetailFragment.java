/*
 * Final detail screen of a multi-cheque operation, opened by DiscountConfirmationFragment as the
 * new root. It shows amount, origin account, company CUIT, operation number and cheque count,
 * mostly from the static ChequesManager. Pressing accept ends the host activity with RESULT_OK. It
 * resolves its process from the class and id in its arguments, attaches as listener while resumed,
 * and calls clearState on the process when its view is destroyed. The signing, OTP, disclaimer and
 * exchange-rate callbacks are left empty.
 */
package com.rensatec.netcashar.modules.deposit.cheque.screens;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.inject.BindView;
import app.inject.SaveState;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomButton;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.SignedComponent;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import com.rensatec.netcashar.model.utils.ModelUtils;
import com.rensatec.netcashar.modules.operations.ComponentOperationFragment;
import com.rensatec.netcashar.modules.operations.listeners.BaseTransfersProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignFilesListener2;

import java.util.List;

public class MultipleChecksDetailFragment extends ComponentOperationFragment
	  implements View.OnClickListener, SignFilesListener2 {

	/**
	 * Runs onConfirm, which stops the process and sets RESULT_OK, before finishing, so the result
	 * is already set when the activity closes.
	 */
	private void closeScreen() {
		onConfirm();
		getHostActivity().finish();
	}

	/**
	 * Null class or id left by missing arguments are passed on to createSecondaryProcess as they
	 * are.
	 */
	private BaseTransfersProcess getProcess() {
		return (BaseTransfersProcess) createSecondaryProcess(processClass, processId);
	}

	/**
	 * The keys match the ones read back in onCreate.
	 */
	public static MultipleChecksDetailFragment newInstance(
		  Class<? extends BaseTransfersProcess> processClass, String processId) {
		MultipleChecksDetailFragment multipleChecksDetailFragment = new MultipleChecksDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putString("ProcessIdKey", processId);
		arguments.putSerializable("ProcessClassKey", processClass);
		multipleChecksDetailFragment.setArguments(arguments);
		return multipleChecksDetailFragment;
	}

	@BindView(R.id.txtViewOrigin)
	private TextView originView;
	@BindView(R.id.txtViewCUIT)
	private TextView cuitView;
	@BindView(R.id.txtViewAmount)
	private DecimalTextView amountView;
	@BindView(R.id.cantCheques)
	private CustomTextView checksCountView;
	@BindView(R.id.txtViewNroOperacion)
	private CustomTextView operationNumberView;

	@SaveState
	@BindView(R.id.acceptButton)
	private CustomButton acceptButton;

	private String processId;
	private Class<? extends BaseTransfersProcess> processClass;

	@Override
	public String getFragmentTag() {
		return "DepositoMultipleDetailFragment";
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
	public void showSignResult(SignFileOperationResult signResult, List<SignedComponent> signedComponent) {
	}

	@Override
	public void showDisclaimers(List<Disclaimer> disclaimers) {
	}

	@Override
	public void doSessionExpiration() {
	}

	@Override
	public void showExchangeRateChange(ExchangeRateChange rate) {
	}

	@Override
	public boolean isActionBarShown() {
		return false;
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.deposito_multiple_detail;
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
	public void onOtpRequesting() {
	}

	@Override
	public void onOtpSent() {
	}

	/**
	 * getHostActivity must be non-null here. RESULT_OK is sent with no Intent data.
	 */
	@Override
	public void onConfirm() {
		BaseTransfersProcess process = getProcess();
		if (process != null) {
			process.stop();
		}
		Activity activity = getHostActivity();
		activity.setResult(Activity.RESULT_OK, null);
		super.onConfirm();
	}

	@Override
	public void onDestroyView() {
		// clearState runs before super on every view destruction, including configuration changes,
		// so whatever it resets is reset at each of those points.
		BaseTransfersProcess process = getProcess();

		if (process != null) {
			process.clearState();
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		BaseProcess process = getProcess();

		if (process != null) {
			process.detachFromListener(this);
		}

		super.onPause();
	}

	/**
	 * With a process, closeScreen already stops it, sets the result and finishes. The following
	 * lines run in either case, so the activity finishes with RESULT_OK even when no process
	 * exists.
	 */
	@Override
	public void onClick(View v) {
		BaseProcess process = getProcess();
		if (process != null) {
			closeScreen();
		}
		Activity activity = getHostActivity();
		activity.setResult(Activity.RESULT_OK, null);
		activity.finish();
	}

	@Override
	public void processError(BaseProcess process, final int what, final String message) {
		hideLoading();
		showWarningMessage(null, message);
	}

	@Override
	public void initializeFragment() {
		// Hides any loading indicator so none stays visible on entry.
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

		// Dashes stay when no process exists. When one does, getCompanyInput must be non-null,
		// because its document number is formatted as a CUIT.
		String origin = "-";
		String cuit = "-";
		BaseTransfersProcess process = getProcess();
		if (process != null) {
			amountView.setBigDecimalAmount(ChequesManager.calcularMontoTotal(), "$");
			origin = ModelUtils.getFormatoAmigableConcat(ChequesManager.getRecipientAccount(), true);
			cuit = ModelUtils.formatCUIT(process.getCompanyInput().getNroDocumento());
		}
		originView.setText(origin);
		cuitView.setText(cuit);
		// The operation number and cheque count are read from ChequesManager whether or not a
		// process exists.
		operationNumberView.setText(ChequesManager.getNroBoleta());
		checksCountView.setText(String.valueOf(ChequesManager.realChecksCount()));
		acceptButton.setOnClickListener(this);
	}

	@Override
	public void workCancelled(BaseProcess process) {
		hideLoading();
	}
}
