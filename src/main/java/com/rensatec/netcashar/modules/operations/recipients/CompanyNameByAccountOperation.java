/*
 * Asks for the holder's business name of an account given its CCC code, branch and number, posting
 * a JSON body under requestConsultaTitularDto to endpoint 71. From the response, razonSocial
 * inside infoTitularCuentaDto is handed to the MessageListener.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.selection.MessageListener;

import app.crypto.JsonRequest.JsonBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyNameByAccountOperation extends NetcashRecipientOperation {

	private String cccCode;
	private String branch;
	private String accountNumber;
	private String user;
	private String reference;
	
	private MessageListener listener;

	public CompanyNameByAccountOperation(AppComponents session,
			String cccCode, String branch, String accountNumber, String user,
			String reference, MessageListener listener) {
		super(session, "RecuperarRazonSocialEmpresaOperation");

		this.cccCode = cccCode;
		this.branch = branch;
		this.accountNumber = accountNumber;
		this.user = user;
		this.reference = reference;
		this.listener = listener;

	}

	private void usePostMethod() {
		method = HttpClient.POST_METHOD;
	}

	private void configureUrl() {
		url = setupBaseUrl(71);

		Tools.logWarning("RecuperarRazonSocialEmpresa",
				"Target URL: " + url);
	}

	private String companyName;

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {
			// processResult runs on the root and again on the inner object, so the inner object's
			// result is handled last.
			processResult(rootObject);

			JSONObject respuestaConsultaTitularCuentaDto = rootObject
					.optJSONObject("responseConsultaTitularCuentaDto");

			// The listener is called only when responseConsultaTitularCuentaDto is present; if it
			// lacks infoTitularCuentaDto or razonSocial, getJSONObject or getString throws and the
			// listener is not called.
			if (respuestaConsultaTitularCuentaDto != null) {
				JSONObject infoBancoDto = respuestaConsultaTitularCuentaDto
						.getJSONObject("infoTitularCuentaDto");

				companyName = infoBancoDto.getString("razonSocial");
				processResult(infoBancoDto);

				listener.setRazonSocialBanco(companyName);
			}
		}
	}

	protected void buildRequest() {

		try {
			JSONObject rq = new JSONObject();
			JSONObject data = new JSONObject();

			data.put("usuario", user);
			data.put("referencia", reference);
			data.put("codiserCCC", cccCode);
			data.put("sucursal", branch);
			data.put("nroCuenta", accountNumber);
			rq.put("requestConsultaTitularDto", data);

			String json = JsonBody.toCrlfString(rq);
			request = new JsonBody(json);

		} catch (JSONException e) {
			// JSON errors are only logged, and request stays unset.
			Tools.logError("RecuperarRazonSocialEmpresa", e);
		}

	}

	@Override
	public void setup() {
		super.setup();
		usePostMethod();
		configureUrl();

		buildRequest();
	}

}
