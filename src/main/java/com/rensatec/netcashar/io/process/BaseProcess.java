package com.rensatec.netcashar.io.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseJsonOperation;
import com.rensatec.netcashar.io.BaseMultiOperation;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.BaseXmlOperation;
import com.rensatec.netcashar.io.Updater;
import com.rensatec.netcashar.modules.login.operations.LogoutOperation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.response.BaseResponse;
import app.crypto.HttpClient.Operation;
import app.xml.JsonResponseBase;
import app.notification.NotificationCenter;

/**
 * Base GTS process.
 * This class implements a set of common operations for ongoing processes like managing online
 * operations, queueing works, managing works and their states, etc.
 * Also it holds a reference to the main Toolbox for easy access to common resources (which saves
 * the caller 2 or 3 levels of indirection)
 * We force all final classes to implement a common set of requirements.
 */
public abstract class BaseProcess implements NotificationCenter.NotificationListener {

	/**
	 * Some common constants
	 */
	public static final int 	NOT_STARTED_STATUS = 10000;
	/**
	 * BASE_PROCESS_STATUS has the same value as NOT_STARTED_STATUS. getPreviousStatus returns it
	 * when there is no earlier entry, and revertToPreviousStatus treats that value as nothing to
	 * revert to.
	 */
	public static final int 	BASE_PROCESS_STATUS = 10000;
	public static final int 	IDLE_STATUS = 10001;
	public static final int 	ERROR_STATUS = 10002;
	public static final int 	FINISHED_STATUS = 10003;

	
	/**
	 * These codes, plus UNSET_ERROR_CODE, are the only statuses processResponse accepts as
	 * success.
	 */
	private static final int SC_OK   	                      = 200;
	private static final int SC_CREATED  	 	              = 201;
	private static final int SC_ACCEPTED  	 	              = 202;
	private static final int SC_NON_AUTHORITATIVE_INFORMATION = 203;
	private static final int SC_NO_CONTENT                    = 204;
	private static final int SC_NOT_MODIFIED                  = 304;
	private static final int SC_INTERNAL_SERVER_ERROR         = 500;

	/**
	 * Error code indicating session expiration
	 */
	public static final int	 SESSION_EXPIRATION_ERROR_CODE	 = 600;

	/**
	 * Error value indicating there was no error
	 */
	public static final int	NO_ERROR_CODE = 200;

	/**
	 * Field ID indicating that no field had an error
	 */
	protected static final  int	 NO_ERROR_FIELD_ID			 = -1;

	
	/**
	 * Private work value indicating the error code hasn't been set
	 */
	private static final int UNSET_ERROR_CODE = 0;

	private static final String TAG = "BaseProcess";
	
	/**
	 * Process Listener
	 */
	protected ProcessListener listener;
	
	/**
	 * Parent GTS Process
	 */	
	protected BaseProcess parentProcess;
	
	/**
	 * Table containing the on-going works and their corresponding objects.
	 */
	protected Hashtable<String, Object> workTable = null;
	
	/**
	 * Last error message.
	 */
	protected String lastErrorMessage = null;
	
	/**
	 * Last error field.
	 */
	protected int lastErrorField = NO_ERROR_FIELD_ID;
	
	/**
	 * Process ID.
	 */
	protected String id;

	/**
	 * Table that will contain the child processes
	 */
	protected Hashtable<String, BaseProcess> childrenProcessTable;
	
	/**
	 * App Toolbox
	 */
	private AppComponents toolbox;
	
	/**
	 * Indexed array that will hold the saved notifications if the listener isn't available
	 */
	private ArrayList<StoredNotification> storedNotifications = new ArrayList<BaseProcess.StoredNotification>();
	
	/**
	 * Indexed array that will hold the worked enqueued when the process is busy
	 */
	private ArrayList<EnqueuedWork> enqueuedWorks; 

	/**
	 * The status stack
	 */
	private ArrayList<Integer> statusesStack;

	/**
	 * Default constructor
	 */
	protected BaseProcess()
	{
		id = "BaseProcess-" + System.currentTimeMillis();
		
		workTable = new Hashtable<String, Object>();
		enqueuedWorks = new ArrayList<BaseProcess.EnqueuedWork>();
		childrenProcessTable = new Hashtable<String, BaseProcess>();
	}

