/*
 * Sends a POST whose JSON body holds the client, cheque id and reason under "cliente", "chequeId"
 * and "motivo", then hands the response's "codigoError" value to an EcheqStatusCallback. setup
 * fills method, url and request from the constructor's values, and processResponse reads
 * rootObject once the base class has parsed the reply.
 */
package com.rensatec.netcashar.modules.echeq.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EcheqAcceptOperation extends BaseNetcashJsonOperation {


	private String chequeId;

	private String clientId;
	private String reason;
	private EcheqStatusCallback listener;

	
	public EcheqAcceptOperation(AppComponents components,EcheqStatusCallback listener,String clientId, String chequeId,String reason) {
		super(components, "ECheqAcceptOperation");
		this.listener = listener;
		this.clientId = clientId;
		this.chequeId = chequeId;
		this.reason = reason;
	}
	
	private void configureMethod() {
		method = HttpClient.POST_METHOD;
	}


	private void configureUrl() {
		
		url = setupBaseUrl(132);
		Tools.logWarning("ECheqAcceptOperation", "Target: " + url);
		
	}
	
	/**
	 * If a put fails, the error is only logged and request is left unassigned; a null field is
	 * simply absent from the body, since org.json put with a null value removes the key.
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
	        Tools.logError("ECheqAcceptOperation", e);
	    }
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();


		if (rootObject != null) {

			this.processResult(rootObject);
	
			// optString gives "" for a missing key, so the callback gets an empty string, never
			// null; it is called without a check, so listener must be non-null.
			String estado = rootObject.optString("codigoError");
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
