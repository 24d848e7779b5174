/*
 * Records that the terms for a service code were accepted on a given platform and version, then
 * reports the reply to a RecipientSaveListener. setup sets the POST method, the URL from index 109
 * and a body in which the three values sit inside a nested RequestTerminosCondicionesDTO object.
 * No notificationToPost is set here. processResponse passes the reply's codServicio and
 * terminosAceptados to the listener.
 */
package com.rensatec.netcashar.modules.operations.discount;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.recipients.NetcashRecipientOperation;
import com.rensatec.netcashar.modules.operations.recipients.RecipientSaveListener;

import app.crypto.JsonRequest.JsonBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountTermsSaveOperation extends NetcashRecipientOperation {

	private String serviceCode;

	private String platform;

	private String version;

	private RecipientSaveListener listener;


	public DiscountTermsSaveOperation(AppComponents tb, String serviceCode, String platform, String version, RecipientSaveListener listener) {
		super(tb, "DescuentosTermsConditionsSaveOperation");
		this.serviceCode = serviceCode;
		this.platform = platform;
		this.version = version;
		this.listener = listener;
	}


	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}


	private void setUrl() {
		this.url = setupBaseUrl(109);
		Tools.logWarning("DescuentosTermsConditionsSaveOperation", "Target URL: " + this.url);
	}


	protected void buildRequest() {
		try {

			final JSONObject obj = new JSONObject();
			final JSONObject requestTerminosCondicionesDTO = new JSONObject();

			// The inner object is attached before it is filled. This works because org.json stores
			// the reference, so the later puts still appear in the body.
			obj.put("RequestTerminosCondicionesDTO", requestTerminosCondicionesDTO);

			// A null value removes its key under org.json put semantics, so null arguments leave
			// the matching fields out of the nested object.
			requestTerminosCondicionesDTO.put("codigoServicio", this.serviceCode);
			requestTerminosCondicionesDTO.put("platforma", this.platform);
			requestTerminosCondicionesDTO.put("version", this.version);

			final String data = JsonBody.toCrlfString(obj);
			this.request = new JsonBody(data);
		} catch (final JSONException e) {
			// The error is only logged, and this.request is not assigned by this call.
			Tools.logError("DescuentosTermsConditionsSaveOperation", e);
		}
	}


	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		if (this.rootObject != null) {
			this.processResult(this.rootObject);

			// A missing or non-boolean terminosAceptados reads as false.
			final boolean terminosAceptados = this.rootObject.optBoolean("terminosAceptados");
			final String codServicio = this.rootObject.optString("codServicio");
			final String descripcion = this.rootObject.optString("descripcion");
			final String status = this.rootObject.optString("status");
			final String version = this.rootObject.optString("version");
			// The listener must be non-null and is called even when processResult recorded an
			// error; a null root object skips the call.
			this.listener.onRecipientSaved(codServicio, terminosAceptados);
		}
	}


	@Override
	public void setup() {
		super.setup();
		this.setPostMethod();
		this.setUrl();
		this.buildRequest();
	}
}