	/**
	 * Method called to do the actual work of adding a child process to this process
	 * @param childProcess A child process
	 */
	protected void addChildProcess(BaseProcess childProcess) {
		// A null child is ignored. A child already stored under the same id is replaced without
		// being stopped.
		if( childProcess != null ) {
			String processId = childProcess.id;
			
			childrenProcessTable.put(processId, childProcess);
			childProcess.parentProcess = this;
		}
	}

	/**
	 * Attaches this process to the specified listener.
	 * @param listener Listener to attach.
	 */
	public synchronized void attachToListener(ProcessListener listener) {
		// The previous listener is detached first, so doOnDetachFromListener runs for it before
		// the new one is set.
		detachFromListener(this.listener);
		this.listener = listener;
		doOnAttachToListener(listener);
	}
	
	/**
	 * Method called to do the work of attaching a listener to the process
	 * @param listener Listener being attached to the process
	 */
	private void doOnAttachToListener(ProcessListener listener) {
		// Notifications stored while no listener was available are replayed here, in the order
		// they were stored.
		forwardStoredNotifications(listener);	
	}

	/**
	 * Cancels the execution and all non finished work of the given work.
	 * @param work Notification that started the work.
	 */
	public void cancel(String work) {
		Updater updater = getUpdater();
		if (null != updater) {
			// The updater is told to abort for this whole process; the work id is not passed to
			// it.
			updater.abort(this, true);
		}
		// The work entry is removed before the cancellation is reported, so isDoingWork no longer
		// counts it.
		finishWork(work);
		notifyWorkCancelled(work);
	}
	
	/**
	 * Method called to get rid of all the children there may be in the process
	 */
	protected void clearChildren() {
		Enumeration<String> keys = childrenProcessTable.keys();
		if( keys != null ) {
			// Hashtable enumerations are not fail-fast, so removing children while walking the
			// keys does not throw. Each removed child is also stopped.
			while( keys.hasMoreElements() ) {
				String key = keys.nextElement();
				removeChildProcess(key);
			}
		}
		
	}
	
	/**
	 * Clears the previous status history by removing the status stack
	 */
	protected void clearStatusHistory() {
		if( statusesStack != null ) {
			statusesStack.clear();
		}
		// With the stack empty, getStatus reports NOT_STARTED_STATUS, so IDLE_STATUS is always
		// pushed as the single entry.
		setStatus(IDLE_STATUS);
	}

	/**
	 * Instantiates a child GTC process
	 * @param processClass Class of the process we are being requested
	 * @param processId Id of the child process
	 * @return Child GTC process
	 */
	protected BaseProcess createChildProcess(Class<? extends BaseProcess> processClass, String processId) {
		// Returns null until start() has supplied a toolbox, or when the toolbox has no process
		// manager.
		if (null != toolbox) {
			ProcessManager processManager = toolbox.getProcessManager();
			
			if (null != processManager) {
				return processManager.createChildProcess(processClass, processId, id);
			}
		}
		return null;
	}

	/**
	 * Detaches the process from the specified listener.
	 * @param listener listener to detach.
	 */
	public synchronized void detachFromListener(ProcessListener listener) {
		// The field is cleared only when the given listener is the attached one. A null or
		// different listener leaves it in place, but the hook still runs.
		if (null != listener && this.listener == listener) {
			this.listener = null;
		}
		doOnDetachFromListener(listener);
	}
	
	/**
	 * Executes necessary actions when the process is detaching from the listener.
	 * @param listener Listener detached from the process.
	 */
	protected void doOnDetachFromListener(ProcessListener listener) {}

	/**
	 * Invokes the specified operation with the configured updater.
	 * @param operation Operation to be invoked.
	 * @return The invoked operation, or null if it could not be invoked.
	 */
	protected Operation doInvokeOperation(BaseJsonOperation operation) {
		Updater updater = getUpdater();

		// Returns null without invoking anything when the operation is null or no updater is
		// available, as before start().
		return operation != null && updater != null ? updater.invokeOperation(operation, this)
				: null;
	}

	/**
	 * Invokes the specified operation with the configured updater.
	 * @param operation Operation to be invoked.
	 * @return The invoked operation, or null if it could not be invoked.
	 */
	protected Operation doInvokeOperation(BaseXmlOperation operation) {
		Updater updater = getUpdater();

		return operation != null && updater != null ? updater.invokeOperation(operation, this)
				: null;
	}

