/*
 * Callback contract for account retrieval: it receives the fetched bank accounts and any message
 * text the process wants shown.
 */
package com.rensatec.netcashar.modules.operations.transfers;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccount;

import java.util.ArrayList;

public interface AccountsProcessListener extends ProcessListener {

    void onAccountsRetrieved(ArrayList<BankAccount> accounts);

    void showMessage(String message);
    
}
