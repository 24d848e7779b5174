/*
 * Starts the capture step of a discount and turns the server's reply into the proposals that later
 * steps work with. setup builds a POST from ChequesManager state: the cedente list, the first
 * cheque's account, the divisionSimulacion of the stored simulation and sSecPropuesta. For that
 * reason SimulateChequeOperation must have stored its result first. processResponse builds one
 * Propuesta per listPropuestas entry, each with its cedente and its ChequeSimulado list. It then
 * stores them as the valid proposals and asks ChequesManager to build its dictionary form.
 */
package com.rensatec.netcashar.modules.operations.discount;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Cedente;
import com.rensatec.netcashar.model.ChequeSimulado;
import com.rensatec.netcashar.model.Propuesta;
import com.rensatec.netcashar.model.descuento.ChequesManager;
import app.crypto.JsonRequest.JsonBody;
import app.xml.JsonResponseBase;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartChequeCaptureOperation extends DiscountOperation {

	public StartChequeCaptureOperation(AppComponents appComponents) {
		super(appComponents, "IniciarCapturaOperation");
	}

	private void setPostMethod() {
		this.method = HttpClient.POST_METHOD;
	}

	private void buildRequestBody()
	{
		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("listCedentes", ChequesManager.getCedentesAsJsonArray());
			JsonResponseBase.putString(jsonBody, "cuenta", ChequesManager.getCheque(0).getCuenta());
			// getSimulacionDescuento must be non-null here; it is set by SimulateChequeOperation's
			// response handling.
			JsonResponseBase.putString(jsonBody, "divisionSimulacion", ChequesManager.getSimulacionDescuento().getDivisionSimulacion());
			JsonResponseBase.putInteger(jsonBody, "sSecPropuesta", ChequesManager.getSSecPropuesta().intValue());
			String body = JsonBody.toCrlfString(jsonBody);
			this.request = new JsonBody(body);
		} catch (JSONException e) {
			Tools.logError("IniciarCapturaOperation", e);
		}
	}
	
	private void setupTargetUrl() {
		this.url = setupBaseUrl(99);
		Tools.logWarning("IniciarCapturaOperation", "Target URL: " + this.url);
	}

	@Override
	protected void processResponse() throws JSONException {
	super.processResponse();
		// The list is created before the null check, so an empty list is still stored when
		// rootObject is null.
		ArrayList<Propuesta> propuestas = new ArrayList<Propuesta>();
		if (this.rootObject != null) {
			processResult(this.rootObject);
			JSONArray jsonListPropuestas = NetCashJSONParser.optJSONArray(this.rootObject, "listPropuestas");
			if (jsonListPropuestas != null) {
				for (int i = 0, size = jsonListPropuestas.length(); i < size; ++i) {
					JSONObject jsonPropuesta = jsonListPropuestas.getJSONObject(i);
					if (jsonPropuesta != null) {
						String bancoPropuesta = JsonResponseBase.optString(jsonPropuesta, "bancoPropuesta");
						String agenciasPropuesta = JsonResponseBase.optString(jsonPropuesta, "agenciasPropuesta");
						String productoPropuesta = JsonResponseBase.optString(jsonPropuesta, "productoPropuesta");
						String secuenciaPropuesta = JsonResponseBase.optString(jsonPropuesta, "secuenciaPropuesta");
						String digitoVerifPropuesta = JsonResponseBase.optString(jsonPropuesta, "digitoVerifPropuesta");
						String nroBoleta = JsonResponseBase.optString(jsonPropuesta, "nroBoleta");
						BigDecimal cantidadCheques = JsonResponseBase.optBigDecimal(jsonPropuesta, "cantidadCheques");
						BigDecimal importeTotal = JsonResponseBase.optBigDecimal(jsonPropuesta, "importeTotal");
						BigDecimal sSecPropuesta = JsonResponseBase.optBigDecimal(jsonPropuesta, "sSecPropuesta");
						
						JSONArray jsonChequesPropuesta = NetCashJSONParser.optJSONArray(jsonPropuesta, "chequesDePropuesta");
						ArrayList<ChequeSimulado> chequesPropuesta = new ArrayList<ChequeSimulado>();
						Cedente cedente = new Cedente();
						// The cedente object is required: getJSONObject throws when it is missing,
						// which aborts the parse before any proposal is stored.
						cedente.loadFromJson(jsonPropuesta.getJSONObject("cedente"));

						// A proposal without chequesDePropuesta keeps an empty cheque list.
						if (jsonChequesPropuesta != null) {
							for (int j = 0, sizej = jsonChequesPropuesta.length(); j < sizej; ++j) {
								JSONObject jsonChequePropuesta = jsonChequesPropuesta.getJSONObject(j);
								if (jsonChequePropuesta != null) {
									ChequeSimulado propuestaCheque = new ChequeSimulado();
									propuestaCheque.loadFromJson(jsonChequePropuesta);
									chequesPropuesta.add(propuestaCheque);
								}
							}
						}
						// Example: two entries, the first with three cheques, give two Propuesta
						// objects, the first holding three ChequeSimulado values and its own
						// Cedente.
						propuestas.add(new Propuesta(bancoPropuesta, agenciasPropuesta, productoPropuesta, secuenciaPropuesta, digitoVerifPropuesta, nroBoleta, cantidadCheques, importeTotal, sSecPropuesta, chequesPropuesta, cedente));
					}
				}
			}
		}
		// These two calls run outside the rootObject check, so the valid proposals are set on
		// every response that parses without an exception.
		ChequesManager.setPropuestasValidas(propuestas);
		ChequesManager.createPropuestasArrayOfDictionaries();
	}

	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = "IniciarCapturaOperation";
		setPostMethod();
		setupTargetUrl();
		buildRequestBody();
	}
}
