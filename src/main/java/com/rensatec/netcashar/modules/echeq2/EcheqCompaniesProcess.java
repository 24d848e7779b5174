/*
 * Fetches a company list and bank accounts through EcheqEnterpriseOperation and keeps the latest
 * result for the getters. Both loadCompanies and loadAccounts invoke the operation, and each
 * response reaches onNotificationPosted, which replaces both stored lists with what the operation
 * returned. It then either hands completion to the one-shot callback set by setCallbackAndLoad or
 * posts the RetrieveEcheqCompanies work notice.
 */
package com.rensatec.netcashar.modules.echeq2;

import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.modules.echeq.operations.EcheqEnterpriseListener;
import com.rensatec.netcashar.modules.echeq.operations.EcheqEnterpriseOperation;
import com.rensatec.netcashar.modules.operations.transfers.AccountsProcessListener;

import app.response.JsonParserResponse;

import java.util.ArrayList;

/**
 * Process para traer las cuentas de una empresa.
 */
public class EcheqCompaniesProcess extends BaseNetCashProcess implements AccountsProcessListener {

    /**
     * Both lists are null until the first response arrives, and each later response replaces them
     * rather than merging into them.
     */
    private ArrayList<EmpresaAccountInput> companies;
    private ArrayList<BankAccount> bankAccounts;
    /**
     * One-shot listener that is non-null only while a setCallbackAndLoad load is pending.
     */
    private EcheqEnterpriseListener callback;

    @Override
    public void doSessionExpiration() {
    }

    @Override
    public int getProcessResource() {
        return 0;
    }

    @Override
    public int getProcessTitle() {
        return 0;
    }

    @Override
    protected void onNotificationPosted(String i_Action, Object i_VO) {
        // The response object is resolved to the operation that issued it, and the cast expects
        // only EcheqEnterpriseOperation responses to reach this process.
        EcheqEnterpriseOperation operation = (EcheqEnterpriseOperation) JsonParserResponse.findHandler(i_VO);
        resetCurrentOperation(operation);
        companies = operation.getCompanies();
        bankAccounts = operation.getAccounts();
        // A registered callback receives the result of its own load only; the
        // RetrieveEcheqCompanies work notice is not posted then.
        if (callback != null) {
            EcheqEnterpriseListener loaded = callback;
            // The field is cleared before the call, so a listener that starts another
            // setCallbackAndLoad from onLoadFinished keeps its new callback.
            callback = null;
            loaded.onLoadFinished();
        } else {
            notifyWorkCompleted("RetrieveEcheqCompanies", null);
        }
    }

    @Override
    public void processError(BaseProcess i_Process, int i_ErrorType, String i_ErrorMssg) {
    }

    @Override
    public void workCancelled(BaseProcess i_Process) {
    }

    @Override
    protected void workCompleted(String i_Work, Object i_Data) {
    }

    @Override
    public void onAccountsRetrieved(ArrayList<BankAccount> theBankAccounts) {
    }

    /**
     * Returns the stored list itself, not a copy, or null before any response has arrived.
     */
    public ArrayList<BankAccount> getBankAccounts() {
        return bankAccounts;
    }

    public ArrayList<EmpresaAccountInput> getCompanies() {
        return companies;
    }

    @Override
    public void showMessage(String i_Mssg) {
    }

    /**
     * Llama a la operación de empresas pidiendo las cuentas del CUIT indicado.
     */
    public void loadAccounts(String cuit) {
        // Passing "cuentas" with the CUIT selects the accounts request, and its response still
        // lands in onNotificationPosted.
        invokeOperation(new EcheqEnterpriseOperation(getToolBox(), "cuentas", cuit));
    }

    public void loadCompanies() {
        invokeOperation(new EcheqEnterpriseOperation(getToolBox()));
    }

    /**
     * The callback receives this load's result only.
     */
    public void setCallbackAndLoad(EcheqEnterpriseListener callback) {
        this.callback = callback;
        loadCompanies();
    }
}
