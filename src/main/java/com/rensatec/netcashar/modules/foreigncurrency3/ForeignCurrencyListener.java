package com.rensatec.netcashar.modules.foreigncurrency3;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.ExchangeRate;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener interface for receiving updates from ForeignCurrencyProcess.
 */
public interface ForeignCurrencyListener extends ProcessListener {

  /**
   * Notify the listener that the exchange rates information has been retrieved.
   *
   * @param openingTime first value returned by the exchange rates request
   * @param closingTime second value returned by the exchange rates request
   * @param showMessage flag returned by the exchange rates request
   * @param messageType third value returned by the exchange rates request
   * @param exchangeRates list of exchange rates retrieved
   */
  public void onRatesRetrieved(
      String openingTime, String closingTime, Boolean showMessage, String messageType, ArrayList<ExchangeRate> exchangeRates);
  /**
   * Notify the listener that the save transaction request has completed.
   */
  public void onTransactionSaved();
  
	
  /**
   * Callback to notify when companies have been retrieved.
   *  
   * @param companies the list of companies retrieved
   */
	public void onCompaniesRetrieved(List<EmpresaAccountInput> companies);
  
  /**
   * Callback to notify when the transaction summary is retrieved.
   */
	public void onSummaryRetrieved();
    
  /**
   * Callback to notify when the user accounts are retrieved.
   */
    public void onAccountsRetrieved();
}
