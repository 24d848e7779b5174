/*
 * Registers the discount proposals held in ChequesManager. setup prepares a POST with the account,
 * the cuit and the proposal list, and processResponse reads back the order list the server returns
 * and hands it to ChequesManager as pre-sign info. Both the request body and the result pass
 * through the static ChequesManager, so the proposals must be stored there before setup runs.
 */
package com.rensatec.netcashar.modules.operations.discount;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDiscountOperation extends DiscountOperation {

	private String account;
	private final String cuit;
	
	public RegisterDiscountOperation(AppComponents appComponents, BigDecimal importeSolicitado,
			String cuenta, String cuit,
			String plazoEnDiasSeleccionado, ArrayList<BigDecimal> diasHabilesSeleccionados, BigDecimal porcTasa)
	{
		super(appComponents, "RegistrarDescuentoOperation");
		this.account = cuenta;
		this.cuit = cuit;
	}

	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}

	private void buildRequestBody()
	{
		try {
			JSONObject jsonBody = new JSONObject();
			JsonResponseBase.putString(jsonBody, "cuenta", this.account);
			JsonResponseBase.putString(jsonBody, "cuit", this.cuit);
			// The proposal list is read from ChequesManager when setup runs, not when the
			// operation is constructed.
			jsonBody.put("listPropuestasCedentes", ChequesManager.getPropuestasAsJsonArray());
			String body = JsonBody.toCrlfString(jsonBody);
			this.request = new JsonBody(body);
		} catch (JSONException e) {
			Tools.logError("RegistrarDescuentoOperation", e);
		}
	}
	
	private void setupTargetUrl() {
		this.url = setupBaseUrl(98);
		Tools.logWarning("RegistrarDescuentoOperation", "Target URL: " + this.url);
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (this.rootObject != null) {
			processResult(this.rootObject);
			// getJSONArray throws when listOrdenes is absent, so that case propagates to the
			// caller after processResult has already run.
			JSONArray jsonListaOrdenes = this.rootObject.getJSONArray("listOrdenes");
			ArrayList<String> preSignInfo = new ArrayList<String>();
			for (int i = 0, size = jsonListaOrdenes.length(); i < size; ++i)
				preSignInfo.add((String) jsonListaOrdenes.get(i));
			ChequesManager.setPreSignInfo(preSignInfo);
		}
	}

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "RegistrarDescuentoOperation";
		setPostMethod();
		setupTargetUrl();
		buildRequestBody();
	}
}
