package com.rensatec.netcashar.modules.messages.process;

import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.modules.messages.operation.AlertsCountOperation;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

/**
 * This process retrieves the number of messages and alerts for the current user.
 *
 */
public class MessagesAndAlertsProcess extends BaseNetCashProcess {

	//=======================
	// P R I V A T E  M E T H O D S
	//=======================

	/**
	 * Accessor for Listener
	 * @return Listener if available
	 */
	private MessagesAndAlertsListener getListener () {
		// Listener
		ProcessListener listener = this.listener;
		// Check
		return (listener != null && (listener instanceof MessagesAndAlertsListener) ? (MessagesAndAlertsListener) listener : null);
	}

	/**
	 * Start messages and alerts retrieval process 
	 */
    public void startRetrieval() {
		// Start
		startWork("RetrieveNotifications", null);
		// Dispatch alerts count retrieval
		invokeOperation(new AlertsCountOperation(getToolBox(), getCompanyCode()));
    }

	/**
	 * A post notification has been issued by a background operation.
	 * @param notificationId Notification id.
	 * @param data Optional data.
	 */
	@Override
	protected void onNotificationPosted(String notificationId, Object data) {
		// Check
		if ("RetrieveMessagesAndAlertsNotificationsOperation".equals(notificationId)) {
			// Data
			JsonResponseBase response = JsonParserResponse.findHandler(data);
			// Check instance
			if (response instanceof AlertsCountOperation) {
				// Update pointer
				AlertsCountOperation correct = (AlertsCountOperation) response;
				// Reset the current operation
				resetCurrentOperation(correct);
				// Process
				if (processResponse(correct, null, "RetrieveNotifications", false)) {
					// Read the retrieved counters
					correct.getPendingMessages();
					correct.getPendingAlerts();
					correct.getTotalMessages();
					correct.getTotalAlerts();
					// Notify completion
					notifyWorkCompleted("RetrieveNotifications", correct);
				}
			}
		}
	}

	/**
	 * Overridden method.
	 * Resume work performed by a background operation.
	 */
	@Override
	public void resume() {
		// Return
		super.resume();
	}

	/**
	 * Overridden method.
	 * Stop and clean up current work.
	 */
	@Override
	public void stop() {
		// Clean
		releaseResources();
		// Return
		super.stop();
	}

	/**
	 * Release allocated resources and references.
	 */
	private void releaseResources() {
		// DO NOTHING
	}

    //============================
    // C A L L B A C K  C O N F I G
    //============================
    
	/**
     * The work performed by this process has been completed. The notification is used to update
     * the pertinent controls.
     * @param notificationId Notification completed.
     * @param data Business oobject
     */
    @Override
    protected void workCompleted(String notificationId, Object data) {
    	// Check
    	Tools.logWarning("MessagesAndAlertsProcess", "workCompleted " + notificationId);
    	// Returns null unless the listener is a MessagesAndAlertsListener. In that case the
    	// completion is only logged.
    	MessagesAndAlertsListener listener = getListener();
    	// Once a listener is attached, notificationId must be non-null, because equals is called
    	// on it.
    	if (listener != null && notificationId.equals("RetrieveNotifications")) {
    		// The callback carries no counters. The data argument is not passed on.
    		listener.onNotificationsRetrieved();
		}
    }

	@Override
	public int getProcessResource() {
		// Zero means no resource or title. Android never gives a valid resource id the value 0.
		return 0;
	}

	@Override
	public int getProcessTitle() {
		return 0;
	}
}
