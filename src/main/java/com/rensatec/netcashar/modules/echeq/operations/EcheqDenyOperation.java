/*
 * Sends a POST with the client, cheque id and reason under "cliente", "chequeId" and "motivo",
 * then passes the response's "estado" to an EcheqStatusCallback. setup must run first to fill
 * method, url and request; processResponse relies on rootObject set by the base class.
 */
package com.rensatec.netcashar.modules.echeq.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EcheqDenyOperation extends BaseNetcashJsonOperation {


	private String chequeId;
	private String clientId;
	private String reason;
	private EcheqStatusCallback listener;

	
	public EcheqDenyOperation(AppComponents components,EcheqStatusCallback listener,String clientId, String chequeId,String reason) {
		super(components, "ECheqDenyOperation");
		this.listener = listener;
		this.clientId = clientId;
		this.chequeId = chequeId;
		this.reason = reason;
	}
	
	private void configureMethod() {
		method = HttpClient.POST_METHOD;
	}


	private void configureUrl() {
		
		url = setupBaseUrl(133);
		Tools.logWarning("ECheqDenyOperation", "Target: " + url);
		
	}
	
	/**
	 * On JSONException the error is only logged and request stays unassigned; null fields drop out
	 * of the body because org.json put with null removes the key.
	 */
	protected void buildRequest() {

	    try {
	    	
	    	JSONObject request1 = new JSONObject();

	    	
	    	request1.put("cliente", this.clientId);
	    	request1.put("chequeId", this.chequeId);
	    	request1.put("motivo", this.reason);
	    	
	    	String requestString = JsonBody.toCrlfString(request1);

	    	request = new JsonBody(requestString);
	       
	    } catch (JSONException e) {
	        Tools.logError("ECheqDenyOperation", e);
	    }
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();


		// With no parsed root object neither processResult nor the callback runs, so the listener
		// hears nothing.
		if (rootObject != null) {

			this.processResult(rootObject);

		
			// optString returns "" when "estado" is absent, so the listener always receives a
			// non-null string.
			String estado = rootObject.optString("estado");
		
	
			listener.onOperationStatus(estado);

		}
	}
	
	@Override
	public void setup() {
		super.setup();
		configureMethod();
		configureUrl();
		buildRequest();
	}
}
