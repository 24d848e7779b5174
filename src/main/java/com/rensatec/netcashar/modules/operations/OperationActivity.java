package com.rensatec.netcashar.modules.operations;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.commons.ui.components.BaseDialogFragment;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.OnDialogButtonClickListener;
import com.rensatec.netcashar.commons.ui.components.transfer.ChequeScanHelper;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.MainActivity;
import com.rensatec.netcashar.modules.census.DiscountConfirmationFragment;
import com.rensatec.netcashar.modules.census.DiscountOnboardingFragment;
import com.rensatec.netcashar.modules.census.TransfersDescuentoFormFragment;
import com.rensatec.netcashar.modules.deposit.cheque.screens.DepositosMultiplesFormFragment;
import com.rensatec.netcashar.modules.deposit.cheque.screens.OnboardingFragment;
import com.rensatec.netcashar.modules.foreigncurrency.ForeignCurrencyAccountFragmentA;
import com.rensatec.netcashar.modules.foreigncurrency.ForeignCurrencyAccountFragmentB;
import com.rensatec.netcashar.modules.operations.forms.debin.DebinFormFragment;
import com.rensatec.netcashar.modules.operations.debin.DebinWebClientFragment;
import com.rensatec.netcashar.modules.operations.depositoterms.AcceptTycFragment;
import com.rensatec.netcashar.modules.operations.depositoterms.ServiceNoticeFragment;
import com.rensatec.netcashar.modules.operations.depositoterms.TransfersDigitalDepositsFormFragment;
import com.rensatec.netcashar.modules.operations.selection.TransferSummaryFragment;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.selection.bankofspain.BankOfSpainTransfersFormFragment;
import com.rensatec.netcashar.modules.operations.domestic.DomesticTransfersFormFragment;
import com.rensatec.netcashar.modules.operations.internal.InternalTransfersFormFragment;
import com.rensatec.netcashar.modules.operations.international.InternationalTransfersFormFragment;

/**
 * Activity to host different transfer functionalities with all the required configurations.
 */
public class OperationActivity extends BaseNavigableActivity {

    /**
     * Intent extra key for the operation type.
     */
    private static final String PARAM_OPERATION_TYPE = "com.rensatec.netcashar.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE";

    /**
     * Intent extra key for the fragment params.
     */
    private static final String PARAMS_FRAGMENT = "com.rensatec.netcashar.modules.transfers.OperationActivity.PARAMS_FRAGMENT";

    /**
     * Type of operation to display in activity
     */
    private OperationType operationType;

    /**
     * Fragment params
     */
    private Bundle fragmentParams;

    /**
     * Callback notified with the result of the storage permission request.
     */
    DiscountConfirmationFragment.ActionHandler permissionCallback;


    /**
     * Optional interface to handle operations related to exiting an operation fragment flow.
     */
    public interface ExitConfirmationListener {
        /**
         * Checks whether the user has to confirm the exit from the current fragment.
         *
         * @return True if a confirmation should be requested; otherwise false.
         */
        boolean shouldConfirm();

        /**
         * Perform any custom exit behavior related to a particular operation fragment implementation.
         */
        void onConfirm();
    }

