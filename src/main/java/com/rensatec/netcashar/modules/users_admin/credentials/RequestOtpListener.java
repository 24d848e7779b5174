package com.rensatec.netcashar.modules.users_admin.credentials;

import com.rensatec.netcashar.io.process.ProcessListener;

/**
 * Listener for RequestOtpProcess, told when an OTP request starts and when it completes.
 */
public interface RequestOtpListener extends ProcessListener {
	/**
	 * Invoked before the requested operation is invoked.
	 */
	public void onOtpRequesting();
	
	/**
	 * Invoked when the OTP request has completed.
	 */
	public void onWorkCompleted();

}
