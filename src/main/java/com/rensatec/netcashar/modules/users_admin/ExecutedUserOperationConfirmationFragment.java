/*
 * Shows the outcome of a validated or rejected pending operation: the process summary, the result
 * text, the current date and the selected user. The validate flag is read from the arguments in
 * onCreate, and the fragment stays attached to the users-admin process between onResume and
 * onPause. onViewCreated binds the rows and marks the host activity's result as OK, and process
 * errors are shown as warnings.
 */
package com.rensatec.netcashar.modules.users_admin;

import app.inject.BindView;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.commons.ui.components.items.ThreeLineItem;
import com.rensatec.netcashar.commons.ui.components.items.UserItem;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.User;
import com.rensatec.netcashar.modules.users_admin.credentials.UsersAdminProcess;

import java.util.Date;

public class ExecutedUserOperationConfirmationFragment extends ProcessFragment {

    @BindView(R.id.pnl07Item)
    private View pnl07Item;

    @BindView(R.id.lst24Item)
    private View lst24Item;

    /**
     * Defaults to true when the arguments or the key are missing.
     */
    private boolean validationOperation;

    /**
     * Returns null when the toolbox is absent; that null is passed straight to UserItem.
     */
    private ImageCache getImageCache() {
        ImageCache imageCache = null;
        AppComponents toolbox = getToolbox();
        if (toolbox != null) {
            imageCache = toolbox.getImageCache();
        }
        return imageCache;
    }

    private UsersAdminProcess getUsersAdminProcess() {
        return createProcess(UsersAdminProcess.class, "UsersAdminProcess");
    }

    public static ExecutedUserOperationConfirmationFragment newInstance(boolean validate) {
        ExecutedUserOperationConfirmationFragment fragment = new ExecutedUserOperationConfirmationFragment();

        Bundle args = new Bundle();
        // This key string must match the one read in onCreate.
        args.putBoolean("ExecutedUserOperationConfirmationFragment.OPERATION_TYPE_KEY", validate);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.operation_result_title);
    }

    @Override
    public boolean hasLeftItems() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            validationOperation = args.getBoolean("ExecutedUserOperationConfirmationFragment.OPERATION_TYPE_KEY", true);
        }
    }

    @Override
    public void onPause() {
        // Detaches before super so that no process callbacks reach a paused fragment; this mirrors
        // the attach in onResume.
        BaseProcess process = getUsersAdminProcess();
        if (process != null) {
            process.detachFromListener(this);
        }
        super.onPause();
    }

    @Override
    public void processError(BaseProcess process, int type, String message) {
        hideLoading();
        showWarningMessage(null, message);
    }

    @Override
    public void initializeFragment() {
        hideLoading();
    }

    @Override
    public void workCancelled(BaseProcess process) {
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseProcess process = getUsersAdminProcess();
        if (process != null) {
            process.attachToListener(this);
        }
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return "ExecutedUserOperationConfirmationFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_executed_user_operation_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UsersAdminProcess process = getUsersAdminProcess();
        if (process != null) {
            User user = process.getSelectedUser();
            String operationText = getString(validationOperation ?
                    R.string.result_validation_operation_text :
                    R.string.result_rejection_operation_text);
            String summary = process.getSummary();
            Integer summaryResource = process.getSummaryResource();

            if (user != null) {
                ThreeLineItem.bindThreeLines(pnl07Item, summaryResource, summary,
                        operationText, Tools.formatDate(new Date()));
                UserItem.bindUserWithProgress(lst24Item, user, getImageCache(), false);
            }
        }

        // RESULT_OK is set even when no process or user was found.
        Activity hostActivity = getHostActivity();
        if (hostActivity != null) {
            hostActivity.setResult(Activity.RESULT_OK);
        }
    }
}
