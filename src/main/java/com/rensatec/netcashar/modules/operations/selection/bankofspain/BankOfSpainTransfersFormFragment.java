/*
 * Form screen for national transfers. On creation it binds to a BankOfSpainTransfersProcess
 * through the base fragment's init, and on every resume it attaches itself as that process's
 * listener so that results reach this screen. prepareView locks the destination picker to the
 * NATIONAL transfer kind, and validateForm checks the fields against the same kind, so the two
 * must change together.
 */
package com.rensatec.netcashar.modules.operations.selection.bankofspain;

import android.content.res.Resources;
import android.os.Bundle;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.selection.bankofspain.process.BankOfSpainTransfersListener;
import com.rensatec.netcashar.modules.operations.selection.bankofspain.process.BankOfSpainTransfersProcess;

/**
 * Fragmento con el formulario de transferencias nacionales
 *
 */
public class BankOfSpainTransfersFormFragment extends TransfersBaseFragment implements BankOfSpainTransfersListener {


    /**
     * Casts the base operation to the process class registered in onCreate, so the class passed to
     * init there must match this cast.
     */
    private BankOfSpainTransfersProcess getProcess() {
        return (BankOfSpainTransfersProcess)getOperation();
    }

    @Override
    public void prepareView() {
        super.prepareView();

        destinationComponent.setTransferType(NetcashRecipientOperation.TransferKind.NATIONAL);
    }

    @Override
    public String getTitle(Resources r) {
        return getString(R.string.transfer_cvu_menu_title);
    }

    @Override
    protected boolean validateForm() {
        return validateFields(NetcashRecipientOperation.TransferKind.NATIONAL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The process class and its name string are registered here, before any view work.
        super.init(savedInstanceState, BankOfSpainTransfersProcess.class, "BankOfSpainTransfersProcess");

    }

    @Override
    public void refreshOperationView() {

    }

    @Override
    public void clearChequeState() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The concept hint is set again on every resume, so the concept field is always presented
        // as optional.
        amountComponent.setConceptHint(getString(R.string.optional_concept_hint));

        BankOfSpainTransfersProcess process = getProcess();
        // getProcess can return null, and then attaching is skipped instead of failing.
        if (process != null)
        {
            process.attachListener(this);
        }

        refreshOperationView();
    }

    @Override
    public String getFragmentTag() {

        return "BankOfSpainTransfersFormFragment";
    }
}
