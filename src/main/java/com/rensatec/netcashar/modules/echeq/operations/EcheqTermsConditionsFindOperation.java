/*
 * Sends a GET to the per-cheque path that the terms save operation posts to, and reads the
 * "terminos" and "apoderado" flags from the response's "dato" object. The flags go to
 * ListStateListener.onStateChanged with apoderado first. setup sets only method and url and builds
 * no body; the raw root object is logged before use.
 */
package com.rensatec.netcashar.modules.echeq.operations;

import android.util.Log;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.echeq2.ListStateListener;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class EcheqTermsConditionsFindOperation extends NetcashRecipientOperation {
 
	private ListStateListener listener ;
	private String chequeId;
	

	public EcheqTermsConditionsFindOperation(AppComponents components,String code,ListStateListener listener,String chequeId) {
		super(components, "ECheqTermisConditionsFindOperation");
		this.listener = listener;
		this.chequeId = chequeId;

	}

	private void configureMethod() {
		method = HttpClient.GET_METHOD;
	}

	private void configureUrl() {
		url = setupBaseUrl(130) +"/"+ this.chequeId;

		
		Tools.logWarning("ECheqTermisConditionsFindOperation", "Target URL: ECheq  " + url);

	}
	
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		
		Log.d("EcheqTYC", String.valueOf(this.rootObject));
		
		if (rootObject != null) {

			this.processResult(rootObject);

			// getJSONObject throws JSONException when "dato" is missing, so the listener is not
			// called then; optBoolean gives false for an absent flag.
			JSONObject data = rootObject.getJSONObject("dato");

			boolean terminos = data.optBoolean("terminos");

            boolean apoderado = data.optBoolean("apoderado");

            this.listener.onStateChanged(apoderado,terminos);

		}
	}
	
	@Override
	public void setup() {
		super.setup();
		configureMethod();
		configureUrl();
	}
}
