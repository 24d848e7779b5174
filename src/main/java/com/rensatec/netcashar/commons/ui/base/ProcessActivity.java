package com.rensatec.netcashar.commons.ui.base;

import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;

/**
 * Resolves processes through the hosting activity. The error and cancel callbacks do nothing here.
 */
public abstract class ProcessActivity extends CustomizableDialogFragment implements ProcessListener {

    public ProcessActivity() {
    }

    /**
     * Null when not attached to a BaseFragmentActivity.
     */
    @Override
    protected BaseProcess findProcess(
            Class<? extends BaseProcess> executorClass, String oid) {

        BaseFragmentActivity activity = getBaseActivity();
        return activity != null ? activity.getOrCreateProcess(executorClass,
                oid) : null;
    }

    @Override
    public void doSessionExpiration() {

        endSession();
    }

    @Override
    public void processError(BaseProcess executor, int status, String message) {

    }

    @Override
    public void workCancelled(BaseProcess process) {

    }

}
