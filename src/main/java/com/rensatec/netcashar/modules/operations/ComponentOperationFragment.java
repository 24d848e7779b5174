package com.rensatec.netcashar.modules.operations;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.commons.ui.components.transfer.CollapsibleFieldBase;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CreateDepositoDigitalTransferOperationResult;
import com.rensatec.netcashar.model.CreateTransferOperationResult;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.deposit.digital.operations.DepositResult;

import java.util.List;

/**
 * Base fragment for an operation whose form is made of several components.
 */
public abstract class ComponentOperationFragment extends OperationFragmentBase implements CollapsibleFieldBase.CollapsibleListener {

    /**
     * Reference to components
     */
    protected CollapsibleFieldBase[] components;

    /**
     * Flag to indicate that the components have been initialized
     */
    private boolean componentsInitialized;

    /**
     * Executed when the view is created again after the first load.
     */
    protected void onReload() {
    }

    /**
     * Start the first mandatory {@link CollapsibleFieldBase} component without value. Search starts from the top of the components.
     */
    protected void startNextComponent() {
        // Only the first required component that still has no value is opened, scanning from index
        // 0. Null, optional and already filled entries are skipped, and the loop stops after one
        // is opened. Example: given [optional empty, required filled, required empty, required
        // empty], only index 2 is opened.
        boolean startNext = false;
        if (components != null) {
            for (int i = 0, length = components.length; i < length && !startNext; i++) {
                CollapsibleFieldBase component = components[i];
                if (component != null && !component.isOptional() && component.getValue() == null) {
                    component.collapseComponent();
                    startNext = true;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. prepareView() runs first, then enabled components are reset, and
        // then either the first-load setup with auto-opening runs, or onReload().
        super.onViewCreated(view, savedInstanceState);
        prepareView();
        stopComponents();
        // The flag lives on the fragment instance, so a view rebuilt on return from the back stack
        // takes the onReload() path and opens no component automatically.
        if (!componentsInitialized) {
            componentsInitialized = true;
            onFirstLoad();
            startNextComponent();
        } else {
            onReload();
        }
    }

    /**
     * Reset all enabled components.
     */
    private void stopComponents() {
        if (components != null) {
            for (int i = 0, length = components.length; i < length; i++) {
                CollapsibleFieldBase component = components[i];
                if (component != null && component.isEnabled()) {
                    component.reset();
                }
            }
        }
    }

    /**
     * Executed only the first time the view is created, provide any extra initialization required for the fragment.
     */
    protected void onFirstLoad() {
    }

    /**
     * Executed every time the view is created, before the components are reset.
     */
    protected void prepareView() {
    }

    @Override
    public void onCloseRequested(CollapsibleFieldBase component) {
        // Any component asking to close pops the fragment back stack.
        popBackStack();
    }

    @Override
    public void onOpenRequested(CollapsibleFieldBase component) {
    }

    @Override
    public void onOpening(CollapsibleFieldBase component) {
    }

    /**
     * Find a process in the current host activity.
     *
     * @param processClass Base process instance.
     * @param processName  Process name.
     * @return Process instance, or null without host activity.
     */
    protected BaseProcess createProcess(Class<? extends BaseProcess> processClass, String processName) {
        // This only calls findProcess(). createSecondaryProcess() goes through
        // getOrCreateProcess() instead.
        BaseFragmentActivity hostActivity = getHostActivity();
        return hostActivity != null ? hostActivity.findProcess(processClass, processName) : null;
    }

    /**
     * Get or create a process in the current host activity.
     *
     * @param processClass Base process instance.
     * @param processName Process name.
     * @return Process instance, or null without host activity.
     */
    protected BaseProcess createSecondaryProcess(final Class<? extends BaseProcess> processClass, final String processName) {
        BaseFragmentActivity hostActivity = getHostActivity();
        // The single and the multiple cheque deposit both register under "DepDigProcess"; a
        // process of the other flow's class is dropped so that this flow gets its own.
        AppComponents components = hostActivity != null ? hostActivity.getComponent() : null;
        if (components != null && components.getProcessManager() != null && processClass != null
                && hostActivity.findProcess(processClass, processName) == null) {
            components.getProcessManager().removeProcess(processName);
        }
        return hostActivity != null ? hostActivity.getOrCreateProcess(processClass, processName) : null;
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    /**
     * Initialize an array of components inside the current operation fragment.
     *
     * @param savedInstanceState Saved instance
     * @param components         Array of fragment components
     */
    public void initComponents(Bundle savedInstanceState, final CollapsibleFieldBase... components) {
        // This calls super.onCreate() itself, so a subclass uses it in place of its own
        // super.onCreate() call. The varargs array is kept as passed; null entries are allowed and
        // every loop in this class skips them.
        super.onCreate(savedInstanceState);
        this.components = components;
        if (components != null) {
            for (CollapsibleFieldBase component : components) {
                if (component != null) {
                    component.setListener(this);
                }
            }
        }
    }

    @Override
    protected void bindViews(View mainView) {
        super.bindViews(mainView);
        // Components are bound only when a view exists.
        if (components != null && mainView != null) {
            AppComponents.Logger logger = getDataStore();
            for (CollapsibleFieldBase component : components) {
                if (component != null) {
                    component.bindView(mainView, logger);
                }
            }
        }
    }

    @Override
    protected void registerSubscriber() {
        super.registerSubscriber();
        if (components != null) {
            for (CollapsibleFieldBase component : components) {
                if (component != null) {
                    component.restoreFromTracker();
                }
            }
        }
    }

    @Override
    protected void unregisterSubscriber() {
        super.unregisterSubscriber();
        if (components != null) {
            for (CollapsibleFieldBase component : components) {
                if (component != null) {
                    component.saveToTracker();
                }
            }
        }
    }

    /**
     * These callbacks are empty defaults, and subclasses override only the ones their flow needs.
     */
    public void onRecipientsLoaded(List<TransferRecipient> recipients) {
    }

    public void onCompanyAccountsLoaded(List<EmpresaAccountInput> accounts, boolean success, final DescuentosOperationResult descuentosOperationResult) {
    }

    public void onErrorShown(boolean success, String extra) {
    }

    public void onBackRequested() {
    }

    public void onDepositTransferCreated(CreateDepositoDigitalTransferOperationResult result) {
    }

    public void onFinished() {
    }

    public void onStepCompleted() {
    }

    public void onTransferCreated(CreateTransferOperationResult result) {
    }

    public void onServiceSelected(Service service) {
    }

    public void onStatusMessage(boolean success, String message) {
    }

    public void onDiscountsReceived(DescuentosOperationResult descuentosOperationResult) {
    }

    public void onDiscountsValidated(DescuentosOperationResult descuentosOperationResult) {
    }

    public void onDiscountsRejected(DescuentosOperationResult descuentosOperationResult) {
    }

    public void onDiscountsCancelled(DescuentosOperationResult descuentosOperationResult) {
    }

    public void onDiscountsUpdated(DescuentosOperationResult descuentosOperationResult) {
    }

    public void onDiscountsSaved(DescuentosOperationResult descuentosOperationResult) {
    }

    public void onDiscountsConfirmed(DescuentosOperationResult descuentosOperationResult) {
    }

    public boolean validateDescuentos(DescuentosOperationResult descuentosOperationResult) {
        // By default the discounts are treated as not valid.
        return false;
    }

    public void onAccountsLoaded(List<BankAccount> bankAccounts) {

    }

    @Override
    public boolean shouldConfirm() {
        // Every component-based operation asks the user before exiting unless a subclass returns
        // false.
        return true;
    }

    public void refreshRecipient() {

    }


    public void onDetailLoaded(DepositResult depositResult) {

    }

    public void onTokenRequested(DepositResult depositResult) {

    }

    public void onOperationResult(DepositResult depositResult) {

    }

    public void onOperationCompleted(DepositResult depositResult) {

    }

    public void onRetry() {

    }
}
