/*
 * Base for the confirming screens: subclasses reach the anticipation process through createProcess
 * under one fixed key and sit in the operations menu section.
 */
package com.rensatec.netcashar.modules.operations.confirming;

import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.modules.operations.confirming.anticipation2.ConfirmingAnticipationProcess;

public abstract class ConfirmingBaseFragment extends ProcessFragment {
    /**
     * Asks createProcess for the process under the fixed key and returns null when the result is
     * not a ConfirmingAnticipationProcess, so every caller must check for null.
     */
    protected ConfirmingAnticipationProcess getConfirmingProcess() {
        String PROCESS_KEY = "ConfirmingProcess";
        BaseProcess process = super.createProcess(ConfirmingAnticipationProcess.class, PROCESS_KEY);
        return (process instanceof ConfirmingAnticipationProcess) ? (ConfirmingAnticipationProcess) process : null;
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.OPERATIONS;
    }

    @Override
    public void initializeFragment() {
        // The session is cleared only while the process is doing work; an idle process keeps its
        // state.
        ConfirmingAnticipationProcess confirmingProcess = getConfirmingProcess();
        if (confirmingProcess != null && confirmingProcess.isDoingWork()) {
            confirmingProcess.clearSession();
        }
    }
}
