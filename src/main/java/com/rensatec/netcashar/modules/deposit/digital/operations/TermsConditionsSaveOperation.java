/*
 * Posts a terms-and-conditions acceptance for a service code, platform and version, and gives the
 * reply's service code and accepted flag to a RecipientSaveListener. setup runs the base setup
 * first, then sets the method, URL and JSON body in that order. processResponse works on the
 * rootObject the base class has parsed.
 */
package com.rensatec.netcashar.modules.deposit.digital.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionsSaveOperation extends NetcashRecipientOperation
{
	private static final String  NOTIFICATION_NAME = "DepDigitalesTermsConditionsSaveOperation";
	private String codCustomer, plataforma, version;
	private RecipientSaveListener listener;
	
	public TermsConditionsSaveOperation(AppComponents components,  String codCus, String plataforma, String version, RecipientSaveListener saveListener)
	{
		super(components, NOTIFICATION_NAME);
		this.codCustomer = codCus;
		this.plataforma = plataforma;
		this.version = version;
		this.listener = saveListener;
	}
	
	private void configureMethod()
	{
		method = HttpClient.POST_METHOD;
	}
	
	private void configureUrl()
	{
		url = setupBaseUrl(113);
		Tools.logWarning(NOTIFICATION_NAME, "Target URL: " + url);
	}
	
	protected void buildRequest()
	{
		try
		{
			JSONObject jsonSolicitud = new JSONObject();
			JSONObject jsonRequest = new JSONObject();
			// The inner object is filled after being added; this works because the outer object
			// holds a reference to it.
			jsonSolicitud.put("RequestTerminosCondicionesDTO", jsonRequest);
			jsonRequest.put("codigoServicio", this.codCustomer);
			jsonRequest.put("platforma", this.plataforma);
			jsonRequest.put("version", this.version);
			final String targetString = JsonBody.toCrlfString(jsonSolicitud);
			request = new JsonBody(targetString);
		}
		catch(JSONException jsonException)
		{
			// On a JSONException the error is only logged, and request keeps whatever value it
			// had.
			Tools.logError(NOTIFICATION_NAME, jsonException);
		}
	}

	@Override
	protected void processResponse() throws JSONException
	{
		super.processResponse();
		if(rootObject != null)
		{
			processResult(rootObject);
			// optBoolean yields false and optString yields "" when the field is absent.
			boolean terminosAceptado = rootObject.optBoolean("terminosAceptados");
			String codigoServicio = rootObject.optString("codServicio");
			rootObject.optString("descripcion");
			rootObject.optString("status");
			rootObject.optString("version");
			// The listener is called only when a root object was parsed, and only after
			// processResult has run.
			listener.onRecipientSaved(codigoServicio, terminosAceptado);
		}
	}

	@Override
	public void setup() 
	{
		super.setup();
		configureMethod();
		configureUrl();
		buildRequest();
	}
}
