package com.rensatec.netcashar.commons.ui.base;

import android.os.Bundle;
import android.view.View;

import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.operations.OperationFragmentBase;

/**
 * Always asks for exit confirmation and resolves processes through its host activity.
 */
public abstract class OperationFragment extends OperationFragmentBase implements StepOperationActivity.ExitConfirmation {



    protected BaseProcess createProcess(
            Class<? extends BaseProcess> executorClass, String oid) {

        BaseFragmentActivity activity = getHostActivity();
        // Null when there is no host activity.
        return activity != null ? activity.getOrCreateProcess(executorClass,
                oid) : null;
    }


    @Override
    public void onViewCreated(View view, Bundle state) {

        super.onViewCreated(view, state);

    }

    @Override
    public boolean shouldConfirm() {

        return true;
    }


}
