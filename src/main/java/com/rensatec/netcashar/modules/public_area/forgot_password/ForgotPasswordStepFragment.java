/*
 * Shared base for the recovery steps. It binds the step indicator and sets its four labels, looks
 * up the shared ForgotPasswordProcess by class and name, and manages how long the listener stays
 * attached. onResume hides any loader and attaches the step, and onPause hides the loader and
 * detaches it. Errors hide the loader and show a warning. Every ForgotPasswordListener callback is
 * a no-op here, so each step overrides only the ones it reacts to, and goToNextStep moves the host
 * on only when it is a StepOperationActivity with a further step.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.inject.BindView;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.OperationFragment;
import com.rensatec.netcashar.commons.ui.base.StepOperationActivity;
import com.rensatec.netcashar.commons.ui.components.Pnl24Component;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordListener;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordProcess;

/**
 * This class is the base for forgot password steps
 *
 */
public abstract class ForgotPasswordStepFragment extends OperationFragment
        implements ForgotPasswordListener {

    /**
     * Component with the help pnl24
     */
    @BindView(R.id.pnl24Item)
    protected Pnl24Component stepIndicator;

    @Override
    public void doSessionExpiration() {
        // When the session expires, the whole operation is closed, not just one step.
        finishOperation();
    }

    /**
     * Hides loading and detaches before super.onPause runs. This pairs with the attach in onResume, so a step
     * only gets process callbacks between onResume and onPause.
     */
    @Override
    public void onPause() {
        // Hidden before detaching. A request still running when the step leaves would otherwise
        // leave the loader showing, because its callback no longer reaches this step.
        hideLoading();

        ForgotPasswordProcess p = getProcess();
        if (p != null) {
            p.detachFromListener(this);
        }
        super.onPause();
    }

    @Override
    public void processError(BaseProcess process, int errorCode, String errorMsg) {
        hideLoading();

        // No title is passed. An empty or null message from the process falls back to the generic
        // communications error text.
        showWarningMessage(null,
                TextUtils.isEmpty(errorMsg) ? getString(R.string.communications_error)
                        : errorMsg);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any loader left over from before the pause, since no callbacks reached the step
        // while it was detached.
        hideLoading();

        ForgotPasswordProcess p = getProcess();
        if (p != null) {
            p.attachListener(this);
        }
    }

    /**
     * Retrieve the associated process to this fragment
     *
     * @return process instance
     */
    protected ForgotPasswordProcess getProcess() {
        // Uses the same class and name as the host activity's getOrCreateProcess. It can return
        // null, and most callers check for that.
        return (ForgotPasswordProcess) createProcess(ForgotPasswordProcess.class,
                "ForgotPasswordProcess");
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        // Guarded against a null indicator. The four labels follow step numbers 0 to 3, the values
        // each step passes to setStep.
        if (stepIndicator != null) {
            stepIndicator.setStepLabels(getString(R.string.identification),
                    getString(R.string.verification),
                    getString(R.string.recovery_password_mobile_number),
                    getString(R.string.recovery_password_set_password));
        }
    }

    /**
     * It will close the fragment calling the next step
     */
    protected void goToNextStep() {
        FragmentActivity hostActivity = getActivity();
        // Does nothing outside a StepOperationActivity or on the last step. The last step ends the
        // flow through onPasswordChanged instead.
        if (hostActivity instanceof  StepOperationActivity) {
            StepOperationActivity activity = (StepOperationActivity)hostActivity;
            if (activity.hasNextStep()) {
                activity.goToNextStep();
            }
        }
    }

    @Override
    public MenuItemType getSectionType() {
        return null;
    }

    @Override
    public void workCancelled(BaseProcess process) {
        // A cancelled request only removes the loader; no message is shown.
        hideLoading();
    }

    @Override
    public boolean shouldConfirm() {
        return false;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public void onUserValidated() {
        // no action
    }

    @Override
    public void onSmsRequested() {
        // no action
    }

    @Override
    public void onCredentialsValidated() {
        // no action
    }

    @Override
    public void onSmsValidated() {
        // no action
    }

    @Override
    public void onPasswordChanged() {
        // no action
    }
}
