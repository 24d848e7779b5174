package com.rensatec.netcashar.io.process;

/**
 * Interface containing all detectable events of an listener process.
 */
public interface ProcessListener {

	/**
	 * Method triggered when the server signals that the session has expired.
	 * This method can be triggered by any of the processes opened at specific time, so it
	 * should strictly only handle all of the unSubscriptions and behaviors expected to happen on an
	 * session expiration. Navigation or further action in the UI should be fired or handled only
	 * by the process listener.
	 */
	public void doSessionExpiration();
	
	/**
	 * Method triggered when a work launched by a certain process has encountered an error.
	 * This method can be triggered by any of the processes opened at specific time, so it
	 * should strictly only handle all of the unSubscriptions and behaviors expected to happen on an
	 * process error. Navigation or further action in the UI should be fired or handled only
	 * by the process listener
	 * @param process Process whose work failed.
	 * @param errorCode Error code.
	 * @param message Error message.
	 */
	public void processError(BaseProcess process, int errorCode, String message);
	/**
	 * Notification that is fired when a process cancelled its work.
	 * @param process Process that cancelled its work.
	 */
	public void workCancelled(BaseProcess process);
}
