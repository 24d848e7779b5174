package com.rensatec.netcashar.modules.users_admin.credentials;

import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.Service;
import com.rensatec.netcashar.model.User;

import java.util.ArrayList;

/**
 * Listener for user administration events.
 */
public interface UserAdminListener extends ProcessListener {	
	/**
	 * Callback invoked when the list of users has been loaded or refreshed.
	 * @param users Loaded list.
	 */
	public void onUsersLoaded(ArrayList<User> users);
	
	/**
	 * Callback invoked when the list of available services has been loaded or 
	 * refreshed.
	 * @param services Loaded list.
	 */
	public void onServicesLoaded(ArrayList<Service> services);
	
	/**
	 * Callback invoked when a service has been selected.
	 * @param service Service selected.
	 */
	public void onServiceSelected(Service service);
	
	/**
	 * Callback invoked with a message.
	 * @param message Message text.
	 */
	public void onMessage(String message);
	
	/**
	 * Callback invoked when the user has confirmed the operation
	 * @param isConfirmed <code>true</code> if the operation is confirmed
	 */
	public void onConfirmed(boolean isConfirmed);
	
	/**
	 * Callback invoked when a new process has been started.
	 */
	public void onProcessStarted();
	
	/**
	 * Invoked if the user cancels the process
	 */
	public void onCancelled();
	
	/**
	 * Takes no arguments, so it does not say which request came back empty.
	 */
	public void onNoResults();
}
