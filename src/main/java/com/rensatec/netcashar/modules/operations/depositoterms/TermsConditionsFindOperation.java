/*
 * Posts a JSON body holding a service code and passes the server's answer, its service code and
 * its accepted flag, to a RecipientSaveListener. setup prepares the method, URL and body, and the
 * request runs after it; processResponse then reads the reply.
 */
package com.rensatec.netcashar.modules.operations.depositoterms;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionsFindOperation extends NetcashRecipientOperation {

	private String serviceCode;
	/**
	 * Receives onRecipientSaved once a response has been parsed.
	 */
	private RecipientSaveListener callback;

	public TermsConditionsFindOperation(AppComponents toolbox, String serviceCode,
			RecipientSaveListener callback) {
		super(toolbox, "DepositosDigitalesTermsConditionsFindOperation");
		this.serviceCode = serviceCode;
		this.callback = callback;
	}

	private void configureMethod() {
		method = HttpClient.POST_METHOD;
	}
	
	private void configureUrl() {
		url = setupBaseUrl(110);
		Tools.logWarning("DepositosDigitalesTermsConditionsFindOperation", "Target URL: "+url);
	}

	/**
	 * Builds the body {"codigoServicio": serviceCode}; if a JSONException occurs it is logged and
	 * request is not assigned.
	 */
	protected void buildRequest() {
		try {
			JSONObject json = new JSONObject();
			json.put("codigoServicio", serviceCode);
			String body = JsonBody.toCrlfString(json);
			request = new JsonBody(body);
		} catch (JSONException e) {
			Tools.logError("DepositosDigitalesTermsConditionsFindOperation", e);
		}
	}

	/**
	 * Does nothing when the base class leaves rootObject null. optString gives an empty string for
	 * a missing "codServicio", and optBoolean gives false for a missing "terminosAceptados".
	 */
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject!=null) {
			processResult(rootObject);
			boolean terminosAceptados = rootObject.optBoolean("terminosAceptados");
			String codigoServicio = rootObject.optString("codServicio");
			String descripcion = rootObject.optString("descripcion");
			String status = rootObject.optString("status");
			String version = rootObject.optString("version");
			
			callback.onRecipientSaved(codigoServicio,terminosAceptados);
		}
		
	}

	/**
	 * super.setup runs first, then method, URL and body are set in that order.
	 */
	@Override
	public void setup() {
		super.setup();
		configureMethod();
		configureUrl();
		buildRequest();
	}

}
