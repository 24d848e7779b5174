/*
 * Requests that a one-time password be sent to a contact, and reads back the id of the signing
 * session it opens. setup builds a JSON POST body from the user configuration, the contact, the
 * reference and a message taken from resources. processResponse takes sIdSession and codError from
 * infoSendNotificationResponse, and marks the operation failed when no id came back or the code
 * maps to an error message. Callers read the id through getSessionId.
 */
package com.rensatec.netcashar.modules.signatures_and_files.operations;

import android.text.TextUtils;

import app.crypto.HttpClient;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.SignFileOperationResult;
import com.rensatec.netcashar.model.UserConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class RequestOtpOperation extends BaseSignOperation {

	private String reference;
	private String contact;

	/** Obtenida al ejecutar correctamente la operación y leerse la propiedad respectiva del
	 *  objeto JSON resultante.
	 */
	private String sessionId;

	public RequestOtpOperation(AppComponents components, String contact, String reference){
		super(components, "RequestOTPOperation");
		this.contact = contact;
		this.reference = reference;
	}

	private void setMethodToPost() {
		this.method = HttpClient.POST_METHOD;
	}

	private void buildRequestBody() {
		final String nameLocalPart = "RequestOTPOperation";

		String identification = "";
		String bankCodeInternal = "";
		String bankCodeProd = "";
		String productCode = "";
		String subproductCode = "";
		String channelCode = "";

		UserConfiguration.SignMod signMod = UserConfiguration.SignMod.UNKNOWN;

		if (null != toolbox) {
			Session session = toolbox.getSession();
			UserConfiguration config = session.getUserConfiguration();
			if (null != config) {
				signMod = config.getSignMod();
				identification = config.getIdentification();
				// A non-empty contact without the 0034 prefix gets it prepended, so "123" becomes
				// "0034123". The startsWith check stops a repeated setup from adding it twice, and
				// the prefix is only added when a configuration exists.
				if (!TextUtils.isEmpty(this.contact) && !this.contact.startsWith("0034")) {
					this.contact = "0034" + this.contact;
				}
				bankCodeInternal = session.getFormattedBankCode();
				// Unlike the delete request, all four codes are zero-padded to four digits, so 12
				// becomes "0012"; null codes become "".
				bankCodeProd = null !=config.getBankCodeProd() ? String.format(Locale.US, "%04d", config.getBankCodeProd()) : "";
				productCode = null != config.getProductCode() ?  String.format(Locale.US, "%04d", config.getProductCode()) : "";
				subproductCode = null != config.getSubproductCode() ? String.format(Locale.US, "%04d", config.getSubproductCode()) : "";
				channelCode = null != config.getChannelCode() ? String.format(Locale.US, "%04d", config.getChannelCode()) : "";
			}
		}

		try {
			final JSONObject data = new JSONObject();
			final JSONObject req = new JSONObject();
			data.put("infoSendNotificationRequest", req);

			JsonResponseBase.putString(req, "sCanal", channelCode);
			JsonResponseBase.putString(req, "sBancoInt", bankCodeInternal);
			JsonResponseBase.putString(req, "sReferencia", this.reference);
			JsonResponseBase.putString(req, "sCodBancoProd", bankCodeProd);
			JsonResponseBase.putString(req, "sCodProducto", productCode);
			JsonResponseBase.putString(req, "sCodSubproducto", subproductCode);
			JsonResponseBase.putString(req, "sCodUsuario", identification);
			JsonResponseBase.putString(req, "sDatosContacto", this.contact);
			// The message text is the resource string followed by a single space.
			String message = getString(R.string.sms_otp_message)+ " ";
			JsonResponseBase.putString(req, "sMensaje", message);
			String validationType = "";
			// These are the same codes the delete request sends in session mode: OPERATIONS gives
			// COT01, FORMULA gives FOT01, and anything else an empty string.
			switch (signMod) {
				case OPERATIONS:
					validationType = "COT01";
					break;
				case FORMULA:
					validationType = "FOT01";
					break;
				default:
					break;
			}
			JsonResponseBase.putString(req, "sTipoValidacion", validationType);

			// If a put fails, the error is logged and request is not assigned here.
			final String body = JsonBody.toCrlfString(data);
			this.request = new JsonBody(body);
		} catch (JSONException e) {
			Tools.logError(nameLocalPart, e);
		}
	}

	private void setupUrl() {
		url = setupBaseUrl(14);
		Tools.logWarning("RequestOTPOperation", "Target URL: " + url);
	}

	/** @return El identificador de la sesión de firma OTP si la operación fue exitosa. */
	public String getSessionId() {
		// Null before a response is processed, and also when the response lacked the id.
		return this.sessionId;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (null != this.rootObject) {
			processResult(this.rootObject);
			String errorCode;
			JSONObject infoResponse = this.rootObject.optJSONObject("infoSendNotificationResponse");
			// When infoSendNotificationResponse is absent, sessionId keeps its previous value and
			// hasError is not changed here.
			if (null != infoResponse) {
				this.sessionId = JsonResponseBase.optString(infoResponse, "sIdSession");
				errorCode = JsonResponseBase.optString(infoResponse, "codError");
				String errorMsg = SignFileOperationResult.getErrorMessage(toolbox, errorCode);
				// A missing id alone is enough to mark an error, even when codError maps to no
				// message; errorMessage then takes whatever getErrorMessage returned.
				if(null == this.sessionId || !TextUtils.isEmpty(errorMsg) ){
					this.hasError = true;
					this.errorMessage = errorMsg;
				}
			}
		}
	}

	@Override
	public void setup() {
		// The body is built last, after the URL, and building it may rewrite contact with the
		// prefix.
		super.setup();
		this.notificationToPost = "RequestOTPOperation";
		setMethodToPost();
		setupUrl();
		buildRequestBody();
	}
}
