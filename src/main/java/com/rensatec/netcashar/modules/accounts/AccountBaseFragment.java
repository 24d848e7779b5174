package com.rensatec.netcashar.modules.accounts;

import com.rensatec.netcashar.commons.ui.base.MenuItemType;
import com.rensatec.netcashar.commons.ui.base.ProcessFragment;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.modules.accountdetail.AccountDetailProcess;
import com.rensatec.netcashar.modules.accountdetail.GlobalPositionProcess;
import com.rensatec.netcashar.modules.login.process.LoginProcess;

import java.util.ArrayList;

/**
 * Base fragment for the account module.
 */
public abstract class AccountBaseFragment extends ProcessFragment implements ProcessListener {

    /**
     * Check if the user has access to operate over the accounts.
     */
    protected boolean hasLoginProcess() {
        // Returns false when the login process cannot be created.
        LoginProcess login = createProcess(LoginProcess.class, "LoginProcess");

        return login != null ? login.canAccessService8915() : false;
    }

    /**
     * Check if the user has service access and at least one account.
     *
     * @return true if yes, false otherwise.
     */
    protected boolean hasAccounts() {
        // True needs service access and a non-empty account list. A null list counts as having no
        // accounts.
        LoginProcess login = createProcess(LoginProcess.class, "LoginProcess");
        boolean hasService = login != null ? login.canAccessService8806() : false;
        if (hasService) {
            hasService = false;

            GlobalPositionProcess globalPosition = getGlobalPositionProcess();
            if (globalPosition != null) {
                ArrayList<BankAccount> bankList = globalPosition.getAccounts();
                hasService = bankList != null && bankList.size() > 0;
            }

        }

        return hasService;
    }

    /**
     * Get the account detail process instance.
     *
     * @return Account detail process.
     */
    protected AccountDetailProcess getDetailProcess() {
        BaseProcess process = getGlobalPositionProcess();
        // The detail process is the "AccountDetailProcess" child of the global position process.
        // The result is null when the global position process is missing. A child of another type
        // causes a ClassCastException.
        return process != null ? (AccountDetailProcess) process.getChildProcess("AccountDetailProcess") : null;
    }


    /**
     * Get global position process.
     *
     * @return Global position process.
     */
    protected GlobalPositionProcess getGlobalPositionProcess() {
        return createProcess(GlobalPositionProcess.class, "GlobalPositionProcess");
    }

    @Override
    public void doSessionExpiration() {
        // Session expiry reported by a process is handled by the fragment's own expiry handling.
        onSessionExpired();
    }

    @Override
    public MenuItemType getSectionType() {
        return MenuItemType.GLOBAL_POSITION;
    }
}
