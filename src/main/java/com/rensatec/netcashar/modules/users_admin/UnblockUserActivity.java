/*
 * Hosts the unblock-user flow, whose root is UnblockUserFragment, in a window marked secure. It
 * slides in on create and out on finish, and offers a close option in the toolbar. Back always
 * closes the whole activity.
 */
package com.rensatec.netcashar.modules.users_admin;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;

public class UnblockUserActivity extends BaseNavigableActivity {

    @Override
    public BaseFragment getRootFragment() {
        return UnblockUserFragment.newInstance();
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
     * Closes the activity even when fragments are stacked, unlike the pending-operation activity,
     * which first pops to its root.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Tools.slideInFromBottom(this);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_unblock_user);

        Tools.logWarning("UnblockUserActivity", "onCreate");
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
        return 0;
    }
}
