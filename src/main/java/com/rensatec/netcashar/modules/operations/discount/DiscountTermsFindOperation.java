/*
 * Asks the server whether the terms for a service code have been accepted and reports the answer
 * to a RecipientSaveListener. setup sets the POST method, the URL from index 108 and a body
 * holding codigoServicio. Unlike the DiscountOperation subclasses, it sets no notificationToPost
 * of its own. processResponse hands the reply's codServicio and terminosAceptados to the listener.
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

public class DiscountTermsFindOperation extends NetcashRecipientOperation {

	private String serviceCode;

	private RecipientSaveListener listener;


	public DiscountTermsFindOperation(AppComponents tb, String serviceCode, RecipientSaveListener listener) {
		super(tb, "DescuentosTermsConditionsFindOperation");
		this.serviceCode = serviceCode;
		this.listener = listener;
	}


	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}


	private void setUrl() {
		this.url = setupBaseUrl(108);
		Tools.logWarning("DescuentosTermsConditionsFindOperation", "Target URL: " + this.url);
	}


	protected void buildRequest() {
		try {

			final JSONObject obj = new JSONObject();
			// In org.json a put with a null value removes the key, so a null serviceCode leaves
			// the body empty.
			obj.put("codigoServicio", this.serviceCode);

			final String data = JsonBody.toCrlfString(obj);
			this.request = new JsonBody(data);
		} catch (final JSONException e) {
			Tools.logError("DescuentosTermsConditionsFindOperation", e);
		}
	}


	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		if (this.rootObject != null) {
			// This runs the NetcashRecipientOperation version of processResult, not the
			// DiscountOperation one.
			this.processResult(this.rootObject);

			// optBoolean returns false when terminosAceptados is missing or is not a boolean, so a
			// missing field reads as not accepted.
			final boolean terminosAceptados = this.rootObject.optBoolean("terminosAceptados");
			final String codServicio = this.rootObject.optString("codServicio");
			final String descripcion = this.rootObject.optString("descripcion");
			final String status = this.rootObject.optString("status");
			final String version = this.rootObject.optString("version");
			// The listener must be non-null and is called whatever processResult recorded; no call
			// is made when the root object is null.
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
