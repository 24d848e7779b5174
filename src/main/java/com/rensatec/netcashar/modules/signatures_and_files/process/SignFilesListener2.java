package com.rensatec.netcashar.modules.signatures_and_files.process;

import com.rensatec.netcashar.model.Disclaimer;
import com.rensatec.netcashar.model.ExchangeRateChange;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.SignedComponent;

import java.util.List;

/**
 * Callbacks of SignFilesProcess2. They are called only while this listener is attached, after the
 * status has returned to 10001. showSignResult gets the same list that was applied to the orders.
 */
public interface SignFilesListener2 extends SignFilesListener {
	/**
	 * Resultado de la operacion firma de ficheros.
	 * 
	 * @param result Resultado de la operacion
	 * @param errors Lista de componentes firmados con sus errores
	 */
	public void showSignResult(SignFileOperationResult result, List<SignedComponent> errors);
	
	/**
	 * Cambio del tipo de cambio aplicado a la orden.
	 * 
	 * @param exchangeRateChange
	 *            Información del cambio de divisas
	 */
	public void showExchangeRateChange(ExchangeRateChange exchangeRateChange);
	
	/**
	 * Disclaimers necesarios para mostrar el detalle de aceptación
	 * de la orden.
	 * 
	 * @param disclaimerOrderList
	 *            Lista de disclaimers de las órdenes
	 */
	public void showDisclaimers(List<Disclaimer> disclaimerOrderList);
}
