/*
 * Hosts the file-signing screens in a secure window and picks the first fragment from the
 * signatures-and-files process state and an optional order id in the launch extras. A single close
 * option and the back key both mark the process cancelled and finish with a slide animation.
 * Incoming SMS messages are passed to the top fragment when it can handle them.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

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
import com.rensatec.netcashar.io.receivers.SMSHandler;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;
import com.rensatec.netcashar.util.Tools;

public class SignFilesActivity extends BaseNavigableActivity implements SMSHandler {

    /**
     * Orders handed on for deletion (status 10014) open SignFilesFragment; otherwise
     * SignFilesFragment2 is shown. Returns null if no process can be obtained.
     */
    @Override
    public BaseFragment getRootFragment() {
        String orderId = null;
        // When the extras are absent, no order id is read and SignFilesFragment2 opens without
        // one.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            orderId = arguments.getString("sign_order_id_param_key", null);
        }
        SignaturesAndFilesProcess sfProcess =
                getOrCreateProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
        if (sfProcess != null) {
            if (sfProcess.isShowingSearchResults()) {
                return SignFilesFragment.newInstance();
            } else {
                // open the given order directly when an id was passed in the extras
                return (!TextUtils.isEmpty(orderId)) ? SignFilesFragment2.newInstance(orderId)
                        : SignFilesFragment2.newInstance();
            }
        } else {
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
    protected int getBackIconRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The slide transition is set before super.onCreate, ahead of any content being attached.
        Tools.slideInFromBottom(this);
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays
        // while signing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_sign_files);
    }

    @Override
    public void finish() {
        // The transition is applied after super.finish so that it governs this activity's exit.
        super.finish();
        Tools.slideInFromTop(this);
    }

    @Override
    public boolean hasRightItems() {
        return true;
    }

    @Override
    public ContextualOptions getRightItems() {
        ContextualOptions opts = new ContextualOptions();
        // 7854 must match the case in onItemSelected.
        ContextualOption opt = opts.addOption(7854);
        opt.setLabel(getString(R.string.close));
        // Integer.MAX_VALUE gives close the highest order value of any option.
        opt.setOrder(Integer.MAX_VALUE);
        opt.setIconResId(R.drawable.icon_icn_t_iconlib_g14);
        return opts;
    }

    @Override
    public void onItemSelected(ContextualOption opt) {
        switch (opt.getCategory()) {
            case 7854:
                cancelSigning();
                break;
            default:
                super.onItemSelected(opt);
                break;
        }
    }

    /**
     * Marks the process cancelled (idle list, 10011) before closing. The activity closes even when
     * no process exists.
     */
    private void cancelSigning() {
        SignaturesAndFilesProcess sfProcess =
                (SignaturesAndFilesProcess) findProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
        if (sfProcess != null) {
            sfProcess.setCancelledStatus();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling and closes the whole activity, just as the close option
        // does.
        cancelSigning();
    }

    @Override
    public void smsReceived(String msisdn, String message) {
        // Messages are dropped when the top fragment does not implement SMSHandler.
        BaseFragment topFragment = getTopContentFragment();
        if (topFragment instanceof SMSHandler) {
            ((SMSHandler) topFragment).smsReceived(msisdn, message);
        }
    }
}