	/**
	 * Invokes the specified operation with the configured updater.
	 * @param operation Operation to be invoked.
	 * @return The invoked operation, or null if it could not be invoked.
	 */
	protected Operation doInvokeOperation(BaseMultiOperation operation) {
		Updater updater = getUpdater();

		return operation != null && updater != null ? updater.invokeOperation(operation, this)
				: null;
	}

	/**
	 * Enqueues a new work.
	 * @param notification Work notification.
	 * @param info Info object.
	 */
	protected void enqueueWork(String notification, Object info) {
		synchronized (enqueuedWorks) {
			enqueuedWorks.add(new EnqueuedWork(notification, info));
		}
	}

	/**
	 * Internal method called to finish a work
	 * @param notification Notification to be removed from the table
	 */
	protected void finishWork(String notification) {
		// Hashtable rejects null keys, hence the guard.
		if (null != notification) {
			synchronized (workTable) {
				workTable.remove(notification);
			}
		}
	}

	/**
	 * Gets the currently set child GTS Process
	 * @param processId ID of the child process to be returned
	 * @return The child process, could be null if nothing matches the passed ID
	 */
	public BaseProcess getChildProcess(String processId) {
		return childrenProcessTable.get(processId);
	}

	/**
	 * Gets the current operation.
	 * @return The current operation or null if none.
	 */
	protected BaseJsonOperation getCurrentOperation() {
		Session session = getSession();
		return session != null ? session.getCurrentOperation() : null;
	}

	/**
	 * Gets the GTS Process ID
	 * @return Process ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the last error field value.
	 * @return Last error field value.
	 */
	public int getLastErrorField() {
		return lastErrorField;
	}

	/**
	 * Gets the last error message.
	 * @return Last error message.
	 */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/**
	 * Gets the next unexecuted enqueued work.
	 * @return Next enqueuedWork or null if there are no more enqueued works.
	 */
	protected EnqueuedWork getNextEnqueuedWork() {
		EnqueuedWork result = null;

		// Works come out in FIFO order: the oldest enqueued work is at index 0.
		if (enqueuedWorks.size() > 0) {
			result = enqueuedWorks.get(0);
			synchronized (enqueuedWorks) {
				enqueuedWorks.remove(0);
			}
		}
		return result;
	}

	/**
	 * Accesses the Process Manager in order to call {@link ProcessManager#getOrCreateProcess(Class, String)}
	 * and starts the returned process with this process' toolbox.
	 * @param processClass Process class
	 * @param id String identifying this particular process
	 * @return Process instance
	 */
	protected BaseProcess getOrCreateProcess(Class<? extends BaseProcess> processClass, String id)
	{
		if( toolbox != null ) {
			ProcessManager processManager = toolbox.getProcessManager();
			if( processManager != null ) {
				BaseProcess process = processManager.getOrCreateProcess(processClass, id);

				// start runs on existing processes too. It re-sets the toolbox and pushes
				// IDLE_STATUS unless the process is already idle, so a stopped process comes back
				// as idle.
				if (process != null) {
					process.start(getToolBox());
				}
				return process;
			}
		}
		
		return null;
	}

	/**
	 * Gets the parent GTS Process
	 * @return The parent GTS Process. Could be null
	 */
	public BaseProcess getParentProcess() {
		return parentProcess;
	}

	/**
	 * Gets the previous status previous to the current
	 * @return Previous status
	 */
	protected int getPreviousStatus()
	{
		return getPreviousStatus(1);
	}

	/**
	 * Accesses the Process Manager in order to call {@link ProcessManager#getProcess(String)}
	 * @param id ID of the Process being requested
	 * @return Process with ID equal to the passed parameter
	 */
	protected BaseProcess getProcess(String id)
	{
		if( toolbox != null ) {
			ProcessManager processManager = toolbox.getProcessManager();
			if( processManager != null ) {
				return processManager.getProcess(id);
			}
		}
		
		return null;
	}

	/**
	 * Gets the process resource.
	 * @return Process resource.
	 */
	public abstract int getProcessResource();

	/**
	 * Gets the process title.
	 * @return Process title.
	 */
	public abstract int getProcessTitle();

	/**
	 * Gets the session information for this application
	 * @return Session instance
	 */
	protected Session getSession()
	{
		AppComponents toolBox = getToolBox();
		if (toolBox != null) {
			return toolBox.getSession();
		}

		return null;
	}

