/*
 * Retrieves the companies available to the session's client for currency trading and turns each
 * into an EmpresaAccountInput. The request carries only the client key built from the session.
 * setup() applies the base setup, then POST, the URL and that body. processResponse() sets
 * hasError from the result code, then appends one entry for each object in listaEmpresas to the
 * list getCompanies() returns.
 */
package com.rensatec.netcashar.modules.foreigncurrency2;

import app.crypto.HttpClient;
import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.EmpresaAccountInput;
import com.rensatec.netcashar.model.RetrieveCompaniesForeignCurrencyOperationResult;

import java.util.ArrayList;
import java.util.Iterator;

import app.crypto.JsonRequest;
import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCompaniesForeignCurrencyOperation extends BaseNetcashJsonOperation {

	/**
	 * Appended to on each processed reply and never cleared here; stays empty when listaEmpresas
	 * is missing.
	 */
	private ArrayList<EmpresaAccountInput> companies = new ArrayList<>();
	private RetrieveCompaniesForeignCurrencyOperationResult operationResult;

	public RetrieveCompaniesForeignCurrencyOperation(AppComponents appComponents) {
		super(appComponents, "RetrieveCompaniesForeignCurrencyOperation");
	}

	private void setPostMethod() {
		method = HttpClient.POST_METHOD;
	}

	private void buildRequest() {
		try {
			JSONObject jsonBody = new JSONObject();

			JSONObject postData = new JSONObject();

			String identification = NetCashApplication.getSession().getUserConfiguration().getIdentification();
			String companyId = NetCashApplication.getSession().getUserConfiguration().getCompanyId();

			jsonBody.put("solicitudConsultaEmpresasDto", postData);

			// companyId directly followed by identification, so "12" and "345" give "12345". It is
			// the only field in the body.
			JsonResponseBase.putString(postData, "cClien", companyId + identification);

			String jsonText = JsonRequest.JsonBody.toCrlfString(jsonBody);

			request = new JsonRequest.JsonBody(jsonText);
		} catch (JSONException jsone) {
			Tools.logError("RetrieveCompaniesForeignCurrencyOperation", jsone);
		}
	}

	private void prepareUrl() {
		url =  setupBaseUrl(123);
		Tools.logWarning("RetrieveCompaniesForeignCurrencyOperation", "Target URL: " + url);
	}

	public ArrayList<EmpresaAccountInput> getCompanies() {
		return companies;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		if (rootObject != null) {
			JSONObject data = rootObject.getJSONObject("respuestaConsultaEmpresasDto");

			if (data != null) {
				// The result code is evaluated first; the list is still filled when it signals
				// failure.
				processResult(data);

				JSONArray empresas = NetCashJSONParser.optJSONArray(data, "listaEmpresas");

				if (empresas != null) {
					for (int i = 0; i < empresas.length(); i++) {
						JSONObject empresa = empresas.getJSONObject(i);

						if (empresa != null) {
							String organName = JsonResponseBase.optString(empresa, "razonSocial");
							String nroDocumento = JsonResponseBase.optString(empresa, "nroDocumento");
							String nroClienteAltamira = JsonResponseBase.optString(empresa, "nroClienteAltamira");
							String tipoDocumento = JsonResponseBase.optString(empresa, "tipoDocumento");

							// Arguments are passed in the order name, document number, client
							// number, document type, so each JSON key must line up with its
							// position here.
							EmpresaAccountInput empresaAccountInput = new EmpresaAccountInput(organName,
									nroDocumento, nroClienteAltamira, tipoDocumento);
							companies.add(empresaAccountInput);
						}
					}
				}
			}
		}
	}

	@Override
	protected void processResult(JSONObject data) {
		String mainCode = JsonResponseBase.optString(data, "codError");
		operationResult = new RetrieveCompaniesForeignCurrencyOperationResult(toolbox, mainCode);

		if (!operationResult.isSuccess())
			hasError = true;
	}

	@Override
	protected void resultCodeFromJSON(JSONObject error) {
		if (error != null) {
			String errorCode = JsonResponseBase.optString(error, "codError");
			String resultCode = JsonResponseBase.optString(error, "codRetorno");

			if (errorCode == null && resultCode == null) {
				Iterator<String> i = error.keys();
				if (i.hasNext()) {
					String key = i.next();
					JSONObject node = error.optJSONObject(key);
					if (node != null) {
						resultCodeFromJSON(node);
					}
				}
			}

			if (errorCode != null || resultCode != null) {
				errorMessage = JsonResponseBase.optString(error, "descripcion");
				operationResult = new RetrieveCompaniesForeignCurrencyOperationResult(toolbox, resultCode, errorCode,
						errorMessage);
			}
		}
	}

	@Override
	public void setup() {
		// The base setup runs first; the client key is read from the session now, not at
		// construction.
		super.setup();

		notificationToPost = "RetrieveCompaniesForeignCurrencyOperation";
		setPostMethod();
		prepareUrl();
		buildRequest();
	}

}
