/*
 * Serves as the logged-in home screen. It builds a sliding side menu whose buttons and collapsible
 * option groups either push fragments onto the back stack or start OperationActivity flows for a
 * result, and LoginProcess permission checks decide which entries are visible and which root
 * fragment opens. Several flows first run a terms lookup through the top fragment with this
 * activity as listener. Callbacks such as onRecipientSaved, onTokensAvailable and onStateChanged
 * then start the flow or open a service notice. onActivityResult resumes flows by request and
 * result code. Login, push and token state is read from processes that getOrCreateProcess returns
 * for a class and name key.
 */
package com.rensatec.netcashar.modules;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.NetcashConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.ContextualBarActivity;
import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.commons.ui.components.CheckableButton;
import com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment;
import com.rensatec.netcashar.commons.ui.components.items.LastLoginItem;
import com.rensatec.netcashar.commons.ui.components.transfer.TransferOptionsView;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.core.ImageListener;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.core.ui.options.ContextualOptionsDialogFragment;
import com.rensatec.netcashar.notification.NotificationHandler;
import com.rensatec.netcashar.util.AnalyticsTracing;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.NetCashProcessManager;
import com.rensatec.netcashar.io.process.ProcessManager;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.model.Alert;
import com.rensatec.netcashar.model.AlertType;
import com.rensatec.netcashar.model.CurrentOperation;
import com.rensatec.netcashar.model.DebinTokenListAvailableResult;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.model.utils.UserServicesUtils;
import com.rensatec.netcashar.modules.accounts.GlobalPositionFragment;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionProcess;
import com.rensatec.netcashar.modules.alerts.AlertMapper;
import com.rensatec.netcashar.modules.commons.token.TokenSoftwareFragment;
import com.rensatec.netcashar.modules.commons.token.engine.TokenProcess;
import com.rensatec.netcashar.modules.deposit.digital.multiple.CameraPermissionHandler;
import com.rensatec.netcashar.modules.echeq.EcheqListFragment;
import com.rensatec.netcashar.modules.echeq.operations.EcheqEnterpriseListener;
import com.rensatec.netcashar.modules.echeq.operations.EcheqEnterpriseOperation;
import com.rensatec.netcashar.modules.echeq.operations.EcheqTermsConditionsFindOperation;
import com.rensatec.netcashar.modules.echeq2.EcheqsReceivedProcess;
import com.rensatec.netcashar.modules.echeq2.ListStateListener;
import com.rensatec.netcashar.modules.language.process.ChangeLanguageListener;
import com.rensatec.netcashar.modules.language.process.ChangeLanguageProcess;
import com.rensatec.netcashar.modules.login.process.LoginProcess;
import com.rensatec.netcashar.modules.manager.process.ContactManagerProcess;
import com.rensatec.netcashar.modules.messages.process.MessagesAndAlertsListener;
import com.rensatec.netcashar.modules.messages.process.MessagesAndAlertsProcess;
import com.rensatec.netcashar.modules.push.notifications.process.PushProcess;
import com.rensatec.netcashar.modules.push.notifications.process.PushProcess.PushMessage;
import com.rensatec.netcashar.modules.push.notifications.process.PushProcess.PushType;
import com.rensatec.netcashar.modules.operations.OperationActivity;
import com.rensatec.netcashar.modules.operations.OperationsFragment;
import com.rensatec.netcashar.modules.operations.debin.DebinTermsConditionsFindOperation;
import com.rensatec.netcashar.modules.operations.debin.DebinTokenListAvailableOperation;
import com.rensatec.netcashar.modules.operations.debin.DebinTokenListListener;
import com.rensatec.netcashar.modules.operations.depositoterms.TermsConditionsFindOperation;
import com.rensatec.netcashar.modules.operations.discount.DiscountTermsFindOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;
import com.rensatec.netcashar.modules.public_area.AppInfoFragment;
import com.rensatec.netcashar.modules.signatures_and_files.AssociatedCompaniesSelectionFragment;
import com.rensatec.netcashar.modules.signatures_and_files.SignFilesActivity;
import com.rensatec.netcashar.modules.signatures_and_files.SignaturesAndFilesFragment;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;
import com.rensatec.netcashar.modules.slidingmenu.LoggedSlidingMenu;
import com.rensatec.netcashar.modules.users_admin.ProcessPendingOperationActivity;
import com.rensatec.netcashar.modules.manager.ContactManagerFragment;
import com.rensatec.netcashar.modules.users_admin.UsersAdminFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Besides being the host activity, it is the listener for image loading, language changes, SMS,
 * alerts, collapsible menu options, terms lookups, debin tokens and the eCheq enterprise checks,
 * so results of those asynchronous calls arrive as methods of this class.
 */