	/**
	 * Gets the current status
	 * @return Current Status
	 */
	protected int getStatus() {
		// The top of the stack is the current status. An empty or never-created stack means
		// NOT_STARTED_STATUS.
		if (statusesStack != null && statusesStack.size() > 0) {			
			return statusesStack.get(statusesStack.size() - 1);
		}
		return NOT_STARTED_STATUS;
	}


	/**
	 * Gets the constant string.
	 * @param value String resource value.
	 * @return Constant string.
	 */
	protected String getString(int value) {
		AppComponents toolBox = getToolBox();
		return toolBox != null ? toolBox.getString(value) : null;
	}

	/**
	 * Gets the formatted String.
	 * @param resourceId Resource ID that holds the String template.
	 * @param args Additional arguments used when formatting the String.
	 * @return Formatted String.
	 */
	protected String getString(int resourceId, Object... args) {
		AppComponents toolBox = getToolBox();
		return toolBox != null ? toolBox.getFormattedString(resourceId, args) : null;
	}

	/**
	 * Gets the toolbox
	 * @return Toolbox
	 */
	protected AppComponents getToolBox()
	{
		return toolbox;
	}

	/**
	 * Gets the updater instance configured in this toolbox.
	 * @return Updater.
	 */
	protected Updater getUpdater() {
		AppComponents toolBox = getToolBox();
		return toolBox != null ? toolBox.getUpdater() : null;
	}

	/**
	 * Invokes the specified operation by setting it as the current operation of the session.
	 * Operations are invoked when the user credentials are ensured to be valid.
	 * If the operation doesn't mantain any session it is invoked immediately.
	 * @param operation Operation to be executed.
	 * @return The created operation
	 */
	protected Operation invokeOperation(BaseJsonOperation operation) {
		Operation result = null;
		Session session = getSession();

		if (operation != null && session != null) {
			// The operation becomes the session's current operation before the login check, so it
			// stays there even when it is not invoked.
			setCurrentOperation(operation);
			// session.isBusy() serves as the logged-in check here. When it is false,
			// onLoginCredentials does nothing and null is returned.
			if (operation.mustBeLoggedIn()) {
				if (session.isBusy()) {
					result = doInvokeOperation(operation);
				} else {
					onLoginCredentials(operation);
				}
			} else {
				result = doInvokeOperation(operation);
			}
		}
		return result;
	}

	/**
	 *
	 * Indicates if there still work to be completed.
	 * @return Boolean indicating if there's still work.
	 */
	public boolean isDoingWork() {
		// Any entry means work in progress. startWork stores a placeholder object, so works
		// started with a null info still count.
		return workTable != null && workTable.size() > 0;
	}

	/**
	 * Flag indicating whether the process has finished what it was doing
	 * @return True if the GTS Process has finished what it was doing and false otherwise
	 */
	public boolean isStopped() {
		return getStatus() == FINISHED_STATUS;
	}

	/**
	 * Received when receiving a notification through the Notification Center
	 * @param name Name of the notification
	 * @param obj Object sent along with the notification
	 */
	@Override
	public final void notificationPosted(String name, Object obj) {
		onNotificationPosted(name, obj);
	}

	/**
	 * Forwards the stored notifications to the listener.
	 * @param listener Listener to forward the notifications.
	 */
	private synchronized void forwardStoredNotifications(ProcessListener listener) {
		if (listener != null && storedNotifications.size() > 0) {
			// A copy is replayed and the field is cleared first. Each notify call may store the
			// notification again if delivery is still impossible, and that must land in the
			// emptied field rather than in the list being walked.
			ArrayList<StoredNotification> storedNotifications = new ArrayList<StoredNotification>();

			storedNotifications.addAll(this.storedNotifications);
			this.storedNotifications.clear();
			int count = storedNotifications.size();
			for (int i = 0; i < count; i++) {
				StoredNotification notification = storedNotifications.get(i);
				if (notification != null) {
					int type = notification.type;
					String work = notification.notification;
					Object info = notification.info;

					// Unknown types are skipped.
					switch (type) {
					case StoredNotification.WORK_COMPLETED:
						notifyWorkCompleted(work, info);
						break;
					case StoredNotification.WORK_CANCELLED:
						notifyWorkCancelled(work);
						break;
					case StoredNotification.WORK_ERROR:
						int errorCode = notification.errorCode;
						String error = null;
						// Error notifications keep their message in info. Anything that is not a
						// String is delivered as a null message.
						if (info instanceof String) {
							error = (String)info;
						}
						notifyWorkError(work, errorCode, error);
						break;
					case StoredNotification.SESSION_EXPIRATION:
						notifySessionExpiration(work);
						break;
					}
				}
			}
		}
	}

