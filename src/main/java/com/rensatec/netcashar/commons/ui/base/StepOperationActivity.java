/*
 * Runs a multi-step operation in a secure full-screen activity, showing one fragment per step.
 * Subclasses supply the steps through createStep and getStepCount. getRootFragment builds step 0,
 * and goToNextStep creates and slides in each following step, while currentStep and stepIndex
 * track where the flow is. setStep pushes any fragment outside the numbered sequence. Leaving
 * through the close option, or with back at the root, goes through confirmExit when the visible
 * step implements ExitConfirmation; that step can ask the user before its onConfirm runs and the
 * activity finishes.
 */
package com.rensatec.netcashar.commons.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;

public abstract class StepOperationActivity extends BaseNavigableActivity {
    private BaseFragment currentStep;
    private int stepIndex;

    /**
     * Implemented by a step fragment that wants a say in leaving the flow. shouldConfirm decides
     * whether a yes/no dialog showing getMessage appears, and confirmExit runs onConfirm right
     * before finishing.
     */
    public interface ExitConfirmation {
        boolean shouldConfirm();

        String getMessage();

        void onConfirm();
    }

    /**
     * Builds the fragment for a zero-based step index. A null result makes goToNextStep skip that
     * index without showing anything.
     */
    protected abstract BaseFragment createStep(final int stepIndex);

    protected abstract int getStepCount();

    @Override
    protected void commitFragment(BaseFragment fragment, String tag, boolean addToBackStack,
                                  int enter,
                                  int exit, int popEnter, int popExit) {
        super.commitFragment(fragment, tag, addToBackStack, enter, exit, popEnter, popExit);
        hideActionBarContent();
    }

    @Override
    public BaseFragment getRootFragment() {
        // currentStep must point at the root step so that handleCancel can find its
        // ExitConfirmation.
        currentStep = createStep(0);
        return currentStep;
    }

    public boolean hasNextStep() {
        // With 3 steps, indexes 0 and 1 return true and index 2 returns false. After setStep the
        // index is -1, so this returns true and the next step created is step 0.
        return stepIndex < getStepCount() - 1;
    }

    public void handleCancel() {
        if (currentStep instanceof ExitConfirmation) {
            confirmExit((ExitConfirmation) currentStep);
        } else {
            finish();
        }
    }

    protected BaseFragment peekCurrentStep() {
        return currentStep;
    }

    public void goToNextStep() {
        if (hasNextStep()) {
            // The index is incremented before the step is created, so a null step still counts and
            // the following call moves past it.
            BaseFragment nextStep = createStep(++stepIndex);
            if (nextStep != null) {
                // The new step slides in from the right and the old one out to the left. The pop
                // animations are 0, so going back runs no animation.
                commitFragmentAnimated(nextStep, nextStep.getFragmentTag(),
                        R.anim.card_slide_right_in,
                        R.anim.card_slide_left_out,
                        0, 0);
                currentStep = nextStep;
            }
        }
    }

    public void setStep(BaseFragment fragment) {
        if (fragment != null) {
            currentStep = fragment;
            // -1 marks the flow as outside the numbered steps, so the next goToNextStep starts
            // counting again from step 0.
            stepIndex = -1;
            pushFragmentWithBackStack(fragment);
        }
    }

    @Override
    public void finish() {
        super.finish();
        Tools.slideInFromTop(this);
    }

    @Override
    public void onBackPressed() {
        if (getNetCashApplication() != null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                int backStackCount = fragmentManager.getBackStackEntryCount();
                // With nothing on the back stack, the root step is showing. Back only leads to an
                // exit if that step implements ExitConfirmation; otherwise the press is ignored.
                if (backStackCount == 0) {
                    BaseFragment fragment = findTopFragment();
                    if (fragment instanceof ExitConfirmation) {
                        confirmExit((ExitConfirmation) fragment);
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    // Asks before leaving when the step requires it
    private void confirmExit(final ExitConfirmation exitConfirmation) {
        if (exitConfirmation.shouldConfirm()) {
            String message = exitConfirmation.getMessage();
            NetCashAlertDialogFragment.newInstance(
                    getString(R.string.warning),
                    message,
                    getString(R.string.yes_string),
                    getString(R.string.no_string),
                    new OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialogFragment dialog, int whichButton, View view) {
                            dialog.dismiss();
                            // Any other button only dismisses the dialog and keeps the flow open.
                            if (whichButton == 2) {
                                // Exit the activity
                                exitConfirmation.onConfirm();
                                finish();
                            }
                        }
                    }).show(getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
        } else {
            // No confirmation is needed, so the step's exit handling runs and the activity closes
            // at once.
            exitConfirmation.onConfirm();
            finish();
        }
    }

    @Override
    protected int getBackIconRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tools.slideInFromBottom(this);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_step_operation);
        stepIndex = 0;
    }

    @Override
    protected ActionBarComponent createActionBarView(Context context) {
        return new ActionBarComponent(context, R.layout.actionbar_operation);
    }

    @Override
    protected int getContainerId() {
        return R.id.rootLayout;
    }

    @Override
    public boolean hasRightItems() {
        return true;
    }

    @Override
    public ContextualOptions getRightItems() {
        ContextualOptions options = new ContextualOptions();
        // 7854 identifies the close option
        ContextualOption cancelBtn = options.addOption(7854);
        cancelBtn.setLabel(getString(R.string.close));
        cancelBtn.setOrder(Integer.MAX_VALUE);
        cancelBtn.setIconResId(R.drawable.icon_icn_t_iconlib_g14);
        return options;
    }

    @Override
    public void onItemSelected(ContextualOption option) {
        // The close option added in getRightItems is recognized by its category and sent to the
        // same exit handling as cancel.
        if (option.getCategory() == 7854) {
            handleCancel();
        } else {
            super.onItemSelected(option);
        }
    }
}
