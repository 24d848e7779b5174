/*
 * Hosts the four-step password recovery wizard. createStep maps step 0 to identification, 1 to
 * verification, 2 to the mobile SMS step and 3 to the new-password step, and returns null for any
 * other number. onCreate starts the shared ForgotPasswordProcess and finish stops it, so the
 * process runs for the life of this activity. Incoming SMS messages go to the current step, but
 * only if that step is itself an SMSHandler.
 */
package com.rensatec.netcashar.modules.public_area.forgot_password;

import android.os.Bundle;

import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.StepOperationActivity;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.modules.public_area.forgot_password.process.ForgotPasswordProcess;

public class ForgotPasswordHelpOptionsActivity extends StepOperationActivity implements
        SMSHandler {

    @Override
    protected int getStepCount() {
        // Must stay in line with the cases in createStep, where index 3 is the last valid step.
        return 4;
    }

    @Override
    protected BaseFragment createStep(int stepNumber) {
        switch (stepNumber) {
            case 0:
                return ForgotPasswordIdentificationStepFragment.newInstance();
            case 1:
                return VerificationStepFragment.createInstance();
            case 2:
                return ForgotPasswordMobileStepFragment.newInstance();
            case 3:
                return ForgotPasswordSetPasswordStepFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public void finish() {
        // Stops the shared process before the activity finishes. This covers both the normal end
        // in the last step and leaving the flow early.
        ForgotPasswordProcess process = getOrCreateProcess(
                ForgotPasswordProcess.class, "ForgotPasswordProcess");
        if (process != null) {
            process.stop();
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ForgotPasswordProcess process = getOrCreateProcess(
                ForgotPasswordProcess.class, "ForgotPasswordProcess");
        if (process != null) {
            process.start(getComponent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void smsReceived(String from, String message) {
        // Only the step currently shown gets the SMS. If that step does not implement SMSHandler,
        // the message is dropped.
        BaseFragment currentStep = peekCurrentStep();
        if (currentStep instanceof SMSHandler) {
            ((SMSHandler)currentStep).smsReceived(from, message);
        }
    }
}
