package com.rensatec.netcashar.modules.accountdetail;

import com.rensatec.netcashar.io.process.ProcessListener;

/**
 * Only a listener of this type receives the job-chain callbacks from GlobalPositionProcess.
 */
public interface GlobalPositionListener extends ProcessListener {

	/**
	 * this method is called after the required information (accounts,
	 * services and currencies) has been retrieved
	 */
	void onGlobalPositionReady();
}
