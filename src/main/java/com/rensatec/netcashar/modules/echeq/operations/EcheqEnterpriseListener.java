/*
 * Callback for company loading, receiving the operation's own list rather than a copy.
 */
package com.rensatec.netcashar.modules.echeq.operations;

import com.rensatec.netcashar.model.EmpresaAccountInput;

import java.util.ArrayList;

public interface EcheqEnterpriseListener {
	

	public void onLoadFinished();
	public void onCompaniesLoaded(ArrayList<EmpresaAccountInput> information);

}
