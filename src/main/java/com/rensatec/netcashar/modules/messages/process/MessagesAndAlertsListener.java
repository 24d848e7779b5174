package com.rensatec.netcashar.modules.messages.process;

import com.rensatec.netcashar.io.process.ProcessListener;

/**
 * Interface for observers of MessagesAndAlertsProcess.
 *
 */
public interface MessagesAndAlertsListener extends ProcessListener {

	/**
	 * Called when the messages and alerts counters have been retrieved.
	 */
	public void onNotificationsRetrieved();
	
}
