/*
 * Sends a POST carrying the client, account, cheque id and reason under "cliente", "cuenta",
 * "chequeId" and "motivo", then reports the response's "estado" through an EcheqStatusCallback.
 * setup fills method, url and request in that order from the constructor's values; processResponse
 * reads rootObject after the base class parses the reply.
 */
package com.rensatec.netcashar.modules.echeq.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EcheqDepositOperation extends BaseNetcashJsonOperation {


	private String chequeId;
	private String clientId;
	private String accountNumber;
	private EcheqStatusCallback listener;
	private String reason;
	




	public EcheqDepositOperation(AppComponents components,EcheqStatusCallback listener,String clientId, String chequeId,String accountNumber,String reason) {
		super(components, "ECheqDepositOperation");
		this.listener = listener;
		this.clientId = clientId;
		this.chequeId = chequeId;
		this.accountNumber = accountNumber;
		this.reason = reason;
	}
	
	private void configureMethod() {
		method = HttpClient.POST_METHOD;
	}


	private void configureUrl() {
		
		url = setupBaseUrl(136);
		Tools.logWarning("ECheqDepositOperation", "Target Deposit: " + url);
		
	}
	
	/**
	 * Same body as the accept and deny requests plus "cuenta"; a null argument leaves its key out,
	 * as org.json put with null removes the mapping, and a JSONException is only logged.
	 */
	protected void buildRequest() {

	    try {
	    	JSONObject request1 = new JSONObject();

	    	
	    	request1.put("cliente", this.clientId);
	    	request1.put("cuenta", this.accountNumber);
	    	request1.put("chequeId", chequeId);
	    	request1.put("motivo", this.reason);
	
	    	String requestString = JsonBody.toCrlfString(request1);

	    	request = new JsonBody(requestString);


	    	
	        
	    } catch (JSONException e) {
	        Tools.logError("ECheqDepositOperation", e);
	    }
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();


		if (rootObject != null) {
			
		
			this.processResult(rootObject);
	
			// optString yields "" for a missing "estado"; the listener is called unguarded, so it
			// must be set.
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
