/*
 * Looks up a business name either for a bank or for a company account, posts a JSON body and hands
 * the answer to the TransferDataListener. The bankQuery flag picks the endpoint, the request
 * wrapper and its fields, and is matched by which response object the server returns.
 */
package com.rensatec.netcashar.modules.operations.recipients;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.modules.operations.selection.TransferDataListener;

import app.crypto.JsonRequest.JsonBody;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessNameOperation extends NetcashRecipientOperation {

	/**
	 * Carries the bank code in a bank query and the CBU in a company query.
	 */
	private String codeValue;
	private String cuit;
	private String user;
	private String reference;
	private boolean bankQuery;
	private TransferDataListener listener;

	public BusinessNameOperation(AppComponents session, String codeValue,
			String cuit, String user, String reference,
			TransferDataListener listener, boolean bankQuery) {
		super(session, "RecuperarRazonSocialOperation");

		this.codeValue = codeValue;
		this.cuit = cuit;
		this.user = user;
		this.reference = reference;
		this.listener = listener;
		this.bankQuery = bankQuery;

	}

	private void usePostMethod() {
		method = HttpClient.POST_METHOD;
	}

	private void configureUrl() {
		// Endpoint 72 serves bank queries, 73 company queries.
		url = setupBaseUrl(bankQuery ? 72 : 73);

		Tools.logWarning("RecuperarRazonSocial", "Target URL: "
				+ url);
	}

	protected void buildRequest() {

		try {

			JSONObject rq = new JSONObject();
			JSONObject data = new JSONObject();

			if (bankQuery) {
				data.put("usuario", user);
				data.put("codBanco", codeValue);
				rq.put("solicitudConsultaBancoDto", data);
			} else {
				data.put("usuario", user);
				data.put("referencia", reference);
				data.put("cuit", cuit);
				data.put("cbu", codeValue);
				rq.put("requestConsultaEmpresaDto", data);
			}

			String json = JsonBody.toCrlfString(rq);
			request = new JsonBody(json);

		} catch (JSONException e) {
			// On a JSON error the failure is only logged and request is not set.
			Tools.logError("RecuperarRazonSocial", e);
		}
	}

	/**
	 * Last parsed values; they stay on the object, so the listener gets any value set earlier and
	 * null for those never set.
	 */
	private String bankName;
	private String responseCuit;
	private String companyName;

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {

			processResult(rootObject);

			JSONObject respuestaConsultaBancoDto = rootObject
					.optJSONObject("respuestaConsultaBancoDto");

			// A bank response is checked first; getJSONObject and getString throw JSONException if
			// infoBancoDto or razonSocial is missing, which leaves processResponse before the
			// listener is called.
			if (respuestaConsultaBancoDto != null) {
				JSONObject infoBancoDto = respuestaConsultaBancoDto
						.getJSONObject("infoBancoDto");
				bankName = infoBancoDto.getString("razonSocial");
				processResult(infoBancoDto);

				// Bank query: it answers no CUIT, so the one in the form stays (null keeps it)
				listener.setRazonSocials(bankName, companyName, null);
			} else {
				// Company query
				JSONObject responseConsultaEmpresaDto = rootObject
						.optJSONObject("responseConsultaEmpresaDto");

				if (responseConsultaEmpresaDto != null) {
					JSONObject infoEmpresaDto = responseConsultaEmpresaDto
							.getJSONObject("infoEmpresaDto");
					companyName = infoEmpresaDto.getString("razonSocial");
					responseCuit = infoEmpresaDto.getString("cuit");

					processResult(infoEmpresaDto);
				}

				// Called even when responseConsultaEmpresaDto is absent, in which case the stored
				// fields are passed unchanged; listener must be non-null by then.
				listener.setRazonSocials(bankName, companyName, responseCuit);
			}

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
