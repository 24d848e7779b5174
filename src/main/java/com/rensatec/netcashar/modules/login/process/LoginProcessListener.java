/*
 * Callbacks LoginProcess calls from workCompleted when login, logout, password change or ticket
 * steps finish.
 */
package com.rensatec.netcashar.modules.login.process;

import com.rensatec.netcashar.io.process.ProcessListener;

public interface LoginProcessListener extends ProcessListener {

	void onLoginCompleted();
	
	void onLogoutCompleted();
	
	void onPasswordChanged();

	void onTicketRequired();
}
