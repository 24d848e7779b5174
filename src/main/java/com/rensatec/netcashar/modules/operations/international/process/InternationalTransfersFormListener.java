/*
 * Lets InternationalTransfersProcess tell its form when the currency list is ready, on top of the
 * general operation result callbacks.
 */
package com.rensatec.netcashar.modules.operations.international.process;

import com.rensatec.netcashar.model.Currency;
import com.rensatec.netcashar.modules.operations.listeners.OperationResultListener;

import java.util.ArrayList;

public interface InternationalTransfersFormListener extends OperationResultListener  {
    /**
     * Currencies have been loaded.
     */
    void onCurrenciesLoaded(ArrayList<Currency> currencies);
}
