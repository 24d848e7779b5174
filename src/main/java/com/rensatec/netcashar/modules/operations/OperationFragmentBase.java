package com.rensatec.netcashar.modules.operations;

import com.rensatec.netcashar.commons.ui.base.BaseFragment;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;

/**
 * Base class for specific operation fragments.
 */

public abstract class OperationFragmentBase extends BaseFragment implements OperationActivity.ExitConfirmationListener {

    /**
     * Ask the host activity, if any, to end the session.
     */
    public void finishOperation() {
        // This ends the whole session, not just the operation. Without a host activity nothing
        // happens.
        BaseFragmentActivity baseFragmentActivity = getHostActivity();
        if (baseFragmentActivity != null) {
            baseFragmentActivity.endSessionDueToExpiration();
        }
    }

    /**
     * No extra exit work by default; the activity still finishes.
     */
    @Override
    public void onConfirm() {

    }
}