	/**
	 * Invokes the specified runnable immediately.
	 * @param runnable Runnable to be invoked.
	 */
	private void invokeRunnableNow(Runnable runnable) {
		if (runnable != null) {
			runnable.run();
		}
	}

	/**
	 * Called when an operation requires a logged in session but the current session is not
	 * logged in. Does nothing.
	 * @param operation Operation that could not be invoked.
	 */
	private void onLoginCredentials(BaseJsonOperation operation) {
	}

	/**
	 * Method intended by childs to override. Receives a notification posted by the Notification 
	 * Center
	 * @param name Notification Name
	 * @param obj Notification object
	 */
	protected void onNotificationPosted(String name, Object obj) {}

	/**
	 * Pauses this process.
	 */
	public void pause() {}

	/**
	 * Process a response from a JSON operation.
	 * @param operation Operation whose response is processed.
	 * @param runnable Runnable to be executed in case of a successful response.
	 * @param notification Notification being processed.
	 * @return Boolean indicating wether the operation has been successfully processed or not.
	 */
	protected boolean processResponse(BaseNetcashJsonOperation operation,
									  Runnable runnable,
									  String notification) {
		return processResponse(operation, runnable, notification, false);
	}

	/**
	 * Process a response from a JSON operation.
	 * @param operation Operation whose response is processed.
	 * @param runnable Runnable to be executed in case of a successful response.
	 * @param notification Notification being processed.
	 * @param ignoreSessionError Flag indicating if the error notification should be skipped.
	 * @return Boolean indicating wether the operation has been successfully processed or not.
	 */
	protected boolean processResponse(BaseNetcashJsonOperation operation,
									  Runnable runnable,
									  String notification,
									  boolean ignoreSessionError) {
		boolean result = false;

		// A null operation yields false and sends no notification.
		if (operation != null) {
			boolean useHTTPCommunications = true;
			String errorMessage = null;
			if (operation.isCancelled()) {
				notifyWorkCancelled(notification);
			} else if (operation.hasError()) {
				// An operation-level error carries its own message into the error notification.
				useHTTPCommunications = false;
				errorMessage = operation.getErrorMessage();
			} else {
				BaseResponse response = operation.getResponse();
				if (response != null) {
					int statusCode = response.getStatusCode();
					if (response.hasError()) {
						// A response that flags an error is treated as status 500, so it falls
						// into the default branch.
						statusCode = SC_INTERNAL_SERVER_ERROR;
					}
					switch (statusCode) {
					// Zero means the status code was never set, and it counts as success.
					case UNSET_ERROR_CODE:
					case SC_OK:
					case SC_CREATED:
					case SC_ACCEPTED:
					case SC_NON_AUTHORITATIVE_INFORMATION:
					case SC_NO_CONTENT:
					case SC_NOT_MODIFIED:
						// Any of this values indicate success, leaving this blank
						break;
					default:
						// Unexpected status code
						useHTTPCommunications = false;
						// Only this case sets a message here. Otherwise the empty message is
						// replaced with the same generic text further down.
						if (operation.mandatorySessionExpiration()) {
							errorMessage = getString(R.string.communications_error);
						}
						break;
					}

					if (useHTTPCommunications) {
                        // A successful response that demands session expiration is turned into a
                        // session expiration instead of success. LogoutOperation is exempt, so
                        // logging out itself completes normally.
                        if (operation.mandatorySessionExpiration() && !(operation instanceof LogoutOperation)) {
                            notifySessionExpiration(notification);
                        } else {
                            result = true;
                        }
					}
				}
			}

			// The runnable runs synchronously on the calling thread, and only when result is true.
			if (result) {
				invokeRunnableNow(runnable);
			}
			else if (!ignoreSessionError) {
				// Every false result reports an error unless ignoreSessionError is set. The code
				// sent is NO_ERROR_CODE; the message carries the detail.
				if( TextUtils.isEmpty(errorMessage) ) {
					errorMessage = getString(R.string.communications_error);
				}

				notifyWorkError(notification, NO_ERROR_CODE, errorMessage);
			}
		}
		return result;
	}

