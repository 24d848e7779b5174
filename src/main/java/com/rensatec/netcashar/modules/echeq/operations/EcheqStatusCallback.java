/*
 * Receives the status string an eCheq action operation reads from its response.
 */
package com.rensatec.netcashar.modules.echeq.operations;

public interface EcheqStatusCallback {

	public void onOperationStatus(String result);
	
}
