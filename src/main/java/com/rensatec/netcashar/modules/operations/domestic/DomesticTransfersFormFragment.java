/*
 * Provides the domestic transfer form on top of the shared transfers fragment, bound to a
 * DomesticTransfersProcess registered by init under the same key the process uses as its name.
 * onCreate registers the process and prepareView restricts the destination picker to domestic
 * recipients. onResume sets the optional concept hint, attaches the form as the process listener
 * and hides the loading indicator. validateForm checks the shared fields against the domestic
 * rules.
 */
package com.rensatec.netcashar.modules.operations.domestic;

import android.content.res.Resources;
import android.os.Bundle;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.domestic.process.DomesticTransfersFormListener;
import com.rensatec.netcashar.modules.operations.domestic.process.DomesticTransfersProcess;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

public class DomesticTransfersFormFragment extends TransfersBaseFragment implements DomesticTransfersFormListener {

    @Override
    public void clearChequeState() {
    }

    @Override
    public void refreshOperationView() {
    }

    /**
     * Casts whatever operation the base fragment holds, so the result can be null and callers
     * check it before use.
     */
    private DomesticTransfersProcess getPresenter() {
        return (DomesticTransfersProcess) getOperation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, DomesticTransfersProcess.class, "DomesticTransfersProcess");
    }
    @Override
    public void prepareView() {
        super.prepareView();
        destinationComponent.setTransferType(NetcashRecipientOperation.TransferKind.DOMESTIC);
    }

    @Override
    public void onResume() {
        super.onResume();
        String optionalHint = getString(R.string.optional_concept_hint);
        amountComponent.setConceptHint(optionalHint);

        // getOperation() may yield null. The form is attached as listener only when a process
        // exists, but loading is hidden either way.
        DomesticTransfersProcess process = getPresenter();
        if (process != null)
            process.attachFormListener(this);
        hideLoading();
    }

    @Override
    public String getFragmentTag() {
        return "DomesticTransfersFormFragment";
    }
    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.domestic_transfers_label);
    }
    /**
     * Uses the same transfer kind as prepareView, so form checks and destination filtering follow
     * the same domestic rules.
     */
    @Override
    protected boolean validateForm() {
        return validateFields(NetcashRecipientOperation.TransferKind.DOMESTIC);
    }
}