	/**
	 * Remove a child process from this GTS Process
	 * If the passed is not in the table, nothing will be done
	 * @param id ID of the child process to remove
	 */
	protected void removeChildProcess(String id)
	{
		// An unknown id does nothing. A known child is unregistered, then stopped.
		BaseProcess process = childrenProcessTable.get(id);
		
		if( process != null ) {
			synchronized (childrenProcessTable) {
				childrenProcessTable.remove(id);
			}

			process.stop();
		}

	}
	
	/**
	 * Resets the current operation.
	 */
	private void resetCurrentOperation() {
		Session session = getSession();
		if (session != null) {
			session.setCurrentOperation(null);
		}
	}

	/**
	 * Resets the current operation.
	 * @param operation Operation intended to be reset
	 */
	protected void resetCurrentOperation(BaseJsonOperation operation) {
		Session session = getSession();
		if( session != null && operation != null ) {
			// Clears only when the given instance is still current, so a newer operation set in
			// between is kept.
			if( session.getCurrentOperation() == operation ) {
				session.setCurrentOperation(null);
			}
		}
	}
	
	/**
	 * Method called to resume the process if it was in a paused state or if it's its intended
	 * behavior
	 */
	public void resume() {}

	/**
	 * Method called so that the process can revert back to the previous state
	 * @param position Position of the history indicated Status we need to return to
	 */
	protected void revertToPreviousStatus(int position) {
		int previousStatus = getPreviousStatus(position);
		
		// Reverting pushes the earlier status on top instead of popping, so the history keeps
		// growing. Example: stack [10001, 10002] becomes [10001, 10002, 10001] after revert(1).
		if (previousStatus != BASE_PROCESS_STATUS) {
			setStatus(previousStatus);
		}
	}

	/**
	 * Method called to revert status to the one immediately previous to the current
	 */
	protected void revertToPreviousStatus()
	{
		revertToPreviousStatus(1);
	}
	
	/**
	 * Method interal to the GTS Process microframework.
	 * Notifies the BaseProcess that the session has expired.
	 * If the listener is available it will be notified. If not this information
	 * will be stored and delivered later.
	 * @param notification Notification that was being worked on when the session expired.
	 */
	protected void notifySessionExpiration(final String notification)
	{
		// notification must not be null, because Hashtable.containsKey throws on a null key. The
		// same holds in the other notify methods.
		if (workTable.containsKey(notification)) {
			synchronized (workTable) {
				workTable.remove(notification);
			}
		}
		// toolbox is dereferenced directly, so start() must have run before this.
		final Session session = toolbox.getSession();
		// Without a logged-in session (isBusy false), an expiration is reported as a plain error
		// with a null message.
		if (session == null || !session.isBusy()) {
			notifyWorkError(notification, NO_ERROR_CODE, null);
		} else if (listener != null
				&& toolbox != null
				&& toolbox.getApplication() != null) {
			Tools.logWarning("BaseProcess", "work Error: Session expiration");
			final ProcessListener finalListener = listener;

			finalListener.doSessionExpiration();
		} else {
			// Stored with SESSION_EXPIRATION_ERROR_CODE and replayed through this method on the
			// next attachToListener.
			storeNotification(notification, StoredNotification.SESSION_EXPIRATION, null, SESSION_EXPIRATION_ERROR_CODE);
		}
	}

	/**
	 * Method internal to the microframework.
	 * Notifies the BaseProcess that the work was cancelled.
	 * If the listener is available it will be notified. If not, this information 
	 * will be stored and delivered later.
	 * @param notification Notification that was being worked on when the error occurred.
	 */
	protected void notifyWorkCancelled(final String notification)
	{
		if (workTable.containsKey(notification)) {
			synchronized (workTable) {
				workTable.remove(notification);
			}
		}
		
		// Delivery needs a listener, a toolbox and an application. If any is missing, the
		// notification is stored for the next attach.
		if (listener != null && toolbox != null && toolbox.getApplication() != null) {
			listener.workCancelled(this);
		} else {
			storeNotification(notification, StoredNotification.WORK_CANCELLED, null, NO_ERROR_CODE);
		}
	}