public class MainActivity extends ContextualBarActivity implements ImageListener, ChangeLanguageListener,
        View.OnClickListener, SMSHandler, MessagesAndAlertsListener, TransferOptionsView.OptionListener, RecipientSaveListener,
        DebinTokenListListener, EcheqEnterpriseListener, ListStateListener {

    /**
     * Menu view created in getMenuView; every button, the progress indicator and the last-login
     * header are reached through it, and setupViews does nothing while it is still null.
     */
    private LoggedSlidingMenu mainBinding;

    /**
     * Bar view handed to the base class through getBarView; onLanguageChangeError resets its text.
     */
    private TextView contextualOptionsView;
    private ActionBarComponent actionBar;

    /**
     * The three collapsible option groups are created and bound in setupViews; their option clicks
     * come back through onOptionSelected(int).
     */
    private TransferOptionsView transfersCollapsible;
    private TransferOptionsView checksCollapsible;
    private TransferOptionsView echequesCollapsible;

    /**
     * Title and filter for the next eCheq list, set by the eCheq options in onOptionSelected(int)
     * (1 received, 2 accepted, 3 deposited) and read later by openEcheqList once the asynchronous
     * enterprise and terms checks finish.
     */
    private String echeqTitle;
    private int echeqFilterType;

    /**
     * First company delivered to onCompaniesLoaded; its client and document numbers feed the eCheq
     * terms lookup and the eCheq list opened by checkStoragePermissionAndProceed.
     */
    private EmpresaAccountInput selectedAccount;
    /**
     * Starts false for each activity instance and is only set, never cleared, by refreshBar.
     */
    private boolean tycAccepted = false;
    /**
     * Built in onCreate from the intent extras and consumed by the next onResume, which clears it
     * so the alert opens only once.
     */
    private Alert pendingAlert = null;
    /**
     * Set by onStateChanged and read by checkStoragePermissionAndProceed, which may run later from
     * onRequestPermissionsResult, so both flags must hold the last reported state.
     */
    private boolean isAdmin = false;
    private boolean hasEcheqAccess = false;



    /**
     * Runs the discount terms lookup through the top fragment, passing this activity as the
     * listener for its result, and shows the menu progress indicator until a callback hides it.
     */
    private void startDiscountOperation() {
        DiscountTermsFindOperation operation = new DiscountTermsFindOperation(
                getComponent(),
                "7056",
                this);
        // The operation is executed by the current top fragment, so this expects a fragment to be
        // showing.
        BaseFragment fragment = findTopFragment();
        fragment.executeOperation(operation);
        mainBinding.setProgressVisibility(View.VISIBLE, this);
    }

    /**
     * Same lookup pattern for debin, reached from the debin menu button.
     */
    public void startDebinOperation() {
        DebinTermsConditionsFindOperation operation = new DebinTermsConditionsFindOperation(
                getComponent(),
                "7052",
                this);
        BaseFragment fragment = findTopFragment();
        fragment.executeOperation(operation);
        mainBinding.setProgressVisibility(View.VISIBLE, this);
    }

    /**
     * Same lookup pattern for digital deposits, reached from the digital deposits option.
     */
    public void startDepositOperation() {
        TermsConditionsFindOperation operation = new TermsConditionsFindOperation(
                getComponent(),
                "7050",
                this);
        BaseFragment fragment = findTopFragment();
        fragment.executeOperation(operation);
        mainBinding.setProgressVisibility(View.VISIBLE, this);
    }

    /**
     * Digital-deposit variant of the terms lookup whose listener is a CameraPermissionHandler
     * wrapping this activity. It runs after camera access is confirmed in requestCameraFor or
     * onRequestPermissionsResult, and from onActivityResult when a multiple deposit is the current
     * operation.
     */
    private void startDigitalDepositProcess() {
        com.rensatec.netcashar.modules.deposit.digital.operations.TermsConditionsFindOperation operation =
                new com.rensatec.netcashar.modules.deposit.digital.operations.TermsConditionsFindOperation(
                getComponent(),
                "7050",
                new CameraPermissionHandler(this));
        BaseFragment fragment = findTopFragment();
        fragment.executeOperation(operation);
        mainBinding.setProgressVisibility(View.VISIBLE, this);
    }


    /**
     * Tears the session down in a fixed order: abort the updater, ask LoginProcess to log out,
     * drop all logged processes, clear cached images, reset the session, mark the token process
     * not ready, then finish the activity. Each component is null-checked, so a missing one is
     * skipped rather than stopping the rest.
     */
    private void logout() {
        //update
        AppComponents app = getComponent();
        if (null != app) {
            Updater updater = app.getUpdater();
            if (null != updater)
                updater.abort();
        }

        //logout process
        LoginProcess loginProcess = getOrCreateProcess(LoginProcess.class, "LoginProcess");
        if (null != loginProcess)
            loginProcess.logoutArgentina();

        if (null != app) {
            ProcessManager manager = app.getProcessManager();
            if (null != manager && manager instanceof NetCashProcessManager)
                ((NetCashProcessManager) manager).removeAllLoggedProcesses();
            ImageCache cache = app.getImageCache();
            if (null != cache)
                cache.clearAll();
        }
        Session session = getSession();
        if (null != session) {
            session.reset();
        }

        //token reset
        TokenProcess tokenProcess = getOrCreateProcess(TokenProcess.class, "TokenProcess");
        if (null != tokenProcess)
            tokenProcess.setReady(false);
        finish();
    }

    /**
     * When slidingMenu.isMenuShowing() is true, showMenu is called before logging out.
     */
    private void confirmLogout() {
        if (slidingMenu.isMenuShowing()) {
            showMenu();
        }
        logout();
    }

    /**
     * Maps a push type to a new fragment only when the user holds the matching permission and the
     * same kind of fragment is not already on top; otherwise it returns null, which callers read
     * as nothing to push. Example: UserAdministration_UserDetail with detail "42" while a
     * UsersAdminFragment is on top gives null, and showAlertNavigation then selects user 42 on the
     * fragment already showing.
     */
    private BaseFragment buildFragmentForSection(PushType type, String detail) {
        // loginProcess is used without a null check below; buildFragmentForAlert only calls this
        // after checking it.
        LoginProcess loginProcess = getOrCreateProcess(LoginProcess.class, "LoginProcess");
        BaseFragment activeFragment = findTopFragment();
        BaseFragment tmpFragment = null;

        if (null != type) {
            switch (type) {
                case GlobalPosition:
                    if (loginProcess.canAccessService8915Alt() && !(activeFragment instanceof GlobalPositionFragment))
                        tmpFragment = new GlobalPositionFragment();
                    break;
                case SignaturesAndFiles_NewPendingFile:
                case SignaturesAndFiles_NewPendingOrder:
                case SignaturesAndFiles_NewAuditorPendingFile:
                case SignaturesAndFiles_NewAuditorPendingOrder:
                    if (loginProcess.canAccessService8188Or8550() && !(activeFragment instanceof SignaturesAndFilesFragment))
                        tmpFragment = SignaturesAndFilesFragment.newInstance(false);
                    break;
                case UserAdministration_UserList:
                    if (loginProcess.canAdministerUsers() && !(activeFragment instanceof UsersAdminFragment))
                        tmpFragment = UsersAdminFragment.newInstance(false);
                    break;
                case UserAdministration_UserDetail:
                    if (loginProcess.canAdministerUsers() && !(activeFragment instanceof UsersAdminFragment))
                        tmpFragment = UsersAdminFragment.newInstance(false);
                    break;
                // A non-empty detail opens the admin screen through newInstance(true, detail), an
                // empty one through the plain list; without the permission, or with admin already
                // on top, nothing is built.
                case UserAdministration_ValidationPending:
                    if (loginProcess.canAdministerUsers() && !(activeFragment instanceof UsersAdminFragment))
                        if (TextUtils.isEmpty(detail))
                            tmpFragment = UsersAdminFragment.newInstance(false);
                        else
                            tmpFragment = UsersAdminFragment.newInstance(true, detail);
            }
        }

        return tmpFragment;
    }

    /**
     * Builds a fragment only when exactly one push notification is pending, from the last
     * notification peeked without removing it. With zero or several pending it returns null, so
     * getRootFragment falls through to its other choices.
     */
    private BaseFragment buildPushFragment() {
        PushProcess pushProcess = getOrCreateProcess(PushProcess.class, "PushProcess");
        BaseFragment pushFragment = null;

        if (null != pushProcess) {
            int pending = pushProcess.getPendingCount();
            if (pending > 0) {
                if (pending == 1) {
                    PushMessage message = pushProcess.peekLastNotification();
                    if (null != message)
                        pushFragment = buildFragmentForAlert(message);
                } else {
                    findTopFragment();
                }
            }
        }
        if (null != pushFragment) {
            pushFragment.getClass().getName();
        }
        return pushFragment;
    }

    /**
     * Returns null when the message, its type or the login process is missing; otherwise delegates
     * to buildFragmentForSection.
     */
    private BaseFragment buildFragmentForAlert(PushMessage message) {
        LoginProcess loginProcess = getOrCreateProcess(LoginProcess.class, "LoginProcess");
        BaseFragment updatedFragment = null;
        if (null != message && null != message.type && null != loginProcess) {
            updatedFragment = buildFragmentForSection(message.type, message.detail);
        }
        return updatedFragment;
    }

    /**
     * Host-signature users get the company selection screen first; everyone else, including the
     * case where the process is missing, gets the signatures list.
     */
    private BaseFragment buildSignaturesFragment() {
        SignaturesAndFilesProcess fileProcess = getOrCreateProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
        return (null != fileProcess && fileProcess.isHostSignature()) ?
                AssociatedCompaniesSelectionFragment.newInstance(false) :
                SignaturesAndFilesFragment.newInstance(false);
    }


    /**
     * Binds the three collapsible groups to the menu, wires the menu buttons to menuClickListener,
     * asks for the contact manager, fills the last-login header and requests the avatar. It then
     * shows or hides each menu entry from the LoginProcess permission checks.
     */
    private void setupViews() {
        if (null != mainBinding) {
            transfersCollapsible = new TransferOptionsView(
                    R.id.collapsibleComponentTransferencias,
                    getBaseContext(),
                    this);
            checksCollapsible = new TransferOptionsView(
                    R.id.collapsibleComponentCheques,
                    getBaseContext(),
                    this);
            echequesCollapsible = new TransferOptionsView(
                    R.id.collapsibleComponentECheques,
                    getBaseContext(),
                    this);

            transfersCollapsible.bindView(mainBinding, null);
            checksCollapsible.bindView(mainBinding, null);
            echequesCollapsible.bindView(mainBinding, null);

            transfersCollapsible.bindViews("tr", "Transferencias");
            checksCollapsible.bindViews("ch", "Cheques");
            echequesCollapsible.bindViews("ech", "eCheq");

            mainBinding.logoutButton.setOnClickListener(menuClickListener);
            mainBinding.signaturesButton.setOnClickListener(menuClickListener);
            mainBinding.globalPositionButton.setOnClickListener(menuClickListener);
            mainBinding.exchangeButton.setOnClickListener(menuClickListener);
            mainBinding.contactManagerButton.setOnClickListener(menuClickListener);
            mainBinding.debinButton.setOnClickListener(menuClickListener);

            loadContactManager();

            LoginProcess loginProcess = getOrCreateProcess(LoginProcess.class, "LoginProcess");
            if (null != loginProcess) {
                String companyName = loginProcess.getUserCompanyName();
                String userName = loginProcess.getUserFullName();
                String avatar = loginProcess.getUserAvatar();
                Date lastLoginDate = loginProcess.getUserLastAccessDate();
                String lastLoginShow = loginProcess.getUserShowLastConnectionDate();

                LastLoginItem.bindLastLogin(mainBinding.lastLoginView, userName, companyName,
                        lastLoginDate, lastLoginShow);
                if (!TextUtils.isEmpty(avatar)) {
                    // An avatar value starting with "http" is used as is; any other value is
                    // appended to the base URL picked by bank variant and session mode, so
                    // "/img/a.png" becomes that base plus "/img/a.png". This activity is passed as
                    // the listener, and onImageLoaded sets the picture.
                    String address = avatar.startsWith("http") ? avatar :
                            NetcashConfig.baseUrls[NetcashConfig.bankVariant][AppConfig.sessionMode] + avatar;
                    dispatchEvent(address, this);
                }

                boolean globalPositionAccess = loginProcess.canAccessService8915Alt();
                mainBinding.globalPositionButton.setVisibility(globalPositionAccess ? View.VISIBLE : View.GONE);
                boolean signaturesAccess = loginProcess.canAccessService8188Or8550();
                mainBinding.signaturesButton.setVisibility(signaturesAccess ? View.VISIBLE : View.GONE);
                boolean debinAccess = loginProcess.canAccessService7052();
                mainBinding.debinButton.setVisibility(debinAccess ? View.VISIBLE : View.GONE);

                // depositsMultipleButton is always hidden, whatever the permission returns.
                mainBinding.depositsMultipleButton.setVisibility(View.GONE);

                boolean digitalDepositAccess = loginProcess.canAccessService7050();
                mainBinding.depositsDigitalButton.setVisibility(digitalDepositAccess ? View.VISIBLE : View.GONE);

                boolean discountAccess = loginProcess.canAccessService7056();
                mainBinding.discountButton.setVisibility(discountAccess ? View.VISIBLE : View.GONE);

                // The checks group stays visible when either digital deposits or discount is
                // allowed; with only discount allowed it shows holding just the discount button.
                checksCollapsible.setContentVisibility((digitalDepositAccess || discountAccess) ? View.VISIBLE : View.GONE);

                boolean exchangeAccess = loginProcess.canAccessService8402();
                mainBinding.exchangeButton.setVisibility(exchangeAccess ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Second step after a section fragment has been chosen. User detail selects the user on an
     * admin fragment already on top, validation pending starts ProcessPendingOperationActivity
     * with "UserId", and the signature types start SignFilesActivity with the order id.
     * GlobalPosition and UserList need nothing beyond the fragment.
     */
    private void showAlertNavigation(PushType target, String extraInfo) {

        Intent intent;
        Bundle args;
        if (null != target) {
            switch (target) {
                case GlobalPosition:
                    break;
                case UserAdministration_UserList:
                    break;
                case UserAdministration_UserDetail:
                    // Only acts when the top fragment is a UsersAdminFragment; otherwise the user
                    // id is dropped.
                    BaseFragment adminFragment = findTopFragment();
                    if (adminFragment instanceof UsersAdminFragment) {
                        UsersAdminFragment fragment = (UsersAdminFragment) adminFragment;
                        fragment.selectUserById(extraInfo);
                    }
                    break;
                case UserAdministration_ValidationPending:
                    intent = new Intent(this, ProcessPendingOperationActivity.class);
                    args = new Bundle();
                    args.putString("UserId", extraInfo);
                    intent.putExtras(args);
                    startActivity(intent);
                    break;
                case SignaturesAndFiles_NewPendingFile:
                case SignaturesAndFiles_NewPendingOrder:
                case SignaturesAndFiles_NewAuditorPendingFile:
                case SignaturesAndFiles_NewAuditorPendingOrder:
                    // SignFilesActivity is started only when the signatures process can be
                    // obtained.
                    SignaturesAndFilesProcess fileProcess = getOrCreateProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
                    if (null != fileProcess) {
                        intent = new Intent(this, SignFilesActivity.class);
                        args = new Bundle();
                        args.putString("sign_order_id_param_key", extraInfo);
                        intent.putExtras(args);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    private void handleAlertNavigation(PushMessage message) {
        if (null != message && null != message.type)
            showAlertNavigation(message.type, message.detail);
    }

    /**
     * Converts a stored Alert into a push target through AlertMapper and handles it like a push:
     * it pushes the section fragment if one applies, runs the extra navigation, and counts the
     * analytics event only when both type and detail are present.
     */
    private void showAlert(Alert pushAlert) {
        PushMessage target = AlertMapper.buildAlertTarget(pushAlert);
        if (null != target) {
            BaseFragment message = buildFragmentForSection(target.type, target.detail);
            if (null != message)
                pushFragmentWithBackStack(message);
            handleAlertNavigation(target);
            if (null != target.type && null != target.detail)
                AnalyticsTracing.trackCounted(getComponent(), "ALRT00002");
        }
    }

    /**
     * Moves the contextual options layout out of the main layout into the sliding menu, pinned to
     * the bottom with side margins from the margin_contextual_options dimension. It looks views up
     * by id, so it must run after setContentView, as onCreate does.
     */
    private void attachContextualOptions() {
        ViewGroup parent = (ViewGroup) findViewById(R.id.mainLayout);
        View optionsView = findViewById(R.id.contextualOptionsLayout);
        parent.removeView(optionsView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginSide = (int) getResources().getDimension(R.dimen.margin_contextual_options);
        params.setMargins(marginSide, 0, marginSide, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        slidingMenu.addView(optionsView, params);
    }


    /**
     * Clears the received-eCheq cache so the next list opens with fresh data for the newly chosen
     * filter.
     */
    private void stopEcheqListProcess() {
        EcheqsReceivedProcess p = getOrCreateProcess(EcheqsReceivedProcess.class, "ECheqListReceivedProcess");
        if (null != p) {
            p.clearCache();
        }
    }

    /**
     * Calls resetIfIdle on the shared global position process before a new GlobalPositionFragment
     * is pushed from the menu.
     */
    private void refreshGlobalPosition() {
        GlobalPositionProcess p = getOrCreateProcess(GlobalPositionProcess.class, "GlobalPositionProcess");
        if (null != p) {
            p.resetIfIdle();
        }
    }

    /**
     * Clears all three checkable nav buttons before checking the given one, so only one stays
     * checked.
     */
    private void selectNavButton(CheckableButton button) {
        clearNavSelection();
        button.setChecked(true);
    }

    private void initHockeyApp() {
        net.hockeyapp.android.CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    /**
     * Uses request code 10701, which onActivityResult maps to startDiscountTransfer when the
     * onboarding returns.
     */
    private void startDiscountOnboarding() {
        OperationActivity.startTransferDescuentoOnboarding(this, 10701);
        AnalyticsTracing.trackCounted(getComponent(), "TRASDDESC02");
    }

    /**
     * Logout confirmation dialog. The positive button dismisses it and then logs out through the
     * host, the negative one only dismisses.
     */
    public static class ConfirmDialogFragment extends NetCashAlertDialogFragment {

        @Override
        protected void onPositiveClick() {
            dismiss();
            MainActivity parent = getParentActivity();
            if (null != parent)
                parent.confirmLogout();
        }

        @Override
        protected void onNegativeClick() {
            dismiss();
        }

        /**
         * Returns null when the dialog is detached or hosted by another activity, in which case
         * the positive button only dismisses.
         */
        private MainActivity getParentActivity() {
            Activity parent = getActivity();
            MainActivity activity = null;
            if (parent instanceof MainActivity)
                activity = (MainActivity) parent;
            return activity;
        }

        /**
         * Title, message and button labels travel in the fragment arguments, which the framework
         * restores when the dialog is recreated.
         */
        public static ConfirmDialogFragment newInstance(String title, String msg, String posButton, String negButton) {
            ConfirmDialogFragment instance = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            NetCashAlertDialogFragment.putArgs(title, msg, posButton, negButton, args);
            instance.setArguments(args);
            return instance;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Shown from the logout menu button and from a back press at the root while logged in.
     */
    private void showLogoutDialog() {
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
                getString(R.string.exit),
                getString(R.string.logout_confirmation),
                getString(R.string.yes_string),
                getString(R.string.no_string));
        fragment.show(getSupportFragmentManager(),
                "com.rensatec.netcashar.commons.ui.components.NetCashAlertDialogFragment");
    }


    /**
     * Pushes the signatures screen chosen by buildSignaturesFragment, counts the event, calls
     * showMenu only outside secure mode when opened from the menu, and registers the files and
     * signature-request tracking events on the new fragment.
     */
    private void openSignaturesScreen(boolean fromMenu) {
        BaseFragment signaturesFragment = buildSignaturesFragment();
        pushFragmentWithBackStack(signaturesFragment);

        AnalyticsTracing.trackCounted(getComponent(), "FYF00001");

        if (!NetCashApplication.isSecureMode() && fromMenu) {
            showMenu();
        }

        if (signaturesFragment instanceof ProcessFragment) {
            ProcessFragment processFragment = (ProcessFragment) signaturesFragment;
            processFragment.registerListener(TrackingEventMap.TrackingEvent.Files);
            processFragment.registerListener(TrackingEventMap.TrackingEvent.Signatures_Request);
        }
    }


    /**
     * With eCheq access the list opens for the selected company. Without it a service notice opens
     * with code 8615 and header text, its message and admin flag depending on isAdmin.
     * onActivityResult handles the 8615 result by opening the list with the returned numbers.
     */
    private void checkStoragePermissionAndProceed() {

        if (hasEcheqAccess) {
            // Posting to the main looper runs the push and the menu toggle on a later main-thread
            // turn, outside the callback that got here.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Relies on selectedAccount having been set by onCompaniesLoaded earlier in
                    // the eCheq flow.
                    openEcheqList(
                            echeqTitle,
                            selectedAccount.getNroCliente(),
                            selectedAccount.getNroDocumento());
                    showMenu();
                }
            });

        } else if (!isAdmin) {
            showTycDialogFull(
                    R.string.echeq_tyc_not_admin,
                    true,
                    8615,
                    UserServicesUtils.TYC_URL_ECHEQ,
                    true,
                    false);
        } else if (isAdmin) {
            showTycDialogFull(
                    R.string.echeq_tyc,
                    true,
                    8615,
                    UserServicesUtils.TYC_URL_ECHEQ,
                    true,
                    true);
        }
    }


    /**
     * Clears the cache first, then pushes the list with the filter stored by the option that
     * started the flow.
     */
    private void openEcheqList(String title, String altamiraNumber, String nroCuit) {
        stopEcheqListProcess();
        pushFragmentWithBackStack(EcheqListFragment.newInstance(
                title,
                altamiraNumber,
                nroCuit,
                echeqFilterType,
                false));
    }


    /**
     * Shows progress before the enterprise lookup; results come back through onCompaniesLoaded and
     * onLoadFinished.
     */
    private void startEcheqOperation() {
        mainBinding.setProgressVisibility(View.VISIBLE, this);
        EcheqEnterpriseOperation operation = new EcheqEnterpriseOperation(
                getComponent(),
                this
        );
        BaseFragment fragment = findTopFragment();
        fragment.executeOperation(operation);
    }


    /**
     * Forwards a contextual option to the top fragment only when it is a ProcessFragment,
     * dismissing the options first and calling showMenu for the quieroTransfers category. Any
     * other top fragment leaves the dialog untouched.
     */
    @Override
    public void onOptionSelected(ContextualOptionsDialogFragment dialog, ContextualOption option) {
        BaseFragment fragment = getTopContentFragment();
        if (fragment instanceof ProcessFragment) {
            ProcessFragment processFragment = (ProcessFragment) fragment;
            dismissContextualOptions();
            if (null != option && option.getCategory() == R.id.quieroTransfers)
                showMenu();
            processFragment.onOptionSelected(dialog, option);
        }
    }

    /**
     * Reports whether a back-facing camera exists. Below Lollipop it scans the legacy Camera API
     * for facing 0; from Lollipop on it scans Camera2 ids for LENS_FACING_BACK. A
     * CameraAccessException leaves the result false, so a device with only a front camera, or one
     * whose cameras can't be read, gets the no-camera notice in requestCameraFor.
     */
    public boolean hasCamera() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        String camera_id = null;
        if (currentapiVersion < android.os.Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, camInfo);
                // 0 is the back camera
                if (camInfo.facing == 0) {
                    camera_id = "" + i;
                    break;
                }
            }
        } else {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                for (String id : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                    int cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (cOrientation == CameraCharacteristics.LENS_FACING_BACK) {
                        camera_id = id;
                        break;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return (camera_id != null);
    }

    /**
     * A null or empty token list opens the debin notice with error false and stops there; any
     * token at all continues to the debin feature with the whole result.
     */
    @Override
    public void onTokensAvailable(DebinTokenListAvailableResult result) {
        hideProgress();

        if (result.getAvailableTokensList() == null || result.getAvailableTokensList().isEmpty()) {
            showTycDialog(
                    R.string.debin_user_without_token,
                    false,
                    UserServicesUtils.SERVICE_DEBIN,
                    UserServicesUtils.TYC_URL_DEBIN);
            return;
        }

        startDebinOperationWithTokens(result);
    }


    /**
     * Asks which debin tokens the user has; the answer arrives in onTokensAvailable or onError.
     */
    public void startDebinTransfer() {
        DebinTokenListAvailableOperation tokens = new DebinTokenListAvailableOperation(
                getComponent(),
                this);
        BaseFragment currentFragment = findTopFragment();
        currentFragment.executeOperation(tokens);
    }


    /**
     * Both accessors return the same menu instance.
     */
    public LoggedSlidingMenu getMainBinding() {
        return mainBinding;
    }

    public LoggedSlidingMenu getBinding() {
        return mainBinding;
    }

    protected MessagesAndAlertsProcess getMessagesAndAlertsProcess() {
        return getOrCreateProcess(MessagesAndAlertsProcess.class, "MessagesAndAlertsProcess");
    }

    /**
     * Pushes the fragment and then syncs the nav selection and bar with it.
     */
    public void showFragment(BaseFragment baseFragment) {
        pushFragmentWithBackStack(baseFragment);
        onMenuFragmentChanged(baseFragment);
    }

    /**
     * A failed token query shows the same notice as an empty token list, so the user sees both
     * cases alike.
     */
    @Override
    public void onError(DebinTokenListAvailableResult result) {
        hideProgress();
        showTycDialog(
                R.string.debin_user_without_token,
                false,
                UserServicesUtils.SERVICE_DEBIN,
                UserServicesUtils.TYC_URL_DEBIN);
    }

    public void resetContent() {
        resetToRootFragment();
    }

    /**
     * Re-runs the bar refresh and nav selection for whatever fragment is on top; onResume calls it
     * when there is no pending alert.
     */
    public void showCurrentScreenBar() {
        BaseFragment current = findTopFragment();
        onMenuFragmentChanged(current);
    }

    /**
     * Chooses the first screen in priority order. First comes a single pending push, then the
     * token screen during a Register or Manage token action. Next is the first permitted section
     * among global position, signatures, operations and user administration, and AppInfoFragment
     * comes last. Example: a user allowed only the operations check, with no pending push or token
     * action, gets OperationsFragment and the "TRANS00002" event is counted.
     */
    @Override
    public BaseFragment getRootFragment() {
        BaseFragment mainFragment = buildPushFragment();
        // A token action begun before the login (register or manage) resumes on the token screen.
        TokenProcess tokenProcess = (TokenProcess) findProcess(TokenProcess.class, "TokenProcess");
        TokenProcess.TokenRequestState tokenState = null != tokenProcess ? tokenProcess.getCurrentState() : null;
        if (null == mainFragment && null != tokenState && (tokenState.action == TokenProcess.TokenAction.Register
                || tokenState.action == TokenProcess.TokenAction.Manage)) {
            mainFragment = TokenSoftwareFragment.newInstance();
        }
        if (null == mainFragment) {
            LoginProcess loginProcess = getOrCreateProcess(LoginProcess.class, "LoginProcess");
            if (null != loginProcess) {
                if (loginProcess.canAccessService8915Alt()) {
                    mainFragment = new GlobalPositionFragment();
                    AnalyticsTracing.trackCounted(getComponent(), "SYM00001");
                } else if (loginProcess.canAccessService8188Or8550()) {
                    mainFragment = buildSignaturesFragment();
                    AnalyticsTracing.trackCounted(getComponent(), "FYF00001");
                } else if (loginProcess.canAccessService8806()) {
                    mainFragment = OperationsFragment.newInstance();
                    AnalyticsTracing.trackCounted(getComponent(), "TRANS00002");
                } else if (loginProcess.canAdministerUsers()) {
                    mainFragment = UsersAdminFragment.newInstance(false);
                    AnalyticsTracing.trackCounted(getComponent(), "ADMUSR00001");
                }
            }
        }
        if (null == mainFragment) mainFragment = new AppInfoFragment();
        return mainFragment;
    }

    /**
     * Compares the target with the last notification without removing it; a null target or missing
     * process gives false.
     */
    public boolean hasPendingPushFor(PushType target) {
        PushProcess pushProcess = getOrCreateProcess(PushProcess.class, "PushProcess");
        boolean pending = false;
        if (null != pushProcess && null != target) {
            PushMessage lastPush = pushProcess.peekLastNotification();
            if (null != lastPush) {
                pending = target.equals(lastPush.type);
            }
        }
        return pending;
    }

    /**
     * The loaded bitmap is set as the header avatar whatever address it came from.
     */
    @Override
    public void onImageLoaded(String address, Bitmap avatarImage) {
        LastLoginItem.setAvatar(mainBinding.lastLoginView, avatarImage);
    }

    /**
     * Dismisses contextual options when the top ProcessFragment can't navigate back. With an empty
     * back stack it also shows the fragment's default left icon, or clears the left section when
     * that icon resource is 0.
     */
    @Override
    protected void onNavigationContentChanged() {
        BaseFragment fragment = getTopContentFragment();
        if (fragment instanceof ProcessFragment) {
            ProcessFragment processFragment = (ProcessFragment) fragment;
            if (!processFragment.canNavigateBack())
                dismissContextualOptions();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                int iconRes = processFragment.getDefaultPosition();
                if (iconRes == 0)
                    actionBarView.clearLeftSection();
                else
                    actionBarView.showLeftIcon(iconRes, this);
            }
        }
    }


    /**
     * Routes a terms-lookup result by service code. Debin starts the token query when "tyc" is
     * accepted, otherwise an accept notice. Digital deposits and discount also need a camera;
     * without acceptance, users who can administer users get an accept notice with error true,
     * others a permission-needed notice with error false. Other codes only hide the progress.
     */
    @Override
    public void onRecipientSaved(String server, boolean hasTyc) {

        mainBinding.setProgressVisibility(View.GONE, this);

        // A non-numeric server string makes parseInt throw NumberFormatException.
        int operation = Integer.parseInt(server);
        Session session = getSession();
        boolean hasCamera = hasCamera();
        boolean canAccessAdmin = false;
        if (null != session) {
            UserConfiguration userConfig = session.getUserConfiguration();
            if (null != userConfig) {
                canAccessAdmin = UserServicesUtils.canUserAccessUserAdmin(userConfig);
            }
        }

        switch (operation) {
            case UserServicesUtils.SERVICE_DEBIN:
                String tycUrl = UserServicesUtils.TYC_URL_DEBIN;
                if (hasTyc)
                    startDebinTransfer();
                else
                    showTycDialog(R.string.debin_accept_tyc,
                            true,
                            operation,
                            tycUrl);
                break;
            case UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES:
                tycUrl = UserServicesUtils.TYC_URL_DEPOSITOS_DIGITALES;
                if (hasTyc) {

                    if (hasCamera)
                        startDigitalDepositOperation();
                    else
                        showTycDialog(R.string.depositos_digitales_no_camera,
                                false,
                                operation,
                                tycUrl);
                } else
                    showTycDialog(
                            (canAccessAdmin ?
                                    R.string.depositos_digitales_accept_tyc :
                                    R.string.depositos_digitales_admin_permission_needed),
                            canAccessAdmin,
                            operation,
                            tycUrl);
                break;
            case UserServicesUtils.SERVICE_ONLINE_DESCUENTO:
                tycUrl = UserServicesUtils.TYC_URL_DESCUENTO;
                if (hasTyc) {
                    if (hasCamera) {
                        // The test-mode flag gates the onboarding. The first accepted discount
                        // with a camera sets it and starts the onboarding with 10701, which
                        // onActivityResult turns into startDiscountTransfer; once the flag is set,
                        // later calls go straight to the transfer.
                        if (NetCashApplication.isTestMode())
                            startDiscountTransfer();
                        else {
                            NetCashApplication.setTestMode(true);
                            startDiscountOnboarding();
                        }
                    } else
                        showTycDialog(R.string.descuento_no_camera,
                                false,
                                operation,
                                tycUrl);
                } else
                    showTycDialog(
                            (canAccessAdmin ?
                                    R.string.descuento_accept_tyc :
                                    R.string.descuento_admin_permission_needed),
                            canAccessAdmin,
                            operation,
                            tycUrl);
                break;
        }
    }

    /**
     * Creates the menu view the rest of the class reaches through mainBinding.
     */
    @Override
    protected View getMenuView() {
        mainBinding = new LoggedSlidingMenu(this, getLogger());
        return mainBinding;
    }

    /**
     * The token result is serialized to JSON with Gson under "tokenListResult" and the current
     * operation is marked as debin before the feature starts with request code 1001.
     */
    public void startDebinOperationWithTokens(DebinTokenListAvailableResult result) {
        Bundle args = new Bundle();
        args.putString("tokenListResult", new com.google.gson.Gson().toJson(result));
        CurrentOperation.setIsDebin();
        OperationActivity.startDebinFeature(this, args, 1001);
        AnalyticsTracing.trackCounted(getComponent(), "DEBIN01");
    }


    /**
     * Ignores clicks while no content fragment is on top. Global position resets its process,
     * pushes a fresh fragment and calls showMenu. Contact manager pushes its fragment the same
     * way. Exchange starts the dollar purchase with 10021 without touching the menu.
     */
    @Override
    protected void onMenuClick(View view) {
        BaseFragment contentFragment = getTopContentFragment();
        if (null == contentFragment) {
            return;
        }
        if (view == mainBinding.globalPositionButton) {
            refreshGlobalPosition();
            pushFragmentWithBackStack(GlobalPositionFragment.newInstance());
            AnalyticsTracing.trackCounted(getComponent(), "SYM00001");
            showMenu();
        } else if (view == mainBinding.signaturesButton) {
            openSignaturesScreen(true);
        } else if (view == mainBinding.debinButton) {
            startDebinOperation();
        } else if (view == mainBinding.logoutButton) {
            showLogoutDialog();
        } else if (view == mainBinding.contactManagerButton) {
            pushFragmentWithBackStack(ContactManagerFragment.newInstance());
            showMenu();
        } else if (view == mainBinding.exchangeButton) {
            OperationActivity.startBuyCurrencyDollars(this, 10021);
            AnalyticsTracing.trackCounted(getComponent(), "TRAS00001");
        }
    }


    /**
     * Marks the current operation before starting the flow with request code 1001.
     */
    public void startDigitalDepositOperation() {
        CurrentOperation.setIsDepositoDigital();
        OperationActivity.startTransferDepositoDigital(this, 1001);
        AnalyticsTracing.trackCounted(getComponent(), "TRASDDIG01");
    }


    /**
     * Refreshes the bar, then checks the nav button for the destination's section; any section
     * other than the three listed highlights global position. A null destination only refreshes
     * the bar.
     */
    @Override
    protected void onMenuFragmentChanged(BaseFragment destination) {
        refreshBar();
        if (null != destination) {
            MenuItemType sectionType = destination.getSectionType();
            switch (sectionType) {
                case GLOBAL_POSITION:
                    selectNavButton(mainBinding.globalPositionButton);
                    break;
                case SIGNATURES_AND_FILES:
                    selectNavButton(mainBinding.signaturesButton);
                    break;
                case CONTACT_MANAGER:
                    selectNavButton(mainBinding.contactManagerButton);
                    break;
                default:
                    selectNavButton(mainBinding.globalPositionButton);
            }
        }
    }

    /**
     * Uses request code 10702, which onActivityResult maps to startMultipleDepositsTransfer.
     */
    public void startMultipleDepositsOperation() {
        OperationActivity.startTransferDepositoMultipleOnboarding(this, 10702);
        AnalyticsTracing.trackCounted(getComponent(), "TRASDMULT02");
    }

    public void startMultipleDepositsTransfer() {
        CurrentOperation.setIsDepositoMultiple();
        OperationActivity.startTransferDepositoMultiple(this, 1001);
        AnalyticsTracing.trackCounted(getComponent(), "TRASDDIG01");
    }

    @Override
    public void doSessionExpiration() {
        endSessionDueToExpiration();
    }

    public void startDiscountTransfer() {
        CurrentOperation.setIsDescuentos();
        OperationActivity.startTransferDescuento(this, 1001);
        AnalyticsTracing.trackCounted(getComponent(), "TRASDCH01");
    }

    /**
     * Asks the top ProcessFragment for its options model; any other top fragment gives null.
     */
    @Override
    protected ContextualOptions getOptionsModel() {
        ContextualOptions options = null;
        BaseFragment one = getTopContentFragment();
        if (one instanceof ProcessFragment) {
            ProcessFragment first = (ProcessFragment) one;
            options = first.createOptionsModel(getResources());
        }
        return options;
    }

    public void onPostInit() {
        Tools.logWarning("MainActivity", "pushNotificationInvocation");
    }

    /**
     * Process errors and cancellations reported to the activity are ignored here.
     */
    @Override
    public void processError(BaseProcess process, int processId, String error) {
    }

    @Override
    public void workCancelled(BaseProcess process) {
    }

    @Override
    protected View getBarView() {
        return contextualOptionsView;
    }

    /**
     * Defaults to no header text and an admin flag of true.
     */
    public void showTycDialog(int id, boolean error, int sercode, String tycUrl) {
        showTycDialogFull(id, error, sercode, tycUrl, false, true);
    }

    /**
     * With error true the notice shows the disclaimers title and an accept button. Otherwise the
     * title follows the service code: digital deposits get their own title, any other code the
     * descuento title. Example: discount with no camera passes code 0 and error false, giving the
     * descuento title and a go-back button. The isAdmin parameter is written to the arguments, not
     * to the field of that name.
     */
    public void showTycDialogFull(int id, boolean error, int sercode, String tycUrl, boolean showHeaderText, boolean isAdmin) {
        Bundle args = new Bundle();
        String btn, title;
        if (error) {
            title = getString(R.string.disclaimers_title);
            btn = getString(R.string.accept);
        }

        else {
            title = getString(sercode == UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES ?
                    R.string.depositos_digitales_title : R.string.descuento_notice_title);
            btn = getString(R.string.go_back);
        }

        args.putString("BUTTON", btn);
        args.putString("title", title);
        args.putString("sub", getString(id));
        args.putBoolean("tyc", error);
        args.putInt("sercode", sercode);
        args.putString("tycUrl", tycUrl);
        args.putBoolean("showHeaderText", showHeaderText);
        args.putBoolean("isAdmin", isAdmin);
        OperationActivity.startServiceNotice(this, args, sercode);
    }

    /**
     * Stores the reported flags, then continues only once storage can be written. From API 23, a
     * denied WRITE_EXTERNAL_STORAGE is requested with code 3 and onRequestPermissionsResult
     * resumes on grant; otherwise the flow continues now. Progress is hidden in every case.
     */
    @Override
    public void onStateChanged(boolean isAdmin, boolean hasECheqAccess) {
        this.isAdmin = isAdmin;
        this.hasEcheqAccess = hasECheqAccess;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                3);
            }
            else {
                checkStoragePermissionAndProceed();
            }
        }
        else {
            checkStoragePermissionAndProceed();
        }
        mainBinding.setProgressVisibility(View.GONE, this);
    }

    /**
     * Same notice as showTycDialog, but the message text is passed as is and no header or admin
     * arguments are set.
     */
    public void showTycDialogWithMessage(String id, boolean error, int sercode, String tycUrl) {
        Bundle args = new Bundle();
        String btn, title;
        if (error) {
            title = getString(R.string.disclaimers_title);
            btn = getString(R.string.accept);
        }
        else {
            title = getString(sercode == UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES ?
                    R.string.depositos_digitales_title : R.string.descuento_notice_title);
            btn = getString(R.string.go_back);
        }
        args.putString("BUTTON", btn);
        args.putString("title", title);
        args.putString("sub", id);
        args.putBoolean("tyc", error);
        args.putInt("sercode", sercode);
        args.putString("tycUrl", tycUrl);
        OperationActivity.startServiceNotice(this, args, sercode);
    }


    /**
     * When the top fragment has no back navigation, the base bar refresh runs only the first time,
     * latched by tycAccepted. After that the bar is only hidden. Fragments with back navigation
     * refresh only while isMenuOpen() is false.
     */
    @Override
    public synchronized void refreshBar() {
        // When the top fragment is not a ProcessFragment nothing is refreshed or hidden.
        BaseFragment topFragment = getTopContentFragment();
        if (topFragment instanceof ProcessFragment) {
            ProcessFragment processFragment = (ProcessFragment) topFragment;
            if (processFragment.canNavigateBack()) {
                if (!isMenuOpen())
                    super.refreshBar();
            } else {
                if (!tycAccepted) {
                    super.refreshBar();
                    tycAccepted = true;
                }
                hideBar();
            }
        }
    }


    /**
     * Unchecks the three nav buttons that onMenuFragmentChanged can select.
     */
    protected void clearNavSelection() {
        mainBinding.globalPositionButton.setChecked(false);
        mainBinding.signaturesButton.setChecked(false);
        mainBinding.contactManagerButton.setChecked(false);
    }


    /**
     * Transfer and currency options start their OperationActivity flow and close the menu.
     * Deposit, multiple deposit, discount and eCheq options keep it open because they wait for an
     * asynchronous lookup or permission result.
     */
    @Override
    public void onOptionSelected(int optionId) {
        boolean closeMenu = true;
        switch (optionId) {
            case R.id.buttonCuentasPropias:
                CurrentOperation.setIsInternalTransfer();
                OperationActivity.startInternalTransfer(this, 1001);
                AnalyticsTracing.trackCounted(getComponent(), "TRAS00001");
                break;
            case R.id.buttonOtrosBancos:
                CurrentOperation.setIsBankOfSpainTransfer();
                OperationActivity.startBankOfSpainTransfer(this, 1001);
                AnalyticsTracing.trackCounted(getComponent(), "TRANSOTRO00001");
                break;
            case R.id.buttonOtroClienteBBVA:
                CurrentOperation.setIsDomesticTransfer();
                OperationActivity.startDomesticTransfer(this, 1001);
                AnalyticsTracing.trackCounted(getComponent(), "TRANSTER00001");
                break;
            case R.id.buttonBuyDollars:
                OperationActivity.startBuyCurrencyDollars(this, 10021);
                AnalyticsTracing.trackCounted(getComponent(), "TRAS00001");
                break;
            case R.id.buttonBuyEuros:
                OperationActivity.startBuyCurrencyEuro(this, 10021);
                AnalyticsTracing.trackCounted(getComponent(), "TRAS00001");
                break;
            case R.id.buttonDepositosDigitales:
                startDepositOperation();
                closeMenu = false;
                break;
            case R.id.buttonDepositosMultiples:
                // Marking the operation as a multiple deposit first makes a later accepted digital
                // deposits notice route to startDigitalDepositProcess in onActivityResult.
                CurrentOperation.setIsDepositoMultiple();
                requestCameraFor(1);
                closeMenu = false;
                break;
            case R.id.buttonDescuento:
                requestCameraFor(2);
                closeMenu = false;
                break;
            case R.id.buttonECheqReceived:
                echeqTitle = getString(R.string.echeq_title_received);
                echeqFilterType = 1;
                startEcheqOperation();
                closeMenu = false;
                break;
            case R.id.buttonECheqAccepted:
                echeqTitle = getString(R.string.echeq_title_accepted);
                echeqFilterType = 2;
                startEcheqOperation();
                closeMenu = false;
                break;
            case R.id.buttonECheqDeposited:
                echeqTitle = getString(R.string.echeq_title_deposited);
                echeqFilterType = 3;
                startEcheqOperation();
                closeMenu = false;
                break;
        }
        if (closeMenu) showMenu();
    }


    /**
     * Asks the contact manager process whether a manager exists; the return value is not used
     * here.
     */
    public void loadContactManager() {
        ContactManagerProcess proc = getOrCreateProcess(ContactManagerProcess.class, "ContactManagerProcess");
        if (null != proc) proc.hasManager();
    }


    /**
     * On a failed language change the logged processes are dropped, content returns to the root
     * fragment, the bar label is restored and the menu is reset.
     */
    @Override
    public void onLanguageChangeError() {
        AppComponents app = getComponent();
        if (null != app) {
            ProcessManager manager = app.getProcessManager();
            if (manager instanceof NetCashProcessManager)
                ((NetCashProcessManager) manager).removeAllLoggedProcesses();
        }
        resetToRootFragment();
        contextualOptionsView.setText(R.string.i_want_to_up);
        mainBinding.reset();
    }


    /**
     * Branch order matters because several branches test only the result code. 30303030 reopens
     * signatures first, then 10701/2020202 start discount and 10702/2020203 start multiple
     * deposits. 1010101 resumes by service code, unaccepted service notices end quietly, and 1001
     * handles 4040404. Example: request 1001 with result 2020202 starts the discount transfer
     * before the 1001 branch is reached.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (resultCode == 30303030) {
            // The signatures screen is pushed after a 300 ms delay on the handler of the current
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openSignaturesScreen(true);
                }
            }, 300);
        } else if (requestCode == 10701 || resultCode == 2020202) {
            startDiscountTransfer();
        } else if (requestCode == 10702 || resultCode == 2020203) {
            startMultipleDepositsTransfer();
        } else if (resultCode == 1010101) {
            // Example: an accepted digital deposits notice while a multiple deposit is current
            // goes through startDigitalDepositProcess; otherwise the digital deposit flow starts
            // directly.
            if (requestCode == UserServicesUtils.SERVICE_DEBIN)
                startDebinTransfer();
            else if (requestCode == UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES && CurrentOperation.isDepositoMultiple())
                startDigitalDepositProcess();
            else if (requestCode == UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES)
                startDigitalDepositOperation();
            else if (requestCode == UserServicesUtils.SERVICE_ONLINE_DESCUENTO)
                startDiscountTransfer();
        } else if (requestCode == UserServicesUtils.SERVICE_DEBIN
                || requestCode == UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES
                || requestCode == UserServicesUtils.SERVICE_ONLINE_DESCUENTO) {
            // terms results without acceptance need no further handling
        } else if (requestCode == 1001) {
            if (resultCode == 4040404) {
                // A missing or empty "message" extra falls back to the fixed invalid-hours text.
                if(data.getStringExtra("message")!=null&&!data.getStringExtra("message").equalsIgnoreCase("")){
                    showTycDialogWithMessage(data.getStringExtra("message"), false, UserServicesUtils.SERVICE_ONLINE_DESCUENTO, UserServicesUtils.TYC_URL_DESCUENTO);
                }
                else
                    showTycDialog(R.string.descuento_invalid_hours, false, UserServicesUtils.SERVICE_ONLINE_DESCUENTO, UserServicesUtils.TYC_URL_DESCUENTO);
            }
        } else if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("ShowContactUs", false)) {
                MenuItemType sectionType = MenuItemType.CONTACT_US;
            }
        }
        else if(requestCode==8615 && resultCode==4){
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String altamiraNumber = data.getStringExtra("clientAltamiraNumber");
                    String nroCuit = data.getStringExtra("nroCUIT");
                    openEcheqList(echeqTitle, altamiraNumber, nroCuit);
                    if(slidingMenu.isMenuShowing()){
                        showMenu();
                    }
                }
            });
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * While logged in, with slidingMenu.isMenuShowing() false and no back stack, back asks to confirm logout
     * instead of leaving. Otherwise the top fragment may veto the pop through isPopAllowed; with
     * no fragment the pop goes ahead.
     */
    @Override
    public void onBackPressed() {
        boolean navigate = true;
        LoginProcess loginProcess = getOrCreateProcess(LoginProcess.class, "LoginProcess");
        if (null != loginProcess && loginProcess.isLoggedIn() && !slidingMenu.isMenuShowing() && !hasBackStack()) {
            showLogoutDialog();
            navigate = false;
        }
        if (navigate) {
            BaseFragment top = findTopFragment();
            // With no top fragment the pop goes ahead; otherwise the fragment decides through
            // isPopAllowed.
            navigate = (null != top) ? top.isPopAllowed() : navigate;
            if (navigate)
                super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only ImageView clicks are handled, and only when the top fragment is a
        // NotificationHandler, which gets an INFO message.
        if (v instanceof ImageView) {
            BaseFragment topFragment = getTopContentFragment();
            if (topFragment instanceof NotificationHandler) {
                NotificationHandler messageFragment = (NotificationHandler) topFragment;
                messageFragment.onMessage(NotificationHandler.Severity.INFO);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set before the content so the screen can't be captured in screenshots or
        // shown on non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);
        contextualOptionsView = (TextView) findViewById(R.id.contextualOptionsView);
        // Needs the content view set just above, since it looks up views by id.
        attachContextualOptions();
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        if (null != manager) {
            // This activity listens to back stack changes through the support fragment manager.
            manager.addOnBackStackChangedListener(this);
        }
        setupViews();
        // An alert handed over as its type code and link opens its screen on the first resume.
        if (getIntent().hasExtra("alertType"))
            pendingAlert = new Alert(null, null, null, null, null, null, new AlertType(getIntent().getIntExtra("alertType", 0)), getIntent().getStringExtra("alertLink"), null, null);
        // Opening the main screen restarts the session timer when the application object is
        // available.
        NetCashApplication app = getNetCashApplication();
        if (null != app)
            app.restartSessionTimer();
    }


    @Override
    protected int getBackIconRes() {
        return R.drawable.icon_nav01_icn1;
    }

    @Override
    public void onNotificationsRetrieved() {
    }

    @Override
    protected int getContainerId() {
        return R.id.rootLayout;
    }

    @Override
    public void onImageFailed(String address) {
    }

    @Override
    public void onResourceLoaded(String address, int resourceId) {
    }

    public void onAlertsRetrieved() {
    }

    public void onLanguageChanged(String language) {
    }


    /**
     * Detaches the language listener attached in onResume, so callbacks only arrive while the
     * activity is in front.
     */
    @Override
    public void onPause() {
        ChangeLanguageProcess langProcess = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (null != langProcess) langProcess.detachFromListener(this);
        super.onPause();
    }

    /**
     * Request code 3 is the storage request from onStateChanged, and 1 and 2 are the camera codes
     * from requestCameraFor. A denied storage request ends the eCheq flow silently. A denied
     * camera opens a notice; discount passes code 0, so its title comes from the descuento branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissionAndProceed();
                }
            }
            break;
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDigitalDepositProcess();
                } else {
                    showTycDialog(
                            R.string.depositos_digitales_no_camera_permission,
                            false,
                            UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES,
                            "");
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDiscountOperation();
                } else {
                    showTycDialog(
                            R.string.descuento_no_camera_permission,
                            false,
                            0,
                            "");
                }
            }
            break;
        }
    }


    /**
     * Registers crash reporting only in production mode, attaches the language listener and
     * resumes the session. A pending alert from onCreate takes priority and is cleared after use;
     * otherwise one push notification is polled and the bar is synced with the top fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.productionMode) {
            initHockeyApp();
        }
        ChangeLanguageProcess trackingProcess = getOrCreateProcess(ChangeLanguageProcess.class, "ChangeLanguageProcess");
        if (null != trackingProcess) {
            trackingProcess.attachListener(this);
        }
        Session session = getSession();
        NetCashApplication.getInstance();
        if (null != session) {
            session.resume();
        }
        if (null == pendingAlert) {
            showPushAlert();
            showCurrentScreenBar();
        } else {
            showAlert(pendingAlert);
            pendingAlert = null;
        }
    }


    /**
     * SMS bodies are forwarded only when the top fragment is itself an SMSHandler.
     */
    @Override
    public void smsReceived(String body, String address) {
        BaseFragment fragment = getTopContentFragment();
        if (fragment instanceof SMSHandler) {
            SMSHandler smsHandlerFragment = (SMSHandler) fragment;
            smsHandlerFragment.smsReceived(body, address);
        }
    }


    /**
     * The messages process is created if missing. The top fragment gets the item first when it has
     * left items. For the special category value the base handling runs only if the fragment
     * allows a pop, and afterwards the next push notification is shown.
     */
    @Override
    public void onItemSelected(ContextualOption option) {
        getMessagesAndAlertsProcess();
        BaseFragment curFragment = findTopFragment();
        if (null != curFragment && curFragment.hasLeftItems()) {
            curFragment.onItemSelected(option);
        }
        if (option.getCategory() != -198273981) {
            super.onItemSelected(option);
        } else {
            boolean allowPop = (null != curFragment) ? curFragment.isPopAllowed() : true;
            if (allowPop) {
                super.onItemSelected(option);
                showPushAlert();
            }
        }
    }


    /**
     * Only the first company is used; an empty list makes get(0) throw IndexOutOfBoundsException.
     * The eCheq terms lookup then runs with that company's client number.
     */
    @Override
    public void onCompaniesLoaded(ArrayList<EmpresaAccountInput> companies) {
        selectedAccount = companies.get(0);
        EcheqTermsConditionsFindOperation operation = new EcheqTermsConditionsFindOperation(
                getComponent(),
                "7052",
                this,
                selectedAccount.getNroCliente());
        BaseFragment current = findTopFragment();
        current.executeOperation(operation);
    }


    /**
     * The companies' load has finished; the progress indicator is hidden.
     */
    @Override
    public void onLoadFinished() {
        mainBinding.setProgressVisibility(View.GONE, this);
    }


    /**
     * Unlike buildPushFragment, this removes the notification it reads, so each push is handled
     * once; a null message pushes nothing and navigates nowhere.
     */
    public void showPushAlert() {
        PushProcess pushProcess = getOrCreateProcess(PushProcess.class, "PushProcess");
        if (null != pushProcess) {
            PushMessage message = pushProcess.pollNotification();
            BaseFragment alertFragment = buildFragmentForAlert(message);
            if (null != alertFragment)
                pushFragmentWithBackStack(alertFragment);
            handleAlertNavigation(message);
        }
    }


    @Override
    protected ActionBarComponent createActionBarView(Context context) {
        actionBar = new ActionBarComponent(context, R.layout.actionbar_main);
        return actionBar;
    }


    /**
     * Option 1 is digital deposits and option 2 discount. Without a back camera a notice opens
     * instead, with code 0 for discount. From API 23 a missing camera permission is requested with
     * the option id as request code, resuming in onRequestPermissionsResult; otherwise the flow
     * starts at once. Other ids do nothing.
     */
    public void requestCameraFor(int optionId) {
        if (!hasCamera()) {
            if (optionId == 1)
                showTycDialog(R.string.depositos_digitales_no_camera, false, UserServicesUtils.SERVICE_ONLINE_DEPOSITOS_DIGITALES, "");
            else if (optionId == 2)
                showTycDialog(R.string.descuento_no_camera, false, 0, "");
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        optionId);
            } else {
                if (optionId == 1) {
                    startDigitalDepositProcess();
                } else if (optionId == 2) {
                    startDiscountOperation();
                }
            }
        } else {
            if (optionId == 1) {
                startDigitalDepositProcess();
            } else if (optionId == 2) {
                startDiscountOperation();
            }
        }
    }
}
