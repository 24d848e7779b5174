/*
 * Hosts the pending-operation flow for the user id given in the "UserId" extra, inside a window
 * marked secure. It slides in on create and out on finish, and offers a close option in the
 * toolbar. Incoming SMS messages are forwarded to the top fragment when it handles them. Once the
 * users-admin process holds a summary, the toolbar shows the result title.
 */
package com.rensatec.netcashar.modules.users_admin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;

public class ProcessPendingOperationActivity extends BaseNavigableActivity implements SMSHandler {

    @Override
    public BaseFragment getRootFragment() {
        // Stays null when the intent has no extras or no "UserId" entry.
        String userId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("UserId", null);
        }

        return ProcessPendingOperationFragment.newInstance(userId);
    }

    @Override
    public void updateToolbarTitle() {
        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            if (!TextUtils.isEmpty(process.getSummary())) {
                setTitle(R.string.operation_result_title);
            } else {
                super.updateToolbarTitle();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        Tools.slideInFromTop(this);
    }

    @Override
    public boolean hasRightItems() {
        return true;
    }

    /**
     * With fragments stacked, goes straight back to the root fragment rather than one step;
     * otherwise closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (hasBackStack()) {
            popToRoot();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tools.slideInFromBottom(this);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_process_pending_operation);

        Tools.logWarning("ProcessPendingOperationActivity", "onCreate");
    }

    @Override
    public ContextualOptions getRightItems() {
        ContextualOptions options = new ContextualOptions();
        // 7854 identifies the close option
        ContextualOption closeOption = options.addOption(7854);
        closeOption.setLabel(getString(R.string.close));
        // Integer.MAX_VALUE places the close option after any others.
        closeOption.setOrder(Integer.MAX_VALUE);
        closeOption.setIconResId(R.drawable.icon_icn_t_iconlib_g14);

        return options;
    }

    @Override
    public void onItemSelected(ContextualOption contextualOption) {
        // This must match the id passed to addOption in getRightItems, or the close option falls
        // through to the base handler.
        if (contextualOption.getCategory() == 7854) {
            finish();
        } else {
            super.onItemSelected(contextualOption);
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
    protected int getBackIconRes() {
        return R.drawable.nav01_icn1_w;
    }

    @Override
    public void smsReceived(String phoneNumber, String message) {
        BaseFragment fragment = getTopContentFragment();
        if (fragment instanceof SMSHandler) {
            ((SMSHandler) fragment).smsReceived(phoneNumber, message);
        }
    }

    private UsersAdminProcess getUsersAdminProcess() {
        return getOrCreateProcess(UsersAdminProcess.class, "UsersAdminProcess");
    }
}
