/*
 * Provides the international transfer form, bound to an InternationalTransfersProcess and
 * restricted to INTERNATIONAL destinations, with a currency choice the other forms lack. Picking a
 * service shows loading and asks the process for currencies. The process answers through
 * onCurrenciesLoaded, which fills the amount component and hides loading. Picking a payer account
 * reselects the cached currency list on that account's currency. onResume reattaches the form as
 * listener and restores the list with the prepared transfer's currency selected.
 */
package com.rensatec.netcashar.modules.operations.international;

import android.content.res.Resources;
import android.os.Bundle;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.BankAccount;
import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.modules.operations.selection.TransfersBaseFragment;
import com.rensatec.netcashar.modules.operations.international.process.InternationalTransfersFormListener;
import com.rensatec.netcashar.modules.operations.international.process.InternationalTransfersProcess;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import java.util.ArrayList;

public class InternationalTransfersFormFragment extends TransfersBaseFragment implements InternationalTransfersFormListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, InternationalTransfersProcess.class, "InternationalTransfersProcess");
    }
    /**
     * @see TransfersBaseFragment
     */
    @Override
    public void prepareView() {
        super.prepareView();
        destinationComponent.setTransferType(NetcashRecipientOperation.TransferKind.INTERNATIONAL);
    }
    /**
     * @see TransfersBaseFragment
     */
    @Override
    public void onServiceSelected(Service service) {
        super.onServiceSelected(service);
        // Loading is shown only when there is a process to ask; onCurrenciesLoaded hides it again
        // once the process reports the currencies to this form.
        InternationalTransfersProcess presenter = getPresenter();
        if (presenter != null) {
            showLoading();
            presenter.loadCurrencies();
        }
    }
    /**
     * Validates all the fields
     * @return whether all the fields are valid
     */
    @Override
    protected boolean validateForm() {
        return validateFields(NetcashRecipientOperation.TransferKind.INTERNATIONAL);
    }

    @Override
    public void onCurrenciesLoaded(ArrayList<Currency> currencies) {
        hideLoading();
        amountComponent.setCurrencies(currencies);
    }

    @Override
    public void onAccountSelected() {

        String currencyCode = null;
        ArrayList<Currency> currencies = null;

        // Both a payer account and a process are needed, otherwise the currency selector is left
        // unchanged. The list passed on may still be null if currencies were never loaded.
        BankAccount selectedPayerAccount = sourceComponent.getSelectedAccount();
        InternationalTransfersProcess presenter = getPresenter();
        if (selectedPayerAccount != null && presenter != null) {
            currencyCode = selectedPayerAccount.getCurrency();
            currencies = presenter.getCurrencies();

            amountComponent.setCurrenciesWithSelection(currencies, currencyCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This form uses the plain concept hint rather than the optional one that the domestic and
        // internal forms set.
        String conceptHint = getString(R.string.concept_hint);
        amountComponent.setConceptHint(conceptHint);
        InternationalTransfersProcess presenter = getPresenter();
        if (presenter != null) {
            presenter.attachFormListener(this);
            ArrayList<Currency> currencies = presenter.getCurrencies();
            // The currency list is restored only if it was loaded earlier, for example when
            // returning to the form. The selection comes from the prepared transfer, or is null if
            // no transfer exists yet.
            if (currencies != null) {
                String currencyCode = presenter.getTransfer() != null ? presenter.getTransfer().getCurrency() : null;
                amountComponent.setCurrenciesWithSelection(currencies, currencyCode);
            }
        }
        hideLoading();
    }

    @Override
    public void clearChequeState() {
    }

    @Override
    public void refreshOperationView() {
    }



    @Override
    public void refreshRecipient() {
    }

    @Override
    public String getFragmentTag() {
        return "InternationalTransfersFormFragment";
    }
    /**
     * @return the title of this fragment
     */
    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.international_transfers_label);
    }
    /**
     * @return the instance of presenter
     */
    private InternationalTransfersProcess getPresenter() {
        return (InternationalTransfersProcess) getOperation();
    }

}
