/*
 * Shared base for the signatures-and-files screens, giving each subclass the same menu section and
 * a typed accessor to the shared process.
 */
package com.rensatec.netcashar.modules.signatures_and_files;

import android.view.View;

import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesListener;
import com.rensatec.netcashar.modules.signatures_and_files.process.SignaturesAndFilesProcess;

public abstract class SignaturesAndFilesBaseFragment extends ProcessFragment implements SignaturesAndFilesListener, View.OnClickListener {

    protected SignaturesAndFilesProcess getSignaturesProcess() {
        // Obtained through createProcess and then cast; a result of another class yields null, so
        // callers must check.
        BaseProcess process = super.createProcess(SignaturesAndFilesProcess.class, "SignaturesAndFilesProcess");
        return process instanceof SignaturesAndFilesProcess ? (SignaturesAndFilesProcess) process : null;
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.SIGNATURES_AND_FILES;
    }
}