	/**
	 * Method internal to the microframework.
	 * Notifies the BaseProcess that the work was successfully completed.
	 * If the listener is available it will be notified. If not this information
	 * will be stored and delivered later.
	 * @param work Notification that was being worked on when the work was completed.
	 * @param info Resulting object, if any, of the work completion.
	 */
	protected void notifyWorkCompleted(final String work, final Object info)
	{
		if (workTable.containsKey(work)) {
			synchronized (workTable) {
				workTable.remove(work);
				Tools.logWarning("BaseProcess", "Removed work id from the work table" + work);
			}
		}
		
		if (toolbox != null && toolbox.getApplication() != null && listener != null) {
			// Runs workCompleted at once on the calling thread. The listener itself is not called;
			// subclasses decide how to pass the result on.
			invokeRunnableNow(new Runnable() {
				
				@Override
				public void run() {
					workCompleted(work, info);
				}
			});
		} else {
			storeNotification(work, StoredNotification.WORK_COMPLETED, info, NO_ERROR_CODE);
		}
	}
	
	/**
	 * Request an error notification to be sent for the specified notification.
	 * @param notification Notification.
	 * @param errorCode Error code describing the error.
	 * @param errorMessage Error Message describing the error.
	 */
	protected void notifyWorkError(final String notification, final int errorCode, final String errorMessage) {
		if (workTable.containsKey(notification)) {
			synchronized (workTable) {
				workTable.remove(notification);
			}
		}
		
		if (listener != null && toolbox != null && toolbox.getApplication() != null) {
			Tools.logWarning("BaseProcess", "work Error: " + errorMessage);
			listener.processError(this, errorCode, errorMessage);
		} else {
			// The message is stored as the info object so forwardStoredNotifications can recover
			// it.
			storeNotification(notification, StoredNotification.WORK_ERROR, errorMessage, errorCode);
		}
	}

	/**
	 * Handles FC when "onCurrentOperationCanceled" event is fired.
	 */
	public void onCurrentOperationCanceled() {
		Tools.logWarning("BaseProcess", "onCurrentOperationCanceled");
		resetCurrentOperation();
	}

	/**
	 * Handles FC when "onCurrentOperationContinue" event is fired.
	 */
	public void onCurrentOperationContinue() {
		Tools.logWarning("BaseProcess", "onCurrentOperationContinue");
		JsonResponseBase currentOperation = getCurrentOperation();

		if (currentOperation != null) {
			// Reset before reposting, so an operation the handler invokes in response is not
			// cleared afterwards.
			resetCurrentOperation();
			notificationPosted(currentOperation.getNotificationToPost(), currentOperation);
		}
	}

	/**
	 * Sets the current operation.
	 * @param operation Operation.
	 */
	private void setCurrentOperation(BaseJsonOperation operation) {
		Session session = getSession();
		if (session != null) {
			session.setCurrentOperation(operation);
		}
	}

	/**
	 * Sets the status of the process to the passed value
	 * @param status Status to be set
	 */
	protected void setStatus(int status)
	{
		if( statusesStack == null ) {
			statusesStack = new ArrayList<Integer>();
		}
		// Repeating the current status pushes nothing, so adjacent entries always differ. Example:
		// setting IDLE twice leaves a single entry.
		if( getStatus() != status )
			statusesStack.add(status);
	}

	/**
	 * Stores a notification to be delivered later.
	 * @param work Notification to store.
	 */
	private synchronized void storeNotification(String work, int type, Object info, int errorCode) {
		storedNotifications.add(new StoredNotification(work, type, info, errorCode));
	}

	/**
	 * Executes necessary actions to start the process using a toolbox
	 * It could be used to reset the state of the process in order to recycle it
	 * @param toolbox Toolbox
	 */
	public void start(AppComponents toolbox)
	{
		// A null toolbox leaves the process untouched, status included.
		if (toolbox == null)
			return;
		
		this.toolbox = toolbox;
		setStatus(IDLE_STATUS);
	}

	/**
	 * Method internal to the GTS Process microframework.
	 * Sets the on-going work for the specified notification.
	 * @param notification Notification to set.
	 * @param info Info object associated to the notification.
	 */
	protected void startWork(String notification, Object info) {
		if (null != notification) {
			if (null == info) {
				// Hashtable rejects null values. The placeholder keeps the work in the table so
				// isDoingWork counts it.
				info = new Object();
			}
			synchronized (workTable) {
				workTable.put(notification, info);
				Tools.logWarning("BaseProcess", "Added work id to the work table" + notification);
			}
		}
	}