    /**
     * Handle exit from the current step, requesting confirmation from the user when the fragment asks for it.
     * On confirmation, or when no confirmation is needed, the fragment's custom exit behavior is executed and
     * the activity is finished.
     *
     * @param exitListener Class to handle custom exit functionality.
     */
    private void confirmExit(final ExitConfirmationListener exitListener) {
        // Asking the fragment first lets each step decide. When no confirmation is needed,
        // onConfirm() still runs before the activity closes, so work placed in onConfirm() happens
        // on both paths.
        if (exitListener.shouldConfirm()) {
            final String title = getString(R.string.warning);
            final String message = getString(R.string.exit_confirmation);
            final String yesText = getString(R.string.yes_string);
            final String noText = getString(R.string.no_string);
            NetCashAlertDialogFragment confirmation = NetCashAlertDialogFragment.newInstance(title, message,
                    yesText, noText, new OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialogFragment fragment, int buttonId, View view) {
                            // The dialog is dismissed for any button. Only button 2 runs the exit,
                            // so any other choice leaves the user on the current step.
                            fragment.dismiss();
                            // Button 2 confirms the exit
                            if (buttonId == 2) {
                                exitListener.onConfirm();
                                // This goes through the overridden finish(), which clears the
                                // transfer selection and plays the exit animation.
                                OperationActivity.this.finish();
                            }
                        }
                    });
            confirmation.show(getSupportFragmentManager(), "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
        } else {
            exitListener.onConfirm();
            finish();
        }
    }

    /**
     * Try to execute specific exit action when an operation fragment triggers a close action.
     */
    public void onCloseRequested() {
        // Only a top fragment implementing ExitConfirmationListener can ask for confirmation. Any
        // other fragment, or none at all, closes the activity at once.
        final BaseFragment fragment = findTopFragment();

        if (fragment instanceof ExitConfirmationListener) {
            confirmExit((ExitConfirmationListener) fragment);
        } else {
            finish();
        }
    }

    /**
     * Finish this activity with an associated operation result and return to parent activity.
     */
    public void finishWithResult(int resultCode) {
        // The selection is cleared here because super.finish() below bypasses the overridden
        // finish(), which would otherwise do it.
        BaseFragment frag = findTopFragment();
        if (frag instanceof TransfersBaseFragment) {
            ((TransfersBaseFragment) frag).onSelectionCleared();
        }

        // The result code is set before finishing so that the launching activity receives it under
        // the request code given to launch().
        super.setResult(resultCode);
        super.finish();
        Tools.slideInFromTop(this);
    }

    /**
     * Return to parent activity when a specific operation fragment flow is finished.
     */
    @Override
    public void finish() {
        // Every exit in this class ends either here or in finishWithResult(), and both clear the
        // top transfer fragment's selection before the activity ends.
        BaseFragment frag = findTopFragment();
        if (frag instanceof TransfersBaseFragment) {
            ((TransfersBaseFragment) frag).onSelectionCleared();
        }

        super.finish();
        Tools.slideInFromTop(this);
    }

    /**
     * Start the debin feature. See {@link OperationType#DEBIN_FEATURE}.
     *
     * @param activity    Activity to handle starting operation.
     * @param fragmentParams Params to start the feature.
     * @param requestCode Code associated to result
     */
    public static void startDebinFeature(MainActivity activity, Bundle fragmentParams, int requestCode) {
        // The caller's bundle is forwarded as is and becomes the root fragment's arguments.
        // Starters without a params argument pass an empty Bundle instead.
        OperationType.DEBIN_FEATURE.launch(activity, fragmentParams, requestCode);
    }

    /**
     * Start a domestic transfer operation. See
     * {@link OperationType#DOMESTIC_TRANSFER}.
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result
     */
    public static void startDomesticTransfer(MainActivity activity, int requestCode) {
        OperationType.DOMESTIC_TRANSFER.launch(activity, new Bundle(), requestCode);
    }

    /**
     * Start an internal transfer operation. See
     * {@link OperationType#INTERNAL_TRANSFER}.
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result
     */
    public static void startInternalTransfer(MainActivity activity, int requestCode) {
        OperationType.INTERNAL_TRANSFER.launch(activity, new Bundle(), requestCode);
    }

    /**
     * Start a transfer digital deposit operation. See
     * {@link OperationType#TRANSFER_DEPOSITO_DIGITAL}
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result
     */
    public static void startTransferDepositoDigital(MainActivity activity, int requestCode) {
        OperationType.TRANSFER_DEPOSITO_DIGITAL.launch(activity, new Bundle(), requestCode);
    }

    /**
     * Start the financial operation associated with multiple check deposits. See
     * {@link OperationType#TRANSFER_DEPOSITO_MULTIPLE}
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result
     */
    public static void startTransferDepositoMultiple(MainActivity activity, int requestCode) {
        OperationType.TRANSFER_DEPOSITO_MULTIPLE.launch(activity, new Bundle(), requestCode);
    }

    /**
     * Start a Bank of Spain transfer operation. See
     * {@link OperationType#BANK_OF_SPAIN_TRANSFER}.
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result
     */
    public static void startBankOfSpainTransfer(MainActivity activity, int requestCode) {
        OperationType.BANK_OF_SPAIN_TRANSFER.launch(activity, new Bundle(), requestCode);
    }

    /**
     * Start a currency purchase in US dollars. See
     * {@link OperationType#BUY_CURRENCY_DOLLARS}.
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result.
     */
    public static void startBuyCurrencyDollars(final Activity activity, final int requestCode) {
        final Bundle fragmentParams = new Bundle();
        OperationType.BUY_CURRENCY_DOLLARS.launch(activity, fragmentParams, requestCode);
    }

    /**
     * Start a currency purchase in euros. See
     * {@link OperationType#BUY_CURRENCY_EURO}.
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result.
     */
    public static void startBuyCurrencyEuro(final Activity activity, final int requestCode) {
        final Bundle fragmentParams = new Bundle();
        OperationType.BUY_CURRENCY_EURO.launch(activity, fragmentParams, requestCode);
    }

    /**
     * Start the onboarding of the multiple check deposits operation. See
     * {@link OperationType#TRANSFER_DEPOSITO_MULTIPLE_ONBOARDING}
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result
     */
    public static void startTransferDepositoMultipleOnboarding(final MainActivity activity, final int requestCode) {
        final Bundle fragmentParams = new Bundle();
        OperationType.TRANSFER_DEPOSITO_MULTIPLE_ONBOARDING.launch(activity, fragmentParams, requestCode);
    }

    /**
     * Start the onboarding of the check discount flow. See:
     * {@link OperationType#TRANSFER_DESCUENTO_ONBOARDING}.
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result
     */
    public static void startTransferDescuentoOnboarding(MainActivity activity, int requestCode) {
        final Bundle fragmentParams = new Bundle();
        OperationType.TRANSFER_DESCUENTO_ONBOARDING.launch(activity, fragmentParams, requestCode);
    }

    /**
     * Start a service notice. See:
     * {@link OperationType#SERVICE_NOTICE}.
     *
     * @param activity     Activity to handle starting operation.
     * @param fragmentParams Params to launch Fragment
     * @param requestCode  Code associated to result
     */
    public static void startServiceNotice(MainActivity activity,
                                          Bundle fragmentParams,
                                          int requestCode) {
        OperationType.SERVICE_NOTICE.launch(activity, fragmentParams, requestCode);
    }

    /**
     * Start a check discount flow. See:
     * {@link OperationType#TRANSFER_DESCUENTO}.
     *
     * @param activity    Activity to handle starting operation.
     * @param requestCode Code associated to result
     */
    public static void startTransferDescuento(MainActivity activity, int requestCode) {
        final Bundle fragmentParams = new Bundle();
        OperationType.TRANSFER_DESCUENTO.launch(activity, fragmentParams, requestCode);
    }

    /**
     * Start web client financial operation. See:
     * {@link OperationType#DEBIN_WEB_CLIENT}.
     *
     * @param activity    Activity to handle starting operation.
     * @param fragmentParams Params to launch Fragment
     * @param requestCode Code associated to result
     */
    public static void startDebinWebClient(final Activity activity, final Bundle fragmentParams, final int requestCode) {
        OperationType.DEBIN_WEB_CLIENT.launch(activity, fragmentParams, requestCode);
    }

    @Override
    protected void commitFragment(BaseFragment fragment, String tag, boolean back, int stackLevel, int enterAnim, int exitAnim, int clearStackAnimation) {
        super.commitFragment(fragment, tag, back, stackLevel, enterAnim, exitAnim, clearStackAnimation);
        // This runs after every commit, so each new step starts with hideActionBarContent()
        // applied.
        hideActionBarContent();
    }

    @Override
    protected int getBackIconRes() {
        // The top fragment chooses the back icon. The value of getInitialStep() is returned as a
        // drawable resource id, and any other fragment type gets the default icon.
        BaseFragment fragment = findTopFragment();
        if (fragment instanceof TransfersBaseFragment) {
            return ((TransfersBaseFragment) fragment).getInitialStep();
        } else if (fragment instanceof TransferSummaryFragment) {
            return ((TransferSummaryFragment) fragment).getIconResId();
        } else {
            return R.drawable.icon_nav01_icn1_w;
        }
    }

    @Override
    public BaseFragment getRootFragment() {

        // The root step is built from the class name held by operationType, with fragmentParams as
        // its arguments, so operationType must already be read from the intent.
        // Fragment.instantiate needs a public no-argument constructor on the named class.
        Fragment top = Fragment.instantiate(this, operationType.getClassName(), fragmentParams);

        // A class outside BaseFragment yields null rather than a cast error.
        if (top instanceof BaseFragment) {
            return (BaseFragment) top;
        } else {
            // A dialog step (the terms screen) shows over the activity as the whole flow.
            if (top instanceof DialogFragment) {
                ((DialogFragment) top).show(getSupportFragmentManager(), operationType.name());
            }
            return null;
        }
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
    protected void onCreate(Bundle savedInstanceState) {
        Tools.slideInFromBottom(this);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps every operation screen out of screenshots, screen recordings and the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_operation);

        Intent intent = getIntent();
        boolean newOper = true;

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // -1 marks a missing extra, since valid values are enum ordinals starting at 0.
                int opType = extras.getInt(PARAM_OPERATION_TYPE, -1);

                if (opType != -1) {
                    newOper = false;
                    // The extra holds the ordinal written by OperationType.launch(). With the 15
                    // constants, valid values are 0 to 14; a larger value throws
                    // ArrayIndexOutOfBoundsException here, not InvalidOperationTypeException.
                    operationType = OperationType.values()[opType];
                }
                // Param for fragment
                fragmentParams = extras.getBundle(PARAMS_FRAGMENT);
            }

        }

        // Reached when the intent, its extras or the type extra is absent. Without a type no root
        // fragment can be built.
        if (newOper) {
            throw new InvalidOperationTypeException("Operation type not defined or malformed");
        }
    }

    /**
     * Request code whose permission result is delivered to {@link #permissionCallback}.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    /**
     * Request permission to WRITE EXTERNAL STORAGE.
     *
     * @param requestCode      Code as constant for operation executed.
     * @param actionCallback   Action to execute when permission is set.
     */
    public void requestStoragePermission(final int requestCode,
                                         final DiscountConfirmationFragment.ActionHandler actionCallback) {
        // The callback is stored before asking so that onRequestPermissionsResult() can reach it.
        // Only one callback is held, so a later request replaces an earlier pending one.
        permissionCallback = actionCallback;
        // Before Android 6.0 (API 23) permissions are granted at install, so the action runs at
        // once. The short-circuit also keeps checkSelfPermission() from being called on older
        // releases.
        final boolean isDenied = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        if (isDenied) {
            // Results are handled only for PERMISSIONS_REQUEST_CODE (1). Callers must pass that
            // code to get openTermsPage() or showStorageError() back.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            actionCallback.openTermsPage();
        }
    }

    /**
     * Receive permission response to WRITE EXTERNAL STORAGE.
     *
     * @param requestCode  The request code passed in ActivityCompat.requestPermissions
     * @param permissions  The requested permissions and cannot be null
     * @param grantResults The grant results for the corresponding permissions where it is either {@link
     *                     PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as denied.
                // Only the first entry is read because a single permission is requested.
                boolean isGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    permissionCallback.openTermsPage();
                } else {
                    permissionCallback.showStorageError();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is handed to the ChequeScanHelper singleton;
        // super.onActivityResult() is not called.
        ChequeScanHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored entirely while getNetCashApplication() returns null.
        if (getNetCashApplication() != null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }
            // With an empty back stack, back means leaving the operation. A top fragment
            // implementing ExitConfirmationListener handles it; otherwise the press does nothing.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                BaseFragment fragment = findTopFragment();
                if (fragment instanceof ExitConfirmationListener) {
                    confirmExit((ExitConfirmationListener) fragment);
                }
            } else {
                // Deeper steps just pop the back stack.
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean hasRightItems() {
        BaseFragment fragment = findTopFragment();
        // With no top fragment, the right items are shown.
        return fragment == null || fragment.hasRightItems();
    }

    @Override
    public ContextualOptions getRightItems() {
        ContextualOptions contextualOptions = new ContextualOptions();

        // 7854 identifies the close option
        ContextualOption optionBack = contextualOptions.addOption(7854);
        optionBack.setLabel(getString(R.string.close));
        // This gives close the largest possible order value. onItemSelected() recognises it by
        // category 7854.
        optionBack.setOrder(Integer.MAX_VALUE);
        optionBack.setIconResId(R.drawable.icon_icn_t_iconlib_g14);

        return contextualOptions;
    }

    @Override
    public void onItemSelected(ContextualOption option) {
        // In the digital deposit flow every option, close included, steps back through the base
        // class instead of onCloseRequested(), so no exit confirmation is shown there.
        if (operationType == OperationType.TRANSFER_DEPOSITO_DIGITAL) {
            super.onBackPressed();
        } else {
            if (option.getCategory() == 7854) {
                onCloseRequested();
            } else {
                super.onItemSelected(option);
            }
        }
    }

    /**
     * Define available operation types to launch with generic activity.
     */
    public enum OperationType {
        /**
         * Ordinals travel in the launch intent and are read back with values()[ordinal]. An index
         * therefore only means the same fragment under this exact constant order, and inserting or
         * reordering constants changes the mapping. Each class must be a BaseFragment for
         * getRootFragment() to return it.
         */
        DEBIN_FEATURE(DebinFormFragment.class.getName()),
        DOMESTIC_TRANSFER(DomesticTransfersFormFragment.class.getName()),
        INTERNATIONAL_TRANSFER(InternationalTransfersFormFragment.class.getName()),
        BANK_OF_SPAIN_TRANSFER(BankOfSpainTransfersFormFragment.class.getName()),
        INTERNAL_TRANSFER(InternalTransfersFormFragment.class.getName()),
        TRANSFER_DEPOSITO_DIGITAL(TransfersDigitalDepositsFormFragment.class.getName()),
        TRANSFER_DEPOSITO_MULTIPLE_ONBOARDING(OnboardingFragment.class.getName()),
        TRANSFER_DEPOSITO_MULTIPLE(DepositosMultiplesFormFragment.class.getName()),
        TRANSFER_DESCUENTO_ONBOARDING(DiscountOnboardingFragment.class.getName()),
        TRANSFER_DESCUENTO(TransfersDescuentoFormFragment.class.getName()),
        SERVICE_NOTICE(ServiceNoticeFragment.class.getName()),
        DEBIN_WEB_CLIENT(DebinWebClientFragment.class.getName()),
        TERMS_AND_CONDITIONS(AcceptTycFragment.class.getName()),
        BUY_CURRENCY_DOLLARS(ForeignCurrencyAccountFragmentA.class.getName()),
        BUY_CURRENCY_EURO(ForeignCurrencyAccountFragmentB.class.getName());

        private String className;

        OperationType(String className) {
            this.className = className;
        }

        public String getClassName() {
            return className;
        }

        /**
         * Start this operation by using the associated activity.
         *
         * @param activity Activity that starts associated operation.
         */
        public void launch(Activity activity, Bundle fragmentParams, int requestCode) {
            Intent intent = new Intent(activity, OperationActivity.class);
            // fragmentParams may be null; onCreate() then leaves its fragmentParams null.
            intent.putExtra(PARAMS_FRAGMENT, fragmentParams);
            // The ordinal, not the name, identifies the type, and onCreate() maps it back through
            // values().
            intent.putExtra(PARAM_OPERATION_TYPE, ordinal());
            activity.startActivityForResult(intent, requestCode);
        }

    }


    /**
     * Invalid operation type runtime exception.
     */
    public class InvalidOperationTypeException extends RuntimeException {

        public InvalidOperationTypeException(String msg) {
            super(msg);
        }
    }

}
