/*
 * Base activity for the messages screens, acting as the fragment host. It runs a
 * slide-in-from-bottom transition on creation and a slide-in-from-top transition on finish, sets
 * FLAG_SECURE on its window, and inflates activity_messages_root. It adds one right-hand
 * contextual option, Close, which finishes the activity when selected; any other option goes to
 * the superclass.
 */
package com.rensatec.netcashar.modules.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseNavigableActivity;
import com.rensatec.netcashar.commons.ui.components.ActionBarComponent;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;

public abstract class MessagesBaseActivity extends BaseNavigableActivity {

    /**
     * This code is matched against option.getCategory() in onItemSelected.
     */
    private static final int ACTION_CLOSE = 7854;

    @Override
    public void finish() {
        super.finish();

        Tools.slideInFromTop(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Tools.slideInFromBottom(this);

        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        this.setContentView(R.layout.activity_messages_root);
    }

    /*
     * CONTEXTUAL MENU OPTIONS
     */
    @Override
    public ContextualOptions getRightItems() {
        ContextualOptions options = new ContextualOptions();

        ContextualOption option;

        // Close message option (always available).
        option = options.addOption(ACTION_CLOSE);
        option.setLabel(this.getString(R.string.close));
        // Integer.MAX_VALUE is the largest possible order value, so no other option can be given a
        // later order than Close.
        option.setOrder(Integer.MAX_VALUE);
        option.setIconResId(R.drawable.icon_icn_t_iconlib_g14);

        return options;
    }

    @Override
    public void onItemSelected(ContextualOption option) {
        // Only ACTION_CLOSE is handled here. Other categories are left to the superclass.
        int actionCode = option.getCategory();

        switch (actionCode) {
            case ACTION_CLOSE:
                this.finish();
                break;

            default:
                super.onItemSelected(option);
                break;
        }
    }

    @Override
    protected ActionBarComponent createActionBarView(final Context context) {
        return new ActionBarComponent(context, R.layout.actionbar_operation);
    }

    @Override
    protected int getBackIconRes() {
        return R.drawable.nav01_icn1_w;
    }

    @Override
    protected int getContainerId() {
        // Id of the container inside activity_messages_root, the layout set in onCreate.
        return R.id.rootLayout;
    }

    @Override
    public boolean hasRightItems() {
        return true;
    }
}