	/**
	 * Completely stops the GTS Process
	 * Stops all children, cancels all on-going works and clears the stored state.
	 */
	public void stop() {
		if (childrenProcessTable != null) {
			Enumeration<BaseProcess> childrenProcess = childrenProcessTable.elements();
			
			while (childrenProcess.hasMoreElements()) {
				BaseProcess childProcess = childrenProcess.nextElement();
				
				// Children are stopped recursively before the table is cleared.
				childProcess.stop();
			}
			
			childrenProcessTable.clear();
		}
		
		Enumeration<String> enumeration = workTable.keys();
		while (enumeration.hasMoreElements()) {
			// Hashtable enumerations are not fail-fast, so cancel removing each entry during the
			// walk does not throw. Each cancel aborts the updater again and reports a cancellation
			// to the still attached listener.
			cancel(enumeration.nextElement());
		}
		
		// The listener is dropped only after the cancellations were reported. Anything stored
		// meanwhile is discarded just below.
		listener  = null;
		workTable.clear();
		storedNotifications.clear();
		enqueuedWorks.clear();
		// Pushes FINISHED_STATUS, which makes isStopped true until another status is set.
		setStatus(FINISHED_STATUS);
	}

	/**
	 * Method internal to the microframework.
	 * Sets the on-going work for the specified notification.
	 * @param notification Notification to set.
	 * @param info Info object associated to the notification.
	 */
	protected void updateWork(String notification, Object info) {
		if (null != notification) {
			synchronized (workTable) {
				// info must not be null here, because Hashtable.put throws on null values.
				// startWork substitutes a placeholder, but this method does not.
				workTable.put(notification, info);
			}
		}
	}

	/**
	 * Worker called to do the work of getting the status in the next back position
	 * @param position Number indicated position from which we are getting the position
	 * @return Found status
	 */
	protected int getPreviousStatus(int position)
	{
		// Needs 0 < position < size. Example: with 3 entries, position 1 reads index 1, the status
		// just below the current one, while position 3 returns BASE_PROCESS_STATUS.
		if( statusesStack != null && position > 0 && statusesStack.size() > position )
			return statusesStack.get(statusesStack.size() - position - 1);
		
		return BASE_PROCESS_STATUS;
	}	

	/**
	 * Notifies the childs that the work has completed
	 * @param notification Notification having its work
	 * @param info Resulting object of the work's completion
	 */
	protected abstract void workCompleted(String notification, Object info);

	/**
	 * Work that has been enqueued for later processing.
	 */
	public static class EnqueuedWork {
		/**
		 * Parameters object related to the work.
		 */
		private Object parameters;

		/**
		 * Work ID.
		 */
		private String workId;

		/**
		 * Creates a new enqueued work.
		 * @param workId Work ID.
		 * @param parameters Parameter object related to the work.
		 */
		public EnqueuedWork(String workId, Object parameters) {
			setWorkId(workId);
			setParameters(parameters);
		}

		/**
		 * Gets the parameters related to the work.
		 * @return Parameters.
		 */
		public Object getParameters() {
			return parameters;
		}

		/**
		 * Gets the work ID.
		 * @return Work ID.
		 */
		public String getWorkId() {
			return workId;
		}

		/**
		 * Sets the parameters related to the work.
		 * @param parameters Parameters.
		 */
		public void setParameters(Object parameters) {
			this.parameters = parameters;
		}

		/**
		 * Sets the work ID.
		 * @param workId Work ID.
		 */
		public void setWorkId(String workId) {
			this.workId = workId;
		}
	}

	/**
	 * Record of a notification that could not be delivered; type selects which notify method
	 * replays it. As a non-static inner class it holds the outer process.
	 */
	private class StoredNotification {
		public static final int WORK_COMPLETED = 0;	
		public static final int WORK_ERROR = 1;	
		public static final int WORK_CANCELLED = 2;
		public static final int SESSION_EXPIRATION = 3;
		
		private String notification;
		private Object info;
		private int type;
		private int errorCode;
		
		public StoredNotification(String notification, int type, Object info, int errorCode) {
			this.notification = notification;
			this.info = info;
			this.type = type;
			this.errorCode = errorCode;
		}
	}
}
