/*
 * Declares the callbacks, on top of ProcessListener, through which operation flows report back.
 * They cover deposit results at several stages, loaded personal and company accounts, created
 * transfers, a chosen service, loaded recipients, each state of a discount request, error and
 * status messages, and the finish, back and retry navigation events. Every member is an abstract
 * interface method with no default body, so an implementer must supply all of them even when only
 * a few events matter to it. The four DepositResult callbacks share one payload type, so the
 * method called, not the argument, tells which stage was reached.
 */
package com.rensatec.netcashar.modules.operations.listeners;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.CreateDepositoDigitalTransferOperationResult;
import com.rensatec.netcashar.model.CreateTransferOperationResult;
import com.rensatec.netcashar.model.DescuentosOperationResult;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.TransferRecipient;
import com.rensatec.netcashar.modules.deposit.digital.operations.DepositResult;

import java.util.List;

public interface OperationResultListener extends ProcessListener {
    public void onOperationResult(DepositResult result);
    public void onOperationCompleted(DepositResult result);
    public void onTokenRequested(DepositResult result);
    public void onDetailLoaded(DepositResult result);
    public void onAccountsLoaded(List<BankAccount> accounts);
    /**
     * Company accounts arrive in the same call as a boolean flag and a discount result, so a
     * listener gets the discount data together with the accounts.
     */
    public void onCompanyAccountsLoaded(List<EmpresaAccountInput> accounts, boolean data, DescuentosOperationResult descuentosResult);
    public void onTransferCreated(CreateTransferOperationResult transferResult);
    public void onDepositTransferCreated(CreateDepositoDigitalTransferOperationResult transferResult);
    public void onServiceSelected(Service service);
    public void onRecipientsLoaded(List<TransferRecipient> recipients);
    public void onFinished();
    public void onBackRequested();
    public void onDiscountsReceived(DescuentosOperationResult discountResult);
    public void onDiscountsSaved(DescuentosOperationResult discountResult);
    public void onDiscountsUpdated(DescuentosOperationResult discountResult);
    public void onDiscountsConfirmed(DescuentosOperationResult discountResult);
    public void onDiscountsCancelled(DescuentosOperationResult discountResult);
    public void onDiscountsRejected(DescuentosOperationResult discountResult);
    public void onDiscountsValidated(DescuentosOperationResult discountResult);
    public void onErrorShown(boolean show, String reason);
    public void onStatusMessage(boolean confirmed, String message);
    public void onRetry();
}
