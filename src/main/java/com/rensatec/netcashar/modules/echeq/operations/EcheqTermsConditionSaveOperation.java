/*
 * Records terms and conditions for one cheque by POSTing the service code, platform and version,
 * wrapped under "RequestTerminosCondicionesDTO", to a path ending in the cheque id. The response's
 * "estado" becomes a success flag reported through RecipientSaveListener.onRecipientSaved. setup
 * must run before the request is sent, as it fills method, url and request in that order.
 */
package com.rensatec.netcashar.modules.echeq.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EcheqTermsConditionSaveOperation extends NetcashRecipientOperation {

	private String serviceCode ;
	private String platform ;
	private String version ;
	private RecipientSaveListener listener ;
	private String chequeId;



	public EcheqTermsConditionSaveOperation(AppComponents components,String code,String platform,String version,RecipientSaveListener listener,String chequeId) {
		super(components, "ECheqTermsConditionSaveOperation");
		this.serviceCode = code;
		this.platform = platform;
		this.version = version;
		this.listener = listener;
		this.chequeId = chequeId;

	}

	private void configureMethod() {
		method = HttpClient.POST_METHOD;
	}


	private void configureUrl() {

		// EcheqTermsConditionsFindOperation uses this same path with GET.
		url = setupBaseUrl(130)+ "/" +this.chequeId;
		Tools.logWarning("ECheqTermsConditionSaveOperation", "Target: " + url);

	}

	protected void buildRequest() {

		try {
			JSONObject request1 = new JSONObject();
			JSONObject data = new JSONObject();


			// data is attached before its fields are set; they still reach the body because
			// request1 holds the same object, and a JSONException is only logged, leaving request
			// unassigned.
			request1.put("RequestTerminosCondicionesDTO", data);
			data.put("codigoServicio",this.serviceCode);
			data.put("platforma", this.platform);
			data.put("version", this.version);


			String requestString = JsonBody.toCrlfString(request1);

			request = new JsonBody(requestString);


		} catch (JSONException e) {
			Tools.logError("ECheqTermsConditionSaveOperation", e);
		}
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();


		if (rootObject != null) {


			this.processResult(rootObject);


			String estado = rootObject.optString("estado");
			String card = Integer.toString(8615);

			// optString returns "" for a missing key, so the comparison cannot throw; only the
			// exact, case-sensitive "OK" counts as success, and the first listener argument is
			// always the same fixed string.
			boolean isOk = estado.equals("OK");

			listener.onRecipientSaved(card,isOk);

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
