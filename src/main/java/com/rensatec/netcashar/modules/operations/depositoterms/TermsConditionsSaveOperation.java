/*
 * Posts a terms acceptance for a service code, together with the platform name and version, and
 * passes the server's service code and accepted flag to a RecipientSaveListener. setup prepares
 * the POST method, the URL and the body; processResponse parses the reply and calls the listener.
 * ServiceNoticeFragment uses this class for single digital deposits.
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

public class TermsConditionsSaveOperation extends NetcashRecipientOperation {

	private String serviceCode;
	/**
	 * OS version string sent as "version"; the local named version in processResponse is a
	 * different value.
	 */
	private String version;
	private String platform;
	private RecipientSaveListener callback;

	public TermsConditionsSaveOperation(AppComponents toolbox, String serviceCode, String platform, String version,
			RecipientSaveListener callback) {
		super(toolbox, "DepositosDigitalesTermsConditionsSaveOperation");
		this.serviceCode = serviceCode;
		this.platform = platform;
		this.version = version;
		this.callback = callback;
	}

	private void configureMethod() {
		method = HttpClient.POST_METHOD;
	}
	
	private void configureUrl() {
		url = setupBaseUrl(111);
		Tools.logWarning("DepositosDigitalesTermsConditionsSaveOperation", "Target URL: "+url);
	}

	/**
	 * The body has the form {"RequestTerminosCondicionesDTO": {"codigoServicio", "platforma",
	 * "version"}}. The inner object is attached before it is filled, which works because
	 * JSONObject stores the object reference. On a JSONException the error is logged and request
	 * stays unset.
	 */
	protected void buildRequest() {
		try {
			JSONObject json = new JSONObject();
			JSONObject requestTerminosCondicionesDTO = new JSONObject();
			json.put("RequestTerminosCondicionesDTO", requestTerminosCondicionesDTO);
			requestTerminosCondicionesDTO.put("codigoServicio", serviceCode);
			requestTerminosCondicionesDTO.put("platforma", platform);
			requestTerminosCondicionesDTO.put("version", version);
			String body = JsonBody.toCrlfString(json);
			request = new JsonBody(body);
		} catch (JSONException e) {
			Tools.logError("DepositosDigitalesTermsConditionsSaveOperation", e);
		}
	}

	/**
	 * Skipped when rootObject is null. A missing "codServicio" reaches the listener as an empty
	 * string, and a missing "terminosAceptados" reaches it as false.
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
	 * The base setup runs before this class sets method, URL and body.
	 */
	@Override
	public void setup() {
		super.setup();
		configureMethod();
		configureUrl();
		buildRequest();
	}

}
