package com.rensatec.netcashar.modules.messages.operation;

import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.messages.operations.MessageOperation;

import java.io.UnsupportedEncodingException;

import app.crypto.HttpClient;
import app.xml.JsonResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the user and company reference as a form body and reads back four counters: pending and
 * total, for alerts and for messages.
 */
public class AlertsCountOperation extends MessageOperation {

	//=====================
	// M E M B E R S
	//=====================

	// Code for the current company
	private String reference;
	// Retrieved Messages data
	private int pendingMessages;
	private int totalMessages;
	// Retrieved Alerts data
	private int pendingAlerts;
	private int totalAlerts;

	//================
	// C O N S T R U C T O R S
	//================

	/**
	 * Constructor for the alerts count operation
	 * @param toolbox Shared toolbox
	 * @param companyCode CompanyCode
	 */
	public AlertsCountOperation(AppComponents toolbox, String companyCode) {
		// Super
		super(toolbox, "RetrieveMessagesAndAlertsNotificationsOperation");
		// Update info
		this.pendingMessages = this.totalMessages = 0;
		// The counters stay 0 until processResponse parses a result, so a failed request reads as
		// zero everywhere.
		this.pendingAlerts = this.totalAlerts = 0;
		// Store
		this.reference = companyCode;
	}

	//=================
	// M E T H O D S
	//=================

	// Configure post method
	private void setPostMethod() {
		// Method
		method = HttpClient.POST_METHOD;
	}

    /**
     * Prepare download request body
     */
    private void buildRequestBody() {
		// User
		AppComponents toolbox = this.toolbox;
		// If the toolbox or the user configuration is missing, user stays null and string
		// concatenation writes the literal "null". Example: user "U1" and reference "C9" give
		// "user=U1&referencia=C9". Values are URL-encoded.
		String user = null;
		// Check
		if (toolbox != null) {
			// User
			UserConfiguration config = toolbox.getSession().getUserConfiguration();
			// Check
			if (config != null) {
				// User
				user = config.getIdentification();
			}
		}
    	// Prepare body
		String body = "user=" + HttpClient.encode(String.valueOf(user)) + "&" + "referencia=" + HttpClient.encode(String.valueOf(reference));
		// Prepare request
    	try {
			// UTF-8 is always available on the Java platform. If the catch were ever reached,
			// request would keep its earlier value.
			request = new HttpClient.RequestBody(body.getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=utf-8");
		} catch (UnsupportedEncodingException e) {
			// Log error
			Tools.logError("RetrieveMessagesAndAlertsNotificationsOperation", e);
		}
    }

	/**
	 * Prepare URL and target method.
	 */
	private void setupUrl() {
		// Server URL
		url = setupBaseUrl(43);
		// Log for debugging purpose
		Tools.logWarning("RetrieveMessagesAndAlertsNotificationsOperation", "Target URL: " + url);
	}

	/**
	 * Accessor for number of pending Alerts 
	 * @return Number of pending Alerts
	 */
	public int getPendingAlerts() {
		return pendingAlerts;
	}

	/**
	 * Accessor for number of total Alerts 
	 * @return Number of total Alerts
	 */
	public int getTotalAlerts() {
		return totalAlerts;
	}

	/**
	 * Accessor for number of pending Messages 
	 * @return Number of pending Messages
	 */
	public int getPendingMessages() {
		return pendingMessages;
	}

	/**
	 * Accessor for number of total Messages 
	 * @return Number of total Messages
	 */
	public int getTotalMessages() {
		return totalMessages;
	}

	/**
	 * Extract information from the current JSON response result.
	 * @throws JSONException In case of parsing errors.
	 */
	@Override
	protected void processResponse() throws JSONException {
		// Super
		super.processResponse();
		// Check
		if (rootObject != null) {
			// Branch
			JSONObject obData = rootObject.getJSONObject("respuestaNumeroAlertasYMensajes");
			// Check
			if (obData != null) {
				// Alerts data
				pendingAlerts = JsonResponseBase.optInteger(obData, "numAlertasPendientes", 0);
				// With org.json, getJSONObject throws JSONException instead of returning null when
				// the branch is absent, and that exception leaves through this method. A single
				// missing counter key falls back to 0.
				pendingMessages = JsonResponseBase.optInteger(obData, "numMensajesPendientes", 0);
				totalAlerts = JsonResponseBase.optInteger(obData, "numAlertasTotales", 0);
				totalMessages = JsonResponseBase.optInteger(obData, "numMensajesTotales", 0);
			}
		}
	}

	  /**
	   * Prepare the operation.
	   */
	  @Override
	  public void setup() {
		// Super
		super.setup();
		// Prepare notification
		notificationToPost = "RetrieveMessagesAndAlertsNotificationsOperation";
		// Prepare the POST method
		setPostMethod();
		// Server URL
		setupUrl();
		// Build request body
		buildRequestBody();
	}
}
