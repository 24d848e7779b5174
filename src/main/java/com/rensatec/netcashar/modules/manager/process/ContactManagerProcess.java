/*
 * Fetches the company's manager and looks up the point of interest for that manager's office. It
 * keeps the result in memory and as JSON under the session key "manager". refreshManager either
 * restores the stored manager and completes at once, or starts RetrieveManagerOperation. That
 * answer starts PoisByFilterOperation for the first manager, whose answer attaches the first Poi,
 * saves the manager and completes the work. requestManagers only loads the list; with pendingFetch
 * set, the answer skips the office lookup. Every completion of "RetrieveManager" reaches the
 * listener as onManagerRetrieved.
 */
package com.rensatec.netcashar.modules.manager.process;

import android.text.TextUtils;

import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.BaseNetCashProcess;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.Manager;
import com.rensatec.netcashar.modules.manager.operation.PoisByFilterOperation;
import com.rensatec.netcashar.modules.manager.operation.RetrieveManagerOperation;
import com.rensatec.netcashar.modules.poi.model.Poi;

import app.xml.JsonResponseBase;
import app.response.JsonParserResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactManagerProcess extends BaseNetCashProcess
{
	/**
	 * Null until the first successful RetrieveManager answer; after that, requestManagers
	 * completes at once without asking the server again.
	 */
	private ArrayList<Manager> managers;
	private Manager manager;
	/**
	 * Set only by requestManagers. It is cleared after every RetrieveManager notification and at
	 * the start of refreshManager.
	 */
	private boolean pendingFetch;
	/**
	 * Once true, refreshManager(true) restores from the session instead of asking the server; no
	 * method here sets it back.
	 */
	private boolean fetched;
	
	public ContactManagerProcess() {
		id = "ContactManagerProcess";
		pendingFetch = false;
		fetched = false;
	}
	
	private void resetManager() {
		manager = null;
	}
	
	private ContactManagerListener getListener() {
		ProcessListener l = listener;
		return l != null && l instanceof ContactManagerListener ? (ContactManagerListener)l : null;
	}
	
	@Override
	public int getProcessResource() {
		return 0;
	}

	@Override
	public int getProcessTitle() {
		return 0;
	}

	public synchronized void attachListener(ContactManagerListener listener) {
		super.attachToListener(listener);
	}
	
	public void clearStoredManager() {
		manager = null;
		
		Session s = getSession();
		if (s != null) {
			// Stores an empty string, which hasManager and refreshManager treat as no manager
			// through TextUtils.isEmpty.
			s.putString("manager", "");
		}
	}
	
	public Manager getManager() {
		return manager;
	}
	
	public ArrayList<Manager> getManagers() {
		return managers;
	}
	
	/**
	 * Restores the manager from the session only while none is held; unreadable JSON leaves it
	 * null, so the method returns false.
	 */
	public boolean hasManager() {
		if (manager == null) {
			Session s = getSession();
			if (s != null) {
				String json = s.readPref("manager");
				if (!TextUtils.isEmpty(json)) {
					try {
						manager = Manager.deserialize(new JSONObject(json));
					}
					catch(JSONException e) {
						manager = null;
					}
				}
			}
		}
		
		return manager != null;
	}
	
	@Override
	protected void onNotificationPosted(String notification, Object data) {
		if ("RetrieveManagerOperation ".equals(notification)) {
			JsonResponseBase r = JsonParserResponse.findHandler(data);
			if (r instanceof RetrieveManagerOperation) {
				RetrieveManagerOperation op = (RetrieveManagerOperation)r;
				resetCurrentOperation(op);
				
				// If processResponse rejects the answer, nothing else happens, but pendingFetch is
				// still cleared below.
				if (processResponse(op, null, "RetrieveManager", false)) {
					fetched = true;
					managers = op.getManagers();
					if (managers != null && managers.size() > 0 && !pendingFetch) {
						// Only the first manager in the list is used.
						manager = managers.get(0);
						// The office of the chosen manager is looked up next. That answer stores
						// the manager in the session and completes the work.
						invokeOperation(new PoisByFilterOperation(getToolBox(), manager.getOffice()));
					}
					else {
						// This branch also runs when pendingFetch is set, so requestManagers
						// clears both the held and the stored manager.
						manager = null;
						Session s = getSession();
						if (s != null) {
							s.putString("manager", null);
						}

						notifyWorkCompleted("RetrieveManager", null);
					}
				}
			}
			// Cleared whether or not the answer was handled.
			pendingFetch = false;
		}
		else if ("GetPoisByFilterOperation ".equals(notification)) {
			JsonResponseBase r = JsonParserResponse.findHandler(data);
			if (r instanceof PoisByFilterOperation) {
				PoisByFilterOperation op = (PoisByFilterOperation)r;
				resetCurrentOperation(op);
				
				if (processResponse(op, null, "RetrieveManager", false)) {
					ArrayList<Poi> pois = op.getPois();
					// The null check covers a stop() that dropped the manager while the office
					// lookup was in flight.
					if (pois != null && pois.size() > 0 && manager != null) {
						Poi poi = pois.get(0);
						manager.setPoi(poi);
					}
					
					String json = null;
					if (manager != null) {
						JSONObject ser = manager.serialize();
						if (ser != null) {
							json = ser.toString();
						}
					}
					
					Session s = getSession();
					if (s != null) {
						// json is null when there is no manager or serialization fails, which
						// overwrites any stored copy.
						s.putString("manager", json);
					}
					
					notifyWorkCompleted("RetrieveManager", null);
				}
			}
		}
	}
	
	public void refreshManager(boolean cacheFetch) {
		pendingFetch = false;
		// The task starts before any branch runs, so every path must end in notifyWorkCompleted,
		// either below or in the answer handlers.
		startWork("RetrieveManager", null);
		
		// Restore the stored manager unless a cached fetch is asked for before any fetch has completed.
		if (!cacheFetch || fetched) {
			if (manager == null) {
				Session s = getSession();
				if (s != null) {
					String json = s.readPref("manager");
					if (!TextUtils.isEmpty(json)) {
						try {
							manager = Manager.deserialize(new JSONObject(json));
						}
						catch(JSONException e) {
							manager = null;
							Tools.logError("ContactManagerProcess", e);
						}
					}
				}
			}
		}
		else {
			// Before any fetch has completed, a cached fetch asks the server. The answer completes
			// the work.
			invokeOperation(new RetrieveManagerOperation(getToolBox(), getCompanyCode()));
			return;
		}
		
		notifyWorkCompleted("RetrieveManager", null);
	}

	public void requestManagers() {
		pendingFetch = true;
		if (managers == null) {
			invokeOperation(new RetrieveManagerOperation(getToolBox(), getCompanyCode()));
		}
		else {
			notifyWorkCompleted("RetrieveManager", null);
		}
	}

	@Override
	public void resume()	{
		super.resume();
	}

	@Override
	public void stop()	{
		// Only the in-memory manager is dropped; the session copy stays, so hasManager can restore
		// it.
		resetManager();
		super.stop();
	}
	
	@Override
	protected void workCompleted(String task, Object data) {
		Tools.logWarning("ContactManagerProcess", "workCompleted " + task);
		
		ContactManagerListener l = getListener();
		// Tasks with other names are logged but not passed to the listener.
		if (l != null && task.equals("RetrieveManager")) {
			l.onManagerRetrieved();
		}
	}
}
