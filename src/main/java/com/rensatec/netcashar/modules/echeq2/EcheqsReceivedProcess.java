/*
 * Loads received echeqs for one company and filter type, caches them, and tells an attached
 * EcheqsListener when they are ready. A load sets the status that isLoading tests, opens the
 * retreiveEcheqsReceived work and invokes EcheqListOperation. The response reaches
 * onNotificationPosted, which stores the list and completes that work, and workCompleted then
 * calls onEcheqsReady. When resume finds the list cached and no reload forced, it sets the status
 * that isCached tests instead. setCompanyId and setFilterType must precede resume, because resume
 * passes those fields to the load.
 */
package com.rensatec.netcashar.modules.echeq2;

import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.BaseProcess;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Echeq;
import com.rensatec.netcashar.modules.echeq.operations.EcheqListOperation;
import com.rensatec.netcashar.modules.operations.transfers.AccountsProcessListener;

import app.response.JsonParserResponse;

import java.util.ArrayList;

public class EcheqsReceivedProcess extends BaseNetCashProcess implements AccountsProcessListener {

    private ArrayList<Echeq> echeqs;
    private int filterType;
    private String companyId;
    private boolean forceReload;

    /**
     * Returns null when no listener is attached or when the attached one is not an EcheqsListener.
     */
    private EcheqsListener getListener() {
        if (listener instanceof EcheqsListener) {
            return (EcheqsListener) listener;
        }
        return null;
    }

    public synchronized void attachListener(EcheqsListener i_Listener) {
        super.attachToListener(i_Listener);
    }

    public ArrayList<Echeq> getEcheqs() {
        if (echeqs != null) {
            // ArrayList.clone makes a shallow copy, so callers can reorder or drop entries without
            // touching the cache, but the Echeq objects themselves are shared.
            return (ArrayList<com.rensatec.netcashar.model.Echeq>) echeqs.clone();
        }
        return null;
    }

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

    public boolean isCached() {
        return getStatus() == 10011;
    }

    public boolean isLoading() {
        return getStatus() == 10010;
    }

    @Override
    protected void onNotificationPosted(String i_Action, Object i_VO) {
        EcheqListOperation operation = (EcheqListOperation) JsonParserResponse.findHandler(i_VO);
        echeqs = operation.getEcheqs();
        // The work name must equal the one opened in loadEcheqs, so that this completion matches
        // that work.
        notifyWorkCompleted("retreiveEcheqsReceived", null);
    }

    @Override
    public void processError(BaseProcess i_Process, int i_ErrorType, String i_ErrorMssg) {
    }

    @Override
    public void workCancelled(BaseProcess i_Process) {
    }

    @Override
    protected void workCompleted(String i_Work, Object i_Data) {
        getListener().onEcheqsReady();
    }

    @Override
    public void onAccountsRetrieved(ArrayList<BankAccount> theBankAccounts) {
    }

    @Override
    public void showMessage(String i_Mssg) {
    }

    public void clearCache() {
        // Clearing is skipped while a load runs. After a clear, the next resume with no work
        // running reloads, because the list is null.
        if (!isDoingWork()) {
            echeqs = null;
        }
    }

    public void loadEcheqs(String theEnterpriseId, int tipoFiltro) {
        setStatus(10010);
        startWork("retreiveEcheqsReceived", null);
        invokeOperation(new EcheqListOperation(getToolBox(), theEnterpriseId, tipoFiltro));
    }

    public void setFilterType(int tipoFiltro) {
        filterType = tipoFiltro;
    }

    public void setCompanyId(String theEnterpriseId) {
         companyId = theEnterpriseId;
    }

    /**
     * Verifica si hay una carga de echeques. Si existe, espera para notificar
     * el término de la misma. Caso contrario, arranca una.
     */
    @Override
    public void resume() {
        super.resume();
        if (!isDoingWork()) {
            // forceReload is never reset here, so while it stays true every resume with no work
            // running starts a new load.
            if (echeqs == null || forceReload) {
                loadEcheqs(companyId, filterType);
            } else {
                setStatus(10011);
            }
        }
    }

    public void setForceReload(boolean value) {
        forceReload = value;
    }

}
