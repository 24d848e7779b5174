/*
 * Base for the token registration step screens. It supplies the shared title, exit confirmation
 * text, step labels and error handling for TokenProcess callbacks. Failures go through
 * processError, which shows a plain error message for code 202. For any other code it opens
 * GeneralErrorTokenFragment, either as the next step of a StepOperationActivity host or as the new
 * root.
 */
package com.rensatec.netcashar.modules.commons.token;

import app.inject.BindView;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.OperationFragment;
import com.rensatec.netcashar.commons.ui.base.StepOperationActivity;
import com.rensatec.netcashar.commons.ui.components.Pnl24Component;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcessListener;

public abstract class TokenBaseFragment extends OperationFragment implements TokenProcessListener {

	@BindView(R.id.pnl24Item)
	protected Pnl24Component pnl24Component;

	@BindView(R.id.mssg01)
	protected View messageView;

	@Override
	public String getMessage() {
		return getString(R.string.softoken_exit_installation_process_confirmation);
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.register_token_title);
	}

	@Override
	public void onInstallationResult(boolean status, String errorMessage) {
		// A failed installation is passed on as code 201, which takes the error-screen path of
		// processError. Success does nothing here.
		if (!status) {
			processError(getTokenProcess(), 201, errorMessage);
		}

	}

	@Override
	public void doSessionExpiration() {
		finishOperation();
	}

	@Override
	public void processError(BaseProcess proc, int code, String errorMessage) {

		// Loading is hidden first so it does not stay visible behind either outcome.
		hideLoading();

		// To give message to user.
		if (code == 202) {
			showErrorMessage(null, getString(R.string.sms_too_many_error));
		} else {

			// The error message becomes the code shown on the error screen.
			GeneralErrorTokenFragment error = GeneralErrorTokenFragment.newInstance(errorMessage);

			BaseFragmentActivity activity = getHostActivity();

			if (activity instanceof StepOperationActivity) {
				StepOperationActivity soa = (StepOperationActivity) activity;
				soa.setStep(error);
			} else {
				navigateToRoot(error);

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideLoading();
	}

	/**
	 * Subclasses and the other token screens use this same class and "TokenProcess" key.
	 */
	protected TokenProcess getTokenProcess() {
		return (TokenProcess) createProcess(TokenProcess.class, "TokenProcess");
	}

	@Override
	public void onOtpRequestCompleted() {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Sets three labels for the step indicator, in the order register, PIN and name.
		pnl24Component.setStepLabels(getString(R.string.register_step_label), getString(R.string.pin_step_label), getString(R.string.name_step_label));

	}

	/**
	 * Advances a StepOperationActivity host to its next step when one exists. Any other host is
	 * left unchanged.
	 */
	protected void dismissPendingPopup() {
		androidx.fragment.app.FragmentActivity activity = this.getActivity();
		if (activity instanceof StepOperationActivity) {
			StepOperationActivity soa = (StepOperationActivity) activity;
			if (soa.hasNextStep()) {
				soa.goToNextStep();
			}
		}
	}

	@Override
	public void onSynchronizationCompleted() {

	}

	@Override
	public void workCancelled(BaseProcess process) {
		hideLoading();
	}

	@Override
	public MenuItemType getSectionType() {
		return MenuItemType.TOKEN_SOFTWARE;
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

}
